/*
 * Runs the non-flight home screen: it restores the chosen city from shared preferences, or sends
 * the user to LocationCityActivity to pick one, then loads promotion data on a background thread
 * and fills a banner gallery and ten promotion rows from it. A location fix, either held by the
 * application or fetched by a LocationHelper, is compared with the chosen city, and a mismatch
 * opens a dialog offering to switch; the static flags showCityPrompt and autoLocate stop that
 * offer from coming back within the process. City choices go both to preferences and to static
 * AppConfig fields, which the intents built here read back. Taps on banners, rows and sub-items
 * become intents for store lists, brand pages, keyword results or web pages, each tagged with a
 * visit flag. The cached promotion response supplies the category version sent with the next
 * request and fills the shared categories list.
 */
package com.ralrolio.lcgj.ui.nonAir.homePage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ZYHApplication;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.location.LocationHelper;
import com.ralrolio.lcgj.location.LocationListener;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.util.AppConfig;
import com.ralrolio.lcgj.utils.FileUtil;
import com.ralrolio.lcgj.storage.FileStorage;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.util.StatisticsHelper;
import com.ralrolio.lcgj.net.ApiClient;
import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.net.json.JsonParser;
import com.ralrolio.lcgj.net.bean.ContactInfo;
import com.ralrolio.lcgj.net.bean.shopHomepage.CategoryResult;
import com.ralrolio.lcgj.net.bean.shopHomepage.ImgList;
import com.ralrolio.lcgj.net.bean.shopHomepage.NonAirPromote;
import com.ralrolio.lcgj.net.bean.shopHomepage.PromoteResult;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.ui.activityZone.ActivityDetails;
import com.ralrolio.lcgj.ui.activityZone.BrowserActivity;
import com.ralrolio.lcgj.ui.brandDetail.BrandDetailActivity;
import com.ralrolio.lcgj.ui.nonAir.LocationCityActivity;
import com.ralrolio.lcgj.ui.nonAir.shop.ReltActivity;
import com.ralrolio.lcgj.ui.nonAir.shop.StoreActivity;
import com.ralrolio.lcgj.ui.pickview.data.CityCodeMap;
import com.ralrolio.lcgj.ui.search.SearchActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 非机票首页
 */
