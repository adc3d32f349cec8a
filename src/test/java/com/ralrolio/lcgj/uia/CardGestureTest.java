/*
 * Drives a signed-in member through the gesture lock that guards the member card, and through the
 * personal centre, checking what each screen shows. Before each test the ui field is started and
 * signed in as member 880000000001, and afterwards ui.app is stopped, so every test opens on the
 * home page. The gesture test first saves a pattern by drawing it twice. It then reads the card's
 * QR image back through the ZXing decoder in qrText. Finally it reopens the card to check that a
 * wrong pattern is refused and the saved one accepted.
 */
package com.ralrolio.lcgj.uia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralrolio.lcgj.AppDriver;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ui.CardActivity;
import com.ralrolio.lcgj.ui.FullScreenCardActivity;
import com.ralrolio.lcgj.ui.HomePage;
import com.ralrolio.lcgj.ui.PersonCenteredActivity;
import com.ralrolio.lcgj.ui.gesture.CreateGesturePasswordActivity;
import com.ralrolio.lcgj.ui.gesture.LockSetting;
import com.ralrolio.lcgj.ui.gesture.UnlockGesturePasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The gesture lock, the member card with its QR code, the personal centre. */
@RunWith(RobolectricTestRunner.class)
public class CardGestureTest {
    /**
     * JUnit builds a fresh test instance for every test method, so this field is never carried
     * from one test into the next.
     */
    private final Ui ui = new Ui();

    @Before
    public void setUp() throws Exception {
        ui.start();
        ui.signIn("880000000001", "abc123");
    }

    @After
    public void tearDown() {
        ui.app.stop();
    }

    @Test
    public void aGestureSetOnceUnlocksTheCardWhoseQrCodeHoldsTheMemberNumber() throws Exception {
        // No gesture is saved yet, so tapping the card leads to the lock setting guide rather than
        // to the card.
        ui.tap(R.id.homepage_card);
        assertTrue(ui.app.top() instanceof LockSetting);
        ui.tap(R.id.gesturepwd_guide_btn);
        assertTrue(ui.app.top() instanceof CreateGesturePasswordActivity);
        // The second drawing of the same pattern confirms the first. The wait below then allows up
        // to 5000 ms for both the card screen and its QR drawable, and qrText needs that drawable
        // to be non-null.
        ui.draw(R.id.uia_gesture_lockview, "12369");
        ui.draw(R.id.uia_gesture_lockview, "12369");
        assertTrue(ui.app.runUntil(5000, () -> ui.app.top() instanceof CardActivity
                && ((ImageView) ui.app.top().findViewById(R.id.card_qrCode_show)).getDrawable() != null));
        // the member card's own screen: the card at the top, none of the wallet's views
        assertTrue(ui.app.top().findViewById(R.id.card_layout).isShown());
        assertTrue(ui.app.top().findViewById(R.id.view_pager) == null);
        // The decoded QR text is split on '|', and its first field must be the bare member number.
        assertEquals("880000000001", qrText().split("\\|")[0]);
        assertEquals("12/2026", ui.app.text(R.id.card_validity).getText().toString().trim());
        // The copy button must put exactly the member number on the system clipboard, which is
        // read back through ClipboardManager.
        ui.app.click(R.id.copy);
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("880000000001", clip.getText().toString());
        ui.app.click(R.id.home_card_level);
        assertTrue(ui.app.top() instanceof FullScreenCardActivity);

        // The two finishes close the full-screen card and then the card itself. Each 300 ms run
        // lets a close take effect before top() is read. The lock screens must already be off the
        // stack for the home page to be on top afterwards.
        ui.app.top().finish();
        ui.app.run(300);
        ui.app.top().finish();
        ui.app.run(300);
        assertTrue(ui.app.top() instanceof HomePage);
        ui.tap(R.id.homepage_card);
        // Now that a gesture is saved, the card is guarded by the unlock screen instead of the
        // setting guide.
        assertTrue(ui.app.top() instanceof UnlockGesturePasswordActivity);
        // A pattern that differs from the saved one keeps the unlock screen open and puts the
        // password-error string in its prompt text.
        ui.draw(R.id.gesturepwd_unlock_lockview, "1478");
        assertTrue(ui.app.top() instanceof UnlockGesturePasswordActivity);
        assertEquals(Ui.str(R.string.toast_lnput_password_error), ui.app.text(R.id.gesturepwd_unlock_text).getText().toString());
        ui.draw(R.id.gesturepwd_unlock_lockview, "12369");
        assertTrue(ui.app.top() instanceof CardActivity);
    }

    /**
     * Copies the card image's pixels into an int array, passes them through RGBLuminanceSource and
     * HybridBinarizer to QRCodeReader, and returns the decoded text. QRCodeReader.decode throws
     * when it finds no code, which fails the test.
     */
    private String qrText() throws Exception {
        Bitmap b = ((BitmapDrawable) ((ImageView) ui.app.top().findViewById(R.id.card_qrCode_show)).getDrawable()).getBitmap();
        // Holds one int per pixel, width times height, read row by row with a stride equal to the
        // width.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    @Test
    public void thePersonalCentreShowsTheTierProgressFromTheMembersMiles() throws Exception {
        ui.tap(R.id.homepage_mileageBill);
        assertTrue(ui.app.runUntil(5000, () -> ui.app.top() instanceof PersonCenteredActivity));
        // the club miles come in a second answer, after the first render
        ui.app.runUntil(5000, () -> AppDriver.texts(ui.app.top()).contains("您只需在近1个月内飞行77000公里，可升级为白金卡会员"));
        java.util.List<String> texts = AppDriver.texts(ui.app.top());
        // 61000 out of 80000 is 76.25%, which agrees with the 76% shown. The whole text list is
        // the failure message, so a miss prints everything on the screen.
        assertTrue(texts.toString(), texts.contains("76%") && texts.contains("61000公里") && texts.contains("80000公里")
                && texts.contains("您只需在近1个月内飞行77000公里，可升级为白金卡会员"));
    }
}
