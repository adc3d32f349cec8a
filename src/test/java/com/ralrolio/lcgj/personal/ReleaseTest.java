/*
 * Robolectric tests of released tickets and cards, the market tabs and three form screens, run for
 * one account that setUp signs in. Offers are seeded through Personal.release with a kind, an
 * owner, a state and an id. Personal.host places a tab fragment in a bare activity, and
 * Personal.list and rows give a tab's list and its row count. These are polled with runUntil until
 * the server's pages arrive. The form screens are started directly, with the extras their callers
 * pass.
 */
package com.ralrolio.lcgj.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralrolio.lcgj.AppDriver;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocoPassengerInformation;
import com.ralrolio.lcgj.view.ViewPagerTabFragment;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.view.release.card.GradCardDeliveryDetailsActivity;
import com.ralrolio.lcgj.view.release.card.ReleaseCardTabFragment2;
import com.ralrolio.lcgj.view.release.ticket.PassengerInformationActivity;
import com.ralrolio.lcgj.view.release.ticket.PriceDetailActivity;
import com.ralrolio.lcgj.view.release.ticket.ReleaseTicketDetailsActivity;
import com.ralrolio.lcgj.view.release.ticket.TicketTabFragment;
import com.ralrolio.lcgj.view.user.share_mileage.AddAssigneeValidationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Released tickets and cards, the market tabs, price, passenger and assignee screens. The tab fragments have no host
 * in the program, so they run here in a bare activity, as a host would hold them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReleaseTest {
    /**
     * The signed-in account. It also owns the released offers, so they show in its own-offer tabs
     * and stay out of the market.
     */
    private static final String ME = "13700003001";
    private final AppDriver app = new AppDriver();
    private Personal p;

    @Before
    public void setUp() throws Exception {
        p = new Personal(app);
        // Every test starts signed in; the retry test signs out by itself.
        p.signedIn(ME);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void ticketsByState_pageOn_openDetails_andThePriceAddsUp() {
        // i runs from 10 to 30, giving 21 tickets in state 1, one more than a page of 20. One more
        // ticket in state 2 goes to the second tab.
        for (int i = 10; i < 31; i++) {
            p.release("ticket", ME, 1, "T1" + i);
        }
        p.release("ticket", ME, 2, "T201");
        Fragment tabs = p.host(new TicketTabFragment());
        ListView first = p.list(tabs, 0);
        // The first page holds 20 rows, so adapter position 20 is the load-more item.
        assertTrue(app.runUntil(3000, () -> p.rows(first) == 20));
        TextView price = (TextView) first.getAdapter().getView(0, null, first).findViewById(R.id.price);
        assertEquals("￥450.00", price.getText().toString()); // as the price details below add up
        first.getAdapter().getView(20, null, first).performClick(); // "more"
        // Loading the next page adds the 21st ticket.
        assertTrue(app.runUntil(3000, () -> p.rows(first) == 21));
        ((TabLayout) tabs.getView().findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Selecting tab 1 loads that tab's own list, which holds the single state-2 ticket.
        assertTrue(app.runUntil(3000, () -> p.rows(p.list(tabs, 1)) == 1));

        // Row 0 opens the details, whose texts must include the route and the passenger's name.
        first.performItemClick(null, 0, 0);
        assertTrue(app.runUntil(3000, () -> app.top() instanceof ReleaseTicketDetailsActivity
                && AppDriver.texts(app.top()).toString().contains("北京 - 广州")));
        assertTrue(AppDriver.texts(app.top()).toString().contains("王小明"));
        app.click(R.id.price_detail);
        assertTrue(app.top() instanceof PriceDetailActivity);
        // 12000 miles are 120 hundreds, and 120 x 1.50 = 180.00.
        assertEquals("180.00", app.text(R.id.ticket_price).getText().toString()); // 12000 miles at 1.50 a hundred
        // 180 + 200 + 50 + 20 = 450.00, the same total the list row showed as ￥450.00.
        assertEquals("450.00", app.text(R.id.total).getText().toString()); // + 200 fare, 50 airport, 20 fuel
    }

    @Test
    public void ticketsOpenedSignedOutOfferARetry_thatLoadsOnceSignedIn() {
        // The tab fragment is hosted while signed out, so its first tab must show a retry view
        // instead of loading.
        LCGJApplication.getInstance().setLogin(false);
        p.release("ticket", ME, 1, "T110");
        Fragment tabs = p.host(new TicketTabFragment());
        app.run(500);
        ArrayList<View> retry = new ArrayList<>();
        tabs.getView().findViewsWithText(retry, tabs.getString(R.string.loading_pager_retry), View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText also finds retry views on pages that are not shown; only visible ones
        // count.
        retry.removeIf(v -> !v.isShown());
        assertEquals("the first tab offers a retry instead of loading for ever", 1, retry.size());
        LCGJApplication.getInstance().setLogin(true);
        // After signing back in, tapping retry loads the one seeded ticket.
        retry.get(0).performClick();
        assertTrue(app.runUntil(3000, () -> p.rows(p.list(tabs, 0)) == 1));
    }

    @Test
    public void cardsByState_openTheirDetails() {
        p.release("card", ME, 1, "C101");
        // C102 is given status 4 after release. The first tab must list both state-1 cards, and
        // C501, in state 5, is not among them.
        p.release("card", ME, 1, "C102").put("status", 4);
        p.release("card", ME, 5, "C501");
        Fragment tabs = p.host(new ReleaseCardTabFragment2());
        tabs.setUserVisibleHint(true); // its pager host, when its page is chosen
        ListView first = p.list(tabs, 0);
        assertTrue(app.runUntil(3000, () -> p.rows(first) == 2));
        first.performItemClick(null, 0, 0); // the newest: being delivered
        assertTrue(app.runUntil(3000, () -> app.top() instanceof GradCardDeliveryDetailsActivity
                && AppDriver.texts(app.top()).toString().contains("明珠卡C102")));
    }

    @Test
    public void theMarketTabsListWhatOthersOffer() {
        p.release("ticket", ME, 1, "T902"); // one's own offers are not in the market
        Fragment tabs = p.host(new ViewPagerTabFragment());
        RadioGroup group = (RadioGroup) tabs.getView().findViewById(R.id.tabgroup);
        int[] offered = {2, 1, 1}; // the stand-in's own tickets, card and recharge
        for (int page = 0; page < 3; page++) {
            // RadioGroup.check takes a view id, so this selects pages by buttons with ids 0, 1 and
            // 2; each page's list must reach its count in offered.
            group.check(page);
            // The lambda needs a final copy of the loop variable.
            final int n = page;
            assertTrue("page " + page, app.runUntil(3000, () -> p.rows(p.list(tabs, n)) == offered[n]));
        }
    }

    @Test
    public void thePassengerFormRefusesAnEmptyNameAndReturnsWhatWasEntered() throws Exception {
        // a new passenger: the caller gives an empty record
        Activity form = app.start(new Intent(RuntimeEnvironment.getApplication(), PassengerInformationActivity.class)
                .putExtra("information", new ProtocoPassengerInformation()));
        // Confirming the empty record is refused with the last-name toast.
        p.tap(R.id.confirm);
        assertEquals(form.getString(R.string.input_lastName), ShadowToast.getTextOfLatestToast());
        p.type(R.id.last_name_cn, "王");
        p.type(R.id.first_name_cn, "小明");
        // The English last name fills in from the pinyin of the Chinese last name as it is typed.
        assertEquals("WANG", app.text(R.id.last_name_en).getText().toString()); // from the pinyin
        p.type(R.id.certificate_type, "普通护照");
        p.type(R.id.credentials, "E12345678");
        p.type(R.id.country, "中国");
        p.type(R.id.birth, "1990/05/20");
        p.type(R.id.sex, "男");
        p.tap(R.id.confirm);
        // On failure, the assertion message shows the latest toast, the screen's reason for
        // refusing.
        assertEquals(ShadowToast.getTextOfLatestToast(), Activity.RESULT_OK, shadowOf(form).getResultCode());
        ProtocoPassengerInformation info = (ProtocoPassengerInformation) shadowOf(form).getResultIntent().getSerializableExtra("information");
        // The returned record holds the Chinese last and first names, the English first name and
        // the document number as entered.
        assertEquals("王小明 XIAOMING E12345678", info.getPassengerLastName() + info.getPassengerFirstName() + " "
                + info.getPassengerFirstNameEn() + " " + info.getPassengerCredentials());
    }

    @Test
    public void theAssigneeCheckRefusesAWrongSmsCodeAndAcceptsTheRightOne() throws Exception {
        // accountAirCompany/009 returns a captcha image, its cookie, and a host and port, all
        // passed on as the screen's extras.
        JSONObject captcha = p.post("accountAirCompany/009.lcgj", "airId", "1", "airNo", "1234567890");
        String cookie = captcha.getString("resultCookie");
        Activity check = app.start(new Intent(RuntimeEnvironment.getApplication(), AddAssigneeValidationActivity.class)
                .putExtra("vcode", captcha.getString("resultImg")).putExtra("resultCookie", cookie)
                .putExtra("Host", captcha.getString("resultHost")).putExtra("Port", captcha.getString("resultPort"))
                .putExtra("airId", "1").putExtra("cardNo", "1234567890").putExtra("mobile", "13800000001").putExtra("id", "9"));
        // The screen opens with a captcha dialog. The store turns the cookie into its code, and
        // confirming it makes the server send the SMS code.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) d.findViewById(R.id.verification_code)).setText(app.server.getStore().captchaCode(cookie));
        d.findViewById(R.id.confirm).performClick();
        assertTrue(app.runUntil(3000, () -> app.server.lastCode("13800000001") != null));
        // Picks whichever of the two codes differs from the one sent, so the typed code is wrong
        // in either case.
        p.type(R.id.verification_code, "000000".equals(app.server.lastCode("13800000001")) ? "111111" : "000000");
        p.tap(R.id.submit);
        // A wrong code must leave the screen open.
        assertTrue(!check.isFinishing());
        p.type(R.id.verification_code, app.server.lastCode("13800000001"));
        p.tap(R.id.submit);
        assertTrue(app.runUntil(5000, check::isFinishing)); // the server's answer comes on its own thread
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
    }
}
