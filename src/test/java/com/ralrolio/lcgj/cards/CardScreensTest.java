/*
 * Exercises My cards and each airline's card screen. Every test first binds cards on the server
 * through a CardUser, then openMyCards signs in and opens the list. openCard taps a row, checks
 * the card screen's name and miles, opens its e-card, and finishes both screens so the list is on
 * top again. Server switches and changed passwords are set in the server store before the app
 * opens, so the first load already sees them.
 */
package com.ralrolio.lcgj.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.ralrolio.lcgj.AppDriver;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.view.AciationPasswordUpdateActivity;
import com.ralrolio.lcgj.view.AddAirCardActivity;
import com.ralrolio.lcgj.view.HomeFragmentActivity;
import com.ralrolio.lcgj.view.ca.CACardActivity;
import com.ralrolio.lcgj.view.user.MyCardListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs: my cards, each airline's card screen and e-card, the airline password. */
@RunWith(RobolectricTestRunner.class)
public class CardScreensTest {
    private final AppDriver app = new AppDriver();
    /**
     * Each test assigns this before calling openMyCards, which depends on it.
     */
    private CardUser me;

    @After
    public void tearDown() {
        app.stop();
    }

    private void openMyCards() throws Exception {
        me.openSignedIn();
        app.click(R.id.home_tab_my);
        app.click(R.id.my_card_list);
        // The wait for the list to have rows is not asserted. A timeout therefore shows up in the
        // following step rather than here.
        app.runUntil(3000, () -> app.top() instanceof MyCardListActivity && list().getCount() > 0);
    }

    private ListView list() {
        // Reads from whatever screen is on top, so it is only valid while MyCardListActivity is
        // there.
        return (ListView) app.top().findViewById(R.id.listview);
    }

    /** Taps row i of My cards, checks the card screen and its e-card, and goes back. */
    private void openCard(int i, String name, String miles, String ecardNumber) {
        list().performItemClick(null, i, i);
        app.run(2500);
        Activity screen = app.top();
        // The joined screen text is the failure message, so a mismatch shows what the screen
        // actually displayed.
        assertTrue(me.screen(), me.screen().contains(name) && me.screen().contains(miles));
        app.click(R.id.aviation_card);
        assertTrue(me.screen(), me.screen().contains(ecardNumber));
        // Finishing the e-card and then the card screen, with a short run after each, leaves the
        // list on top for the next openCard.
        app.top().finish();
        app.run(200);
        screen.finish();
        app.run(200);
    }

    @Test
    public void addTheOtherAirlinesInMyCards_thenOpenEachCardScreenAndECard() throws Exception {
        me = new CardUser(app);
        // This card is bound before the app opens, so it becomes row 0 of the list.
        me.bound("3", "001234567890", "ca123456");
        openMyCards();
        int[] airlines = {CardUser.MU, CardUser.CZ, CardUser.HU, CardUser.MF};
        String[][] cards = {{"6100000001", "mu123456"}, {"1234567890", "cz1234"}, {"8800000001", "hu123456"}, {"5500000001", "mf123456"}};
        for (int i = 0; i < 4; i++) {
            // settle waits out the one-second tap guard before each tap on the add button.
            me.settle();
            app.click(R.id.btn_right_img);
            assertTrue(app.top() instanceof AddAirCardActivity);
            me.addCard(airlines[i], cards[i][0], cards[i][1]);
            app.top().finish(); // the first-binding prompt
            app.run(1500);
        }
        // One card bound in advance plus four added on screen gives five rows.
        assertEquals(5, list().getCount());
        // Rows follow the order of binding, and e-card numbers are printed in groups of four
        // digits, for example "001234567890" as "0012 3456 7890".
        openCard(0, "ZHANG  WEI", "35200", "0012 3456 7890");
        openCard(1, "LI  NA", "45600", "6100 0000 01");
        openCard(2, "WANG  XIAOMING", "26800", "1234 5678 90");
        openCard(3, "CHEN  JING", "22400", "8800 0000 01");
        openCard(4, "LIN  TAO", "18800", "5500 0000 01");
    }

    @Test
    public void aChangedAirlinePasswordIsAskedForThenTheCardRefreshes() throws Exception {
        me = new CardUser(app);
        me.bound("3", "001234567890", "ca123456");
        // Changing the airline password on the server after binding leaves the card's stored
        // password out of date, so opening the card asks for the new one.
        app.server.getStore().setAirlinePassword("3", "001234567890", "ca999999");
        openMyCards();
        list().performItemClick(null, 0, 0);
        app.run(2500);
        assertTrue(me.screen(), me.screen().contains("航空公司密码已变更，请更新密码"));
        me.tapDialog(R.id.confirm);
        assertTrue(app.top() instanceof AciationPasswordUpdateActivity);
        me.type(R.id.card_password, "ca123456");
        app.click(R.id.card_login);
        // The old password is refused with the server's message, and the update screen stays open
        // for another try.
        assertEquals("航空公司密码错误", ShadowToast.getTextOfLatestToast());
        me.settle();
        me.type(R.id.card_password, "ca999999");
        app.click(R.id.card_login);
        app.run(500);
        me.tapDialog(R.id.confirm); // "updated": back on the card, which loads again
        app.run(2000);
        assertTrue(app.top() instanceof CACardActivity);
        assertEquals("查询成功", ShadowToast.getTextOfLatestToast());
        app.click(R.id.interests); // member benefits
        String url = app.top().getIntent().getStringExtra("url");
        // The failure message joins reached and the URL. The benefits page URL must carry this
        // card's airline and level.
        assertTrue(app.reached + url, url.contains("/common/001.lcgj?") && url.contains("airId=3") && url.contains("cardLevelId=12"));
    }

    @Test
    public void myCardsHonoursTheSwitch_andUnbindLeavesItAndTheWallet() throws Exception {
        me = new CardUser(app);
        me.bound("3", "001234567890", "ca123456");
        me.bound("2", "6100000001", "mu123456");
        // Switching off the MU card detail makes tapping its row (row 1) show a suspended-service
        // dialog instead of opening MUCardActivity.
        app.server.getStore().switchedOff.add("airCardDetail.airMU");
        openMyCards();
        list().performItemClick(null, 1, 1);
        app.run(500);
        assertTrue(me.screen(), me.screen().contains("该功能暂停服务"));
        assertFalse(app.reached.contains("MUCardActivity"));
        me.tapDialog(R.id.confirm);
        // The long-click listener is called directly on row 0, and button1 in the dialog that
        // follows confirms the unbind.
        list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
        me.tapDialog(R.id.button1);
        assertEquals(1, list().getCount());
        // The unbind is checked on both the list and the server's count for this account.
        assertEquals(1, me.boundCards());
        app.top().finish();
        app.run(300);
        app.click(R.id.home_tab_card);
        assertTrue(app.top() instanceof HomeFragmentActivity);
        // Back in the wallet, only the remaining MU card's miles are shown.
        assertTrue(me.screen(), me.screen().contains("45600里程"));
    }
}
