/*
 * Opens screens by explicit class for a member signed in during setUp, then checks each one's
 * result. The results are a success toast, a return to the home page, or a log line under the tag
 * GOLF. Each test starts its screen with ui.app.start and waits with bounded timeouts. A test
 * fails when a toast or log line does not appear in time.
 */
package com.ralrolio.lcgj.uia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ui.HomePage;
import com.ralrolio.lcgj.ui.MainActivity;
import com.ralrolio.lcgj.ui.modifypassword.ModifyRecommendedPassword;
import com.ralrolio.lcgj.ui.security.AccountSecurity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The screens that nothing opens, run by explicit intent for a signed-in member. */
@RunWith(RobolectricTestRunner.class)
public class OrphansTest {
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
    public void theSecurityQuestionIsSet() throws Exception {
        ui.app.start(AccountSecurity.class);
        ui.tap(R.id.account_security_question_edit);
        // Tapping the question field raises an AlertDialog list, and choosing its first item is
        // needed before an answer can be submitted.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ui.type(R.id.account_security_answer_edit, "Beijing");
        ui.tap(R.id.account_security_answer_submit);
        assertTrue(ui.toastSays(3000, Ui.str(R.string.password_protection_succeed)));
    }

    @Test
    public void theRecommendedPasswordIsChanged() throws Exception {
        ui.app.start(ModifyRecommendedPassword.class);
        ui.type(R.id.modify_password_oldPassword, "abcd1234");
        ui.type(R.id.modify_password_newPassword, "efgh5678");
        ui.type(R.id.modify_password_confirmNewPassword, "efgh5678");
        ui.tap(R.id.modify_password_submit);
        // After the success toast, the screen must give way to the home page within a further 1000
        // ms.
        assertTrue(ui.toastSays(3000, Ui.str(R.string.toast_reset_success)));
        assertTrue(ui.app.runUntil(1000, () -> ui.app.top() instanceof HomePage));
    }

    @Test
    public void theTestScreensSearchRunsAndReportsBack() {
        ui.app.start(MainActivity.class);
        ui.app.click(R.id.mainbutton1);
        // The only observable result here is at least one log entry tagged GOLF, which
        // Robolectric's ShadowLog captures; the wait allows up to 5000 ms.
        assertTrue(ui.app.runUntil(5000, () -> !ShadowLog.getLogsForTag("GOLF").isEmpty()));
    }
}
