/*
 * Robolectric tests for the collection and settings screens of the my tab, screens started
 * directly because no other screen opens them, and the push notice path. Each test drives an
 * AppDriver with the Personal helper from setUp. It waits with runUntil where data comes from the
 * server, and tearDown stops the driver after the test.
 */
package com.ralrolio.lcgj.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.ralrolio.lcgj.AppDriver;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.utils.NetworkUtils;
import com.ralrolio.lcgj.utils.PrefsUtil;
import com.ralrolio.lcgj.view.AddAirCardActivity;
import com.ralrolio.lcgj.view.shop.SearchActivity;
import com.ralrolio.lcgj.view.shop.ShopListActivity;
import com.ralrolio.lcgj.view.user.AboutActivity;
import com.ralrolio.lcgj.view.user.CollectionFragmentActivity;
import com.ralrolio.lcgj.view.user.EnjoyActivity;
import com.ralrolio.lcgj.view.user.ExchangeZoneActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Collections, settings and about, the screens that nothing opens (shop search, web pages), and push. */
@RunWith(RobolectricTestRunner.class)
public class PersonalScreensTest {
    private final AppDriver app = new AppDriver();
    /**
     * Robolectric's application, used for strings, preferences and intents.
     */
    private final Application ctx = RuntimeEnvironment.getApplication();
    private Personal p;

    @Before
    public void setUp() throws Exception {
        p = new Personal(app);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void bothCollectionTabsOpen_andSettingsLeadToAbout() throws Exception {
        p.home();
        p.tap(R.id.home_tab_my);
        p.tap(R.id.my_collection);
        // The second header in the tab strip selects pager page 1, which shows the empty-pager
        // text because nothing is collected.
        assertTrue(app.top() instanceof CollectionFragmentActivity);
        ((ViewGroup) app.top().findViewById(R.id.hsv_content)).getChildAt(1).performClick();
        app.run(300);
        assertEquals(1, ((ViewPager) app.top().findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(AppDriver.texts(app.top()).contains(ctx.getString(R.string.loading_pager_empty)));
        app.top().finish();
        app.run(200);

        p.tap(R.id.setting);
        p.tap(R.id.rl_app_about);
        assertTrue(app.top() instanceof AboutActivity);
        // The about screen's version line ends with the version name that NetworkUtils reads for
        // the app.
        assertTrue(app.text(R.id.app_version).getText().toString().endsWith(NetworkUtils.getVersionName(ctx)));
    }

    @Test
    public void theShopSearchListsTheTicketsOnSaleForAKeyword() throws Exception {
        app.start(SearchActivity.class); // the stand-in's own tickets: 北京-上海 and 广州-成都
        // Waits for four entries in the first flow layout, the sign that the server's data has
        // arrived, before searching.
        assertTrue(app.runUntil(3000, () -> ((ViewGroup) app.top().findViewById(R.id.flow_layout1)).getChildCount() == 4));
        EditText keyword = (EditText) app.top().findViewById(R.id.search_keyword);
        keyword.setText("上海");
        // The keyboard's search action opens ShopListActivity, and exactly one ticket matches the
        // keyword.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.run(300);
        assertTrue(app.top() instanceof ShopListActivity);
        ListView list = (ListView) app.top().findViewById(R.id.listview);
        assertTrue(app.runUntil(3000, () -> list.getAdapter().getCount() == 1));
    }

    @Test
    public void theWebPagesThatNothingOpensTellThePageWhoIsSignedIn_andOpenTheScreensItAsksFor() throws Exception {
        // The page's request must carry account type 1 and the signed-in aid as the accountType
        // and accountId headers.
        String aid = p.signedIn("13700004002").getString("aid");
        app.start(new Intent(ctx, EnjoyActivity.class).putExtra("url", "http://api.invite.example/download/002.lcgj?rcode=7"));
        app.run(500);
        EnjoyActivity enjoy = (EnjoyActivity) app.top();
        Map<String, String> headers = shadowOf((WebView) enjoy.findViewById(R.id.webview)).getLastAdditionalHttpHeaders();
        assertEquals("1", headers.get("accountType"));
        assertEquals(aid, headers.get("accountId"));
        // disable hides the share button, and showShare(true) shows it again, both called as the
        // page's script would call them.
        app.bridge(enjoy::disable); // the page's script calls the bridge
        assertEquals(View.GONE, enjoy.findViewById(R.id.btn_right_img).getVisibility());
        app.bridge(() -> enjoy.showShare(true));
        assertEquals(View.VISIBLE, enjoy.findViewById(R.id.btn_right_img).getVisibility());
        AppDriver.linksLeaveOnlyForOtherHosts(enjoy.findViewById(R.id.webview));
        app.recreatedKeepsTheLinkedPage(enjoy.findViewById(R.id.webview));
        // The screen is taken again from top() before calling addAirCard, which must open the
        // card-binding screen.
        app.bridge(((EnjoyActivity) app.top())::addAirCard);
        app.run(300);
        assertTrue(app.top() instanceof AddAirCardActivity);

        // This url has no scheme; userinfo still gives the account type and aid joined by a comma.
        ExchangeZoneActivity zone = (ExchangeZoneActivity) app.start(new Intent(ctx, ExchangeZoneActivity.class).putExtra("url", "api.invite.example/download/002.lcgj?rcode=7"));
        assertEquals("1," + aid, zone.userinfo());
        app.run(300);
        app.bridge(zone::disable);
        assertEquals(View.GONE, zone.findViewById(R.id.btn_right_img).getVisibility());
        WebView zoneWeb = zone.findViewById(R.id.webview);
        AppDriver.linksLeaveOnlyForOtherHosts(zoneWeb);
        // A load error is raised on the web view client for its last url. Tapping the error view
        // retries, and the view must be hidden again.
        shadowOf(zoneWeb).getWebViewClient().onReceivedError(zoneWeb, -2, "offline", shadowOf(zoneWeb).getLastLoadedUrl());
        app.guarded(() -> app.click(R.id.error)); // back online, the user taps the error page to retry
        assertEquals(View.GONE, zone.findViewById(R.id.error).getVisibility());
        app.recreatedKeepsTheLinkedPage(zoneWeb);
    }

    @Test
    public void aPushMessageShowsANoticeThatOpensTheScreenItNames() {
        PrefsUtil.put(ctx, "voice", true); // sound off
        // The current version name is stored under isfirst, as Claimant.tab does before it
        // launches the program.
        PrefsUtil.put(ctx, "isfirst", NetworkUtils.getVersionName(ctx));
        String payload = "{\"result\":{\"id\":\"31\",\"title\":\"Double miles\",\"content\":\"Claim double miles this week\","
                + "\"follow_up_type\":\"4\",\"follow_up\":\"\"}}";
        // The payload names follow-up type 4 with an empty follow-up. The notice built from it
        // must keep its title and put that type in its content intent.
        ctx.sendBroadcast(new Intent("com.igexin.sdk.action." + ctx.getPackageName()).setPackage(ctx.getPackageName())
                .putExtra("action", 10001).putExtra("payload", payload.getBytes(StandardCharsets.UTF_8)));
        app.run(200);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Double miles", shadowOf(n).getContentTitle().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("4", open.getStringExtra("follow_up_type"));
        // Starting the notice's intent goes through the splash screen and then reaches the claim
        // list.
        app.start(open);
        assertTrue(app.runUntil(8000, () -> app.reached.contains("SplashActivity")));
        assertTrue(app.reached.contains("FillListActivity"));
    }
}
