/*
 * Shows stores in two tabs, the first backed by mileageAdapter (promotionType "1") and the second
 * by promotionAdapter (promotionType "2"). Each tab has its own RefreshableListView, offset, empty
 * layout and retry layout, and both are filtered by a two-level category popup and a sort popup.
 * Filter changes go through reloadStores, which asks for page one only when the parameters differ
 * from that tab's last successful request. Load-more goes through loadStoresPage. Requests run on
 * new threads and post to uiHandler by flag; the handler fills the adapters, moves the offsets
 * and, on failure, restores the last good parameters through onStoreLoadFinished or
 * onPromotionLoadFinished and reloaduif.
 */
package com.ralrolio.lcgj.ui.nonAir.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ZYHApplication;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.location.LocationHelper;
import com.ralrolio.lcgj.location.LocationListener;
import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.net.bean.StoreList;
import com.ralrolio.lcgj.net.bean.shopHomepage.CategoryResult;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.ImageUtils;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.ui.brandDetail.BrandDetailActivity;
import com.ralrolio.lcgj.ui.nonAir.homePage.NonAirHomePage;
import com.ralrolio.lcgj.ui.nonAir.map.StoreMapActivity;
import com.ralrolio.lcgj.ui.nonAir.shop.toLoadMore.RefreshableListView;
import com.ralrolio.lcgj.ui.search.SearchActivity;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.util.AppConfig;
import com.ralrolio.lcgj.util.BitmapUtil;
import com.ralrolio.lcgj.storage.FileStorage;
import com.ralrolio.lcgj.util.StatisticsHelper;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements LocationListener, but onLocationChanged is empty; nearby requests read the location
 * from the application object instead.
 */
