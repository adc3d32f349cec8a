/*
 * Covers the password flows that start signed out: resetting a forgotten password by SMS,
 * recovering a card number, and replacing an initial password. It also covers changing the
 * password from the personal centre. setUp does not sign in, so each test begins at LoginMain or
 * signs in itself. Every reset ends by signing in with the new password, which proves the server
 * stored it. Server-issued SMS codes are read back through ui.app.server.lastCode, which lets the
 * tests type a correct code or one that is certainly wrong.
 */
package com.ralrolio.lcgj.uia;

import static org.junit.Assert.assertTrue;

import com.ralrolio.lcgj.AppDriver;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ui.PersonCenteredActivity;
import com.ralrolio.lcgj.ui.login.LoginMain;
import com.ralrolio.lcgj.ui.modifypassword.InitialPassword;
import com.ralrolio.lcgj.ui.modifypassword.ModifyPassword;
import com.ralrolio.lcgj.ui.modifypassword.NewPassword;
import com.ralrolio.lcgj.ui.security.FindCardCertificate;
import com.ralrolio.lcgj.ui.security.ResetPassword;
import com.ralrolio.lcgj.ui.security.ResetPasswordCrad;
import com.ralrolio.lcgj.ui.security.SendResetPassword;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reset a forgotten password, recover the card number, change the password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordsTest {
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
    public void aForgottenPasswordIsResetByPhone() throws Exception {
        ui.app.start(LoginMain.class);
        ui.app.click(R.id.login_ForgetPassword);
        // The phone field, send button and code field ids go in this order, followed by the phone
        // number whose code is requested.
        ui.sms(R.id.send_reset_password_editphone, R.id.send_reset_password_send, R.id.send_reset_password_editcode, "13800000001");
        ui.tap(R.id.send_reset_password_commit);
        // A phone that belongs to one member goes straight to ResetPassword, without asking which
        // card to reset.
        assertTrue(ui.app.runUntil(3000, () -> ui.app.top() instanceof ResetPassword));
        ui.type(R.id.reset_password_new, "b23456");
        ui.type(R.id.reset_password_confirmnew, "b23456");
        ui.app.click(R.id.reset_password_commit);
        assertTrue(ui.app.runUntil(3000, () -> AppDriver.texts(ui.app.top()).contains(Ui.str(R.string.congratulations_ResetPassword_succeed))));
        // The success dialog has to be confirmed before the app returns to the login screen.
        ui.dialogClick(R.id.confirm_confirm);
        assertTrue(ui.app.runUntil(2000, () -> ui.app.top() instanceof LoginMain));
        ui.signIn("880000000001", "b23456");
    }

    @Test
    public void theResetRefusesAPhoneOfNoMember_andAWrongCode() throws Exception {
        ui.app.start(LoginMain.class);
        ui.app.click(R.id.login_ForgetPassword);
        ui.type(R.id.send_reset_password_editphone, "13899999999");
        ui.tap(R.id.send_reset_password_send);
        // A number that belongs to no member is refused with a toast right after the send tap,
        // before any code is entered.
        assertTrue(ui.toastSays(3000, Ui.str(R.string.toast_input_phone_error)));
        ui.sms(R.id.send_reset_password_editphone, R.id.send_reset_password_send, R.id.send_reset_password_editcode, "13800000001");
        String code = ui.app.server.lastCode("13800000001");
        // Builds a code that cannot match the one issued. If the last code is "000000", "111111"
        // is typed; otherwise "000000" is typed.
        ui.type(R.id.send_reset_password_editcode, code.equals("000000") ? "111111" : "000000");
        ui.tap(R.id.send_reset_password_commit);
        assertTrue(ui.toastSays(3000, Ui.str(R.string.verification_code_error)));
        // A wrong code keeps the member on the request screen.
        assertTrue(ui.app.top() instanceof SendResetPassword);
    }

    @Test
    public void aPhoneWithTwoCardsNamesTheCardToReset_andOnlyOneOfThatPhone() throws Exception {
        ui.app.start(LoginMain.class);
        ui.app.click(R.id.login_ForgetPassword);
        ui.sms(R.id.send_reset_password_editphone, R.id.send_reset_password_send, R.id.send_reset_password_editcode, "13800000003");
        ui.tap(R.id.send_reset_password_commit);
        // Phone 13800000003 has two cards, so the flow stops at ResetPasswordCrad, where the card
        // number must be named.
        assertTrue(ui.app.runUntil(3000, () -> ui.app.top() instanceof ResetPasswordCrad));
        ui.type(R.id.reset_password_card, "880000000001");
        ui.type(R.id.reset_password_new, "b23456");
        ui.type(R.id.reset_password_confirmnew, "b23456");
        ui.app.click(R.id.reset_password_commit);
        // 880000000001 does not belong to this phone, so it is refused. The new password typed
        // above stays in place for the retry with 880000000004.
        assertTrue(ui.toastSays(3000, Ui.str(R.string.resetpassword_card_error)));
        ui.type(R.id.reset_password_card, "880000000004");
        ui.app.click(R.id.reset_password_commit);
        assertTrue(ui.app.runUntil(3000, () -> AppDriver.texts(ui.app.top()).contains(Ui.str(R.string.congratulations_ResetPassword_succeed))));
        ui.dialogClick(R.id.confirm_confirm);
        assertTrue(ui.app.runUntil(2000, () -> ui.app.top() instanceof LoginMain));
        ui.signIn("880000000004", "b23456");
    }

    @Test
    public void aForgottenCardNumberIsSentToThePhone_withTheIdWhenThePhoneHasTwoCards() throws Exception {
        ui.app.start(LoginMain.class);
        ui.app.click(R.id.login_ForgetCard);
        ui.sms(R.id.send_find_card_editphone, R.id.send_find_card_send, R.id.send_find_card_editcode, "13800000003");
        ui.tap(R.id.send_find_card_commit);
        assertTrue(ui.app.runUntil(3000, () -> ui.app.top() instanceof FindCardCertificate));
        ui.type(R.id.find_card_certifica_code, "310101198001150033");
        ui.tap(R.id.find_card_certifica_commit);
        // With two cards on the phone, the identity number picks one. The confirmation masks the
        // phone number and keeps its first three and last four digits, as in 138****0003.
        assertTrue(ui.app.runUntil(3000, () -> AppDriver.texts(ui.app.top()).contains(Ui.str(R.string.hasBeenSendDialog, "138****0003"))));
    }

    @Test
    public void theMemberChangesThePassword() throws Exception {
        ui.signIn("880000000001", "abc123");
        ui.tap(R.id.homepage_mileageBill);
        ui.app.click(R.id.zx_resetpassword);
        // The change-password screen is reached through the personal centre's popup menu, not
        // directly.
        ui.popupClick(R.id.person_centered_password);
        assertTrue(ui.app.top() instanceof ModifyPassword);
        ui.type(R.id.modify_password_oldPassword, "abc999");
        ui.type(R.id.modify_password_newPassword, "xyz789");
        ui.type(R.id.modify_password_confirmNewPassword, "xyz789");
        ui.tap(R.id.modify_password_submit);
        // A wrong old password is refused with its own toast. Only the old password is then
        // retyped, because the new fields keep their text.
        assertTrue(ui.toastSays(3000, Ui.str(R.string.toast_lnput_oldPassword_error)));
        ui.type(R.id.modify_password_oldPassword, "abc123");
        ui.tap(R.id.modify_password_submit);
        assertTrue(ui.toastSays(3000, Ui.str(R.string.toast_reset_success)));
        // A successful change returns to the personal centre within 1000 ms.
        assertTrue(ui.app.runUntil(1000, () -> ui.app.top() instanceof PersonCenteredActivity));
    }

    @Test
    public void theInitialPasswordIsReplacedThenTheMemberSignsInAgain() throws Exception {
        // Signing in with an initial password raises a dialog, and confirming it leads to
        // InitialPassword.
        ui.signIn("880000000002", "000002");
        ui.dialogClick(R.id.confirm_confirm);
        assertTrue(ui.app.runUntil(2000, () -> ui.app.top() instanceof InitialPassword));
        // No phone field id is given here (0), unlike the reset screens. The phone number still
        // goes in as the last argument.
        ui.sms(0, R.id.initial_send, R.id.initial_edit, "13800000002");
        ui.tap(R.id.initial_submit);
        assertTrue(ui.app.runUntil(3000, () -> ui.app.top() instanceof NewPassword));
        ui.type(R.id.new_password_edit1, "c34567");
        ui.type(R.id.new_password_edit2, "c34567");
        ui.tap(R.id.new_password_submit);
        // Lets the submit's answer arrive before the confirmation dialog is clicked.
        ui.app.run(1000);
        ui.dialogClick(R.id.confirm_confirm);
        assertTrue(ui.app.runUntil(2000, () -> ui.app.top() instanceof LoginMain));
        ui.signIn("880000000002", "c34567");
    }
}
