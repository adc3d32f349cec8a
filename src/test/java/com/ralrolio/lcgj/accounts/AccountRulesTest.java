/*
 * Checks the input rules the sign-in and registration screens enforce, and that refusals from the
 * server reach the user as toasts. setUp creates a mobile account on the server, launches the app
 * and taps the banner button, so every test starts on the login screen, signed out. After each tap
 * the test reads Robolectric's latest toast, so each assertion sees only the newest message.
 */
package com.ralrolio.lcgj.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.ralrolio.lcgj.accounts.Steps.str;

import com.ralrolio.lcgj.AppDriver;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.view.LoginActivity;
import com.ralrolio.lcgj.view.RegisterOneActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The checks the account screens make themselves, and the server's refusals they pass on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    private static final String MOBILE = "13700003333";
    private final AppDriver app = new AppDriver();
    private Steps s;

    @Before
    public void setUp() throws Exception {
        s = new Steps(app);
        // The account exists on the server before launch. This is what lets the wrong-password
        // case get a server answer and lets the later code request for this number be refused.
        s.account(MOBILE, "abc123");
        s.home();
        s.tap(R.id.error_bt);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void signInChecksTheFieldsThenShowsTheServersRefusal() throws Exception {
        // With both fields empty, the first complaint is about the missing number.
        s.tap(R.id.login);
        assertEquals(str(R.string.input_phone_number), ShadowToast.getTextOfLatestToast());
        // A seven-digit number fails the format check before the password is looked at.
        s.type(R.id.user_phone, "1370000");
        s.tap(R.id.login);
        assertEquals(str(R.string.input_correct_phone), ShadowToast.getTextOfLatestToast());
        s.type(R.id.user_phone, MOBILE);
        // A well-formed number with a three-character password fails on the password, so the
        // checks run in the order: number present, number format, password.
        s.type(R.id.user_password, "abc");
        s.tap(R.id.login);
        assertEquals(str(R.string.input_correct_password), ShadowToast.getTextOfLatestToast());
        // A well-formed but wrong password gets past the screen's checks. The toast is then the
        // server's refusal text, the login screen stays on top, and the session stays signed out.
        s.type(R.id.user_password, "wrong1");
        s.tap(R.id.login);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof LoginActivity);
        assertFalse(LCGJApplication.getInstance().isLogin());
    }

    @Test
    public void registerWithoutAnSmsCodeShowsTheServersAnswerNotNoNetwork() throws Exception {
        RegisterOneActivity.verifyVid = null; // no code asked for since the app started
        s.tap(R.id.new_user_registration);
        s.type(R.id.user_phone, "13700004444");
        s.type(R.id.verification_code, "123456");
        s.type(R.id.password, "abc123");
        s.tap(R.id.submit);
        // Without a requested code, submitting still reaches the server. Its refusal text is what
        // the toast shows, and the registration screen stays open.
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof RegisterOneActivity);
        s.type(R.id.user_phone, MOBILE);
        s.tap(R.id.send_sms); // a registered number gets no code
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        assertFalse(LCGJApplication.getInstance().isLogin());
    }
}