public class StoreActivity extends BaseActivity implements View.OnClickListener,
		LocationListener {
	/**
	 * Static, so it outlives this activity; readIntentExtras puts the rounded placeholder image
	 * under the key "image_photo".
	 */
	public static HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();
	/**
	 * Filled by buildCategoryData. These four arrays share their first index, and slot 0 is the
	 * all-categories entry, whose code is the empty string and which has no sub-items.
	 */
	public static String[] classifyNames = {}; // 一级分类名称数组
	public static String[] classifyCodes = {}; // 一级分类Code
	public static String[][] subClassifyNames = {}; // 二级分类名
	public static String[][] subClassifyCodes = {}; // 二级分类code
	/**
	 * Labels indexed by reloaduif: orderAttr 1 shows index 0, 4 shows index 1, and 2 or 3 both
	 * show index 2.
	 */
	public static final String[] sortNames = new String[] { "默认排序", "距离最近",
			"权益最多" };
	public static final String[] sortValues = new String[] { "1", "2", "3" };

	private LoadingDialog loadingDialog;
	private ApiService storeApi = null;
	private int currentPage = 1;
	/**
	 * Backs list_listView on the first tab; UP_STORE paging appends to its results list directly.
	 */
	private StoreAdapter mileageAdapter = new StoreAdapter(this);
	private StoreAdapter promotionAdapter = new StoreAdapter(this);
	/**
	 * Keeps showLoading from opening a second dialog; it is cleared only when dismissLoading
	 * actually dismisses one.
	 */
	private boolean loadingShown = false;

	/**
	 * orderAttr values sent to the server. The profit sort is 2 on the first tab and 3 on the
	 * second, and 4 is the nearest sort, which turns the request into a location search.
	 */
	private final int sortDefaultValue = 1;
	private final int sortMileageProfitValue = 2;
	private final int sortPromotionProfitValue = 3;
	private final int sortNearbyValue = 4;
	private String typeTwo = null;
	/**
	 * These defaults are replaced in onCreate by readIntentExtras, which reads typeOne, typeTwo,
	 * typeLevel and promotionType from the launch intent.
	 */
	private String typeOne = "0";
	private String typeLevel = "1";
	private String promotionType = "1";
	private int orderAttr = 1;
	/**
	 * Set just before a tab-switch reload. If a fresh load fails while it is set, the code reverts
	 * to the other tab's last good parameters instead of this tab's; every fresh result clears it.
	 */
	private boolean reloadPending = false;
	/**
	 * selectedOneIndex is the applied first-level slot, classifyIndex is the slot whose sub-list
	 * the menu shows, and selectedTwoIndex is the applied sub slot (-1 for none).
	 */
	int selectedOneIndex = 0;
	int classifyIndex = 0;
	int selectedTwoIndex = -1;

	List<CategoryResult> categoryList;

	private int statusBarHeight;
	private View decorView;
	/**
	 * Runs on the main thread for each message posted by requestStores and requestMoreStores;
	 * msg.what picks the case, and the NET extra is 1 on success or -1 when the request threw.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs first for every flag, including paging messages that never opened a dialog.
			dismissLoading();
			Bundle data = msg.getData();
			int succeed = data.getInt("NET");
			List<StoreList.StoreResult> temp_result = null;

			switch (msg.what) {
			case FRESH_STORE:
				// requestStores writes every first page, whichever tab asked, into mileageResult,
				// so both fresh cases read that field.
				if (succeed == 1 && mileageResult != null) {
					mileageLoaded = true;
					reloadPending = false;

					// Records this request's parameters as the first tab's last success, so an
					// identical reload is skipped and a later failure can revert to them.
					onStoreLoadFinished(true);
					temp_result = new ArrayList<StoreList.StoreResult>();
					temp_result = mileageResult.getResult();

					// Loading more is enabled only when at least pageStep (15) rows came back; a
					// shorter page means the end was reached.
					if (mileageResult.getResult().size() >= pageStep) {
						list_listView.setCanLoadMore(true);
						// With any sort, the next start equals the number of rows already shown.
						// For example, a full first page of 15 gives a start of 15.
						mileageOffset = mileageResult.getResult().size();

					} else {
						list_listView.setCanLoadMore(false);
					}
					mileageEmptyLayout.setVisibility(View.INVISIBLE);
					mileageRetryLayout.setVisibility(View.GONE);
					// Replacing the adapter's rows and setting the adapter again drops any pages
					// appended before this reload.
					mileageAdapter.setResults(temp_result);
					list_listView.setAdapter(mileageAdapter);
					if (temp_result.size() > 0)
						mileageEmptyLayout.setVisibility(View.INVISIBLE);
					else
						mileageEmptyLayout.setVisibility(View.VISIBLE);

				} else {
					// A failed tab switch reverts to the second tab's last success when that tab
					// has loaded. Otherwise the first tab's own last success is restored. With
					// neither tab loaded yet, the retry layout is shown instead.
					if (reloadPending && promotionLoaded) {
						onPromotionLoadFinished(false);
					} else if (mileageLoaded) {
						onStoreLoadFinished(false);
					} else {
						mileageRetryLayout.setVisibility(View.VISIBLE);
					}
					reloadPending = false;
				}
				break;
			case FRESH_PROMOTION:

				// Mirrors FRESH_STORE for promotion_listView, promotionOffset and the promotion
				// layouts.
				if (succeed == 1 && mileageResult != null) {
					promotionLoaded = true;
					reloadPending = false;
					onPromotionLoadFinished(true);
					temp_result = new ArrayList<StoreList.StoreResult>();
					temp_result = mileageResult.getResult();
					if (mileageResult.getResult().size() >= pageStep) {
						promotion_listView.setCanLoadMore(true);
						promotionOffset = mileageResult.getResult().size();

					} else {
						promotion_listView.setCanLoadMore(false);
					}
					promotionEmptyLayout.setVisibility(View.INVISIBLE);
					promotionAdapter.setResults(temp_result);
					promotionRetryLayout.setVisibility(View.GONE);
					promotion_listView.setAdapter(promotionAdapter);
					if (temp_result.size() > 0)
						promotionEmptyLayout.setVisibility(View.INVISIBLE);
					else
						promotionEmptyLayout.setVisibility(View.VISIBLE);

				} else {
					// On failure the roles swap: a failed switch to this tab reverts to the first
					// tab's last success if that tab has loaded.
					if (reloadPending && mileageLoaded) {
						onStoreLoadFinished(false);
					} else if (promotionLoaded) {
						onPromotionLoadFinished(false);
					} else {
						promotionRetryLayout.setVisibility(View.VISIBLE);
					}
					reloadPending = false;
				}
				break;
			case UP_STORE:
				// Further page for the first tab, written into mileageResult by requestMoreStores.
				if (succeed == 1 && mileageResult != null) {
					List<StoreList.StoreResult> storeList_date = new ArrayList<StoreList.StoreResult>();
					storeList_date = mileageResult.getResult();

					if (mileageResult.getResult().size() == 0) {
						list_listView.setCanLoadMore(false);
					} else {
						if (!list_listView.getCanLoadMore()) {
							list_listView.setCanLoadMore(true);
						}
						// Under the nearest sort, the start moves by the requested step, not by
						// the rows returned. A 50-row first page gives start 50, and a next page
						// of 20 rows moves it to 100. Other sorts move by the row count, for
						// example 15 then 30.
						if (orderAttr == sortNearbyValue) {
							mileageOffset += nearbyStep;
						} else {
							mileageOffset += mileageResult.getResult().size();
						}
					}
					// Appends to the adapter's own list. Once it holds more than maxListSize (300)
					// rows, paging stops: 20 pages of 15 give exactly 300 and still allow one more
					// page, and the 315 rows after it turn loading off.
					mileageAdapter.results.addAll(storeList_date);
					if (mileageAdapter.results.size() > maxListSize) {
						list_listView.setCanLoadMore(false);
					}
					mileageAdapter.notifyDataSetChanged();
					// Tells the list view the pending load-more finished; on failure, loadFailed
					// is called instead and the rows stay as they were.
					list_listView.loadFinished();
				} else {
					list_listView.loadFailed();
				}
				break;
			case UP_PROMOTION:
				// Further page for the second tab, read from promotionResult, which only
				// requestMoreStores writes.
				if (succeed == 1 && promotionResult != null) {
					List<StoreList.StoreResult> promotionList_date = new ArrayList<StoreList.StoreResult>();
					promotionList_date = promotionResult.getResult();
					if (promotionResult.getResult().size() == 0) {
						promotion_listView.setCanLoadMore(false);
					} else {
						if (!promotion_listView.getCanLoadMore()) {
							promotion_listView.setCanLoadMore(true);

						}
						if (orderAttr == sortNearbyValue) {
							promotionOffset += nearbyStep;
						} else {
							promotionOffset += promotionResult.getResult()
									.size();
						}
					}
					promotionAdapter.results.addAll(
							promotionList_date);
					if (promotionAdapter.results.size() > maxListSize) {
						promotion_listView.setCanLoadMore(false);
					}
					promotionAdapter.notifyDataSetChanged();
					promotion_listView.loadFinished();
				} else {
					promotion_listView.loadFailed();
				}
				break;
			default:
				break;
			}

		}
	};
	/**
	 * The retry layouts show only when a tab's first page fails before that tab ever loaded; the
	 * empty layouts show when a successful page has no rows.
	 */
	private LinearLayout mileageRetryLayout;
	private LinearLayout promotionRetryLayout;
	private Button mileageRetryButton;
	private Button promotionRetryButton;
	private LinearLayout promotionEmptyLayout;
	private LinearLayout mileageEmptyLayout;
	/**
	 * Recreated by initClassifyLists each time reloaduif runs.
	 */
	private TextListAdapter classifyAdapter;
	private SubListAdapter subClassifyAdapter;
	/**
	 * mileageResult receives every first page plus the first tab's further pages; promotionResult
	 * receives only the second tab's further pages.
	 */
	private StoreList mileageResult;
	private StoreList promotionResult;
	/**
	 * Message codes: 1 and 2 replace a tab's rows with page one, and 3 and 4 append a further page
	 * to the first or second tab.
	 */
	private final int FRESH_STORE = 1;
	private final int FRESH_PROMOTION = 2;
	private final int UP_STORE = 3;
	private final int UP_PROMOTION = 4;
	// 定位的帮助类
	LocationHelper helper;

	// 权益列表上次成功请求的分类参数
	String lastType_store;
	// 权益列表上次成功请求的一级分类
	String currenType_store;
	// 权益列表上次成功请求的二级分类
	String currenTypeTow_store;
	// 权益列表上次成功请求的分类等级
	String lastTypeLevel_store;
	// 权益列表上次成功请求的优惠类型
	String lastPromotionType_store;
	// 权益列表上次成功请求的排序方式
	int lastOrderAttr_store;

	// 最新优惠列表上次成功请求的分类参数
	String lastType_promotion;
	// 最新优惠列表上次成功请求的一级分类
	String typeOne_promotion;
	// 最新优惠列表上次成功请求的二级分类
	String typeTwo_promotion;
	// 最新优惠列表上次成功请求的分类等级
	String typeLevel_promotion;
	// 最新优惠列表上次成功请求的优惠类型
	String promotionType_promotion;
	// 最新优惠列表上次成功请求的排序方式
	int orderAttr_promotion;

	private RelativeLayout nume_layout1; // 权益
	private RelativeLayout nume_layout2; // 最新优惠
	private RelativeLayout list_button1;
	private RelativeLayout list_button2;
	private LinearLayout list_layout1;
	private LinearLayout list_layout2;
	private TextView text_data;
	private TextView text_data2;
	/**
	 * The first tab's list, shown inside mileage_Layout; promotion_listView inside
	 * promotion_Layout is the second tab's.
	 */
	private RefreshableListView list_listView;
	private RelativeLayout mileage_Layout;
	private RelativeLayout promotion_Layout;
	private RefreshableListView promotion_listView;

	/**
	 * list_wow1 and list_wow2 are the first- and second-level lists in the classify popup;
	 * weizhi_01 to weizhi_03 are the default, nearest and profit rows of the sort popup.
	 */
	private ListView list_wow1;
	private ListView list_wow2;
	private RelativeLayout weizhi_01;
	private RelativeLayout weizhi_02;
	private RelativeLayout weizhi_03;
	private Button search_back;
	private Button store_map;
	private Button storeBack;

	/**
	 * The measured heights of these in-layout roots are passed to popupHelper when a popup opens;
	 * the popup content itself is classifyMenuView or sortMenuView, inflated separately.
	 */
	private LinearLayout classifyMenuRoot;
	private LinearLayout sortMenuRoot;
	private View classifyMenuView;
	private View sortMenuView;
	private PopupMenuHelper popupHelper;

	/**
	 * Becomes true once a tab's first page succeeds; the loading dialog's cancel exits the
	 * activity while both are still false.
	 */
	private boolean mileageLoaded = false;
	private boolean promotionLoaded = false;

	/**
	 * Rows per request: pageStep for the default and profit sorts, nearbyStep for the nearest
	 * sort.
	 */
	private int pageStep = 15;
	private int nearbyStep = 50;
	/**
	 * Start value for each tab's next load-more; fresh loads set it and paging advances it.
	 */
	private int mileageOffset = 0;
	private int promotionOffset = 0;

	/**
	 * A "longitude,latitude" string for nearby searches. It is computed in requestStores and
	 * reused by requestMoreStores, and stays empty until the first nearby fresh request.
	 */
	private String locationParam = "";
	/**
	 * Sent unchanged as the radius parameter of nearby searches.
	 */
	private int searchRadius = 50000;

	// 列表的最大值
	private int maxListSize = 300;
	/**
	 * The launch extra "flag", passed to StatisticsHelper when the page starts and ends.
	 */
	private String fromFlag = null;
	private Intent launchIntent;

	/**
	 * Looks up the views, wires both lists' load-more and item clicks, and routes button clicks to
	 * onClick. Listeners read the filter fields only when they fire, so this can run before the
	 * intent is read.
	 */
	private void initViews() {

		nume_layout1 = (RelativeLayout) findViewById(R.id.nume_layout1);
		nume_layout2 = (RelativeLayout) findViewById(R.id.nume_layout2);
		list_button1 = (RelativeLayout) findViewById(R.id.list_button1);
		list_button2 = (RelativeLayout) findViewById(R.id.list_button2);
		list_layout1 = (LinearLayout) findViewById(R.id.list_layout1);
		list_layout2 = (LinearLayout) findViewById(R.id.list_layout2);
		text_data = (TextView) findViewById(R.id.text_data);
		text_data2 = (TextView) findViewById(R.id.text_data2);

		list_listView = (RefreshableListView) findViewById(R.id.list_listView);
		mileage_Layout = (RelativeLayout) findViewById(R.id.mileage_Layout);
		this.mileageRetryLayout = (LinearLayout) findViewById(R.id.nonair_invisible_retry);
		this.mileageRetryButton = (Button) findViewById(R.id.nonair_retry);
		this.mileageEmptyLayout = (LinearLayout) findViewById(R.id.storeMileageResult);
		list_listView.setAdapter(mileageAdapter);
		list_listView.setCanLoadMore(true);
		list_listView
				.setOnLoadMoreListener(new RefreshableListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						// Load-more uses the filter as it is now: typeOne at level "1", typeTwo at
						// any other level, and the tab's own offset.
						if (typeLevel.equals("1")) {
							loadStoresPage(
									typeOne,
									typeLevel, orderAttr, mileageOffset,
									promotionType, UP_STORE);
						} else {
							loadStoresPage(
									typeTwo,
									typeLevel, orderAttr, mileageOffset,
									promotionType, UP_STORE);
						}
					}
				});

		promotion_listView = (RefreshableListView) findViewById(R.id.promotion_listView);
		promotion_Layout = (RelativeLayout) findViewById(R.id.promotion_Layout);
		this.promotionRetryLayout = (LinearLayout) findViewById(R.id.promotionLayout_retry);
		this.promotionRetryButton = (Button) findViewById(R.id.promotion_retry);
		this.promotionEmptyLayout = (LinearLayout) findViewById(R.id.storePronotionResult);
		promotion_listView.setAdapter(promotionAdapter);
		promotion_listView.setCanLoadMore(true);
		promotion_listView
				.setOnLoadMoreListener(new RefreshableListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						if (typeLevel.equals("1")) {
							loadStoresPage(
									typeOne,
									typeLevel, orderAttr, promotionOffset,
									promotionType, UP_PROMOTION);
						} else {
							loadStoresPage(
									typeTwo,
									typeLevel, orderAttr, promotionOffset,
									promotionType, UP_PROMOTION);
						}
					}
				});

		// The popups come from layouts inflated without a parent, so their inner views are found
		// on the inflated roots, not through the activity.
		classifyMenuRoot = (LinearLayout) this
				.findViewById(R.id.include_classify);
		sortMenuRoot = (LinearLayout) this.findViewById(R.id.include_sorting);

		classifyMenuView = getLayoutInflater().inflate(
				R.layout.store_classify, null);
		sortMenuView = getLayoutInflater()
				.inflate(R.layout.store_sorting, null);

		list_wow1 = (ListView) classifyMenuView.findViewById(R.id.list_wow1);
		list_wow2 = (ListView) classifyMenuView.findViewById(R.id.list_wow2);
		weizhi_01 = (RelativeLayout) sortMenuView.findViewById(R.id.weizhi_01);
		weizhi_02 = (RelativeLayout) sortMenuView.findViewById(R.id.weizhi_02);
		weizhi_03 = (RelativeLayout) sortMenuView.findViewById(R.id.weizhi_03);

		search_back = (Button) this.findViewById(R.id.search_back);
		storeBack = (Button) this.findViewById(R.id.storeBack);
		store_map = (Button) this.findViewById(R.id.store_map);
		store_map.setOnClickListener(this);
		mileageRetryButton.setOnClickListener(this);
		promotionRetryButton.setOnClickListener(this);
		list_button1.setOnClickListener(this);
		list_button2.setOnClickListener(this);
		nume_layout1.setOnClickListener(this);
		nume_layout2.setOnClickListener(this);
		weizhi_01.setOnClickListener(this);
		weizhi_02.setOnClickListener(this);
		weizhi_03.setOnClickListener(this);
		search_back.setOnClickListener(this);
		storeBack.setOnClickListener(this);

		list_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Sends the list-click event, then one more event chosen by the current sort: one
				// for 1, a shared one for 2 and 3, and another for 4.
				MobclickAgent.onEvent(StoreActivity.this, "fh014");
				switch (orderAttr) {
				case 1:
					MobclickAgent.onEvent(StoreActivity.this, "fh017");
					break;
				case 2:
				case 3:
					MobclickAgent.onEvent(StoreActivity.this, "fh018");
					break;
				case 4:
					MobclickAgent.onEvent(StoreActivity.this, "fh016");
					break;
				}
				// Adapter rows are indexed one below the list position.
				StoreList.StoreResult result = mileageAdapter.results
						.get(position - 1);
				Intent intent = new Intent(StoreActivity.this,
						BrandDetailActivity.class);
				// The promotionType extra is fixed per list: "1" from the first tab here, "2" from
				// the second tab below.
				intent.putExtra("promotionType", "1");
				intent.putExtra("shopGroupId", result.getShopGroupId());
				intent.putExtra("url", result.getLogo());
				intent.putExtra("module", StatisticsHelper.MODULE_STORE_LIST);
				startActivity(intent);
			}
		});
		promotion_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MobclickAgent.onEvent(StoreActivity.this, "fh015");
				switch (orderAttr) {
				case 1:
					MobclickAgent.onEvent(StoreActivity.this, "fh017");
					break;
				case 2:
				case 3:
					MobclickAgent.onEvent(StoreActivity.this, "fh018");
					break;
				case 4:
					MobclickAgent.onEvent(StoreActivity.this, "fh016");
					break;
				}

				StoreList.StoreResult result = promotionAdapter.results
						.get(position - 1);
				Intent intent = new Intent(StoreActivity.this,
						BrandDetailActivity.class);
				intent.putExtra("promotionType", "2");
				intent.putExtra("shopGroupId", result.getShopGroupId());
				intent.putExtra("url", result.getLogo());
				intent.putExtra("module", StatisticsHelper.MODULE_STORE_LIST);
				startActivity(intent);

			}
		});
		FileStorage.init(StoreActivity.this);
	}

	// 根据首页的分类数据生成一、二级分类菜单数据
	private void buildCategoryData() {
		List<CategoryResult.Second> categorySecondlist = null;

		// Reads the categories that the home page holds statically. When that is null, the static
		// menu arrays keep whatever they held before, which is empty on first use.
		categoryList = NonAirHomePage.categories;
		if (categoryList != null) {

			// Each array gets one extra slot: index 0 is the all-categories entry with code "" and
			// no sub-items, and category i lands at i + 1.
			String[] tempOneList = new String[categoryList.size() + 1];
			String[] tempOneCodeList = new String[categoryList.size() + 1];
			String[][] tempTwoList = new String[categoryList.size() + 1][];
			String[][] tempTwoCodeList = new String[categoryList.size() + 1][];
			tempOneList[0] = "全部分类";
			tempOneCodeList[0] = "";
			tempTwoList[0] = new String[0];
			tempTwoCodeList[0] = new String[0];

			for (int i = 0; i < categoryList.size(); i++) {

				CategoryResult categoryResult = categoryList.get(i);
				CategoryResult.First first = categoryResult.getFirst();
				categorySecondlist = categoryResult.getSecond();
				tempOneList[i + 1] = first.getName();
				tempOneCodeList[i + 1] = String.valueOf(first.getId());
				// A category with children gets a leading all-of-category item whose code is the
				// first-level id, so its children sit at e + 1. For example, with 3 categories
				// where the second has 2 children, classifyNames has length 4 and
				// subClassifyNames[2] has length 3. A category without children gets empty arrays,
				// and the inner loop does not run.
				if (categorySecondlist.size() > 0) {
					tempTwoList[i + 1] = new String[categorySecondlist.size() + 1];
					tempTwoCodeList[i + 1] = new String[categorySecondlist
							.size() + 1];
					tempTwoList[i + 1][0] = "全部" + first.getName();
					tempTwoCodeList[i + 1][0] = String.valueOf(first.getId());
				} else {
					tempTwoList[i + 1] = new String[categorySecondlist.size()];
					tempTwoCodeList[i + 1] = new String[categorySecondlist
							.size()];
				}
				for (int e = 0; e < categorySecondlist.size(); e++) {

					CategoryResult.Second sencond = categorySecondlist.get(e);
					tempTwoList[i + 1][e + 1] = sencond.getName();
					tempTwoCodeList[i + 1][e + 1] = String.valueOf(sencond
							.getId());
				}
			}

			// The arrays are assigned only after all of them are built, so the four static arrays
			// always keep the same first length.
			classifyNames = tempOneList;
			classifyCodes = tempOneCodeList;
			subClassifyNames = tempTwoList;
			subClassifyCodes = tempTwoCodeList;
		}

	}

	private void readIntentExtras() {

		// Decodes a drawable, rounds its corners with radius 10 and caches it statically under
		// "image_photo".
		Bitmap iamge_photo = ImageUtils.toRoundCorner(
				BitmapUtil.decodeResource(getResources(), R.drawable.iamge_1_03),
				10.0F);
		imageCache.put("image_photo",
				iamge_photo);

		launchIntent = this.getIntent();
		// Every filter field comes from the launch intent; only orderAttr has a default,
		// sortDefaultValue (1). Later code calls equals on typeOne, typeLevel and promotionType,
		// so these extras are expected to be present.
		typeOne = launchIntent.getStringExtra("typeOne");
		typeTwo = launchIntent.getStringExtra("typeTwo");
		typeLevel = launchIntent.getStringExtra("typeLevel");
		promotionType = launchIntent.getStringExtra("promotionType");
		orderAttr = launchIntent.getIntExtra("orderAttr", sortDefaultValue);
		fromFlag = launchIntent.getStringExtra("flag");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		storeApi = new ApiService();
		decorView = getWindow().getDecorView();
		popupHelper = new PopupMenuHelper(this);

		// Order matters: reloaduif reads the views from initViews, the category arrays from
		// buildCategoryData and the filter fields from readIntentExtras.
		initViews();
		buildCategoryData();
		readIntentExtras();
		reloaduif();

		// helper is paused and resumed along with the activity in onPause and onResume.
		helper = new LocationHelper(this);
		helper.start();// 开启定位
		// Both branches load the visible tab's first page from start 0. The request always goes
		// out here, because no success has been recorded yet and the last-success fields are still
		// null.
		if (typeTwo != null) {
			reloadStores(0);
		} else {
			reloadStores(0);
		}
		// Measured after the first request starts; it is used only when a popup opens.
		statusBarHeight = getStatusBarHeight();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors onResume: it stops location updates, the MobclickAgent session and the
		// StatisticsHelper page timing keyed by fromFlag.
		helper.pause();// 暂停定位
		MobclickAgent.onPause(this);

		StatisticsHelper.onPageEnd(this, fromFlag,
				StatisticsHelper.PAGE_STORE);

	}

	@Override
	protected void onResume() {
		super.onResume();
		helper.resume();// 恢复定位

		MobclickAgent.onResume(this);

		StatisticsHelper.onPageStart(this, fromFlag,
				StatisticsHelper.PAGE_STORE);
		ActivityTracker.onActivityResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onActivityStop(this);
	}

	@Override
	protected void onDestroy() {
		if (mileageAdapter != null) {

			// Clears the first tab adapter's image loader cache when it has one.
			ImageLoader cache = mileageAdapter
					.getImageLoader();
			if (null != cache) {
				cache.clearCache();
			}
		} else if (promotionAdapter != null) {

			ImageLoader cache = promotionAdapter
					.getImageLoader();
			if (null != cache) {
				cache.clearCache();
			}
		}

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// Retry skips loadStoresIfChanged and always requests page one with the current filter.
		case R.id.nonair_retry:
			showLoading();
			if (typeLevel.equals("1")) {
				requestStores(AppConfig.currentCity, typeOne, typeLevel, orderAttr,
						promotionType, 0, FRESH_STORE);
			} else {
				requestStores(AppConfig.currentCity, typeTwo, typeLevel, orderAttr,
						promotionType, 0, FRESH_STORE);
			}
			break;
		case R.id.storeBack:
			exit();
			break;
		case R.id.search_back:
			MobclickAgent.onEvent(StoreActivity.this, "fh009");
			intent.setClass(StoreActivity.this, SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.store_map:
			MobclickAgent.onEvent(StoreActivity.this, "fh010");
			intent.setClass(StoreActivity.this, StoreMapActivity.class);
			startActivity(intent);
			break;
		case R.id.list_button1:

			MobclickAgent.onEvent(StoreActivity.this, "fh009");

			// The classify popup is anchored at list_button1 and offset by the status bar height.
			popupHelper.show(
					list_button1, decorView,
					classifyMenuView,
					classifyMenuRoot.getHeight(), 1, statusBarHeight);

			break;
		case R.id.list_button2:
			MobclickAgent.onEvent(StoreActivity.this, "fh011");

			// One device model gets statusBarHeight as the offset for the sort popup; every other
			// model gets 0.
			String model = Build.MODEL;

			if (model != null && model.equals("Coolpad 8675-FHD")) {
				popupHelper
						.show(list_button2,
								decorView, sortMenuView,
								sortMenuRoot.getHeight(), 1, statusBarHeight);
			} else {
				popupHelper
						.show(list_button2,
								decorView, sortMenuView,
								sortMenuRoot.getHeight(), 1, 0);
			}

			break;
		case R.id.nume_layout1:
			// 权益按钮点击
			MobclickAgent.onEvent(StoreActivity.this, "fh012");
			// Switching to the first tab turns a profit sort of 3 into this tab's profit sort, 2,
			// while default (1) and nearest (4) carry over. For example, coming from tab two
			// sorted by profit, this reloads with orderAttr 2.
			switchTabHighlight(nume_layout1, nume_layout2);
			if (!promotionType.equals("1")) {
				promotionType = "1";
				if (orderAttr != 1 && orderAttr != 4) {
					orderAttr = 2;
				}

				if (typeLevel.equals("1")) {
					// reloadPending marks this reload as a tab switch, so a failed load falls back
					// to the other tab's last success. reloadStores can still skip the request
					// when the parameters match this tab's last success.
					reloadPending = true;
					reloadStores(0);

				} else {
					reloadPending = true;
					reloadStores(0);
				}
			} else {
				// Already on this tab, so it only scrolls back to the top.
				list_listView.setSelection(0);
			}

			mileage_Layout.setVisibility(View.VISIBLE);
			promotion_Layout.setVisibility(View.INVISIBLE);
			break;

		case R.id.nume_layout2:
			// 最新优惠按钮点击
			MobclickAgent.onEvent(StoreActivity.this, "fh013");
			switchTabHighlight(nume_layout2, nume_layout1);

			// Mirror for the second tab: profit sort 2 becomes 3, while 1 and 4 carry over.
			if (!(promotionType.equals("2"))) {
				promotionType = "2";

				if (orderAttr != 1 && orderAttr != 4) {
					orderAttr = 3;
				}
				if (typeLevel.equals("1")) {
					reloadPending = true;
					reloadStores(0);
				} else {
					reloadPending = true;
					reloadStores(0);
				}
			} else {
				promotion_listView.setSelection(0);
			}
			promotion_Layout.setVisibility(View.VISIBLE);
			mileage_Layout.setVisibility(View.INVISIBLE);
			break;
		case R.id.promotion_retry:
			showLoading();
			if (typeLevel.equals("1")) {
				requestStores(AppConfig.currentCity, typeOne, typeLevel, orderAttr,
						promotionType, 0, FRESH_PROMOTION);
			} else {
				requestStores(AppConfig.currentCity, typeTwo, typeLevel, orderAttr,
						promotionType, 0, FRESH_PROMOTION);
			}
			break;

		// Each sort row updates the label and closes the popup, and reloads only when the sort
		// actually changed.
		case R.id.weizhi_01:
			text_data2.setText("默认排序");
			popupHelper.dismiss();
			if (orderAttr != sortDefaultValue) {
				orderAttr = sortDefaultValue;
				reloadStores(0);
			}
			break;
		case R.id.weizhi_02:
			text_data2.setText("距离最近");
			popupHelper.dismiss();
			if (orderAttr != sortNearbyValue) {
				orderAttr = sortNearbyValue;
				reloadStores(0);
			}
			break;
		case R.id.weizhi_03:
			text_data2.setText("权益最多");
			popupHelper.dismiss();
			// The profit row maps to 2 on the first tab and 3 on the second.
			if (promotionType.equals("1")) {
				if (orderAttr != sortMileageProfitValue) {
					orderAttr = sortMileageProfitValue;
					reloadStores(0);
				}
			} else {
				if (orderAttr != sortPromotionProfitValue) {
					orderAttr = sortPromotionProfitValue;
					reloadStores(0);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key calls exit() before the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 选择高亮
	 * 
	 * @param changeView
	 * @param oldView
	 */
	public void switchTabHighlight(View changeView, View oldView) {
		// Gives the chosen tab the pressed background and the other tab the normal one.
		changeView
				.setBackgroundResource(R.drawable.ll_common_down);
		oldView.setBackgroundResource(R.drawable.ll_common_up);
	}

	/**
	 * Fetches a first page on a new thread and posts the result to uiHandler with msg.what taken
	 * from flag. The result goes into mileageResult whichever tab asked, and the NET extra is 1 on
	 * success or -1 when anything threw.
	 */
	private void requestStores(final String city, final String type,
			final String typeLevel, final int orderAttr,
			final String promotionType, final int start, final int flag) {

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				Bundle data = new Bundle();
				try {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("type", type);
					map.put("typeLevel", typeLevel);
					map.put("orderAttr", orderAttr);
					map.put("order", "desc");
					map.put("promotionType", promotionType);
					map.put("start", start);

					// For the nearest sort, city and step are replaced by a location search; other
					// sorts send the city and pageStep.
					if (orderAttr == sortNearbyValue) {
						BDLocation location = ((ZYHApplication) getApplication())
								.getLocation();

						// 定位城市与当前城市不同或无定位时，使用默认坐标
						if (location != null) {
							// This is a substring match. If the located city name does not contain
							// AppConfig.currentCity, or there is no location at all, the default
							// coordinates are sent instead.
							if (location.getCity().indexOf(AppConfig.currentCity) == -1) {

								locationParam = AppConfig.longitude
										+ "," + AppConfig.latitude;
							} else {
								locationParam = location.getLongitude() + ","
										+ location.getLatitude();
							}

						} else {

							locationParam = AppConfig.longitude
									+ "," + AppConfig.latitude;
						}

						putNearbySearch(map);
					} else {
						map.put("city", city);
						map.put("step", pageStep);
					}

					// msg.what is set before the fetch, so a thrown exception still reaches the
					// right case. Any other flag leaves it 0, and uiHandler then only dismisses
					// the loading dialog.
					switch (flag) {
					case UP_STORE:
						message.what = flag;
						break;
					case FRESH_STORE:
						message.what = flag;
						break;
					case FRESH_PROMOTION:
						message.what = flag;
						break;

					default:
						break;
					}
					mileageResult = storeApi.getStoreList(StoreActivity.this, map);
					// Waits 300 ms after a successful fetch before posting; the wait is skipped
					// when the fetch throws.
					Thread.sleep(300);

					data.putInt("NET", 1);
				} catch (Exception e) {
					data.putInt("NET", -1);
					e.printStackTrace();
				}
				message.setData(data);
				uiHandler.sendMessage(message);
			}
		};
		new Thread(runnable).start();
	}

	/** The nearest sort's location search: an empty city, nearbyStep rows, locationParam and searchRadius. */
	private void putNearbySearch(Map<String, Object> map) {
		map.put("city", "");
		map.put("step", nearbyStep);
		map.put("location", locationParam);
		map.put("radius", searchRadius);
	}

	// 上拉加载更多时使用，不显示 Loading
	private void requestMoreStores(final String city, final String type,
			final String typeLevel, final int orderAttr,
			final String promotionType, final int start, final int flag) {

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				Bundle data = new Bundle();
				// Unlike requestStores, the map is built outside the try, and the nearby branch
				// reuses the locationParam left by the last nearby fresh request.
				Map<String, Object> map = new HashMap<String, Object>();

				map.put("city", city);
				map.put("type", type);
				map.put("typeLevel", typeLevel);
				map.put("orderAttr", orderAttr);
				map.put("order", "desc");
				map.put("promotionType", promotionType);
				map.put("start", start);
				if (orderAttr == sortNearbyValue) {
					putNearbySearch(map);
				} else {
					map.put("step", pageStep);
				}
				try {
					// Each paging flag writes its own result field, UP_STORE into mileageResult
					// and UP_PROMOTION into promotionResult; no delay is added here.
					switch (flag) {
					case UP_STORE:
						message.what = UP_STORE;
						mileageResult = storeApi.getStoreList(StoreActivity.this, map);
						break;
					case UP_PROMOTION:
						message.what = UP_PROMOTION;
						promotionResult = storeApi.getStoreList(StoreActivity.this, map);
						break;
					default:
						break;
					}
					data.putInt("NET", 1);
				} catch (Exception e) {
					data.putInt("NET", -1);
					e.printStackTrace();
				}
				message.setData(data);
				uiHandler.sendMessage(message);
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Routes a reload to the visible tab, where promotionType "1" is the first tab, using typeOne
	 * at level "1" and typeTwo otherwise. Every caller shown passes start 0.
	 */
	private void reloadStores(int start) {

		if (promotionType.equals("1")) {

			if (typeLevel.equals("1")) {
				loadStoresIfChanged(typeOne, typeLevel, orderAttr,
						start, promotionType);

			} else {
				loadStoresIfChanged(typeTwo, typeLevel, orderAttr,
						start, promotionType);
			}
		} else {
			if (typeLevel.equals("1")) {
				loadPromotionsIfChanged(typeOne, typeLevel, orderAttr,
						start, promotionType);

			} else {
				loadPromotionsIfChanged(typeTwo, typeLevel, orderAttr,
						start, promotionType);
			}

		}
	}

	/**
	 * Requests page one only when type, level, sort or promotion type differs from the first tab's
	 * last successful request. Before any success the stored values are null and 0, so the first
	 * call always requests. type, typeLevel and promotionType must be non-null for the equals
	 * calls.
	 */
	public void loadStoresIfChanged(String type, String typeLevel,
			int orderAttr, int start, String promotionType) {
		if (!type.equals(lastType_store)
				|| !typeLevel.equals(lastTypeLevel_store)
				|| orderAttr != lastOrderAttr_store
				|| !promotionType.equals(lastPromotionType_store)) {

			showLoading();
			requestStores(AppConfig.currentCity, type, typeLevel,
					orderAttr, promotionType, start, FRESH_STORE);
		}
	}

	/**
	 * The same check, made against the second tab's last success.
	 */
	public void loadPromotionsIfChanged(String type, String typeLevel,
			int orderAttr, int start, String promotionType) {

		if (!type.equals(lastType_promotion)
				|| !typeLevel.equals(typeLevel_promotion)
				|| orderAttr != orderAttr_promotion
				|| !promotionType.equals(promotionType_promotion)) {

			showLoading();
			requestStores(AppConfig.currentCity, type, typeLevel,
					orderAttr, promotionType, start, FRESH_PROMOTION);
		}
	}

	// 按当前的排序、标签和分类刷新界面
	private void reloaduif() {

		switch (orderAttr) {
		case sortDefaultValue:
			text_data2.setText(sortNames[0]);

			break;
		case sortMileageProfitValue:
		case sortPromotionProfitValue:
			text_data2.setText(sortNames[2]);

			break;
		case sortNearbyValue:
			text_data2.setText(sortNames[1]);

			break;

		default:
			break;
		}
		if (promotionType.equals("1")) {

			mileage_Layout.setVisibility(View.VISIBLE);
			promotion_Layout.setVisibility(View.INVISIBLE);
			switchTabHighlight(nume_layout1,
					nume_layout2);
		} else {

			promotion_Layout.setVisibility(View.VISIBLE);
			mileage_Layout.setVisibility(View.INVISIBLE);
			switchTabHighlight(nume_layout2,
					nume_layout1);
		}

		// Finds typeOne among the first-level codes to restore the menu selection and the label.
		// With no match, the indices keep their old values and the label is left unchanged.
		for (int i = 0; i < classifyCodes.length; i++) {

			if (typeOne.equals(classifyCodes[i])) {
				selectedOneIndex = i;
				classifyIndex = i;
				if (subClassifyCodes[classifyIndex].length > 0) {
					// A matching sub-code sets the label to its name. Slot 0 of a sub-list holds
					// the first-level id, so a typeTwo equal to that id selects the
					// all-of-category item.
					if (typeTwo != null && !typeTwo.equals("")) {
						for (int e = 0; e < subClassifyCodes[classifyIndex].length; e++) {
							if (typeTwo.equals(subClassifyCodes[classifyIndex][e])) {
								text_data
										.setText(subClassifyNames[classifyIndex][e]);
								selectedTwoIndex = e;
							}
						}
					} else {
						text_data.setText(classifyNames[i]);
					}
				} else {
					text_data.setText(classifyNames[i]);
				}
			}
		}
		// The menu adapters are rebuilt on every call, so the popups pick up the new indices.
		initClassifyLists();

	}

	public void loadStoresPage(String type, String typeLevel, int orderAttr,
			int start, String promotionType, int flag) {

		// Load-more entry point: it shows no loading dialog and always uses AppConfig.currentCity.
		requestMoreStores(AppConfig.currentCity, type, typeLevel,
				orderAttr, promotionType, start, flag);
	}

	private void dismissLoading() {
		// Dismisses only a dialog that is showing while the activity is not finishing; exceptions
		// thrown by dismiss are logged and swallowed.
		try {
			if ((loadingDialog != null) && (loadingDialog.isShowing())
					&& (this != null) && (!(this.isFinishing()))) {
				loadingDialog.dismiss();
				loadingShown = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLocationChanged(BDLocation bDLocation) {
	}

	private void showLoading() {
		if (!loadingShown) {
			loadingShown = true;
			// Builds a new dialog each time, and its key events go to BackKeyListener.
			loadingDialog = new LoadingDialog(StoreActivity.this, "");
			loadingDialog.setOnKeyListener(new BackKeyListener());
			loadingDialog
					.setCancelListener(new LoadingDialog.CancelListener() {
						@Override
						public void onCancel() {
							// Cancelling aborts the ApiService request, exits the activity when
							// neither tab has ever loaded, and then dismisses the dialog.
							storeApi.cancel();
							if (!mileageLoaded && !promotionLoaded) {
								StoreActivity.this.exit();
							}
							dismissLoading();
						}
					});
			loadingDialog.show();
		}
	}

	private void onStoreLoadFinished(boolean succeed) {
		// On success, stores the current filter as the first tab's last good request;
		// lastType_store is the code actually sent, typeOne at level "1" and typeTwo otherwise. On
		// failure, copies those values back into the live fields and redraws labels and menus
		// through reloaduif.
		if (succeed) {
			if (typeLevel.equals("1")) {
				lastType_store = typeOne;

			} else {
				lastType_store = typeTwo;
			}
			currenType_store = typeOne;
			currenTypeTow_store = typeTwo;
			lastTypeLevel_store = typeLevel;
			lastOrderAttr_store = orderAttr;
			lastPromotionType_store = promotionType;
		} else {
			typeOne = currenType_store;
			typeTwo = currenTypeTow_store;
			typeLevel = lastTypeLevel_store;
			orderAttr = lastOrderAttr_store;
			promotionType = lastPromotionType_store;
			reloaduif();
		}
	}

	private void onPromotionLoadFinished(boolean succeed) {

		// The same bookkeeping, kept in the second tab's own fields.
		if (succeed) {
			if (typeLevel.equals("1")) {
				lastType_promotion = typeOne;

			} else {
				lastType_promotion = typeTwo;
			}
			typeOne_promotion = typeOne;
			typeTwo_promotion = typeTwo;
			typeLevel_promotion = typeLevel;
			orderAttr_promotion = orderAttr;
			promotionType_promotion = promotionType;
		} else {
			typeOne = typeOne_promotion;
			typeTwo = typeTwo_promotion;
			typeLevel = typeLevel_promotion;
			orderAttr = orderAttr_promotion;
			promotionType = promotionType_promotion;
			reloaduif();
		}
	}

	// classify type menu
	public class TextListAdapter extends BaseAdapter {
		/**
		 * Names shown in order; they must be set before the adapter is attached, because getCount
		 * reads their length.
		 */
		private String[] items;
		/**
		 * The highlighted row; -1 highlights none.
		 */
		private int selectedIndex = -1;

		private Context context;

		public TextListAdapter(Context context) {
			this.context = context;
		}

		public void setSelectedIndex(int selectIndex) {
			this.selectedIndex = selectIndex;
			notifyDataSetChanged();
		}

		public void setItems(String[] stringList) {
			this.items = stringList;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (null == convertView) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item, null);
				holder = new ViewHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.name);
				holder.arrowImage = (ImageView) convertView
						.findViewById(R.id.image_jt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.nameText.setText(items[position]);
			// The arrow shows when the same slot of the static subClassifyNames has children,
			// which works because items is classifyNames and shares its indices.
			if (subClassifyNames[position].length > 0) {
				holder.arrowImage.setVisibility(View.VISIBLE);
			} else {
				holder.arrowImage.setVisibility(View.INVISIBLE);
			}
			// The selected row is drawn in the highlight colour and every other row in white.
			if (selectedIndex != -1 && position == selectedIndex) {
				holder.nameText.setTextColor(Color.rgb(0x22, 0xcc, 0xf0));

			} else {
				holder.nameText.setTextColor(Color.rgb(0xff, 0xff, 0xff));
			}

			return convertView;
		}

		private final class ViewHolder {
			private TextView nameText;
			private ImageView arrowImage;
		}
	}

	// sub type menu
	public class SubListAdapter extends BaseAdapter {
		/**
		 * The whole two-level name table; groupIndex picks which category's row is listed.
		 */
		private String[][] items;
		private int groupIndex;
		private int selectedIndex = -1;

		private Context context;

		public SubListAdapter(Context context) {
			this.context = context;
		}

		public void setSelectedIndex(int selectIndex) {
			this.selectedIndex = selectIndex;
			notifyDataSetChanged();
		}

		/**
		 * Changing the group refreshes the list at once.
		 */
		public void setItems(String[][] stringList, int index) {
			this.items = stringList;
			this.groupIndex = index;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items[groupIndex].length;
		}

		@Override
		public Object getItem(int position) {
			return items[groupIndex][position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (null == convertView) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item, null);
				holder = new ViewHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.nameText.setText(items[groupIndex][position]);

			if (selectedIndex != -1 && position == selectedIndex) {
				holder.nameText.setTextColor(Color.rgb(0x22, 0xcc, 0xf0));

			} else {
				holder.nameText.setTextColor(Color.rgb(0xff, 0xff, 0xff));
			}

			return convertView;
		}

		private final class ViewHolder {
			private TextView nameText;
		}
	}

	private void initClassifyLists() {
		// Rebuilds both menu adapters from the static arrays and the current indices, then wires
		// the menu clicks.
		classifyAdapter = new TextListAdapter(this);
		classifyAdapter.setItems(classifyNames);
		classifyAdapter.setSelectedIndex(classifyIndex);

		subClassifyAdapter = new SubListAdapter(this);
		// With no categories loaded, subClassifyNames is empty and indexing it throws. The catch
		// logs it and neither list gets an adapter, but the click listeners below are still set.
		try {
			subClassifyAdapter.setItems(subClassifyNames, classifyIndex);
			if (subClassifyNames[classifyIndex].length > 0) {
				subClassifyAdapter.setSelectedIndex(selectedTwoIndex);
			} else {
				subClassifyAdapter.setSelectedIndex(-1);
			}

			list_wow1.setAdapter(classifyAdapter);
			if (subClassifyNames.length > 0) {
				list_wow2.setAdapter(subClassifyAdapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		list_wow1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				classifyAdapter.setSelectedIndex(position);

				// A category with children only opens its sub-list, keeping the sub highlight when
				// it is the applied category; nothing reloads until a sub-item is picked.
				if (subClassifyNames[position].length > 0) {
					classifyIndex = position;

					if (selectedOneIndex == position) {
						subClassifyAdapter.setItems(subClassifyNames, position);
						subClassifyAdapter.setSelectedIndex(selectedTwoIndex);
					} else {
						subClassifyAdapter.setItems(subClassifyNames, position);
						subClassifyAdapter.setSelectedIndex(-1);
					}
				} else {
					// 直接一级分类
					text_data.setText(classifyNames[position]);
					// A childless category, including slot 0 with code "", applies at once as a
					// level-1 filter and clears typeTwo.
					selectedOneIndex = position;
					subClassifyAdapter.setSelectedIndex(-1);
					subClassifyAdapter.setItems(subClassifyNames, position);
					typeOne = classifyCodes[position];
					typeTwo = null;
					typeLevel = "1";

					popupHelper.dismiss();
					reloadStores(0);
				}
			}
		});

		list_wow2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				text_data
						.setText(subClassifyNames[classifyIndex][position]);
				// Sub slot 0 is the all-of-category item, so it filters at level 1 by typeOne;
				// other slots filter at level 2 by their own code.
				if (position == 0) {
					typeLevel = "1";
				} else {
					typeLevel = "2";
				}

				// typeOne follows the category whose sub-list is open, even when it differs from
				// the one applied before.
				typeOne = classifyCodes[classifyIndex];
				typeTwo = subClassifyCodes[classifyIndex][position];
				selectedOneIndex = classifyIndex;
				selectedTwoIndex = position;
				subClassifyAdapter.setSelectedIndex(position);
				popupHelper.dismiss();
				reloadStores(0);
			}
		});
	}

	/**
	 * 获取状态栏高度
	 * 
	 * @return 状态栏高度，获取失败时为0
	 */
	public int getStatusBarHeight() {

		Class<?> c = null;

		Object obj = null;
		Field field = null;
		int x = 0, statusBarHeight = 0;
		try {
			// Reads the internal status_bar_height resource id by reflection and converts it to
			// pixels; any failure is logged and leaves the result at 0.
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}
}
