/*
 * Tests the rights hub and mileage screens against the server. WebView pages are not rendered, so
 * the tests take the last loaded URL from the shadow and fetch it themselves with URL.openStream
 * to check the server's answer. query fills the date popup that the statement and mileage-detail
 * screens open, and pickCity chooses a row of the calculator's city list. The receipt test writes
 * a small JPEG, hands it back as the camera screen's result, and expects the fill screen to submit
 * it and close.
 */
package com.ralrolio.lcgj.uib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ui.mileagebill.MileageBillActivity;
import com.ralrolio.lcgj.ui.mileagefill.FillListActivity;
import com.ralrolio.lcgj.ui.mileageinfo.MileageInfoActivity;
import com.ralrolio.lcgj.ui.rights.ManualActivity;
import com.ralrolio.lcgj.ui.rights.MileageCalculatorActicity;
import com.ralrolio.lcgj.ui.rights.MyRightsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Scanner;

/** The rights hub, statements, mileage detail, a receipt photo. */
@RunWith(RobolectricTestRunner.class)
public class RightsMileageTest {
    private final Uib ui = new Uib();

    @Before
    public void setUp() throws Exception {
        ui.start();
    }

    @After
    public void tearDown() {
        ui.app.stop();
    }

    private void pickCity(int row) throws Exception {
        // Row 0 goes to the origin and any other row to the destination, with the same index into
        // a city list that must have 37 rows.
        ui.tap(row == 0 ? R.id.ll_from_city : R.id.ll_to_city);
        assertTrue(ui.rows(R.id.country_lvcountry, 37));
        ((ListView) ui.view(R.id.country_lvcountry)).performItemClick(null, row, row);
        ui.app.run(300);
    }

