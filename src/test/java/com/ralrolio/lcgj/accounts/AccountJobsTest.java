/*
 * Drives the account jobs end to end through AppDriver and the Steps helper, reading the stub
 * server kept in app.server. JUnit makes a new instance for each test, so the field's new
 * AppDriver restores the app's process state before setUp runs. tearDown closes every open
 * activity and the server so that static state does not reach the next test. Assertions read the
 * top activity, view texts and LCGJApplication's login state. Where the app offers no way in, the
 * server's account records are found and changed by reflection.
 */
package com.ralrolio.lcgj.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.ralrolio.lcgj.accounts.Steps.str;

import android.content.Intent;
import android.view.KeyEvent;

import com.ralrolio.lcgj.AppDriver;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.database.UserDao;
import com.ralrolio.lcgj.view.BindingCardGiftActivity;
import com.ralrolio.lcgj.view.BindingMobileActivity;
import com.ralrolio.lcgj.view.HomeFragmentActivity;
import com.ralrolio.lcgj.view.LoginActivity;
import com.ralrolio.lcgj.view.RegisterOneActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.widget.HappyBirthdayDialog;
import com.ralrolio.lcgj.widget.PromptDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.LocalDate;

/** The account jobs, each from the program's start: register, sign out and in, reset the password, bind a mobile. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * One number is used throughout a test: registration, the saved account offered at sign-in and
     * the server lookups by byMobile all key on it.
     */
    private static final String MOBILE = "13700001111";
    private final AppDriver app = new AppDriver();
    private Steps s;

    @Before
    public void setUp() throws Exception {
        // Steps is made after the driver exists and wraps it, so every tap and typed text in a
        // test goes through this one driver.
        s = new Steps(app);
    }

    @After
    public void tearDown() {
        // Besides closing activities and the server, stop clears the lcgj.server property, so the
        // next test's app cannot pick up this test's port.
        app.stop();
    }

    @Test
    public void registerThenSignOutAndSignInAgain() throws Exception {
        // A new process with nobody signed in: the card tab shows the no-login message, and its
        // button leads to login, then to registration.
        s.home();
        assertEquals(str(R.string.no_login), s.text(R.id.error_text));
        s.tap(R.id.error_bt);
        s.tap(R.id.new_user_registration);
        assertTrue(app.top() instanceof RegisterOneActivity);
        s.agreement();
        s.type(R.id.user_phone, MOBILE);
        s.type(R.id.verification_code, s.sms(R.id.send_sms, MOBILE));
        s.type(R.id.password, "abc123");
        s.tap(R.id.submit);
        s.answer(R.id.button1); // "complete your profile?" - skip
        assertTrue(app.top() instanceof HomeFragmentActivity);
        // A fresh account has no card, so the card tab's message changes from no-login to
        // no-binding.
        assertEquals(str(R.string.no_binding), s.text(R.id.error_text));

        s.tap(R.id.home_tab_my);
        s.tap(R.id.setting);
        s.tap(R.id.exit_app);
        // Signing out clears the login flag at once, before any other screen is checked.
        assertFalse(LCGJApplication.getInstance().isLogin());
        s.tap(R.id.home_tab_card);
        assertEquals(str(R.string.no_login), s.text(R.id.error_text));
        // leaves with Back and opens the app again
        app.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Cleared so that reached lists only the screens of the second start.
        app.reached.clear();
        s.home();

        s.tap(R.id.error_bt); // the saved account is offered
        assertEquals(MOBILE, s.text(R.id.user_phone));
        // the stand-in holds this day of 1992 as the account's birth date: the greeting opens
        Object account = ReflectionHelpers.callInstanceMethod(app.server.getStore(), "byMobile", ClassParameter.from(String.class, MOBILE));
        // The record is changed before the login tap, so the sign-in that follows meets today's
        // month and day as the birth date.
        ReflectionHelpers.setField(account, "birth", LocalDate.now().withYear(1992).toString());
        s.tap(R.id.login);
        assertTrue(app.top() instanceof HappyBirthdayDialog);
        s.tap(R.id.close);
        // The greeting is its own activity over home; closing it leaves HomeFragmentActivity on
        // top again.
        assertTrue(app.top() instanceof HomeFragmentActivity);
        assertTrue(LCGJApplication.getInstance().isLogin());
        assertEquals(str(R.string.no_binding), s.text(R.id.error_text));
    }

    @Test
    public void resetTheForgottenPasswordBySms() throws Exception {
        s.signedIn(MOBILE, "abc123");
        // The user is saved to the database, then cleared in memory, so the app counts as signed
        // out while the login screen still has a saved account to offer.
        UserDao.saveUser(RuntimeEnvironment.getApplication(), LCGJApplication.getInstance());
        LCGJApplication.getInstance().resetUser();
        s.home();
        s.tap(R.id.error_bt);
        s.tap(R.id.forget_password);
        s.type(R.id.user_phone, MOBILE);
        s.type(R.id.verification_code, s.sms(R.id.send_sms, MOBILE));
        s.type(R.id.password, "new456");
        s.tap(R.id.submit);
        s.answer(R.id.confirm);
        assertTrue(app.top() instanceof LoginActivity);
        // After the reset is confirmed, the login screen already holds the new password.
        assertEquals("new456", s.text(R.id.user_password));
        s.tap(R.id.login);
        assertTrue(LCGJApplication.getInstance().isLogin());
        // Checked on the server as well: a direct sign-in POST with the new password answers
        // resultCode "1".
        assertEquals("1", s.post("account/001.lcgj", "mobile", MOBILE, "password", "new456").getString("resultCode"));
    }

    @Test
    public void bindANewMobileThenAnExistingOneToCardLogins() throws Exception {
        // Starts signed in by card number and password for airline "1", with no mobile bound.
        s.cardLogin("1", "1234567890", "cz1234");
        // a card login's share on the gift page asks for a mobile first
        BindingCardGiftActivity gift = (BindingCardGiftActivity) app.start(new Intent(RuntimeEnvironment.getApplication(),
                BindingCardGiftActivity.class).putExtra("url", "http://service.example/consociation/007.lcgj"));
        app.bridge(() -> gift.share("{\"title\":\"gift\",\"friends\":\"\",\"weibo\":\"\",\"url\":\"\"}"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PromptDialog && ShadowDialog.getLatestDialog().isShowing());
        // The prompt is dismissed and the gift page finished by hand, so the next step destroys
        // the page and home ends up on top.
        ShadowDialog.getLatestDialog().dismiss();
        gift.finish();
        s.home();
        s.tap(R.id.home_tab_my);
        s.tap(R.id.personal_information);
        assertTrue(app.top() instanceof BindingMobileActivity);
        s.agreement();
        s.type(R.id.user_phone, MOBILE);
        s.type(R.id.verification_code, s.sms(R.id.send_sms, MOBILE));
        s.type(R.id.password, "abc123");
        s.tap(R.id.confirm);
        s.answer(R.id.button1); // skip the profile
        assertTrue(app.top() instanceof HomeFragmentActivity);
        assertEquals("1", LCGJApplication.getInstance().getAccountType());
        s.tap(R.id.home_tab_card);
        // The card tab's title counts position over total; one card so far.
        assertTrue(s.text(R.id.title_center_text).endsWith("(1/1)"));

        s.cardLogin("1", "1234567891", "cz5678");
        s.tap(R.id.home_tab_my);
        s.tap(R.id.personal_information);
        // This time the mobile is already registered, so to_login signs in to that account. The
        // title's (1/2) shows the second card login's card now sits beside the first one.
        s.tap(R.id.to_login);
        s.type(R.id.user_phone, MOBILE);
        s.type(R.id.password, "abc123");
        s.tap(R.id.confirm);
        assertTrue(app.top() instanceof HomeFragmentActivity);
        s.tap(R.id.home_tab_card);
        assertTrue(s.text(R.id.title_center_text).endsWith("(1/2)"));
    }
}
