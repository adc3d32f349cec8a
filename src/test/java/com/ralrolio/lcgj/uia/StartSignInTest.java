/*
 * Exercises start-up and sign-in: the one-time guide, sign-in by card and by phone, and automatic
 * sign-in on a later start. It also checks push follow-ups and the home page's figures and rows.
 * ui.app.reached records the names of the screens that were opened. Tests clear it before a second
 * AppStart so that only screens from that start are counted. Waits run up to 15000 ms where
 * AppStart has to pass through several screens.
 */
package com.ralrolio.lcgj.uia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ui.AppStart;
import com.ralrolio.lcgj.ui.HomePage;
import com.ralrolio.lcgj.ui.activityZone.GameActivity;
import com.ralrolio.lcgj.ui.guide.GuideActivity;
import com.ralrolio.lcgj.ui.login.LoginMain;
import com.ralrolio.lcgj.ui.modifypassword.InitialPassword;
import com.ralrolio.lcgj.ui.rights.MyRightsActivity;
import com.ralrolio.lcgj.ui.security.SecurityVerificationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Scanner;

/** Start, sign in, automatic sign-in, the home page. */
@RunWith(RobolectricTestRunner.class)
public class StartSignInTest {
    private final Ui ui = new Ui();

    @Before
    public void setUp() throws Exception {
        ui.start();
    }

    @After
    public void tearDown() {
        ui.app.stop();
    }

    @Test
    public void startShowsTheGuideOnceThenTheLogin() {
        ui.app.start(AppStart.class);
        // The first start shows the guide, and its button leads to the login screen.
        assertTrue(ui.app.runUntil(10000, () -> ui.app.top() instanceof GuideActivity));
        ui.app.click(R.id.guide_starteXperience);
        assertTrue(ui.app.top() instanceof LoginMain);

        ui.app.reached.clear();
        ui.app.start(AppStart.class);
        assertTrue(ui.app.runUntil(10000, () -> ui.app.reached.contains("LoginMain")));
        // On the second start the guide is skipped. Reaching LoginMain alone shows that the guide
        // was marked as seen.
        assertFalse(ui.app.reached.contains("GuideActivity"));
    }

