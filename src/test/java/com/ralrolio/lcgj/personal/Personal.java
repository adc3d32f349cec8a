/*
 * Shared steps for the personal-centre tests, built around one AppDriver whose server the
 * constructor starts. member and signedIn register accounts on that server, and signedIn copies
 * the sign-in answer into LCGJApplication the same way a sign-in leaves it. release seeds market
 * records, and home, host, tap and type drive the screens. Tests call signedIn before home or host
 * whenever a screen reads the session as it opens.
 */
package com.ralrolio.lcgj.personal;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ralrolio.lcgj.AppDriver;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.utils.NetworkUtils;
import com.ralrolio.lcgj.utils.PrefsUtil;
import com.ralrolio.lcgj.view.HomeFragmentActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;


/** The steps of the personal-centre tests: the program's start, taps, and members made on the server stand-in. */
class Personal {
    final AppDriver app;

    Personal(AppDriver app) throws Exception {
        this.app = app;
        // Every register and post below goes to this server, so it is started before anything else
        // can use it.
        app.startServer(0);
    }

    /** The tab host once the splash has gone (the guide seen before). */
    void home() {
        Application ctx = RuntimeEnvironment.getApplication();
        // Storing the current version name under "isfirst" marks the guide as already seen for
        // this version, so start-up goes through the splash straight to the tab host.
        PrefsUtil.put(ctx, "isfirst", NetworkUtils.getVersionName(ctx));
        app.start(HomeFragmentActivity.class);
        // Requires both that the tab host is on top and that SplashActivity was reached on the
        // way, so a start that skipped the splash fails.
        assertTrue(app.runUntil(8000, () -> app.top() instanceof HomeFragmentActivity && app.reached.contains("SplashActivity")));
        // Gives work posted after the switch to the tab host time to run before the first tap.
        app.run(500);
    }

    /** A tap, then a second. ClickThrottleListener drops a tap within a second of wall time of the one before. */
    void tap(int id) throws InterruptedException {
        app.guarded(() -> app.click(id));
        // 1100 ms is just over the one-second throttle window, so the next tap made through this
        // method is not dropped.
        app.run(1100);
    }

    void type(int id, String text) {
        ((EditText) app.top().findViewById(id)).setText(text);
    }

    /** A member registered on the server (not signed in); returns account/001's answer. */
    JSONObject member(String mobile) throws Exception {
        // Every member gets the same password, abc123, which signedIn later puts into the session.
        app.register(mobile, "abc123");
        // The account/001.lcgj answer carries the profile fields that signedIn copies: aid,
        // nickName, rcode, the invite texts and status.
        return post("account/001.lcgj", "mobile", mobile, "password", "abc123");
    }

    /** A new member, signed in as LoginActivity leaves the session. */
    JSONObject signedIn(String mobile) throws Exception {
        JSONObject p = member(mobile);
        LCGJApplication a = LCGJApplication.getInstance();
        // resetUser comes first so that nothing left from a session set earlier in the test
        // survives; account type "1" is stored next.
        a.resetUser();
        a.setAccountType("1");
        a.setMobile(mobile);
        a.setPassword("abc123");
        a.setNickName(p.getString("nickName"));
        a.setAid(p.getString("aid"));
        a.setRcode(p.getString("rcode"));
        a.setInviteTitle(p.getString("inviteTitle"));
        a.setInviteContent(p.getString("inviteContent"));
        a.setStatus(p.getBooleanValue("status"));
        // The login flag is set last, once every field it depends on is filled in.
        a.setLogin(true);
        return p;
    }

    /** A ticket, card or recharge on the market stand-in, released by mobile, in a state (1 on sale). */
    JSONObject release(String kind, String mobile, int state, String id) {
        // The last two characters of id become the seconds of cdt, so "T130" gets 10:00:30 and
        // sorts newer than "T110"; an id shorter than two characters would throw. The state goes
        // in twice, as text under "state" and as a number under "status". Amounts are in
        // hundredths: 12000 miles at 150 per hundred is 180.00, and with 200.00, 50.00 and 20.00
        // added the total is 450.00.
        JSONObject o = new JSONObject(true).fluentPut("kind", kind).fluentPut("mobile", mobile).fluentPut("state", String.valueOf(state))
                .fluentPut("id", id).fluentPut("status", state).fluentPut("cdt", "2024-05-01 10:00:" + id.substring(id.length() - 2))
                .fluentPut("airId", "1").fluentPut("fromCity", "北京").fluentPut("toCity", "广州").fluentPut("shippingSpace", "Y")
                .fluentPut("flightStartTime", "2024-06-01 08:00:00").fluentPut("flightEndTime", "2024-06-01 11:10:00")
                .fluentPut("mileage", 12000L).fluentPut("mileagePrice", 150L).fluentPut("namePrice", 20000L)
                .fluentPut("airConstruction", 5000L).fluentPut("airSurcharge", 2000L).fluentPut("price", 150L)
                .fluentPut("aliasName", "明珠卡" + id).fluentPut("cardPrice", 150L).fluentPut("unitMileage", 100)
                .fluentPut("topupPrice", 140L).fluentPut("passengerLastName", "王").fluentPut("passengerFirstName", "小明");
        // The same object is stored and returned, so a caller that changes the returned record
        // after release changes what the market serves.
        app.server.getStore().released.add(o);
        return o;
    }

    JSONObject post(String path, String... kv) throws Exception {
        return app.post(path, kv);
    }

    /**
     * A fragment in a bare activity, as a host would hold it (the tab fragments have none in the program), on a screen
     * in touch mode, as a phone's is once the user has touched it.
     */
    Fragment host(Fragment f) {
        // Touch mode is set before the activity is built so that its views start in it.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class);
        // The theme has to be set before setup inflates anything.
        c.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light); // TabLayout needs it
        c.setup();
        // The controller joins the driver's stack alongside the activities the driver starts
        // itself.
        app.stack.add(c);
        // commitNow attaches the fragment synchronously, so getView is already set when host
        // returns.
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        app.run(300);
        return f;
    }

    /** The list of a tab fragment's page. */
    ListView list(Fragment tabs, int page) {
        Fragment f = ((FragmentPagerAdapter) ((ViewPager) tabs.getView().findViewById(R.id.viewpager)).getAdapter()).getItem(page);
        // Gives null while the page's fragment has no view yet; the waits treat that as not
        // loaded.
        return f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.listview);
    }

    /** Its rows, without the load-more footer. */
    int rows(ListView list) {
        // Gives -1 when there is no list or no adapter, so that case is told apart from an empty
        // page. Unwrapping the HeaderViewListAdapter leaves the footer out of the count.
        return list == null || list.getAdapter() == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }
}
