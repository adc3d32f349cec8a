/*
 * Registers a new member through the sign-up form and completes the profile that follows, then
 * edits an existing member's email. The sign-up uses Robolectric shadows to answer its AlertDialog
 * lists, DatePickerDialog, nationality ListView and picker PopupWindow. A wrong certificate number
 * and a wrong SMS code are each submitted once before the right values go in. The profile is
 * paged, and each page's next button moves on, with the last page saving.
 */
package com.ralrolio.lcgj.uia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ui.HomePage;
import com.ralrolio.lcgj.ui.PersonCenteredActivity;
import com.ralrolio.lcgj.ui.login.LoginMain;
import com.ralrolio.lcgj.ui.personinfo.PersonInfoActivity;
import com.ralrolio.lcgj.ui.personinfo.PersonInfoActivityNorm;
import com.ralrolio.lcgj.ui.register.Register;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Sign up with an SMS code, complete the profile, edit it. */
@RunWith(RobolectricTestRunner.class)
public class RegisterProfileTest {
    private final Ui ui = new Ui();

    @Before
    public void setUp() throws Exception {
        ui.start();
    }

    @After
    public void tearDown() {
        ui.app.stop();
    }

    /**
     * Clicks a list row directly: the item view is null, and the position doubles as the row id.
     * The 300 ms run lets the choice close the list screen before the next step.
     */
    private void pick(int listId, int position) {
        ((ListView) ui.app.top().findViewById(listId)).performItemClick(null, position, position);
        ui.app.run(300);
    }

    @Test
    public void aNewMemberSignsUpAndCompletesTheProfile() throws Exception {
        ui.app.start(LoginMain.class);
        ui.app.click(R.id.login_phone_apply);
        assertTrue(ui.app.top() instanceof Register);
        ui.type(R.id.register_cnSurname, "张");
        ui.type(R.id.register_cnName, "三");
        // The English surname is filled in from the Chinese one as it is typed; no English field
        // is typed in this test.
        assertEquals("ZHANG", ui.app.text(R.id.register_englishSurname).getText().toString());
        ui.tap(R.id.register_sex);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ui.tap(R.id.register_engDateBirth);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 is May and the date is 20 May 1990. This matches
        // the 19900520 inside the certificate number typed later.
        date.updateDate(1990, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ui.tap(R.id.register_certificateType);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ui.tap(R.id.register_nationality);
        pick(R.id.lv_nation, 0);
        ui.type(R.id.register_phone, "13900000009");
        ui.type(R.id.register_password, "a12345");
        ui.type(R.id.register_passwordConfirm, "a12345");
        ui.tap(R.id.send_register);
        // Up to 3000 ms is allowed for the server to record a code for the phone, since the next
        // step types that code.
        assertTrue(ui.app.runUntil(3000, () -> ui.app.server.lastCode("13900000009") != null));
        ui.type(R.id.register_certificateNumber, "1234");
        ui.type(R.id.validate, ui.app.server.lastCode("13900000009"));
        ui.tap(R.id.register_submit);
        // A four-digit certificate number is refused even with the correct SMS code.
        assertTrue(ui.toastSays(3000, Ui.str(R.string.toast_register_certificateError)));
        ui.type(R.id.register_certificateNumber, "110101199005200018");
        // Picks a code that certainly differs from the issued one: "111111" if it is "000000",
        // otherwise "000000".
        ui.type(R.id.validate, "000000".equals(ui.app.server.lastCode("13900000009")) ? "111111" : "000000");
        ui.tap(R.id.register_submit);
        assertTrue(ui.toastSays(3000, Ui.str(R.string.verification_code_error)));
        ui.type(R.id.validate, ui.app.server.lastCode("13900000009"));
        ui.tap(R.id.register_submit);
        // Lets the submit's answer arrive before the registration dialog is confirmed, which leads
        // to the profile screen.
        ui.app.run(1000);
        ui.dialogClick(R.id.confirm_confirm);
        assertTrue(ui.app.top() instanceof PersonInfoActivity);

        ui.type(R.id.et_contact_email_num, "zhang.san@example.com");
        ui.app.click(R.id.et_contact_lan);
        // Pressing the picker's done button in the latest PopupWindow accepts its current value
        // for the language field.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ui_picker_done).performClick();
        ui.app.click(R.id.bt_contact_next);
        ui.app.click(R.id.et_address_nation);
        // The second nation in the list is chosen, and the address fields filled next are the noCN
        // ones.
        pick(R.id.lv_nation, 1);
        ui.type(R.id.et_address_province_noCN, "State");
        ui.type(R.id.et_address_town_noCN, "Town");
        ui.type(R.id.et_address_zipcode, "12345");
        ui.type(R.id.et_address_company, "ACME");
        ui.type(R.id.et_address_department, "Sales");
        ui.type(R.id.et_address_mailbox, "1 Main Street");
        ui.app.click(R.id.bt_first_address_next);
        // The profile is only finished when the home page shows the name built from the Chinese
        // input, ZHANG SAN.
        assertTrue(ui.app.runUntil(5000, () -> ui.app.top() instanceof HomePage
                && "ZHANG SAN".equals(ui.app.text(R.id.homepage_userName).getText().toString())));
    }

    @Test
    public void theProfileScreenChangesTheEmail() throws Exception {
        ui.signIn("880000000001", "abc123");
        ui.tap(R.id.homepage_mileageBill); // the personal centre, whose profile row opens the screen for a full profile
        assertTrue(ui.app.runUntil(5000, () -> ui.app.top() instanceof PersonCenteredActivity));
        ui.tap(R.id.zx_user);
        assertTrue(ui.app.runUntil(2000, () -> ui.app.top() instanceof PersonInfoActivityNorm));
        ui.app.click(R.id.bt_base_next);
        // Passes the base and normal-contact pages to reach the page with the email field.
        ui.app.click(R.id.bt_normal_contact_next);
        ui.type(R.id.et_contact_email_num, "ming.li@example.org");
        ui.app.click(R.id.bt_contact_next);
        assertTrue(ui.toastSays(5000, Ui.str(R.string.modify_success)));
        // After the modify-success toast, the contact page shows the saved address.
        assertEquals("ming.li@example.org", ui.app.text(R.id.tv_contact_email_num).getText().toString());
    }
}