    @Test
    public void signInShowsTheMembersMileageAndLevel_andChecksTheFields() throws Exception {
        ui.app.start(LoginMain.class);
        ui.app.click(R.id.login_card);
        ui.type(R.id.soulmatesCardEdit, "880000000001");
        ui.tap(R.id.login_phone_login);
        // The toast is read at once, without a wait, so the missing-password check fires on the
        // tap itself before any request.
        assertEquals(Ui.str(R.string.toast_input_fillIn_password), Ui.toast());
        ui.type(R.id.soulmatesCard_PasswordEdit, "abc999");
        ui.tap(R.id.login_phone_login);
        // A wrong password for an existing card gives the card-mismatch toast instead of signing
        // in.
        assertTrue(ui.toastSays(5000, Ui.str(R.string.toast_login_errorCardNotMatch)));

        ui.signIn("880000000001", "abc123");
        assertEquals("52300公里", ui.app.text(R.id.homepage_mileage).getText().toString());
        assertEquals("LI MING", ui.app.text(R.id.homepage_userName).getText().toString());
        // The card number is shown masked, and its last four digits 0001 match 880000000001.
        assertEquals("CA8*******0001", ui.app.text(R.id.homepage_cardNumber).getText().toString());
        // The level badge must be built from the jinka drawable resource, which is compared by its
        // resource id.
        assertEquals(R.drawable.jinka, shadowOf(((android.widget.ImageView) ui.app.top()
                .findViewById(R.id.homepage_level)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aPhoneWithoutPhoneSignInIsCheckedBySmsFirst() throws Exception {
        ui.app.start(LoginMain.class);
        ui.app.click(R.id.login_phone);
        ui.type(R.id.login_phoneEdit, "13800000002");
        ui.type(R.id.login_phonePasswordEdit, "000002");
        ui.tap(R.id.login_phone_login);
        // A phone number without phone sign-in is sent to SMS verification first. Only after the
        // code does it reach the home page, here showing 8800公里.
        assertTrue(ui.app.runUntil(5000, () -> ui.app.top() instanceof SecurityVerificationActivity));
        ui.sms(0, R.id.security_send, R.id.security_edit, "13800000002");
        ui.tap(R.id.security_commit);
        assertTrue(ui.app.runUntil(5000, () -> ui.app.top() instanceof HomePage));
        assertEquals("8800公里", ui.app.text(R.id.homepage_mileage).getText().toString());
    }

    @Test
    public void theNextStartSignsInByItself() throws Exception {
        ui.app.start(AppStart.class);
        assertTrue(ui.app.runUntil(10000, () -> ui.app.top() instanceof GuideActivity));
        ui.app.click(R.id.guide_starteXperience);
        ui.signIn("880000000001", "abc123");
        // Finishing the home page leaves no screen open, so the next AppStart runs as a fresh
        // launch.
        ui.app.top().finish();
        ui.app.run(300);
        ui.app.reached.clear();
        ui.app.start(AppStart.class);
        assertTrue(ui.app.runUntil(15000, () -> ui.app.top() instanceof HomePage
                && "52300公里".equals(ui.app.text(R.id.homepage_mileage).getText().toString())));
        // Automatic sign-in still passes through LoginMain on its way to the home page.
        assertTrue(ui.app.reached.contains("LoginMain"));

        // a push follow-up (type 5: the member's rights) opens its page once signed in
        ui.app.start(new Intent(RuntimeEnvironment.getApplication(), AppStart.class)
                .putExtra("follow_up_type", "5").putExtra("follow_up", ""));
        assertTrue(ui.app.runUntil(15000, () -> ui.app.top() instanceof MyRightsActivity));
    }

    @Test
    public void theHomePagesGameAndCoBrandedCardRowsOpenTheirPages() throws Exception {
        ui.signIn("880000000001", "abc123");
        ui.tap(R.id.gameLayout);
        assertTrue(ui.app.top() instanceof GameActivity);
        WebView game = (WebView) ui.app.top().findViewById(R.id.webView);
        // String.valueOf turns a null URL, from before the first load, into "null", so the wait
        // keeps polling instead of throwing.
        assertTrue(ui.app.runUntil(5000, () -> String.valueOf(shadowOf(game).getLastLoadedUrl()).contains("/lite/portal.php?")));
        ui.app.top().finish();
        ui.app.run(300);
        ui.tap(R.id.homepage_account);
        WebView card = (WebView) ui.app.top().findViewById(R.id.webView);
        // Fetches the page the WebView was last given, and the \A delimiter reads the whole stream
        // as a single token.
        try (Scanner page = new Scanner(new URL(shadowOf(card).getLastLoadedUrl()).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("会员卡号 880000000001 可申请联名信用卡"));
        }
    }

    @Test
    public void aRememberedCardDeletedTakesTheNewNumberTyped() throws Exception {
        ui.signIn("880000000001", "abc123");
        // LoginMain is started with automaticallyLogin false, so it shows the form with the
        // remembered card instead of signing in again.
        ui.app.start(new Intent(RuntimeEnvironment.getApplication(), LoginMain.class).putExtra("automaticallyLogin", false));
        ui.app.click(R.id.login_card);
        ui.app.click(R.id.login_cardDelete);
        ui.type(R.id.soulmatesCardEdit, "880000000002");
        // After the remembered card is deleted, the field holds exactly the new number, with
        // nothing of the old one left.
        assertEquals("880000000002", ui.app.text(R.id.soulmatesCardEdit).getText().toString());
    }

    @Test
    public void anInitialPasswordIsToBeChangedFromTheHomePage() throws Exception {
        ui.signIn("880000000002", "000002");
        // Confirming the dialog raised by an initial password leads to InitialPassword within 2000
        // ms.
        ui.dialogClick(R.id.confirm_confirm);
        assertTrue(ui.app.runUntil(2000, () -> ui.app.top() instanceof InitialPassword));
    }
}
