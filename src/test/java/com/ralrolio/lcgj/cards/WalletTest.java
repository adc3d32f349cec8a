/*
 * Tests the card wallet jobs against the stub server through AppDriver and the CardUser helper.
 * They cover adding an airline card and the gift page after it, updating a changed airline
 * password, the captcha loop, a switched-off airline and unbinding a card. Server state is set up
 * before the app opens, by the store's methods and fields or by reflection on its records, so the
 * app meets it on its first request. Checks read the visible texts, the top activity, the latest
 * dialog and toast, and app.reached, the names of all activities the driver started.
 */
package com.ralrolio.lcgj.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ralrolio.lcgj.AppDriver;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.view.AciationPasswordUpdateActivity;
import com.ralrolio.lcgj.view.AddAirCardActivity;
import com.ralrolio.lcgj.view.BindingCardGiftActivity;
import com.ralrolio.lcgj.view.HomeFragmentActivity;
import com.ralrolio.lcgj.widget.FirstLoginDialog;
import com.ralrolio.lcgj.widget.VerificationCodeDialog2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

/** Jobs: add an airline card (gift page, first-binding prompt) and the card wallet (unbind, hotline, airline password). */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void addCaCard_wrongPasswordShowsTheServersMessage_thenTheWalletShowsItsMiles() throws Exception {
        CardUser me = new CardUser(app);
        me.openSignedIn();
        app.click(R.id.error_bt);
        assertTrue(app.top() instanceof AddAirCardActivity);

        // A wrong password: the add screen stays open and the server's message comes back as a
        // toast.
        me.addCard(CardUser.CA, "001234567890", "wrong-pwd");
        assertEquals("卡号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof AddAirCardActivity);

        me.settle();
        me.type(R.id.card_password, "ca123456");
        app.click(R.id.add_card);
        // the gift page and, over the closed add screen, the first-binding prompt
        assertTrue(app.runUntil(3000, () -> app.reached.contains("FirstLoginDialog") && app.reached.contains("BindingCardGiftActivity")));
        me.open(FirstLoginDialog.class).finish();
        BindingCardGiftActivity gift = me.open(BindingCardGiftActivity.class);
        WebView page = gift.findViewById(R.id.webview);
        // airId=3 is the same id that the second test binds this card number under.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/consociation/007.lcgj?airId=3"));

        // the page's share button, then a share that succeeds: the gift is claimed
        app.bridge(() -> gift.share("{\"title\":\"gift\",\"friends\":\"\",\"weibo\":\"\",\"url\":\"http://app-server.example/g\"}"));
        app.run(200);
        // Picking WeChat Moments counts as a finished share, after which the page loads
        // consociation/008.lcgj to claim the gift.
        me.tapDialog(R.id.wechatMoments);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/consociation/008.lcgj?"));
        AppDriver.linksLeaveOnlyForOtherHosts(page);
        app.recreatedKeepsTheLinkedPage(page);
        app.top().finish();
        // The gift page is finished and destroyed in the next steps, leaving the wallet home on
        // top.
        app.run(300);

        assertTrue(app.top() instanceof HomeFragmentActivity);
        // screen() is passed as the message, so a failure prints everything that was visible.
        assertTrue(me.screen(), me.screen().contains("35200里程"));
        // The card number is grouped by four digits: 001234567890 shows as 0012 3456 7890.
        assertTrue(me.screen().contains("0012 3456 7890"));
        // "contact service" dials the airline's hotline
        app.guarded(() -> app.top().findViewById(R.id.contact_service).performClick());
        assertEquals("tel:95583", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void aChangedAirlinePasswordIsUpdatedFromTheWallet_thenTheCardReloads() throws Exception {
        CardUser me = new CardUser(app);
        me.bound("3", "001234567890", "ca123456");
        // The server's airline password now differs from the one the card was bound with.
        app.server.getStore().setAirlinePassword("3", "001234567890", "ca999999");
        Object account = ReflectionHelpers.callInstanceMethod(app.server.getStore(), "byMobile", ClassParameter.from(String.class, CardUser.MOBILE));
        // Changed by reflection before openSignedIn, so the wallet's first load already sees the
        // changed card record.
        ReflectionHelpers.setField(ReflectionHelpers.<List<?>>getField(account, "cards").get(0), "udt", "2020-01-01 00:00:00");
        me.openSignedIn();
        app.click(R.id.refresh_data);
        assertTrue(me.screen(), me.screen().contains("航空公司密码已变更，请更新密码"));
        me.tapDialog(R.id.confirm);
        assertTrue(app.top() instanceof AciationPasswordUpdateActivity);
        me.type(R.id.card_password, "ca999999");
        app.click(R.id.card_login);
        app.run(500);
        me.tapDialog(R.id.confirm); // "updated": back on the wallet, whose card loads again
        // Waits up to 3000 ms for both the return to home and the card's reloaded text.
        assertTrue(me.screen(), app.runUntil(3000, () -> app.top() instanceof HomeFragmentActivity
                && me.screen().contains(app.top().getString(R.string.have_updated))));
        assertEquals("刷新成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void captchaLoopAndSwitchedOffAirline_thenUnbindOneOfTwoCards() throws Exception {
        CardUser me = new CardUser(app);
        me.bound("1", "1234567890", "cz1234");
        app.server.getStore().captcha = true;
        // Both are set before the app opens: captcha makes card logins ask for an image code, and
        // the airHU entry makes the HU login answer that the service is paused.
        app.server.getStore().switchedOff.add("airLogin.airHU");
        me.openSignedIn();
        // 26800 is the bound card's mileage; once it is unbound, the wallet shows the remaining
        // card's 45600.
        assertTrue(me.screen(), me.screen().contains("26800里程"));
        app.click(R.id.add_card);

        me.addCard(CardUser.HU, "8800000001", "hu123456");
        assertTrue(me.screen(), me.screen().contains("该功能暂停服务"));
        me.tapDialog(R.id.confirm);
        // The refused HU card adds nothing, so one card is still bound.
        assertEquals(1, me.boundCards());

        me.settle();
        me.addCard(CardUser.MU, "6100000001", "mu123456");
        VerificationCodeDialog2 captcha = (VerificationCodeDialog2) ShadowDialog.getLatestDialog();
        assertTrue(captcha.isShowing());
        // A code that cannot be right: 1111 when the issued code is 0000, otherwise 0000.
        me.typeDialog(R.id.verification_code, "0000".equals(code(captcha)) ? "1111" : "0000");
        me.tapDialog(R.id.confirm);
        // a wrong code: the stand-in asks again with a new image
        VerificationCodeDialog2 again = (VerificationCodeDialog2) ShadowDialog.getLatestDialog();
        // A different dialog object shows that the app asked again instead of keeping the first
        // dialog.
        assertFalse(again == captcha);
        me.typeDialog(R.id.verification_code, code(again));
        me.tapDialog(R.id.confirm);
        assertTrue(app.runUntil(3000, () -> app.top() instanceof FirstLoginDialog));
        // A card bound after the captcha gets the first-binding prompt but no gift page.
        assertFalse(app.reached.contains("BindingCardGiftActivity"));
        app.click(R.id.confirm);
        app.run(300);
        assertEquals(2, me.boundCards());

        // unbind the first card from the wallet: its delete button, then "unbundling"
        app.click(R.id.delete_card);
        me.tapDialog(R.id.button1);
        assertEquals(1, me.boundCards());
        assertTrue(me.screen(), me.screen().contains("45600里程"));
    }

    private String code(VerificationCodeDialog2 d) {
        // The dialog's private resultCookie is read by reflection and the store is asked which
        // code it issued for it, so the test knows the answer without reading the image.
        return app.server.getStore().captchaCode(ReflectionHelpers.<String>getField(d, "resultCookie"));
    }
}
