/*
 * Checks input rules and one error path through Uib. The assignee add form's required-field and
 * Chinese-name checks are judged by the latest toast. The campaign list shows a retry layout while
 * the server is stopped. The form test fills the fields step by step, so each submit fails on the
 * next rule in turn.
 */
package com.ralrolio.lcgj.uib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ui.activityZone.ActivityHome;
import com.ralrolio.lcgj.ui.alienee.AlieneeAddActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The checks and error paths the jobs rest on: the assignee form's name checks, a campaign list while offline. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Uib ui = new Uib();

    @Before
    public void setUp() throws Exception {
        ui.start();
    }

    @After
    public void tearDown() {
        ui.app.stop();
    }

    @Test
    public void assigneeFormNamesTheChineseNameThatIsWrong_andNeedsTheRequiredFields() throws Exception {
        ui.open(AlieneeAddActivity.class);
        ui.type(R.id.alienee_add_LastName, "LI");
        ui.type(R.id.alienee_add_FirstName, "HUA");
        ui.tap(R.id.alienee_add_ConfirmAdd);
        // With only the English names filled in, the required-field check is the one that fails.
        assertEquals("必填项不能为空", ShadowToast.getTextOfLatestToast());
        ui.view(R.id.alienee_add_Gender).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ui.view(R.id.alienee_add_DateofBirth).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ui.app.run(100);
        ui.view(R.id.alienee_add_CredentialType).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ui.type(R.id.alienee_add_CredentialNumber, "E1234567");
        // With "Li" as the Chinese last name and no Chinese first name, the toast names the
        // first-name field.
        ui.type(R.id.alienee_add_CNLastName, "Li");
        ui.type(R.id.alienee_add_LastName, "LI");
        ui.tap(R.id.alienee_add_ConfirmAdd);
        assertEquals(Uib.str(R.string.toast_register_error_CNFirstName), ShadowToast.getTextOfLatestToast());
        // Next a Chinese last name and "Hua1" as first name are entered, and the expected toast is
        // the last-name message.
        ui.type(R.id.alienee_add_CNLastName, "李");
        ui.type(R.id.alienee_add_CNFirstName, "Hua1");
        ui.tap(R.id.alienee_add_ConfirmAdd);
        assertEquals(Uib.str(R.string.toast_register_error_CNLastName), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void campaignListOffersRetryWhileTheServerIsDown() throws Exception {
        // The port is read before stopping, so the server can come back at the same address the
        // app already uses.
        int port = ui.app.server.getPort();
        ui.app.server.stop();
        ui.open(ActivityHome.class);
        // With the server down, loading fails and the retry layout becomes visible within 8 s.
        assertTrue(ui.app.runUntil(8000, () -> ui.view(R.id.activity_home_retryLayout).getVisibility() == View.VISIBLE));
        ui.app.startServer(port);
        // Retrying after the restart loads the five campaigns and hides the retry layout as
        // INVISIBLE, not GONE.
        ui.tap(R.id.activity_home_retry);
        assertTrue(ui.rows(R.id.activity_home_listView, 5));
        assertEquals(View.INVISIBLE, ui.view(R.id.activity_home_retryLayout).getVisibility());
    }
}
