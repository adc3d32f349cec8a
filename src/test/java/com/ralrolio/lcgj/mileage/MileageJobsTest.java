/*
 * Runs the mileage list and bill screens against the server's data, with a Member signed in before
 * each test. A test opens a tab screen with card extras, taps a grid tile, and waits with runUntil
 * until the detail screen is on top and filled. It then compares row counts, texts or visibility
 * with what direct server calls return. rows and shown read whatever screen is on top, so they
 * only give the right answer after that wait.
 */
package com.ralrolio.lcgj.mileage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralrolio.lcgj.AppDriver;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.view.ca.MileageBillActivity;
import com.ralrolio.lcgj.view.ca.MileageBillDetailActivity;
import com.ralrolio.lcgj.view.ca.MileageDetailActivity;
import com.ralrolio.lcgj.view.ca.MileageDetailTabActivity;
import com.ralrolio.lcgj.view.hu.HUMileageDetailActivity;
import com.ralrolio.lcgj.view.hu.HUMileageDetailTabActivity;
import com.ralrolio.lcgj.view.mu.MuMyBillActivity;
import com.ralrolio.lcgj.view.mu.MuMyBillTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.YearMonth;

/** The mileage jobs, each started as its card screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class MileageJobsTest {
    private final AppDriver app = new AppDriver();
    /**
     * Created anew in setUp, so each test has its own registered user and bound cards.
     */
    private Member member;

    @Before
    public void setUp() throws Exception {
        member = new Member(app);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private int rows() {
        // Expects the top screen to have R.id.listview with an adapter already set.
        return ((ListView) app.top().findViewById(R.id.listview)).getAdapter().getCount();
    }

    private boolean shown(int id) {
        return app.top().findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void caDetailTileListsItsTypeAndEmptyRangeShowsNoData() {
        member.open(MileageDetailTabActivity.class, "3", Member.CA);
        member.tap(R.id.gridview, 0);
        assertTrue(app.runUntil(5000, () -> app.top() instanceof MileageDetailActivity && rows() == 2));
        // Tile 0 must list two rows, one with PEK-SHA and one with PEK-CAN.
        assertTrue(member.screen(), member.screen().contains("PEK-SHA") && member.screen().contains("PEK-CAN"));
        member.tap(R.id.listview, 0);
        // Tapping a row opens a dialog; screen() marks dialog text with [dialog], and it must name
        // CA-1501.
        assertTrue(member.screen(), member.screen().contains("[dialog]") && member.screen().contains("CA-1501"));

        // A range with no mileage yields zero rows and a visible no_data view.
        app.text(R.id.start_date).setText("2001-01-01");
        app.text(R.id.end_date).setText("2001-03-01");
        app.click(R.id.query);
        assertTrue(app.runUntil(5000, () -> rows() == 0 && shown(R.id.no_data)));
    }

    @Test
    public void caTileNineShowsTheMilesExpiringThisMonth() {
        member.open(MileageDetailTabActivity.class, "3", Member.CA);
        // Tile 8, the ninth, shows 300 miles expiring this month.
        member.tap(R.id.gridview, 8);
        assertTrue(app.runUntil(5000, () -> app.top() instanceof MileageDetailActivity
                && app.text(R.id.mileage_reduce).getText().length() > 0));
        assertEquals("300", app.text(R.id.mileage_reduce).getText().toString());
        // atEndOfMonth gives the month's last day in yyyy-MM-dd form, for example the 30th in a
        // 30-day month.
        assertEquals(YearMonth.now().atEndOfMonth().toString(), app.text(R.id.failure_date).getText().toString());
    }

    @Test
    public void caStatementOfLastMonthShowsTheStandInsTotals() throws Exception {
        member.open(MileageBillActivity.class, "3", Member.CA);
        // The bill list has exactly one row.
        assertTrue(app.runUntil(5000, () -> rows() == 1));
        member.tap(R.id.listview, 0);
        assertTrue(app.top() instanceof MileageBillDetailActivity);
        // YearMonth prints yyyy-MM; dropping the dash gives yyyyMM for last month.
        String month = YearMonth.now().minusMonths(1).toString().replace("-", "");
        // A direct mileInfo/001 call for that month gives the totals the detail screen must show.
        JSONObject bill = member.post("mileInfo/001.lcgj", "airId", "3", "airNo", Member.CA, "date", month);
        assertEquals(bill.getString("initialMile"), app.text(R.id.opening_balance_miles).getText().toString());
        assertEquals(bill.getString("consumptionMile"), app.text(R.id.issued_miles).getText().toString());
        assertEquals(bill.getString("endMile"), app.text(R.id.closing_balance_miles).getText().toString());
        assertTrue(member.screen(), member.screen().contains("会员生日奖励") && member.screen().contains("深圳航空 累积"));
    }

    @Test
    public void muBillCategoryListsFlightsAndSlidesUpTheDetail() {
        member.open(MuMyBillTabActivity.class, "2", Member.MU);
        member.tap(R.id.gridview, 1);
        // Tile 1 must list two MU flights.
        assertTrue(app.runUntil(5000, () -> app.top() instanceof MuMyBillActivity && rows() == 2));
        assertTrue(member.screen(), member.screen().contains("MU5101") && member.screen().contains("MU5305"));
        member.tap(R.id.listview, 0);
        // Tapping a row shows the details layout on the same screen.
        assertTrue(shown(R.id.mileage_details_layout));
        assertTrue(member.screen(), member.screen().contains("上海-北京 航班累积") && member.screen().contains("1100"));
    }

    @Test
    public void huEveryTileLoadsItsOwnCategory() throws Exception {
        // The date range for the direct calls: three months back until today.
        String from = LocalDate.now().minusMonths(3).toString(), to = LocalDate.now().toString();
        for (int i = 0; i < HUMileageDetailTabActivity.showTypes.length; i++) {
            // The expected row count for each tile comes from a direct mileInfo/002 call with that
            // tile's showType.
            int expected = member.post("mileInfo/002.lcgj", "airId", "4", "airNo", Member.HU, "beginDate", from,
                    "endDate", to, "showType", HUMileageDetailTabActivity.showTypes[i]).getJSONArray("list").size();
            member.open(HUMileageDetailTabActivity.class, "4", Member.HU);
            member.tap(R.id.gridview, i);
            assertTrue("tile " + i, app.runUntil(5000, () -> app.top() instanceof HUMileageDetailActivity
                    && app.text(R.id.update_time).length() > 0));
            assertEquals("tile " + i, expected, rows());
            if (i == 0) { // a flight's details name its flight number
                // The flight number of the first showType "2" entry must appear on the right of
                // the first detail line after tapping the first row.
                String fltNo = member.post("mileInfo/002.lcgj", "airId", "4", "airNo", Member.HU, "beginDate", from,
                        "endDate", to, "showType", "2").getJSONArray("list").getJSONObject(0).getString("fltNo");
                member.tap(R.id.listview, 0);
                View first = ((ViewGroup) app.top().findViewById(R.id.mileage_details_layout)).getChildAt(0);
                assertEquals(fltNo, ((TextView) first.findViewById(R.id.mileage_detail_right)).getText().toString());
            }
            // The detail screen and the tab screen are both closed before the next tile opens a
            // new tab screen.
            app.top().finish();
            app.top().finish();
            app.run(100);
        }
    }
}
