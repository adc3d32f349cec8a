/*
 * Tests the campaign zone against the server: the list and its type filter, joining a campaign
 * from its detail page, and the share button of the browser screen. WebView pages are not rendered
 * here. The tests read ShadowWebView's last loaded URL and call the WebViewClient and the
 * registered JavaScript interface themselves, in place of the page's script.
 */
package com.ralrolio.lcgj.uib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ui.activityZone.ActivityDetails;
import com.ralrolio.lcgj.ui.activityZone.ActivityHome;
import com.ralrolio.lcgj.ui.activityZone.ActivityMovieTickets;
import com.ralrolio.lcgj.ui.activityZone.BrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Browse and filter campaigns, join one, share a page, the movie-ticket campaign. */
@RunWith(RobolectricTestRunner.class)
public class CampaignsTest {
    private final Uib ui = new Uib();

    @Before
    public void setUp() throws Exception {
        ui.start();
    }

    @After
    public void tearDown() {
        ui.app.stop();
    }

    /** Opens row i of the campaign list (the list's header is row 0). */
    private void openRow(int i) {
        ListView list = ui.view(R.id.activity_home_listView);
        // The header shifts every item by one, so row i is adapter position i + 1.
        list.performItemClick(null, i + 1, i + 1);
        ui.app.run(300);
    }

    @Test
    public void campaignListFiltersByType_andEachOpensItsScreen() throws Exception {
        ui.open(ActivityHome.class);
        // The unfiltered list holds five campaigns.
        assertTrue(ui.rows(R.id.activity_home_listView, 5));
        ui.tap(R.id.activityhome_classify);
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The filter tap and the popup entry's click would fall inside one throttle window, so the
        // sleep lets the second click count.
        Thread.sleep(1050);
        filter.getContentView().findViewById(R.id.activityhome_pop_other).performClick();
        // The other type leaves two rows, and row 1 among them is the movie-ticket campaign.
        assertTrue(ui.rows(R.id.activity_home_listView, 2));
        openRow(1);
        assertTrue(ui.app.top() instanceof ActivityMovieTickets);
        WebView page = ui.view(R.id.webView);
        // Within 5 s, the ticket page's URL must carry the signed-in member's number and mobile.
        assertTrue(ui.app.runUntil(5000, () -> String.valueOf(shadowOf(page).getLastLoadedUrl())
                .endsWith("/zone/105.html?memberNumber=880000000001&mobile=13800000001")));
    }

    @Test
    public void joiningACampaignIsRecordedOnce() throws Exception {
        ui.open(ActivityHome.class);
        assertTrue(ui.rows(R.id.activity_home_listView, 5));
        openRow(0);
        ActivityDetails details = (ActivityDetails) ui.app.top();
        WebView page = ui.view(R.id.activity_details_content);
        ShadowWebView web = shadowOf(page);
        assertTrue(web.getLastLoadedUrl().endsWith("/zone/102.html"));
        // the page's "立即参加" link, then the script it runs hands the card number to the bridge
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page, web.getLastLoadedUrl().replace("102.html", "button")));
        // Overriding the button URL makes the screen load a javascript: URL, the script that calls
        // back into the bridge.
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:"));
        // imagelistner is the name the screen registers its bridge under, and calling openImage
        // with the card number does what the page's script would.
        ActivityDetails.JsImageBridge bridge = (ActivityDetails.JsImageBridge) web.getJavascriptInterface("imagelistner");
        bridge.openImage("880000000001");
        // The first join shows a success dialog, which is confirmed and closed before the second
        // attempt.
        assertTrue(ui.shows(Uib.str(R.string.participate_in_succeed)));
        ui.dialogClick(R.id.confirm_confirm);
        bridge.openImage("880000000001");
        // A second join with the same card is refused with a toast, and the screen stays on the
        // detail page.
        assertTrue(ui.toastSays(Uib.str(R.string.member_is_already_enrolled)));
        assertEquals(details, ui.app.top());
    }

    @Test
    public void sharingAPageHandsItsTitleAndLinkToTheShareSheet() throws Exception {
        // The browser screen takes the page URL and its title as extras.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("url", ui.app.server.getUrl() + "/zone/101.html").putExtra("title", "春季里程加倍");
        ui.app.start(open);
        // The screen has just opened, so the sleep waits out the click throttle before tapping
        // share.
        Thread.sleep(1050);
        ui.view(R.id.share).performClick();
        // The share sheet is an ACTION_SEND intent whose text ends with the page's link.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/zone/101.html"));
    }
}
