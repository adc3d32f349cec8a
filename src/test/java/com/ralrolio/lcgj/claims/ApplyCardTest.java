/*
 * Drives the card-application screens under Robolectric. Each test builds a Claimant, which starts
 * a server and grants permissions, then taps and types its way to a submitted form. The CA test
 * reaches the form through the personal-centre tab and the airline list. The CZ and MU tests start
 * ApplyCardActivity with an airId extra and check that the airline's own form takes its place.
 * Results are checked in the latest dialog, in toasts, on the clipboard, in the server's Store, or
 * through a direct bind call.
 */
package com.ralrolio.lcgj.claims;

import static com.ralrolio.lcgj.claims.Claimant.dialogText;
import static com.ralrolio.lcgj.claims.Claimant.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.ralrolio.lcgj.AppDriver;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.server.Store;
import com.ralrolio.lcgj.view.HomeFragmentActivity;
import com.ralrolio.lcgj.view.ca.ApplyCACardActivity;
import com.ralrolio.lcgj.view.ca.ApplyCardActivity;
import com.ralrolio.lcgj.view.cz.ApplyCzCardActivity;
import com.ralrolio.lcgj.view.mu.ApplyMuCardActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Apply for a CA, CZ or MU card, with the nation, province and city pickers. */
@RunWith(RobolectricTestRunner.class)
public class ApplyCardTest {
    /**
     * Each test assigns its own Claimant, so every test gets a new driver and server; tearDown
     * stops that Claimant's app.
     */
    private Claimant c;

    @After
    public void tearDown() {
        c.app.stop();
    }

    @Test
    public void caCardFromThePersonalCentre_withPickers_goesToTheSignedInWallet() throws Exception {
        c = new Claimant();
        c.signedIn("13900000201");
        // The key goes into the Store before the list is opened, so tapping the MU row shows the
        // suspended-service prompt instead of a form.
        c.app.server.getStore().switchedOff.add("registerCard.airMU");
        c.tab(R.id.home_tab_my);
        c.tap(R.id.apply_card);
        ListView airlines = (ListView) c.app.top().findViewById(R.id.listview);
        c.row(airlines, 1); // MU, switched off
        assertEquals("该功能暂停服务", dialogText());
        // The prompt is dismissed so that the next dialogText call does not read it again.
        ShadowDialog.getLatestDialog().dismiss();
        c.row(airlines, 2);
        assertTrue(c.app.top() instanceof ApplyCACardActivity);

        c.type(R.id.lastName, "张");
        c.type(R.id.firstName, "三");
        c.tap(R.id.document_type);
        // A null list makes row tap inside the latest dialog's list, here the document-type
        // chooser.
        c.row(null, 0); // ID card
        c.type(R.id.licenseNo, "11010519491231002X");
        c.tap(R.id.nationality);
        c.pick(0); // 中国
        // The pickers chain: choosing the country opens the province picker, and choosing a
        // province opens the city picker. After the last pick every picker has closed, which is
        // why the CA form is on top again.
        c.tap(R.id.country);
        c.pick(0); // 中国, then its provinces
        c.pick(18); // 广东省, then its cities
        c.pick(1); // 深圳
        assertTrue(c.app.top() instanceof ApplyCACardActivity);
        // The three fields are joined with spaces so that one assertion covers every picker's
        // result.
        assertEquals("中国 广东省 深圳", c.app.text(R.id.country).getText() + " " + c.app.text(R.id.province).getText()
                + " " + c.app.text(R.id.city).getText());
        c.type(R.id.password, "135246");
        c.type(R.id.confirm_password, "135246");
        c.type(R.id.mobile, "13900000202");
        // The form keeps its captcha cookie private. Reading it by reflection lets the Store give
        // the matching code without reading the picture.
        String cookie = (String) Claimant.field(ApplyCACardActivity.class, c.app.top(), "cookie");
        c.type(R.id.verification_code, c.app.server.getStore().captchaCode(cookie));
        c.tap(R.id.submit);
        // runUntil keeps running the app for up to 3000 ms while the submit request and its reply
        // go through.
        assertTrue(c.app.runUntil(3000, () -> dialogText().equals(string(R.string.register_success_home_check_card_details))));
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick(); // "home": the wallet, with the new card
        // The wallet must list the new card, found as the text 0里程 among all texts of the home
        // screen.
        assertTrue(c.app.runUntil(3000, () -> c.app.top() instanceof HomeFragmentActivity
                && AppDriver.texts(c.app.top()).contains("0里程")));
    }

