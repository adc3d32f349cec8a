/*
 * Drives the mileage detail and overdue screens through one AppDriver and checks the rules and
 * error paths behind them: the default date range, an empty start date, the category popups, a
 * password changed on the server, and a captcha retry. setUp wraps the driver in a new Member and
 * tearDown stops the driver after every test. Each test opens a screen, waits on the list adapter
 * or the latest dialog, and only then acts, because loads finish on their own schedule.
 */
package com.ralrolio.lcgj.mileage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import com.ralrolio.lcgj.AppDriver;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.cube.PtrFrameLayout;
import com.ralrolio.lcgj.view.ca.MileageDetailTabActivity;
import com.ralrolio.lcgj.view.ca.OverdueMileageActivity;
import com.ralrolio.lcgj.view.hu.HUMileageDetailTabActivity;
import com.ralrolio.lcgj.view.mu.MuMyBillTabActivity;
import com.ralrolio.lcgj.widget.TabPopupWindow;

import in.srain.cube.views.ptr.PtrHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;

/** The rules and error paths the mileage screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class MileageRulesTest {
    private final AppDriver app = new AppDriver();
    private Member member;

    @Before
    public void setUp() throws Exception {
        member = new Member(app);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private ListView list() {
        // Looks the list up on whichever activity is on top at call time, so inside runUntil
        // lambdas it follows a screen change instead of holding one stale ListView.
        return (ListView) app.top().findViewById(R.id.listview);
    }

    /** Opens the screen's classify popup and picks a category. */
    private void classify(String popupField, int position) throws InterruptedException {
        // This is real time rather than the driver's run, because the throttle counts wall-clock
        // seconds; without it a second classify straight after an earlier tap would be dropped.
        Thread.sleep(1000); // the screen's buttons take one tap a second
        app.click(R.id.btn_right_text);
        // popupField is the private TabPopupWindow field of the screen on top, named differently
        // per screen. Calling its itemClickListener directly picks the category without laying out
        // the popup, so null views are passed and the id equals the position.
        TabPopupWindow popup = ReflectionHelpers.getField(app.top(), popupField);
        popup.itemClickListener.onItemClick(null, null, position, position);
        // Lets the reload started by the pick be dispatched before the caller starts waiting on
        // the list.
        app.run(100);
    }

    @Test
    public void caDefaultRangeOneDateOnlyAndTypeSwitch() throws Exception {
        member.open(MileageDetailTabActivity.class, "3", Member.CA);
        member.tap(R.id.gridview, 0);
        // The first grid entry opens the detail list, and the server holds two rows for this
        // account.
        assertTrue(app.runUntil(5000, () -> list().getAdapter().getCount() == 2));
        // The start field defaults to five months before today, compared as the ISO text that
        // LocalDate prints.
        assertEquals(LocalDate.now().minusMonths(5).toString(), app.text(R.id.start_date).getText().toString());

        app.text(R.id.start_date).setText("");
        app.click(R.id.query);
        // A query with an empty start date must stop at the select_start_date toast rather than
        // send a request.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.select_start_date), ShadowToast.getTextOfLatestToast());

        // partner accrual rows have no detail dialog; the accrual one must not answer their taps
        classify("tabPopupWindow", 1);
        assertTrue(app.runUntil(5000, () -> list().getAdapter().getCount() == 1 && member.screen().contains("深圳航空")));
        // If the row tap opened any dialog, getLatestDialog would return a different object, so
        // the identity check below proves nothing opened.
        Dialog before = ShadowDialog.getLatestDialog();
        list().performItemClick(null, 0, 0);
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void huClassifyOffersTheHuCategories() throws Exception {
        member.open(HUMileageDetailTabActivity.class, "4", Member.HU);
        member.tap(R.id.gridview, 0);
        assertTrue(app.runUntil(5000, () -> list().getAdapter().getCount() > 0));
        // The expected count comes from posting mileInfo/002.lcgj directly with showType "1" over
        // the last three months, so the category at position 6 must list exactly what the server
        // has for that range.
        int all = member.post("mileInfo/002.lcgj", "airId", "4", "airNo", Member.HU, "showType", "1",
                "beginDate", LocalDate.now().minusMonths(3).toString(), "endDate", LocalDate.now().toString())
                .getJSONArray("list").size();
        classify("classifyPopup", 6);
        assertTrue(app.runUntil(5000, () -> list().getAdapter().getCount() == all));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.hu_all), app.text(R.id.title_center_text).getText().toString());
    }

    @Test
    public void pullReloadsFromTheServerAndAChangedPasswordIsPrompted() {
        member.open(MuMyBillTabActivity.class, "2", Member.MU);
        member.tap(R.id.gridview, 1);
        assertTrue(app.runUntil(5000, () -> list().getAdapter().getCount() == 2));
        // The password is changed only after the first load succeeded, so only the reload meets
        // the mismatch.
        app.server.getStore().setAirlinePassword("2", Member.MU, "changed1");
        // the pull as the frame hands it over (its scroll animation never ends on Robolectric's paused clock)
        PtrFrameLayout frame = (PtrFrameLayout) app.top().findViewById(R.id.rotate_header_list_view_frame);
        // This is the same callback the frame makes when a pull completes, so the screen's reload
        // path runs unchanged.
        ReflectionHelpers.<PtrHandler>getField(frame, "mPtrHandler").onRefreshBegin(frame);
        // Passes only when a dialog is on screen and it carries the password-changed text, not a
        // toast or a list.
        assertTrue(app.runUntil(5000, () -> member.screen().contains("[dialog]") && member.screen().contains("航空公司密码已变更")));
    }

    @Test
    public void overdueRetriesWithTheTypedCaptcha() {
        // With this flag the overdue query is answered first with a captcha challenge instead of
        // data.
        app.server.getStore().captcha = true;
        member.open(OverdueMileageActivity.class, "3", Member.CA);
        assertTrue(app.runUntil(5000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.verification_code) != null));
        Dialog captcha = ShadowDialog.getLatestDialog();
        // The dialog's resultCookie identifies the challenge, and captchaCode returns the code the
        // server expects for that cookie, so the typed value is always the right one.
        String cookie = ReflectionHelpers.getField(captcha, "resultCookie");
        ((android.widget.TextView) captcha.findViewById(R.id.verification_code)).setText(app.server.getStore().captchaCode(cookie));
        captcha.findViewById(R.id.confirm).performClick();
        // The overdue figure shows 300 only after the retry that carried the typed code has been
        // answered.
        assertTrue(app.runUntil(5000, () -> "300".contentEquals(app.text(R.id.mileage_reduce).getText())));
    }
}