    /** Sets the dates of the open query popup ("" leaves one open) and runs the query. */
    private void query(String start, String end) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((TextView) popup.getContentView().findViewById(R.id.ui_query_start)).setText(start);
        ((TextView) popup.getContentView().findViewById(R.id.ui_query_end)).setText(end);
        popup.getContentView().findViewById(R.id.ui_query_button).performClick();
    }

    @Test
    public void calculatorGivesTheMileageBetweenTwoChosenCities() throws Exception {
        ui.open(MyRightsActivity.class);
        ui.tap(R.id.rl_city_to_city_search);
        assertTrue(ui.app.top() instanceof MileageCalculatorActicity);
        pickCity(0);
        pickCity(1);
        // Row 1 of the city list is 上海, and it fills the destination field.
        assertEquals("上海", ((TextView) ui.view(R.id.et_to_city)).getText().toString());
        ui.tap(R.id.bt_search);
        WebView result = ui.view(R.id.mileage_query);
        assertTrue(ui.app.runUntil(8000, () -> shadowOf(result).getLastLoadedUrl() != null));
        String url = shadowOf(result).getLastLoadedUrl();
        // The result URL carries both city codes and the airline code as query parameters.
        assertTrue(url, url.contains("&oirgination=BJS&destination=SHA&airlineCode=CA"));
        try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole page in one piece.
            assertTrue(page.useDelimiter("\\A").next().contains("航距 1065 公里"));
        }
    }

    @Test
    public void pointsMallOpensWithTheMembersMiles() throws Exception {
        ui.open(MyRightsActivity.class);
        ui.tap(R.id.rl_store);
        WebView mall = ui.view(R.id.webView);
        // The mall URL is read right after the tap, without waiting.
        try (Scanner page = new Scanner(new URL(shadowOf(mall).getLastLoadedUrl()).openStream(), "UTF-8")) {
            // The page fetched from the server shows the member's available miles.
            assertTrue(page.useDelimiter("\\A").next().contains("可用里程 52300"));
        }
    }

    @Test
    public void cardTypePagesShowTheMembersCardAndEachBenefit() throws Exception {
        // as HYZxandAssigneeActivity hosts it for a gold-card member (Robolectric cannot run ActivityGroup)
        ui.app.start(new Intent(RuntimeEnvironment.getApplication(), ManualActivity.class).putExtra("cardtype", "金卡"));
        // The cardtype extra selects the page family: 金卡 opens jinka-01, and the lounge tab
        // switches the same WebView to jinka-06.
        WebView page = ui.view(R.id.wv_card_content);
        assertEquals("file:///android_asset/html/jinka-01.html", shadowOf(page).getLastLoadedUrl());
        ui.view(R.id.rb_card_lounge).performClick();
        assertEquals("file:///android_asset/html/jinka-06.html", shadowOf(page).getLastLoadedUrl());
        // Confirms that the page the tab points at is a non-empty asset of the app.
        assertTrue(RuntimeEnvironment.getApplication().getAssets().open("html/jinka-06.html").available() > 0);
    }

    @Test
    public void statementsShowTheirDetailAndFollowTheDates() throws Exception {
        ui.open(MileageBillActivity.class);
        // There are two statement groups, and the first group's child ends with the closing
        // balance.
        assertTrue(ui.rows(R.id.mileagebill_exlistview, 2));
        ExpandableListView bills = ui.view(R.id.mileagebill_exlistview);
        bills.expandGroup(0);
        assertTrue(ui.app.runUntil(5000, () -> Uib.texts(bills.getExpandableListAdapter()
                .getChildView(0, 0, true, null, bills)).endsWith("期末65600")));
        ui.tap(R.id.billquery);
        // An empty end date leaves the range open, and only one statement remains after the start
        // date.
        query("04/01/2025", "");
        assertTrue(ui.rows(R.id.mileagebill_exlistview, 1));
        assertEquals("06/30/2025", ui.row(R.id.mileagebill_exlistview, 0));
    }

    @Test
    public void mileageDetailShowsEachTypeForTheChosenDates() throws Exception {
        ui.open(MileageInfoActivity.class);
        // The default tab lists one accrual row.
        assertTrue(ui.rows(R.id.mileageinfo_listview, 1));
        assertEquals("CA1501 北京-上海  1178 | 03/02/2025", ui.row(R.id.mileageinfo_listview, 0));
        // The exchange tab lists the redemption as negative miles.
        ui.view(R.id.ca_exchange).performClick();
        assertEquals("奖励机票 北京-成都  -15000 | 06/18/2025", ui.row(R.id.mileageinfo_listview, 0));
        ui.tap(R.id.lcmx_query);
        // The range holds the one redemption, and the accumulate tab then shows none, so the date
        // filter still applies after switching tabs.
        query("06/01/2025", "06/18/2025");
        assertTrue(ui.rows(R.id.mileageinfo_listview, 1));
        ui.view(R.id.ca_accumulate).performClick();
        assertTrue(ui.rows(R.id.mileageinfo_listview, 0));
    }

    @Test
    public void aReceiptPhotoReachesTheServer() throws Exception {
        // A 40x30 bitmap compressed as JPEG at quality 90 gives a real image file in the app's
        // cache to upload.
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ui.open(FillListActivity.class);
        ui.tap(R.id.uib_fill_camera);
        // the camera screen hands back its picture
        Activity camera = ui.app.top();
        // The tap opens the camera screen, which is matched by its simple name; finishing it with
        // RESULT_OK and image_path returns the file to the fill screen.
        assertEquals("UseCameraActivity", camera.getClass().getSimpleName());
        camera.setResult(Activity.RESULT_OK, new android.content.Intent().putExtra("image_path", jpeg.getPath()));
        camera.finish();
        ui.app.run(300);
        ui.tap(R.id.fill_photo_submit);
        assertTrue(ui.toastSays(Uib.str(R.string.toast_fillPhotoAdd_success)));
        // After the success toast, the fill screen closes and no activity is left on top.
        assertTrue(ui.app.runUntil(2000, () -> ui.app.top() == null));
    }
}
