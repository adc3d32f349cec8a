/*
 * Tests the merchant side of the app with a simulated GPS fix next to a known store, so the
 * located city and the distance ordering are predictable. openHomeInBeijing is the shared path:
 * the merchant home first sends the user to the city list, where the city is filtered by its
 * initials and picked, and the home page then shows it. The first test walks the store list's sort
 * popup and tabs, then opens a merchant's detail and its stores by distance. The second test
 * searches, leaves the search, and checks that the keyword is kept in the history list.
 */
package com.ralrolio.lcgj.uib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ui.brandDetail.AppliesStoreActivity;
import com.ralrolio.lcgj.ui.brandDetail.BrandDetailActivity;
import com.ralrolio.lcgj.ui.nonAir.LocationCityActivity;
import com.ralrolio.lcgj.ui.nonAir.homePage.NonAirHomePage;
import com.ralrolio.lcgj.ui.nonAir.shop.ReltActivity;
import com.ralrolio.lcgj.ui.nonAir.shop.StoreActivity;
import com.ralrolio.lcgj.ui.search.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pick a city, the merchant home, store lists, search, a merchant's stores near me. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {
    private final Uib ui = new Uib();

    @Before
    public void setUp() throws Exception {
        ui.start();
        Location here = new Location(LocationManager.GPS_PROVIDER); // at the Starbucks of 国贸
        here.setLatitude(39.9087);
        here.setLongitude(116.4589);
        here.setTime(System.currentTimeMillis());
        Context app = RuntimeEnvironment.getApplication();
        // The app's location lookup reads this simulated fix, so the located city and the store
        // distances come from these coordinates.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    @After
    public void tearDown() {
        ui.app.stop();
    }

    /** The merchant home, first picking a city from the list (found by its pinyin initials). */
    private void openHomeInBeijing() throws Exception {
        ui.open(NonAirHomePage.class);
        // Opening the merchant home leads to the city picker first, so the test waits until the
        // picker is on top and its list has an adapter.
        assertTrue(ui.app.runUntil(5000, () -> ui.app.top() instanceof LocationCityActivity
                && ((ListView) ui.view(R.id.lv_location)).getAdapter() != null)); // the city list has loaded
        assertTrue(ui.row(R.id.lv_location, 0).contains("北京")); // the located city
        // Typing the initials BJ filters the selection list down to exactly one city.
        ui.type(R.id.filter_edit, "BJ");
        assertTrue(ui.rows(R.id.lv_select_location, 1));
        ((ListView) ui.view(R.id.lv_select_location)).performItemClick(null, 0, 0);
        // The city view is read only once the home page is on top; its text may still be changing,
        // hence the second wait.
        TextView city = ui.app.runUntil(5000, () -> ui.app.top() instanceof NonAirHomePage) ? ui.view(R.id.nonair_currentCity) : null;
        assertTrue(ui.app.runUntil(5000, () -> "北京".equals(city.getText().toString())));
        assertTrue(ui.shows("餐饮美食"));
    }

    private String firstStore(int listId) {
        // Rows read as fields joined by " | ", so the part before the first separator is the store
        // name.
        return ui.row(listId, 0).split(" \\| ")[0];
    }

    @Test
    public void storeListSortsAndSwitchesTabs_thenAMerchantsStoresNearMeComeNearestFirst() throws Exception {
        openHomeInBeijing();
        ui.tap(R.id.nonairHomepage_mileage);
        assertTrue(ui.app.top() instanceof StoreActivity);
        assertTrue(ui.rows(R.id.list_listView, 2));
        StoreActivity store = (StoreActivity) ui.app.top();
        // onKeyDown is called directly with volume-up, not dispatched through the window.
        store.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(store.isFinishing()); // only the back key leaves the list
        // The default order puts the store at the simulated location first.
        assertEquals("星巴克 国贸店", firstStore(R.id.list_listView));
        ui.tap(R.id.list_button2);
        View sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        sort.findViewById(R.id.weizhi_03).performClick(); // most benefits
        // After the sort entry is chosen, the first row changes once the reload arrives.
        assertTrue(ui.app.runUntil(5000, () -> firstStore(R.id.list_listView).equals("国贸商城")));
        // The second tab switches to the promotion list, which holds one row.
        ui.tap(R.id.nume_layout2);
        assertTrue(ui.app.runUntil(5000, () -> ui.rows(R.id.promotion_listView, 1)
                && firstStore(R.id.promotion_listView).equals("全聚德 前门店")));
        ui.tap(R.id.nume_layout1);
        ((ListView) ui.view(R.id.list_listView)).performItemClick(null, 2, 2); // 星巴克 (header is row 0)
        assertTrue(ui.app.runUntil(3000, () -> ui.app.top() instanceof BrandDetailActivity));
        ui.tap(R.id.uib_brand_stores);
        assertTrue(ui.app.top() instanceof AppliesStoreActivity);
        // All four of the merchant's stores are listed, nearest first: the one at the simulated
        // fix shows 0m, and the one in another city comes last.
        assertTrue(ui.rows(R.id.lv_applies_store, 4));
        assertEquals("星巴克 国贸店 | 0m | 北京建国门外大街1号", ui.row(R.id.lv_applies_store, 0));
        assertTrue(ui.row(R.id.lv_applies_store, 1).startsWith("星巴克 三里屯店"));
        assertTrue(ui.row(R.id.lv_applies_store, 3).startsWith("星巴克 陆家嘴店"));
    }

    @Test
    public void searchFindsMerchantsOfTheCity_andKeepsTheKeyword() throws Exception {
        openHomeInBeijing();
        assertEquals("北京", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("CURRENT_CITY", null)); // the picked city is kept
        ui.tap(R.id.nonair_search);
        assertTrue(ui.app.top() instanceof SearchActivity);
        // The search screen opens with three hot keywords.
        assertTrue(ui.rows(R.id.lv_hot, 3));
        TextView box = ui.view(R.id.filter_edit);
        box.setText("星巴克");
        // Sending the IME search action submits the keyword as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ui.app.run(300);
        assertTrue(ui.app.top() instanceof ReltActivity);
        assertTrue(ui.rows(R.id.list_relt, 1));
        ui.app.top().finish(); // back to the search, back to the home, and search again later
        ui.app.run(300);
        ui.app.top().finish();
        ui.app.run(300);
        ui.tap(R.id.nonair_search);
        // A new search screen is opened, and its history tab shows the one earlier keyword.
        ui.tap(R.id.ll_his_search);
        assertTrue(ui.rows(R.id.lv_history, 1));
        assertEquals("星巴克", ui.row(R.id.lv_history, 0));
    }
}
