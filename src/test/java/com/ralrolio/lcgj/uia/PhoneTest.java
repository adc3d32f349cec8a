/*
 * Checks the flows that change how a member's mobile is used: turning phone sign-in on, signing in
 * by phone, turning it off again, and replacing the mobile number. Both tests sign in by card
 * first. They reach their screens through the personal centre's popup menu or by starting the
 * profile screen directly. SMS codes are read from ui.app.server.lastCode, so a certainly wrong
 * code can be tried before the right one.
 */
package com.ralrolio.lcgj.uia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ui.HomePage;
import com.ralrolio.lcgj.ui.PersonCenteredActivity;
import com.ralrolio.lcgj.ui.login.LoginMain;
import com.ralrolio.lcgj.ui.personinfo.PersonInfoActivityNorm;
import com.ralrolio.lcgj.ui.security.ModifyPhone;
import com.ralrolio.lcgj.ui.security.OpenPhoneLogin;
import com.ralrolio.lcgj.ui.security.UnboundPhoneLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Change the mobile, turn phone sign-in on and off. */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest {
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
     * Opens the personal centre only when it is not already on top, then picks a popup item. This
     * lets the helper run again from the home page after a fresh sign-in, as happens at the second
     * call.
     */
    private void personalCentreMenu(int item) throws Exception {
        if (!(ui.app.top() instanceof PersonCenteredActivity)) {
            ui.tap(R.id.homepage_mileageBill);
        }
        ui.app.click(R.id.zx_resetpassword);
        ui.popupClick(item);
    }

    @Test
    public void phoneSignInIsTurnedOnUsedAndTurnedOff() throws Exception {
        ui.signIn("880000000003", "abc333");
        personalCentreMenu(R.id.person_centered_openPhone);
        assertTrue(ui.app.top() instanceof OpenPhoneLogin);
        // The open-phone-login screen takes no phone field id (0). The number 13800000003 is
        // passed so that the code sent to it can be read back and entered.
        ui.sms(0, R.id.open_phone_login_send, R.id.open_phone_login_edit, "13800000003");
        ui.tap(R.id.open_phone_login_submit);
        assertTrue(ui.toastSays(3000, Ui.str(R.string.open_phoneLogin_succeed)));

        // the login screen as the home page opens it when its session ends
        ui.app.start(new Intent(RuntimeEnvironment.getApplication(), LoginMain.class).putExtra("automaticallyLogin", false));
        ui.app.click(R.id.login_phone);
        ui.type(R.id.login_phoneEdit, "13800000003");
        ui.type(R.id.login_phonePasswordEdit, "abc333");
        // Phone sign-in only succeeds here because it was turned on above, and the phone is paired
        // with the card's password abc333.
        ui.tap(R.id.login_phone_login);
        assertTrue(ui.app.runUntil(5000, () -> ui.app.top() instanceof HomePage));

        personalCentreMenu(R.id.person_centered_relievePhone);
        assertTrue(ui.app.top() instanceof UnboundPhoneLogin);
        ui.sms(0, R.id.unbound_phone_login_send, R.id.unbound_phone_login_edit, "13800000003");
        ui.tap(R.id.unbound_phone_login_submit);
        // Turning phone sign-in off asks for confirmation in a dialog before the success toast
        // appears.
        ui.dialogClick(R.id.confirm_confirm);
        assertTrue(ui.toastSays(3000, Ui.str(R.string.unbound_phoneLogin_succeed)));
    }

    @Test
    public void theMobileIsChangedAndTheProfileShowsTheNewOne() throws Exception {
        ui.signIn("880000000001", "abc123");
        ui.app.start(PersonInfoActivityNorm.class);
        ui.app.click(R.id.bt_base_next);
        // The profile is paged, and bt_base_next moves past the first page to the contact page
        // that holds the mobile row.
        ui.app.click(R.id.tv_normal_contact_mobile_modify);
        ui.popupClick(R.id.uia_menu_modify);
        ui.sms(0, R.id.shed_modify_phone_send, R.id.shed_modify_phone_edit, "13800000001");
        String code = ui.app.server.lastCode("13800000001");
        // Builds a wrong code from the one issued: "111111" when the server sent "000000",
        // otherwise "000000".
        ui.type(R.id.shed_modify_phone_edit, "000000".equals(code) ? "111111" : "000000");
        ui.tap(R.id.shed_modify_phone_submit);
        assertTrue(ui.toastSays(3000, Ui.str(R.string.verification_code_error)));
        // The same issued code is typed again, so the wrong attempt must not have used it up.
        ui.type(R.id.shed_modify_phone_edit, code);
        ui.tap(R.id.shed_modify_phone_submit);
        assertTrue(ui.app.runUntil(3000, () -> ui.app.top() instanceof ModifyPhone));
        ui.type(R.id.modify_phone_edit, "13900000001");
        ui.tap(R.id.modify_phone_submit);
        ui.app.run(1000);
        ui.dialogClick(R.id.confirm_confirm);
        assertTrue(ui.app.runUntil(2000, () -> ui.app.top() instanceof PersonInfoActivityNorm));
        // The profile shows the new number 13900000001 masked, keeping its first three and last
        // four digits.
        assertEquals("139****0001", ui.app.text(R.id.tv_normal_contact_mobile_num).getText().toString());
    }
}