public class NonAirHomePage extends BaseActivity implements
		View.OnTouchListener, AdapterView.OnItemClickListener, LocationListener{
	/**
	 * banner图片的地址
	 */
	List<String> bannerUrls = new ArrayList<String>();
	/**
	 * 当前选中的dot
	 */
	private int selectedDot;
	/**
	 * 当前选中的图片编号
	 */
	private int currentPosition = 0;
	/**
	 * 当前城市名称
	 */
	private String currentCity = null;
	/**
	 * 当前城市编码
	 */
	private String currentCityCode = null;
	private String pendingCity = null;
	private String pendingCityCode = null;
	/**
	 * 定位城市名称
	 */
	private String locatedCity = null;
	/**
	 * 定位城市代码
	 */
	private String locatedCityCode = null;
	/**
	 * 城市切换提示框
	 */
	Dialog cityDialog;
	/**
	 * 首页广告对象列表
	 */
	List<ImgList> imgLists;
	/**
	 * 是否需要显示提示框
	 */
	private static boolean showCityPrompt = true;
	/**
	 * 是否自动定位
	 */
	private static boolean autoLocate = true;
	/**
	 * 输入法管理器
	 */
	private InputMethodManager inputMethodManager;
	/**
	 * 屏幕显示信息
	 */
	private Display display;
	/**
	 * 系统偏好设置
	 */
	private SharedPreferences preferences;
	/**
	 * 定位助手
	 */
	private LocationHelper locationHelper;
	/**
	 * 加载提示框
	 */
	private LoadingDialog loadingDialog;
	/**
	 * 非机票首页数据
	 */
	private NonAirPromote promoteData;
	/**
	 * 非机票首页数据模型
	 */
	private PromoteResult promoteResult;
	/**
	 * Gallery控件
	 */
	private MyGallery gallery;
	/**
	 * Gallery Adapter
	 */
	private GalleryAdapter galleryAdapter;
	/**
	 * banner加载前显示的背景图
	 */
	private ImageView galleryBackground;
	/**
	 * 底部dots显示
	 */
	private ImageView[] dotViews;
	/**
	 * Gallery的父布局
	 */
	private RelativeLayout galleryLayout;
	/**
	 * 容纳dots的布局
	 */
	private LinearLayout dotsLayout;
	/**
	 * 附近的分类菜单布局
	 */
	private LinearLayout nearbyLayout;
	/**
	 * 机票哩程的分类菜单布局
	 */
	private LinearLayout mileageLayout;
	/**
	 * 优惠折扣的分类布局
	 */
	private LinearLayout discountLayout;
	/**
	 * ItemView 1
	 */
	private View itemView1;
	/**
	 * ItemView 2
	 */
	private View itemView2;
	/**
	 * ItemView 3
	 */
	private View itemView3;
	/**
	 * ItemView 4
	 */
	private View itemView4;
	/**
	 * ItemView 5
	 */
	private View itemView5;
	/**
	 * ItemView 6
	 */
	private View itemView6;
	/**
	 * ItemView 7
	 */
	private View itemView7;
	/**
	 * ItemView 8
	 */
	private View itemView8;
	/**
	 *ItemView 9
	 */
	private View itemView9;
	/**
	 *ItemView 10
	 */
	private View itemView10;
	/**
	 * 触控监听的view
	 */
	private LinearLayout touchLayout;
	/**
	 * 控制整个首页的scrollView
	 */
	private ScrollView scrollView;
	/**
	 * 非机票首页的推荐模块
	 */
	private LinearLayout promotionLayout;
	/**
	 * 加载失败时显示的重试布局
	 */
	private LinearLayout invisibleRetryLayout;
	/**
	 * 返回按钮
	 */
	private Button backButton;
	/**
	 * 加载失败时的重试按钮
	 */
	private Button retryButton;
	/**
	 * 搜索按钮
	 */
	private Button searchButton;
	/**
	 * 城市切换布局
	 */
	private LinearLayout cityLayout;
	/**
	 * 当前城市名称
	 */
	private TextView currentCityText;
	/**
	 * ItemView 2 图片
	 */
	private ImageView itemImage2;
	/**
	 * ItemView 3 图片 
	 */
	private ImageView itemImage3;
	/**
	 * ItemView 4 图片
	 */
	private ImageView itemImage4;
	/**
	 * ItemView 5 图片
	 */
	private ImageView itemImage5;
	/**
	 * ItemView 6 图片
	 */
	private ImageView itemImage6;
	/**
	 * ItemView 7 图片
	 */
	private ImageView itemImage7;
	/**
	 * ItemView 8 图片
	 */
	private ImageView itemImage8;
	/**
	 * ItemView 9 图片
	 */
	private ImageView itemImage9;
	/**
	 * ItemView 10 图片
	 */
	private ImageView itemImage10;
	/**
	 * 商家1
	 */
	private LinearLayout shopOneLayout;
	/**
	 * Header label for row one; bindShopLink fills it only when the server gives a non-empty
	 * label.
	 */
	private TextView shopOneText;
	/**
	 * 商家1的子项布局
	 */
	private LinearLayout shopOneOneLayout;
	private LinearLayout shopOneTwoLayout;
	private LinearLayout shopOneThreeLayout;
	/**
	 * 商家1的子项目文字
	 */
	private TextView shopOneOneText;
	private TextView shopOneTwoText;
	private TextView shopOneThreeText;
	/**
	 * 商家2
	 */
	private LinearLayout shopTwoLayout;
	/**
	 * Row two's header text and its six sub-item TextViews, all looked up inside itemView2; rows
	 * three to ten repeat this same shape inside their own itemView.
	 */
	private TextView shopTwoText;
	private TextView shopTwoOne;
	private TextView shopTwoTwo;
	private TextView shopTwoThree;
	private TextView shopTwoFour;
	private TextView shopTwoFive;
	private TextView shopTwoSix;
	/**
	 * 商家3：
	 */
	private LinearLayout shopThreeLayout;
	private TextView shopThreeText;
	private TextView shopThreeOne;
	private TextView shopThreeTwo;
	private TextView shopThreeThree;
	private TextView shopThreeFour;
	private TextView shopThreeFive;
	private TextView shopThreeSix;
	/**
	 * 商家4
	 */
	private LinearLayout shopFourLayout;
	private TextView shopFourText;
	private TextView shopFourOne;
	private TextView shopFourTwo;
	private TextView shopFourThree;
	private TextView shopFourFour;
	private TextView shopFourFive;
	private TextView shopFourSix;
	/**
	 * 商家5
	 */
	private LinearLayout shopFiveLayout;
	private TextView shopFiveText;
	private TextView shopFiveOne;
	private TextView shopFiveTwo;
	private TextView shopFiveThree;
	private TextView shopFiveFour;
	private TextView shopFiveFive;
	private TextView shopFiveSix;
	/**
	 * 商家6
	 */
	private LinearLayout shopSixLayout;
	private TextView shopSixText;
	private TextView shopSixOne;
	private TextView shopSixTwo;
	private TextView shopSixThree;
	private TextView shopSixFour;
	private TextView shopSixFive;
	private TextView shopSixSix;
	/**
	 * 商家7
	 */
	private LinearLayout shopSevenLayout;
	private TextView shopSevenText;
	private TextView shopSevenOne;
	private TextView shopSevenTwo;
	private TextView shopSevenThree;
	private TextView shopSevenFour;
	private TextView shopSevenFive;
	private TextView shopSevenSix;
	/**
	 * 商家8
	 */
	private LinearLayout shopEightLayout;
	private TextView shopEightText;
	private TextView shopEightOne;
	private TextView shopEightTwo;
	private TextView shopEightThree;
	private TextView shopEightFour;
	private TextView shopEightFive;
	private TextView shopEightSix;
	/**
	 * 商家9
	 */
	private LinearLayout shopNineLayout;
	private TextView shopNineText;
	private TextView shopNineOne;
	private TextView shopNineTwo;
	private TextView shopNineThree;
	private TextView shopNineFour;
	private TextView shopNineFive;
	private TextView shopNineSix;
	/**
	 * 商家10
	 */
	private LinearLayout shopTenLayout;
	private TextView shopTenText;
	private TextView shopTenOne;
	private TextView shopTenTwo;
	private TextView shopTenThree;
	private TextView shopTenFour;
	private TextView shopTenFive;
	private TextView shopTenSix;
	/**
	 * 非机票分类数据
	 */
	public static List<CategoryResult> categories;
	/**
     * 零售API
     */
	private ApiService homeApi = null;
	/**
	 * Startup order matters here: loadSavedCity needs preferences set first, and initViews needs
	 * the layout inflated. With no saved city the picker is opened with request code 2, and
	 * neither the loading dialog nor location checking starts; otherwise both start. In either
	 * case the promotion fetch comes last, after initGallery has created galleryAdapter, because
	 * its result feeds setupBanners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		loadSavedCity();
		// Without a saved city the picker opens first, and its answer arrives later in
		// onActivityResult.
		if(currentCity == null){
			Intent getCity = new Intent("android.intent.action.GET_CONTENT");
			getCity.setClass(this,LocationCityActivity.class);
			startActivityForResult(getCity, 2);
		}else{
			showLoading();
			initLocation();
		}
		
		setContentView(R.layout.nonair_homepage);
		inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);  
		WindowManager wm = this.getWindowManager();
		display = wm.getDefaultDisplay();
		initViews();
		FileStorage.init(this);
		initGallery();
		// homeApi must exist before fetchPromote, because its callback always leads to
		// loadContactInfo, which uses this instance.
		homeApi = new ApiService();
		fetchPromote(this,currentCity);
	}

	/**
	 * Each resume starts a page-timing session under the same page name that onPause ends. It also
	 * restarts the banner auto-scroll that onPause stopped, so gallery must already be set by
	 * onCreate.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatisticsHelper.onPageStart(NonAirHomePage.this, "SH-sy", StatisticsHelper.moduleName);
		ActivityTracker.onActivityResume(NonAirHomePage.this);
		gallery.startAutoScroll();
	}

	/**
	 * Ends the page session begun in onResume and stops auto-scroll while the screen is hidden.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticsHelper.onPageEnd(NonAirHomePage.this, "SH-sy", StatisticsHelper.moduleName);
		gallery.stopAutoScroll();
	}
	
	/**
	 * Paired with the ActivityTracker.onActivityResume call made in onResume.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onActivityStop(this);
	}
	
	/**
	 * Releases the gallery adapter, and stops location updates if a LocationHelper was created. A
	 * helper exists only when initLocation found no location already held by the application.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		galleryAdapter.release();
		if(locationHelper!=null){
			locationHelper.stop();
		}
	}

	/**
	 * Dispatches a tap by comparing the view's identity with each stored field, so this chain must
	 * cover every view that bindShopLink or bindSubLink registers. A row header opens a store list
	 * from that row's comma-separated ref value with promotion type "1". A sub-item opens a brand
	 * page or a keyword search from its ref value and R8. Rows eight to ten pass a null visit
	 * flag. promoteResult is set before any of these views gets this listener, because binding
	 * happens inside showPromotion after it is assigned.
	 */
	private ClickThrottleListener promoteClickListener = new ClickThrottleListener() {
		@Override
		public void onThrottledClick(View v) {
			if(v == shopOneLayout){
				PromoteResult.ShopOne one = promoteResult.getShop_homepage_r1();
				openStoreList(one.getRefValue(), "1", "SH-hklmk");
			}else if(v == shopTwoLayout){
				PromoteResult.ShopOne one = promoteResult.getShop_homepage_r2();
				openStoreList(one.getRefValue(), "1", "SH-yhjf");
			}else if(v == shopThreeLayout){
				PromoteResult.ShopOne one = promoteResult.getShop_homepage_r3();
				openStoreList(one.getRefValue(), "1", "SH-jd");
			}else if(v == shopFourLayout){
				PromoteResult.ShopOne one = promoteResult.getShop_homepage_r4();
				openStoreList(one.getRefValue(), "1", "SH-zc");
			}else if(v == shopFiveLayout){
				PromoteResult.ShopOne one = promoteResult.getShop_homepage_r5();
				openStoreList(one.getRefValue(), "1", "SH-ds");
			}else if(v == shopSixLayout){
				PromoteResult.ShopOne one = promoteResult.getShop_homepage_r6();
				openStoreList(one.getRefValue(), "1", "SH-cy");
			}else if(v == shopSevenLayout){
				PromoteResult.ShopOne one = promoteResult.getShop_homepage_r7();
				openStoreList(one.getRefValue(), "1", "SH-sh");
			}else if(v == shopEightLayout){
				PromoteResult.ShopOne one = promoteResult.getShop_homepage_r8();
				openStoreList(one.getRefValue(), "1", null);
			}else if(v == shopNineLayout){
				PromoteResult.ShopOne one = promoteResult.getShop_homepage_r9();
				openStoreList(one.getRefValue(), "1", null);
			}else if(v == shopTenLayout){
				PromoteResult.ShopOne one = promoteResult.getShop_homepage_r10();
				openStoreList(one.getRefValue(), "1", null);
			}else if(v==shopOneOneLayout){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r1_1();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-hklmk-T1");
			}else if(v == shopOneTwoLayout){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r1_2();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-hklmk-T2");
			}else if(v == shopOneThreeLayout){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r1_3();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-hklmk-T3");
			}else if(v == shopTwoOne){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r2_1();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-yhjf-T1");
			}else if(v == shopTwoTwo){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r2_2();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-yhjf-T2");
			}else if(v == shopTwoThree){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r2_3();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-yhjf-T3");
			}else if(v == shopTwoFour){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r2_4();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-yhjf-T4");
			}else if(v == shopTwoFive){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r2_5();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-yhjf-T5");
			}else if(v == shopTwoSix){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r2_6();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-yhjf-T6");
			}else if(v == shopThreeOne){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r3_1();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-jd-T1");
			}else if(v == shopThreeTwo){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r3_2();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-jd-T2");
			}else if(v == shopThreeThree){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r3_3();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-jd-T3");
			}else if(v == shopThreeFour){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r3_4();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-jd-T4");
			}else if(v == shopThreeFive){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r3_5();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-jd-T5");
			}else if(v == shopThreeSix){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r3_6();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-jd-T6");
			}else if(v == shopFourOne){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r4_1();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-zc-T1");
			}else if(v == shopFourTwo){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r4_2();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-zc-T2");
			}else if(v == shopFourThree){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r4_3();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-zc-T3");
			}else if(v == shopFourFour){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r4_4();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-zc-T4");
			}else if(v == shopFourFive){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r4_5();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-zc-T5");
			}else if(v == shopFourSix){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r4_6();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-zc-T6");
			}else if(v == shopFiveOne){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r5_1();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-ds-T1");
			}else if(v == shopFiveTwo){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r5_2();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-ds-T2");
			}else if(v == shopFiveThree){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r5_3();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-ds-T3");
			}else if(v == shopFiveFour){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r5_4();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-ds-T4");
			}else if(v == shopFiveFive){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r5_5();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-ds-T5");
			}else if(v == shopFiveSix){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r5_6();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-ds-T6");
			}else if(v == shopSixOne){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r6_1();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-cy-T1");
			}else if(v == shopSixTwo){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r6_2();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-cy-T2");
			}else if(v == shopSixThree){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r6_3();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-cy-T3");
			}else if(v == shopSixFour){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r6_4();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-cy-T4");
			}else if(v == shopSixFive){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r6_5();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-cy-T5");
			}else if(v == shopSixSix){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r6_6();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-cy-T6");
			}else if(v == shopSevenOne){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r7_1();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-sh-T1");
			}else if(v == shopSevenTwo){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r7_2();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-sh-T2");
			}else if(v == shopSevenThree){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r7_3();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-sh-T3");
			}else if(v == shopSevenFour){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r7_4();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-sh-T4");
			}else if(v == shopSevenFive){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r7_5();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-sh-T5");
			}else if(v == shopSevenSix){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r7_6();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),"SH-sh-T6");
			}else if(v == shopEightOne){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r8_1();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),null);
			}else if(v == shopEightTwo){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r8_2();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),null);
			}else if(v == shopEightThree){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r8_3();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),null);
			}else if(v == shopEightFour){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r8_4();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),null);
			}else if(v == shopEightFive){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r8_5();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),null);
			}else if(v == shopEightSix){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r8_6();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),null);
			}else if(v == shopNineOne){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r9_1();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),null);
			}else if(v == shopNineTwo){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r9_2();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),null);
			}else if(v == shopNineThree){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r9_3();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),null);
			}else if(v == shopNineFour){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r9_4();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),null);
			}else if(v == shopNineFive){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r9_5();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),null);
			}else if(v == shopNineSix){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r9_6();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),null);
			}else if(v == shopTenOne){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r10_1();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),null);
			}else if(v == shopTenTwo){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r10_2();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),null);
			}else if(v == shopTenThree){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r10_3();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),null);
			}else if(v == shopTenFour){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r10_4();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),null);
			}else if(v == shopTenFive){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r10_5();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),null);
			}else if(v == shopTenSix){
				PromoteResult.ShopOneOne one = promoteResult.getShop_homepage_r10_6();
				openBrandOrKeyword(one.getRefValue(), one.getR8(),null);
			}
		}
	};

	/**
	 * 初始化数据
	 */
	private void loadSavedCity(){
		// All four keys default to null, so on first run currentCity stays null and onCreate opens
		// the city picker. The saved values are also copied into AppConfig, which openStoreList
		// and the menu intents read for the city.
		currentCity = preferences.getString("CURRENT_CITY", null);
		currentCityCode = preferences.getString("CURRENT_CODE", null);
		AppConfig.longitude = preferences.getString("LONGITUDE", null);
		AppConfig.latitude = preferences.getString("LATITUDE", null);
		AppConfig.currentCity = currentCity;
	}
	/**
	 * 保存当前城市信息
	 * @param city 城市名称
	 * @param cityCode 城市代码
	 * @param lng 经度
	 * @param lat 纬度
	 */
	private void saveCity(String city,String cityCode,String lng,String lat){
		// Each key is written with its own editor and a synchronous commit, so four writes happen
		// in turn. A null argument removes its key, so loadSavedCity later reads back its null
		// default. The AppConfig copies are updated after the writes, so the in-memory and saved
		// values match.
		preferences.edit().putString("CURRENT_CITY", city).commit();
		preferences.edit().putString("CURRENT_CODE", cityCode).commit();
		preferences.edit().putString("LONGITUDE", lng).commit();
		preferences.edit().putString("LATITUDE", lat).commit();
		AppConfig.currentCity = city;
		AppConfig.longitude = lng;
		AppConfig.latitude = lat;
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews(){
		// Top-level controls are looked up directly in the activity layout.
		backButton = (Button)findViewById(R.id.nonairHomepage_back);
		currentCityText = (TextView)findViewById(R.id.nonair_currentCity);
		galleryBackground = (ImageView)findViewById(R.id.nonair_gallery_bj);
		gallery = (MyGallery)findViewById(R.id.gallery);
		scrollView = (ScrollView)findViewById(R.id.nonair_scrollView);
		dotsLayout = (LinearLayout)findViewById(R.id.llayout);
		searchButton = (Button)findViewById(R.id.nonair_search);
		galleryLayout = (RelativeLayout)findViewById(R.id.nonair_relativeLayout);
		retryButton = (Button)findViewById(R.id.nonair_retry);
		invisibleRetryLayout = (LinearLayout)findViewById(R.id.nonair_invisible_retry);
		touchLayout = (LinearLayout)findViewById(R.id.nonair_LinearLayout_OnTouch);
		cityLayout = (LinearLayout)findViewById(R.id.nonairHomepage_city);
		nearbyLayout = (LinearLayout)findViewById(R.id.nonairHomepage_nearby);
		mileageLayout = (LinearLayout)findViewById(R.id.nonairHomepage_mileage);
		discountLayout = (LinearLayout)findViewById(R.id.nonairHomepage_discount);
		promotionLayout = (LinearLayout)findViewById(R.id.promotion_Layout);
		itemView1= findViewById(R.id.nonair_item1);
		itemView2= findViewById(R.id.nonair_item2);
		itemView3= findViewById(R.id.nonair_item3);
		itemView4= findViewById(R.id.nonair_item4);
		itemView5= findViewById(R.id.nonair_item5);
		itemView6= findViewById(R.id.nonair_item6);
		itemView7= findViewById(R.id.nonair_item7);
		itemView8= findViewById(R.id.nonair_item8);
		itemView9= findViewById(R.id.nonair_item9);
		itemView10= findViewById(R.id.nonair_item10);
		
		// Row one has its own ids, so it is looked up from the activity rather than from an item
		// view.
		shopOneLayout = (LinearLayout)findViewById(R.id.promotionShopOne);
		shopOneText = (TextView)findViewById(R.id.promotionShopOneText);
		
		// Rows two to ten reuse one item layout with identical ids, so every lookup is scoped to
		// its own itemView. An activity-level findViewById would return the first matching view
		// for every row.
		shopTwoLayout = (LinearLayout)itemView2.findViewById(R.id.promotionShopTwo);
		itemImage2 = (ImageView)itemView2.findViewById(R.id.nonair_item_image);
		shopTwoText = (TextView)itemView2.findViewById(R.id.promotionShopTwoText);
		
		shopThreeLayout = (LinearLayout)itemView3.findViewById(R.id.promotionShopTwo);
		itemImage3 = (ImageView)itemView3.findViewById(R.id.nonair_item_image);
		shopThreeText = (TextView)itemView3.findViewById(R.id.promotionShopTwoText);
		
		shopFourLayout = (LinearLayout)itemView4.findViewById(R.id.promotionShopTwo);
		itemImage4 = (ImageView)itemView4.findViewById(R.id.nonair_item_image);
		shopFourText = (TextView)itemView4.findViewById(R.id.promotionShopTwoText);
		
		shopFiveLayout = (LinearLayout)itemView5.findViewById(R.id.promotionShopTwo);
		itemImage5 = (ImageView)itemView5.findViewById(R.id.nonair_item_image);
		shopFiveText = (TextView)itemView5.findViewById(R.id.promotionShopTwoText);
		
		shopSixLayout = (LinearLayout)itemView6.findViewById(R.id.promotionShopTwo);
		itemImage6 = (ImageView)itemView6.findViewById(R.id.nonair_item_image);
		shopSixText = (TextView)itemView6.findViewById(R.id.promotionShopTwoText);
		
		shopSevenLayout = (LinearLayout)itemView7.findViewById(R.id.promotionShopTwo);
		itemImage7 = (ImageView)itemView7.findViewById(R.id.nonair_item_image);
		shopSevenText = (TextView)itemView7.findViewById(R.id.promotionShopTwoText);
		
		shopEightLayout = (LinearLayout)itemView8.findViewById(R.id.promotionShopTwo);
		itemImage8 = (ImageView)itemView8.findViewById(R.id.nonair_item_image);
		shopEightText = (TextView)itemView8.findViewById(R.id.promotionShopTwoText);
		
		shopNineLayout = (LinearLayout)itemView9.findViewById(R.id.promotionShopTwo);
		itemImage9 = (ImageView)itemView9.findViewById(R.id.nonair_item_image);
		shopNineText = (TextView)itemView9.findViewById(R.id.promotionShopTwoText);
		
		shopTenLayout = (LinearLayout)itemView10.findViewById(R.id.promotionShopTwo);
		itemImage10 = (ImageView)itemView10.findViewById(R.id.nonair_item_image);
		shopTenText = (TextView)itemView10.findViewById(R.id.promotionShopTwoText);
		
		// Row one's sub-items pair a clickable layout with a separate text view, unlike the other
		// rows.
		shopOneOneLayout = (LinearLayout)findViewById(R.id.promotionShopOneOneLayout);
		shopOneOneText = (TextView)findViewById(R.id.promotionShopOneOne);
		shopOneTwoLayout = (LinearLayout)findViewById(R.id.promotionShopOneTwoLayout);
		shopOneTwoText = (TextView)findViewById(R.id.promotionShopOneTwo);
		shopOneThreeLayout = (LinearLayout)findViewById(R.id.promotionShopOneThreeLayout);
		shopOneThreeText = (TextView)findViewById(R.id.promotionShopOneThree);
		
		shopTwoOne = (TextView)itemView2.findViewById(R.id.promotionShopTwoOne);
		shopTwoTwo = (TextView)itemView2.findViewById(R.id.promotionShopTwoTwo);
		shopTwoThree = (TextView)itemView2.findViewById(R.id.promotionShopTwoThree);
		shopTwoFour = (TextView)itemView2.findViewById(R.id.promotionShopTwoFour);
		shopTwoFive = (TextView)itemView2.findViewById(R.id.promotionShopTwoFive);
		shopTwoSix = (TextView)itemView2.findViewById(R.id.promotionShopTwoSix);
		
		shopThreeOne = (TextView)itemView3.findViewById(R.id.promotionShopTwoOne);
		shopThreeTwo = (TextView)itemView3.findViewById(R.id.promotionShopTwoTwo);
		shopThreeThree = (TextView)itemView3.findViewById(R.id.promotionShopTwoThree);
		shopThreeFour = (TextView)itemView3.findViewById(R.id.promotionShopTwoFour);
		shopThreeFive = (TextView)itemView3.findViewById(R.id.promotionShopTwoFive);
		shopThreeSix = (TextView)itemView3.findViewById(R.id.promotionShopTwoSix);
		
		shopFourOne = (TextView)itemView4.findViewById(R.id.promotionShopTwoOne);
		shopFourTwo = (TextView)itemView4.findViewById(R.id.promotionShopTwoTwo);
		shopFourThree = (TextView)itemView4.findViewById(R.id.promotionShopTwoThree);
		shopFourFour = (TextView)itemView4.findViewById(R.id.promotionShopTwoFour);
		shopFourFive = (TextView)itemView4.findViewById(R.id.promotionShopTwoFive);
		shopFourSix = (TextView)itemView4.findViewById(R.id.promotionShopTwoSix);
		
		shopFiveOne = (TextView)itemView5.findViewById(R.id.promotionShopTwoOne);
		shopFiveTwo = (TextView)itemView5.findViewById(R.id.promotionShopTwoTwo);
		shopFiveThree = (TextView)itemView5.findViewById(R.id.promotionShopTwoThree);
		shopFiveFour = (TextView)itemView5.findViewById(R.id.promotionShopTwoFour);
		shopFiveFive = (TextView)itemView5.findViewById(R.id.promotionShopTwoFive);
		shopFiveSix= (TextView)itemView5.findViewById(R.id.promotionShopTwoSix);
		
		shopSixOne = (TextView)itemView6.findViewById(R.id.promotionShopTwoOne);
		shopSixTwo = (TextView)itemView6.findViewById(R.id.promotionShopTwoTwo);
		shopSixThree = (TextView)itemView6.findViewById(R.id.promotionShopTwoThree);
		shopSixFour = (TextView)itemView6.findViewById(R.id.promotionShopTwoFour);
		shopSixFive = (TextView)itemView6.findViewById(R.id.promotionShopTwoFive);
		shopSixSix= (TextView)itemView6.findViewById(R.id.promotionShopTwoSix);
		
		shopSevenOne = (TextView)itemView7.findViewById(R.id.promotionShopTwoOne);
		shopSevenTwo = (TextView)itemView7.findViewById(R.id.promotionShopTwoTwo);
		shopSevenThree = (TextView)itemView7.findViewById(R.id.promotionShopTwoThree);
		shopSevenFour = (TextView)itemView7.findViewById(R.id.promotionShopTwoFour);
		shopSevenFive = (TextView)itemView7.findViewById(R.id.promotionShopTwoFive);
		shopSevenSix= (TextView)itemView7.findViewById(R.id.promotionShopTwoSix);
		
		shopEightOne = (TextView)itemView8.findViewById(R.id.promotionShopTwoOne);
		shopEightTwo = (TextView)itemView8.findViewById(R.id.promotionShopTwoTwo);
		shopEightThree = (TextView)itemView8.findViewById(R.id.promotionShopTwoThree);
		shopEightFour = (TextView)itemView8.findViewById(R.id.promotionShopTwoFour);
		shopEightFive = (TextView)itemView8.findViewById(R.id.promotionShopTwoFive);
		shopEightSix= (TextView)itemView8.findViewById(R.id.promotionShopTwoSix);
		
		shopNineOne = (TextView)itemView9.findViewById(R.id.promotionShopTwoOne);
		shopNineTwo = (TextView)itemView9.findViewById(R.id.promotionShopTwoTwo);
		shopNineThree = (TextView)itemView9.findViewById(R.id.promotionShopTwoThree);
		shopNineFour = (TextView)itemView9.findViewById(R.id.promotionShopTwoFour);
		shopNineFive = (TextView)itemView9.findViewById(R.id.promotionShopTwoFive);
		shopNineSix= (TextView)itemView9.findViewById(R.id.promotionShopTwoSix);
		
		shopTenOne = (TextView)itemView10.findViewById(R.id.promotionShopTwoOne);
		shopTenTwo = (TextView)itemView10.findViewById(R.id.promotionShopTwoTwo);
		shopTenThree = (TextView)itemView10.findViewById(R.id.promotionShopTwoThree);
		shopTenFour = (TextView)itemView10.findViewById(R.id.promotionShopTwoFour);
		shopTenFive = (TextView)itemView10.findViewById(R.id.promotionShopTwoFive);
		shopTenSix= (TextView)itemView10.findViewById(R.id.promotionShopTwoSix);
		
		// The back, menu, city, search and retry controls share controlClickListener, which tells
		// them apart by view id.
		backButton.setOnClickListener(controlClickListener);
		nearbyLayout.setOnClickListener(controlClickListener);
		mileageLayout.setOnClickListener(controlClickListener);
		discountLayout.setOnClickListener(controlClickListener);
		cityLayout.setOnClickListener(controlClickListener);
		searchButton.setOnClickListener(controlClickListener);
		retryButton.setOnClickListener(controlClickListener);
		// Touches on both the touch layout and the scroll view go to onTouch, which hides the soft
		// keyboard.
		touchLayout.setOnTouchListener(this);
		scrollView.setOnTouchListener(this);
		
		
		// On first run no city is saved, so the label keeps its layout text until onActivityResult
		// sets it.
		if(currentCity!=null){
			currentCityText.setText(currentCity);
		}
		
		// The banner area takes the full screen width at a 640:300 aspect ratio. For a display
		// 1080 pixels wide, the height is 1080*300/640 = 506 after integer division.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		//设置布局的宽度
		params.width = display.getWidth();
		//设置布局的高度
		int height = (display.getWidth()*300/640);
		params.height = height;
		galleryLayout.setLayoutParams(params);
		setLogoBackgrounds();
	}
	/**
	 * 设置商家logo的背景
	 */
	private void setLogoBackgrounds(){
		// Only rows two to seven get fixed logo images here; rows eight to ten keep whatever their
		// item layout defines.
		itemImage2.setBackgroundResource(R.drawable.nonair_logo_integral);
		itemImage3.setBackgroundResource(R.drawable.nonair_logo_hotel);
		itemImage4.setBackgroundResource(R.drawable.nonair_logo_car);
		itemImage5.setBackgroundResource(R.drawable.nonair_logo_commerce);
		itemImage6.setBackgroundResource(R.drawable.nonair_logo_restaurant);
		itemImage7.setBackgroundResource(R.drawable.nonair_logo_live);
	}
	/**
	 * 页面点击监听
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The return value is whatever hideSoftInputFromWindow reports. It is true when the
		// keyboard was actually hidden, which consumes this touch so the scroll view does not act
		// on it. If getCurrentFocus still returns null, the resulting exception is caught and
		// false lets the touch pass through.
		boolean bool = false;
		try {
			scrollView.requestFocus();
			bool = inputMethodManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bool;
	}
	
	/**
	 * Splits the ref value on commas: one part means a first-level type, and two or more mean a
	 * second-level type built from the first two parts. For example, "12,34" gives typeLevel "2",
	 * typeOne "12" and typeTwo "34", while "12" gives typeLevel "1" and a null typeTwo. refValues
	 * must be non-null; an empty string splits into one empty part and gives level 1 with an empty
	 * typeOne. The list always uses orderAttr 1 and AppConfig.currentCity.
	 */
	private void openStoreList(String refValues,String promotionValue,String visitFlag){
		String typeLevel;
		String typeOne,typeTwo = null;
		String[] values = refValues.split(",");
		if(values.length>1){
			typeLevel = "2";
			typeOne = values[0];
			typeTwo = values[1];
		}else{
			typeLevel = "1";
			typeOne = values[0];
		}
		Intent intent = new Intent();
		intent.setClass(NonAirHomePage.this,StoreActivity.class);
		intent.putExtra("city", AppConfig.currentCity);
		intent.putExtra("typeOne", typeOne);
		intent.putExtra("typeTwo", typeTwo);
		intent.putExtra("typeLevel", typeLevel);
		intent.putExtra("orderAttr", 1);
		intent.putExtra("promotionType", promotionValue);
		intent.putExtra("flag",visitFlag);
		startActivity(intent);
	}
	
	/**
	 * A non-empty brand id wins and opens BrandDetailActivity. The keyword opens ReltActivity only
	 * when the brand id is null or empty. When both are empty, the tap does nothing.
	 */
	private void openBrandOrKeyword(String brandId,String keyword,String flag){
		Intent intent = new Intent();
		if(brandId!=null&&!brandId.equals("")){
			intent.setClass(NonAirHomePage.this,BrandDetailActivity.class);
			intent.putExtra("shopGroupId",brandId);
			intent.putExtra("flag", flag);
			startActivity(intent);
		}else if(keyword!=null&&!keyword.equals("")){
			intent.setClass(NonAirHomePage.this,ReltActivity.class);
			intent.putExtra("keyword", keyword);
			intent.putExtra("flag", flag);
			startActivity(intent);
		}
	}
	
	/**
	 * Uses the location the application already holds when there is one, and applies it only while
	 * autoLocate is still true. Otherwise it starts a LocationHelper with this activity as
	 * listener and asks for a fix, and onLocationChanged carries on from there.
	 */
	private void initLocation(){
		ZYHApplication app = (ZYHApplication) getApplication();
		BDLocation location = app.getLocation();
		if(location==null){
			locationHelper = new LocationHelper(this);
			locationHelper.setListener(this);
			locationHelper.start();
			locationHelper.requestLocation();
		}else if(autoLocate){
			applyLocation(location);
		}
	}
	/**
	 * 应用当前定位
	 * @param location
	 */
	private void applyLocation(BDLocation location){
		// The located coordinates go into AppConfig as strings, whatever city name is chosen
		// below.
		AppConfig.locatedLongitude = String.valueOf(location.getLongitude());
		AppConfig.locatedLatitude = String.valueOf(location.getLatitude());
		// The name comes first from CityCodeMap, looked up by the fix's city code. If the code is
		// unknown, the chosen city is kept whenever the located name does not contain it. For
		// example, with currentCity "Wuhan", a located name "Wuhan City" contains it and is used,
		// while "Hankou" does not, so "Wuhan" is kept.
		String cityName = (String) CityCodeMap.getCityNameMap(this).get(location.getCityCode());
		if(cityName!=null){
			locatedCity = cityName;
			AppConfig.locatedCity = locatedCity;
		}else if(currentCity!=null&&location.getCity()!=null){
			if(location.getCity().indexOf(currentCity)==-1){
				AppConfig.locatedCity = currentCity;
				locatedCity = currentCity;
			}else{
				AppConfig.locatedCity = location.getCity();
				locatedCity = location.getCity();
			}
		}else{
			AppConfig.locatedCity = location.getCity();
			locatedCity = location.getCity();
		}
		
		// A dialog appears when both codes are known and differ. When either code is missing, the
		// names are compared instead, and the dialog appears only if the located name does not
		// contain the chosen one. If either name is null in that fallback, nothing is shown.
		locatedCityCode = location.getCityCode();
		if(locatedCityCode!=null&&currentCityCode!=null){
			if(!locatedCityCode.equals(currentCityCode)){
				showCityDialog(locatedCity);
			}
		}else if(currentCity!=null&&locatedCity!=null){
			if(locatedCity.indexOf(currentCity)==-1){
				showCityDialog(locatedCity);
			}
		}
	}
	/**
	 * 初始化Gallery
	 */
	private void initGallery(){
		// Zero spacing and full alpha for unselected items make neighbouring banners look
		// continuous. The selection listener keeps the dots in step and starts image loading each
		// time the banner changes.
		galleryAdapter = new GalleryAdapter(this);
		gallery.setFocusable(true);
		gallery.setSpacing(0); // 图片间的距离为0
		gallery.setUnselectedAlpha(1);// 设置未选中时的透视
		gallery.setOnItemClickListener(this);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The position is reduced modulo the banner count, so a position past the last
				// banner wraps around; with three banners, position 7 maps to banner 1.
				currentPosition = arg2 % bannerUrls.size();
				selectDot(currentPosition);
				// Every selection posts a message that starts a LoadImagesTask for every banner
				// URL, not only for the selected one.
				sendGalleryMessage();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});	
	}
	
	/**
	 * Only the first five banner slots get a visit flag; a sixth or later banner opens with a null
	 * flag. imgLists is indexed with the same wrapped position used for bannerUrls, since
	 * setupBanners fills bannerUrls from that list in order. The target is chosen by priority: a
	 * non-empty R6 goes through openBannerLink, otherwise a non-empty ref value opens the brand
	 * page, otherwise a non-empty R8 is searched as a keyword. With none of these, the tap only
	 * records the analytics event.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		MobclickAgent.onEvent(NonAirHomePage.this, "fh005");
		int pos = arg2 % bannerUrls.size();
		String flagCode = null;
		switch(pos){
		case 0:
			flagCode = "SH-p1";
			break;
		case 1:
			flagCode = "SH-p2";
			break;
		case 2:
			flagCode = "SH-p3";
			break;
		case 3:
			flagCode = "SH-p4";
			break;
		case 4:
			flagCode = "SH-p5";
			break;
		}
		ImgList imgList = imgLists.get(pos);
		Intent intent = new Intent();
		if(imgList.getR6()!=null&&!imgList.getR6().equals("")){
			openBannerLink(imgList,flagCode);
		}else if(imgList.getRefValue()!=null&&!imgList.getRefValue().equals("")){
			intent.setClass(this, BrandDetailActivity.class);
			intent.putExtra("shopGroupId", imgList.getRefValue());
			intent.putExtra("flag", flagCode);
			startActivity(intent);
		}else if(imgList.getR8()!=null&&!imgList.getR8().equals("")){
			intent.setClass(this,ReltActivity.class);
			intent.putExtra("keyword", imgList.getR8());
			intent.putExtra("flag", flagCode);
			startActivity(intent);
		}
	}
	/**
	 * 打开Banner链接的具体方法
	 * @param imgList 图片对象
	 * @param flagCode 访问标示码
	 */
	private void openBannerLink(ImgList imgList,String flagCode){
		// A non-empty R7 opens ActivityDetails, which also receives the sales code; otherwise the
		// R6 address opens in BrowserActivity. Both receive R6 as url, R5 as title, the label
		// image path, the flag and the statistics module name.
		String promotionType = imgList.getR7();
		Intent intent = new Intent();
		if(promotionType!=null&&!promotionType.equals("")){
			intent.setClass(this,ActivityDetails.class);
			intent.putExtra("url", imgList.getR6());
			intent.putExtra("ImageUrl", imgList.getLabelImgPath());
			intent.putExtra("title", imgList.getR5());
			intent.putExtra("salesCode", imgList.getSalesCode());
			intent.putExtra("flag", flagCode);
			intent.putExtra("module",StatisticsHelper.moduleName);
			startActivity(intent);
		}else{
			intent.setClass(this,BrowserActivity.class);
			intent.putExtra("title", imgList.getR5());
			intent.putExtra("url", imgList.getR6());
			intent.putExtra("ImageUrl", imgList.getLabelImgPath());
			intent.putExtra("flag", flagCode);
			intent.putExtra("module", StatisticsHelper.moduleName);
			startActivity(intent);
		}
	}
	/**
	 * 设置广告数据
	 */
	private void setupBanners(List<ImgList> urls) {
		// Does nothing for a null or empty list, which leaves the placeholder background visible.
		// Image paths are appended to bannerUrls in list order, and one dot is created per URL.
		// The dot row is hidden when there is at most one banner, since there is nothing to switch
		// between.
		if(urls!=null&&urls.size()>0){
			for(int i=0;i<urls.size();i++){
				bannerUrls.add(urls.get(i).getLabelImgPath());
			}
			galleryAdapter.setImageUrls(bannerUrls);
			galleryAdapter.notifyDataSetChanged();
			// 增加点
			dotViews = new ImageView[bannerUrls.size()];
			LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			// Dot margins are in pixels: 5 on the left, top and right, and none below.
			dotParams.setMargins(5, 5, 5, 0);
			for (int i = 0; i < bannerUrls.size(); i++) {
				ImageView imageView = new ImageView(this);
				imageView.setBackgroundResource(R.drawable.zx_point);
				dotViews[i] = imageView;
				dotsLayout.addView(imageView, dotParams);
			}
			if(bannerUrls.size()<=1){
				dotsLayout.setVisibility(View.INVISIBLE);
			}
			// The placeholder is hidden only once banner data exists. Auto-scroll then starts
			// right away instead of waiting for the next onResume.
			galleryBackground.setVisibility(View.INVISIBLE);
			gallery.setAdapterWithSize(galleryAdapter, urls.size());//循环属性设置
			gallery.startAutoScroll();
		}
	}
	/**
	 * 发送Gallery切换的消息
	 */
	private void sendGalleryMessage() {
		// Goes through messageHandler with what = 1 instead of loading directly, so the image
		// tasks are started from the main thread the handler was created on.
		Message message = new Message();
		message.what = 1;
		messageHandler.sendMessage(message);
	}
	/**
	 * 首页图片切换handler
	 */
	private Handler messageHandler = new Handler() {
		// what = 0 only refreshes the adapter. what = 1 starts one LoadImagesTask per banner URL,
		// each given the adapter and this handler. Any exception is printed and swallowed, so a
		// failed refresh does not crash the screen.
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case 0:
					galleryAdapter.notifyDataSetChanged();
					break;
				case 1:
					for (int i = 0; i < bannerUrls.size(); i++) {
						LoadImagesTask task = new LoadImagesTask(NonAirHomePage.this,galleryAdapter,messageHandler);
						task.execute(new String[] { bannerUrls.get(i) });
					}
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * 设置底部dots当前选中项
	 * @param position
	 */
	private void selectDot(int position) {
		// The dot for the current banner is the disabled one: the previous dot is re-enabled
		// first, then the new one is disabled and its index remembered. selectedDot starts at 0,
		// so the first call re-enables dot 0 before disabling the new position. dotViews must
		// already be built by setupBanners.
		dotViews[selectedDot].setEnabled(true);
		dotViews[position].setEnabled(false);
		selectedDot = position;
	}
	/**
	 * 展示提示Dialog
	 */
	private void showCityDialog(String locatedCity){
		// Nothing is shown once showCityPrompt is false, which onActivityResult sets after a
		// manual choice; because the flag is static, it holds for the rest of the process. Showing
		// the dialog also clears the static autoLocate flag, so later location fixes in this
		// process are no longer applied.
		if(showCityPrompt){
			autoLocate = false;
			LayoutInflater flater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogview = flater.inflate(R.layout.confirm_dialog, null);
			TextView promptContent = (TextView)dialogview.findViewById(R.id.confirm_promptContent);
			Button confirmButton = (Button)dialogview.findViewById(R.id.confirm_confirm);
			Button cancelButton = (Button)dialogview.findViewById(R.id.confirm_cancel);
			// Both buttons reuse controlClickListener, which handles confirm_confirm and
			// confirm_cancel by id.
			confirmButton.setOnClickListener(controlClickListener);
			cancelButton.setOnClickListener(controlClickListener);
			String promptString = getResources().getString(R.string.currentCityPrompt);
			// The located name is inserted into the currentCityPrompt format string.
			promptString = String.format(promptString, locatedCity);
			promptContent.setText(promptString);
			confirmButton.setText("切换");
			cancelButton.setText("取消");
			
			cityDialog = new Dialog(this,R.style.dialog);
			// The no-title feature is requested before setContentView, as Android requires for
			// window features.
			cityDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			cityDialog.setContentView(dialogview);
			Window dialogWindow = cityDialog.getWindow();
			WindowManager m = this.getWindowManager();
			Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
			android.view.WindowManager.LayoutParams p = cityDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
			// The width is 90% of the screen width, truncated to an int; a 720-pixel display gives
			// 648.
			p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
			dialogWindow.setAttributes(p);
			cityDialog.show();
		}
	}
	/**
	 * 处理页面控件及Dialog里的点击事件
	 */
	ClickThrottleListener controlClickListener = new ClickThrottleListener(){
		@Override
		public void onThrottledClick(View v) {
			// Dispatches by view id. Retry shows the loading dialog and fetches again. The city
			// control stops any LocationHelper before opening the picker with request code 2, the
			// same code onCreate uses.
			Intent intent = new Intent();
			switch(v.getId()){
			case R.id.nonair_retry:
				showLoading();
				fetchPromote(NonAirHomePage.this,currentCity);
				break;
			case R.id.confirm_confirm://点击确定
				// Confirming adopts the located name and code set by applyLocation, which always
				// runs before this dialog can appear.
				currentCity = locatedCity;
				currentCityCode = locatedCityCode;
				currentCityText.setText(currentCity);
				// The located coordinates, not the previously saved ones, are stored with the new
				// city.
				saveCity(currentCity, currentCityCode, AppConfig.locatedLongitude, AppConfig.locatedLatitude);
				if(cityDialog.isShowing()){
					cityDialog.dismiss();
				}
				break;
			case R.id.confirm_cancel://点击取消
				if(cityDialog.isShowing()){
					cityDialog.dismiss();
				}
				break;
			case R.id.nonairHomepage_back://返回
				exit();
				break;
			case R.id.nonair_search://搜索
				intent.setClass(NonAirHomePage.this, SearchActivity.class);
				startActivity(intent);
				break;
			case R.id.nonairHomepage_city://切换城市
				MobclickAgent.onEvent(NonAirHomePage.this, "fh001");
				if(locationHelper!=null){
					locationHelper.stop();
				}
				Intent getCity = new Intent("android.intent.action.GET_CONTENT");
				getCity.setClass(NonAirHomePage.this,LocationCityActivity.class);
				startActivityForResult(getCity, 2);
				break;
			// The three menu entries open the same store list with empty type filters at level
			// one. Nearby sorts with orderAttr 4 where the others use 1, and discount uses
			// promotion type "2" where the others use "1".
			case R.id.nonairHomepage_nearby://附近
				MobclickAgent.onEvent(NonAirHomePage.this, "fh003");
				intent.setClass(NonAirHomePage.this, StoreActivity.class);
				intent.putExtra("city", AppConfig.currentCity);
				intent.putExtra("typeOne", "");
				intent.putExtra("typeTwo", "");
				intent.putExtra("typeLevel", "1");
				intent.putExtra("orderAttr", 4);
				intent.putExtra("promotionType","1");
				intent.putExtra("flag", "SH-fjqy");
				startActivity(intent);
				break;
			case R.id.nonairHomepage_mileage://里程
				MobclickAgent.onEvent(NonAirHomePage.this, "fh027");
				intent.setClass(NonAirHomePage.this, StoreActivity.class);
				intent.putExtra("city", AppConfig.currentCity);
				intent.putExtra("typeOne", "");
				intent.putExtra("typeTwo", "");
				intent.putExtra("typeLevel", "1");
				intent.putExtra("orderAttr", 1);
				intent.putExtra("promotionType","1");
				intent.putExtra("flag", "SH-hqlc");
				startActivity(intent);
				break;
			case R.id.nonairHomepage_discount://优惠
				MobclickAgent.onEvent(NonAirHomePage.this, "fh004");
				intent.setClass(NonAirHomePage.this, StoreActivity.class);
				intent.putExtra("city", AppConfig.currentCity);
				intent.putExtra("typeOne", "");
				intent.putExtra("typeTwo", "");
				intent.putExtra("typeLevel", "1");
				intent.putExtra("orderAttr", 1);
				intent.putExtra("promotionType","2");
				intent.putExtra("flag", "SH-yhzk");
				startActivity(intent);
				break;
			}
		}
	};
	/**
	 * 选择城市后返回当前界面后获取相关数据
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; any other result leaves the city state unchanged, and super
		// is always called last. currentCityCode is overwritten from the result before any branch
		// runs, even when no name is returned.
		switch (resultCode) {
			case RESULT_OK:
				String locationCityName = data.getStringExtra("locationCityName");
				currentCityCode = data.getStringExtra("locationCityCode");
				String longitude = data.getStringExtra("longitude");
				String latitude = data.getStringExtra("latitude");
				ZYHApplication app = (ZYHApplication) getApplication();
				BDLocation location = app.getLocation();
				// When the picked code matches the application's current fix, the live coordinates
				// replace the returned ones. They are also stored as the located values, so the
				// saved city carries a real fix.
				if(location!=null&&currentCityCode!=null&&currentCityCode.equals(location.getCityCode())){
					longitude = String.valueOf(location.getLongitude());
					latitude = String.valueOf(location.getLatitude());
					AppConfig.locatedCity = location.getCity();
					AppConfig.locatedLongitude = longitude;
					AppConfig.locatedLatitude = latitude;
					AppConfig.longitude = longitude;
					AppConfig.latitude = latitude;
					currentCity = locationCityName;
					currentCityText.setText(locationCityName);
					saveCity(locationCityName, currentCityCode, longitude, latitude);
				}else{
					// With no saved city and no returned name there is no city to show, so the
					// screen exits, as on a first run started from onCreate.
					if(currentCity==null&&locationCityName==null){
						exit();
					}else{
						if(locationCityName!=null){
							currentCity = locationCityName;
							currentCityText.setText(locationCityName);
							saveCity(locationCityName, currentCityCode, longitude, latitude);
							if(cityDialog!=null&&cityDialog.isShowing()){
								cityDialog.dismiss();
							}
							// A manual choice turns off the mismatch prompt for the rest of the
							// process through the static showCityPrompt.
							showCityPrompt = false;
						}else{
							if(cityDialog!=null&&cityDialog.isShowing()){
								cityDialog.dismiss();
							}
						}
					}
				}
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 拉取非机票首页数据
	 * @param context 上下文对象
	 */
	private void fetchPromote(final Context context,String city){
		// The handler is created on the calling thread, which is the main thread here, so
		// handleMessage runs there and may touch views. A successful non-null response goes to
		// showPromotion with "30010". A null response passes a string that matches neither branch,
		// so only loadContactInfo runs. A failed request passes "102", which shows the retry
		// layout.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
		    		promoteData= (NonAirPromote)msg.obj;
		    		if(promoteData!=null){
		    			showPromotion("30010");
		    		}else{
		    			showPromotion("没有数据");
		    		}
		    	}else{
		    		showPromotion("102");
		    	}
			}
		};
		// The request runs on a plain background thread and sends the cached category version as
		// v_category, or null when nothing is cached. An exception from the request becomes a
		// message with what = -1 and a null obj.
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				NonAirPromote data = null;
				String vCateGory = loadCategoryVersion();
				try {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("v_category", vCateGory);
					// A fresh ApiService is created for this call instead of using homeApi.
					data = new ApiService().queryNonAirPromote(context,map);
					msg.what = 1;
					msg.obj = data;
				} catch (Exception e) {
					msg.what = -1;
					msg.obj = data;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * 加载非机票首页数据
	 * @param msg
	 */
	private void showPromotion(String msg){
		// Only the codes "102" and "30010" change the layout; any other string goes straight to
		// loadContactInfo.
		if(msg.equals("102")){
			invisibleRetryLayout.setVisibility(View.VISIBLE);
			promotionLayout.setVisibility(View.GONE);
		}else if(msg.equals("30010")){
			invisibleRetryLayout.setVisibility(View.INVISIBLE);
			promotionLayout.setVisibility(View.VISIBLE);
			// The response is cached before it is read, so the next fetch sends its category
			// version.
			cachePromote(promoteData);
			promoteResult = promoteData.getResult();
			if(promoteResult!=null){
				String Shop_homepage_r1 = promoteResult.getShop_homepage_r1().getLabelText();
				String Shop_homepage_r2 = promoteResult.getShop_homepage_r2().getLabelText();
				String Shop_homepage_r3 = promoteResult.getShop_homepage_r3().getLabelText();
				String Shop_homepage_r4 = promoteResult.getShop_homepage_r4().getLabelText();
				String Shop_homepage_r5 = promoteResult.getShop_homepage_r5().getLabelText();
				String Shop_homepage_r6 = promoteResult.getShop_homepage_r6().getLabelText();
				String Shop_homepage_r7 = promoteResult.getShop_homepage_r7().getLabelText();
				String Shop_homepage_r8 = promoteResult.getShop_homepage_r8().getLabelText();
				String Shop_homepage_r9 = promoteResult.getShop_homepage_r9().getLabelText();
				String Shop_homepage_r10 = promoteResult.getShop_homepage_r10().getLabelText();
				// A row becomes visible only when its header label is non-empty. Each header and
				// sub-item then gets the click listener only if its own label is non-empty, so
				// empty entries keep their layout text and receive no listener.
				if(Shop_homepage_r1!=null&&!Shop_homepage_r1.equals("")){
					itemView1.setVisibility(View.VISIBLE);
					bindShopLink(shopOneLayout,shopOneText,Shop_homepage_r1);
					bindShopLink(shopOneOneLayout,shopOneOneText,promoteResult.getShop_homepage_r1_1().getLabelText());
					bindShopLink(shopOneTwoLayout,shopOneTwoText,promoteResult.getShop_homepage_r1_2().getLabelText());
					bindShopLink(shopOneThreeLayout, shopOneThreeText, promoteResult.getShop_homepage_r1_3().getLabelText());
				}
				if(Shop_homepage_r2!=null&&!Shop_homepage_r2.equals("")){
					itemView2.setVisibility(View.VISIBLE);
					bindShopLink(shopTwoLayout,shopTwoText,Shop_homepage_r2);
					bindSubLink(shopTwoOne,promoteResult.getShop_homepage_r2_1().getLabelText());
					bindSubLink(shopTwoTwo,promoteResult.getShop_homepage_r2_2().getLabelText());
					bindSubLink(shopTwoThree,promoteResult.getShop_homepage_r2_3().getLabelText());
					bindSubLink(shopTwoFour,promoteResult.getShop_homepage_r2_4().getLabelText());
					bindSubLink(shopTwoFive,promoteResult.getShop_homepage_r2_5().getLabelText());
					bindSubLink(shopTwoSix,promoteResult.getShop_homepage_r2_6().getLabelText());
				}
				if(Shop_homepage_r3!=null&&!Shop_homepage_r3.equals("")){
					itemView3.setVisibility(View.VISIBLE);
					bindShopLink(shopThreeLayout,shopThreeText,Shop_homepage_r3);
					bindSubLink(shopThreeOne,promoteResult.getShop_homepage_r3_1().getLabelText());
					bindSubLink(shopThreeTwo,promoteResult.getShop_homepage_r3_2().getLabelText());
					bindSubLink(shopThreeThree,promoteResult.getShop_homepage_r3_3().getLabelText());
					bindSubLink(shopThreeFour,promoteResult.getShop_homepage_r3_4().getLabelText());
					bindSubLink(shopThreeFive,promoteResult.getShop_homepage_r3_5().getLabelText());
					bindSubLink(shopThreeSix,promoteResult.getShop_homepage_r3_6().getLabelText());
				}
				if(Shop_homepage_r4!=null&&!Shop_homepage_r4.equals("")){
					itemView4.setVisibility(View.VISIBLE);
					bindShopLink(shopFourLayout,shopFourText,Shop_homepage_r4);
					bindSubLink(shopFourOne,promoteResult.getShop_homepage_r4_1().getLabelText());
					bindSubLink(shopFourTwo,promoteResult.getShop_homepage_r4_2().getLabelText());
					bindSubLink(shopFourThree,promoteResult.getShop_homepage_r4_3().getLabelText());
					bindSubLink(shopFourFour,promoteResult.getShop_homepage_r4_4().getLabelText());
					bindSubLink(shopFourFive,promoteResult.getShop_homepage_r4_5().getLabelText());
					bindSubLink(shopFourSix,promoteResult.getShop_homepage_r4_6().getLabelText());
				}
				if(Shop_homepage_r5!=null&&!Shop_homepage_r5.equals("")){
					itemView5.setVisibility(View.VISIBLE);
					bindShopLink(shopFiveLayout,shopFiveText,promoteResult.getShop_homepage_r5().getLabelText());
					bindSubLink(shopFiveOne,promoteResult.getShop_homepage_r5_1().getLabelText());
					bindSubLink(shopFiveTwo,promoteResult.getShop_homepage_r5_2().getLabelText());
					bindSubLink(shopFiveThree,promoteResult.getShop_homepage_r5_3().getLabelText());
					bindSubLink(shopFiveFour,promoteResult.getShop_homepage_r5_4().getLabelText());
					bindSubLink(shopFiveFive,promoteResult.getShop_homepage_r5_5().getLabelText());
					bindSubLink(shopFiveSix,promoteResult.getShop_homepage_r5_6().getLabelText());
				}
				if(Shop_homepage_r6!=null&&!Shop_homepage_r6.equals("")){
					itemView6.setVisibility(View.VISIBLE);
					bindShopLink(shopSixLayout,shopSixText,promoteResult.getShop_homepage_r6().getLabelText());
					bindSubLink(shopSixOne,promoteResult.getShop_homepage_r6_1().getLabelText());
					bindSubLink(shopSixTwo,promoteResult.getShop_homepage_r6_2().getLabelText());
					bindSubLink(shopSixThree,promoteResult.getShop_homepage_r6_3().getLabelText());
					bindSubLink(shopSixFour,promoteResult.getShop_homepage_r6_4().getLabelText());
					bindSubLink(shopSixFive,promoteResult.getShop_homepage_r6_5().getLabelText());
					bindSubLink(shopSixSix,promoteResult.getShop_homepage_r6_6().getLabelText());
				}
				if(Shop_homepage_r7!=null&&!Shop_homepage_r7.equals("")){
					itemView7.setVisibility(View.VISIBLE);
					bindShopLink(shopSevenLayout,shopSevenText,promoteResult.getShop_homepage_r7().getLabelText());
					bindSubLink(shopSevenOne,promoteResult.getShop_homepage_r7_1().getLabelText());
					bindSubLink(shopSevenTwo,promoteResult.getShop_homepage_r7_2().getLabelText());
					bindSubLink(shopSevenThree,promoteResult.getShop_homepage_r7_3().getLabelText());
					bindSubLink(shopSevenFour,promoteResult.getShop_homepage_r7_4().getLabelText());
					bindSubLink(shopSevenFive,promoteResult.getShop_homepage_r7_5().getLabelText());
					bindSubLink(shopSevenSix,promoteResult.getShop_homepage_r7_6().getLabelText());
				}
				if(Shop_homepage_r8!=null&&!Shop_homepage_r8.equals("")){
					itemView8.setVisibility(View.VISIBLE);
					bindShopLink(shopEightLayout,shopEightText,promoteResult.getShop_homepage_r8().getLabelText());
					bindSubLink(shopEightOne,promoteResult.getShop_homepage_r8_1().getLabelText());
					bindSubLink(shopEightTwo,promoteResult.getShop_homepage_r8_2().getLabelText());
					bindSubLink(shopEightThree,promoteResult.getShop_homepage_r8_3().getLabelText());
					bindSubLink(shopEightFour,promoteResult.getShop_homepage_r8_4().getLabelText());
					bindSubLink(shopEightFive,promoteResult.getShop_homepage_r8_5().getLabelText());
					bindSubLink(shopEightSix,promoteResult.getShop_homepage_r8_6().getLabelText());
				}
				if(Shop_homepage_r9!=null&&!Shop_homepage_r9.equals("")){
					itemView9.setVisibility(View.VISIBLE);
					bindShopLink(shopNineLayout,shopNineText,promoteResult.getShop_homepage_r9().getLabelText());
					bindSubLink(shopNineOne,promoteResult.getShop_homepage_r9_1().getLabelText());
					bindSubLink(shopNineTwo,promoteResult.getShop_homepage_r9_2().getLabelText());
					bindSubLink(shopNineThree,promoteResult.getShop_homepage_r9_3().getLabelText());
					bindSubLink(shopNineFour,promoteResult.getShop_homepage_r9_4().getLabelText());
					bindSubLink(shopNineFive,promoteResult.getShop_homepage_r9_5().getLabelText());
					bindSubLink(shopNineSix,promoteResult.getShop_homepage_r9_6().getLabelText());
				}
				if(Shop_homepage_r10!=null&&!Shop_homepage_r10.equals("")){
					itemView10.setVisibility(View.VISIBLE);
					bindShopLink(shopTenLayout,shopTenText,promoteResult.getShop_homepage_r10().getLabelText());
					bindSubLink(shopTenOne,promoteResult.getShop_homepage_r10_1().getLabelText());
					bindSubLink(shopTenTwo,promoteResult.getShop_homepage_r10_2().getLabelText());
					bindSubLink(shopTenThree,promoteResult.getShop_homepage_r10_3().getLabelText());
					bindSubLink(shopTenFour,promoteResult.getShop_homepage_r10_4().getLabelText());
					bindSubLink(shopTenFive,promoteResult.getShop_homepage_r10_5().getLabelText());
					bindSubLink(shopTenSix,promoteResult.getShop_homepage_r10_6().getLabelText());
				}
				
				// The first image list feeds the banner gallery and is kept as imgLists, which
				// onItemClick indexes by banner position.
				imgLists = promoteResult.getShop_homepage_img1();
				setupBanners(imgLists);
			}
		}
		// Reached from every branch, including the failure branch, so the loading dialog is
		// dismissed once the contact request finishes.
		loadContactInfo();
	}
	/**
	 * 加载联系方式信息
	 */
	private void loadContactInfo(){
		// The loading dialog is hidden on any result, success or failure. On success, the returned
		// table id is copied into the static ApiClient.baiduTableId; a null response or result
		// leaves it unchanged.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					ContactInfo constant_value= (ContactInfo)msg.obj;
		    		if(constant_value!=null){
		    			ContactInfo.ContactInfoResult result = constant_value.getConstant_value();
		    			if(result!=null){
		    				ApiClient.baiduTableId = result.getBaidu_table_id();
		    			}
		    		}
		    	}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				ContactInfo data = null;
				try {
					Map<String, Object> map = new HashMap<String, Object>();
					// The request map carries the fixed key "000" and goes through homeApi, which
					// onCreate creates before the first fetch.
					map.put("key", "000");
					data = homeApi.queryContactInfo(NonAirHomePage.this,map);
					msg.what = 1;
					msg.obj = data;
				} catch (Exception e) {
					msg.what = -1;
					msg.obj = data;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * 缓存非机票首页数据
	 * @param promote 非机票首页对象数据
	 */
	private void cachePromote(NonAirPromote promote){
		// Writes only when the response has at least one category, so an empty list keeps the
		// previous cache and its version; getCds must be non-null. The whole response is
		// serialized with fastjson, and the shared categories list is replaced at the same time.
		if(promote.getCds().size()>0){
			String data = JSON.toJSONString(promote);
			categories = promote.getCds();
			try {
				FileUtil.writeCache(data);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 解析非机票缓存数据
	 * @return
	 */
	private String loadCategoryVersion(){
		// Runs on fetchPromote's background thread. It returns null when no cache exists or the
		// read fails with an IOException. When a cache is read, the shared categories list is
		// filled from it too, so cached categories are available before the network reply arrives.
		String cacheData = null;
		String vCategory = null;
		try {
			cacheData = FileUtil.readCache();
			if(cacheData!=null){
				NonAirPromote promotion = JsonParser.parse(cacheData, NonAirPromote.class);
				vCategory = promotion.getV_category();
				categories = promotion.getCds();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return vCategory;
	}
	/**
	 * 绑定顶级的布局
	 * @param topLayout 顶级的布局
	 * @param topView 顶级的TextView
	 * @param topText 顶级按钮的文字
	 */
	private void bindShopLink(LinearLayout topLayout,TextView topView,String topText){
		// A null or empty label leaves the header untouched and attaches no listener, so
		// promoteClickListener receives no taps from it.
		if(topText!=null&&!topText.equals("")){
			topView.setText(topText);
			topLayout.setClickable(true);
			topLayout.setOnClickListener(promoteClickListener);
		}
	}
	/**
	 * 绑定子项的布局
	 * @param subView 子布局上的TextView
	 * @param subText 子布局上TextView的文字
	 */
	private void bindSubLink(TextView subView,String subText){
		// Same rule as bindShopLink, applied to a single sub-item TextView: a null or empty label
		// attaches no listener.
		if(subText!=null&&!subText.equals("")){
			subView.setText(subText);
			subView.setClickable(true);
			subView.setOnClickListener(promoteClickListener);
		}
	}
	/**
	 * 加载Loading提示
	 */
	private void showLoading(){
		// Creates and shows a dialog only when none exists, so repeated calls never stack dialogs.
		// hideLoading clears the field, so the next call builds a new dialog. Back-key handling is
		// delegated to BackKeyListener.
		if(loadingDialog == null){
			loadingDialog = new LoadingDialog(this, "");
			loadingDialog.setOnKeyListener(new BackKeyListener());
			loadingDialog.show();
		}
	}
	/**
	 * 关闭不必要的Loading提示
	 */
	private void hideLoading(){
		// Dismisses only while the dialog is showing and the activity is not finishing; in the
		// finishing case the field keeps its dialog. Exceptions from dismissing are printed and
		// ignored.
		try {
			if(loadingDialog != null && loadingDialog.isShowing()){
				if(this != null){
					if(!this.isFinishing()){
						loadingDialog.dismiss();
						loadingDialog = null;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The helper is stopped on the first callback, so each helper delivers one fix. That fix is
	 * applied only while autoLocate is true; once a city dialog has been shown, later fixes are
	 * ignored.
	 */
	@Override
	public void onLocationChanged(BDLocation location) {
		locationHelper.stop();
		if(location!=null&&autoLocate){
			applyLocation(location);
		}
	}
}