    @Test
    public void czCard_checksNameAndIdNumber_thenShowsTheNewNumberToCopy() throws Exception {
        c = new Claimant();
        // as the airline list starts it: airIcon, airName, airId
        c.app.start(new Intent(RuntimeEnvironment.getApplication(), ApplyCardActivity.class).putExtra("airId", "1"));
        c.app.run(200);
        assertTrue(c.app.top() instanceof ApplyCzCardActivity);
        // An empty form is refused first with the last-name toast.
        c.tap(R.id.submit);
        assertEquals(string(R.string.input_lastName), ShadowToast.getTextOfLatestToast());
        c.type(R.id.lastName, "王");
        c.type(R.id.firstName, "芳");
        c.type(R.id.licenseNo, "110101199013071234");
        c.type(R.id.mobile, "13900000203");
        // A fixed code fills the field so that the only failing check left is the ID number, which
        // this number does not pass.
        c.type(R.id.verification_code, "000000");
        c.tap(R.id.submit);
        assertEquals(string(R.string.input_correct_idcard), ShadowToast.getTextOfLatestToast());
        // This number passes the screen's ID check, and smsCode then replaces the fixed code with
        // the one the server sent.
        c.type(R.id.licenseNo, "11010519491231002X");
        c.smsCode("13900000203");
        c.tap(R.id.submit);
        // Only the start of the prompt is compared, because the new number is known to begin with
        // 91 but its remainder is not known in advance.
        assertTrue(c.app.runUntil(3000, () -> dialogText().startsWith(String.format(string(R.string.register_success_copy_card), string(R.string.airline_cz), "91"))));
        String shown = dialogText();
        // button2 copies the number. Putting the clipboard text back into the same format must
        // rebuild the exact prompt, which shows that the full shown number was copied.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(String.format(string(R.string.register_success_copy_card), string(R.string.airline_cz), clip.getPrimaryClip().getItemAt(0).getText()), shown);
    }

    @Test
    public void muCard_withPickers_sendsThePassportUnderItsKey_andTheNumberCanBeBound() throws Exception {
        c = new Claimant();
        // airId "2" selects the MU form.
        c.app.start(new Intent(RuntimeEnvironment.getApplication(), ApplyCardActivity.class).putExtra("airId", "2"));
        c.app.run(200);
        assertTrue(c.app.top() instanceof ApplyMuCardActivity);
        c.type(R.id.lastName, "李");
        c.type(R.id.firstName, "雷");
        c.tap(R.id.birth);
        DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 4 is May.
        birth.updateDate(1988, 4, 20);
        birth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        c.tap(R.id.nationality);
        c.pick(0);
        c.tap(R.id.document_type);
        // Row 1 is passport; the Store must keep the number under the passport key.
        c.row(null, 1); // passport
        c.type(R.id.licenseNo, "E12345678");
        c.tap(R.id.country);
        c.pick(0);
        c.tap(R.id.province);
        c.pick(8); // 上海市
        // On the MU form the city is typed, not picked; only country and province come from
        // pickers.
        c.type(R.id.city, "上海");
        c.type(R.id.address, "浦东新区世纪大道1号");
        c.type(R.id.email, "li@example.com");
        c.type(R.id.password, "a1b2c3d4");
        c.type(R.id.confirm_password, "a1b2c3d4");
        c.type(R.id.mobile, "13900000204");
        c.smsCode("13900000204");
        c.tap(R.id.submit);
        assertTrue(c.app.runUntil(3000, () -> dialogText().startsWith(String.format(string(R.string.register_success_copy_card), string(R.string.airline_mu), "92"))));
        // Removing every non-digit from the prompt leaves the new card number, as long as the
        // format text itself holds no digits.
        String airNo = dialogText().replaceAll("\\D", "");
        // members is private in Store; its string form is searched for the passport pair and for
        // the number.
        String kept = String.valueOf(Claimant.field(Store.class, c.app.server.getStore(), "members"));
        assertTrue(kept, kept.contains("\"passport\":\"E12345678\"") && kept.contains(airNo));
        // the wallet's add-card call binds it with the chosen password
        String aid = c.signedIn("13900000205");
        assertEquals("绑定成功", c.post("accountAirCompany/001.lcgj", "aid", aid, "airId", "2", "airNo", airNo,
                "airPwd", "a1b2c3d4").getString("resultMsg"));
    }
}
