/*
 * Shows a screen of promotional activities: an auto-scrolling banner gallery on top and a paged,
 * filterable list below, both filled from the same activity-home request with different
 * parameters. onCreate builds the views and starts a background request for up to 7 banner
 * entries. Its result goes through firstPageHandler to handleFirstPage, which always chains the
 * first list page. Results come back through classifyPageHandler (first or filtered page) or
 * loadMoreHandler (next page). Worker threads never touch views; they post a Message (what 1
 * success, -2 for a "shutdown" exception, -1 otherwise) to a Handler, and the Handler updates the
 * UI.
 */
package com.ralrolio.lcgj.ui.activityZone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.b.LoginState;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.util.BitmapUtil;
import com.ralrolio.lcgj.utils.FileUtil;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.util.StatisticsHelper;
import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.net.bean.ActivityHomeBean;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.ImageUtils;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.ui.nonAir.homePage.MyGallery;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityHome  extends BaseActivity implements AdapterView.OnItemClickListener
{

	private LinearLayout allPopupLayout, aviationLayout, hotelLayout, carLayout, otherLayout; //筛选菜单布局
	private TextView allSaleText, aviationText, hotelText, carText, otherText; //筛选菜单里面字体
	private Button backButton, classifyButton,retryButton; //返回按钮、筛选按钮和重试按钮
	private PopupWindow classifyPopup; //筛选菜单容器
	private MyGallery bannerGallery;//广告位
	private BannerPagerAdapter bannerAdapter;
	private LinearLayout pointLayout;  //小圆点的父布局
	private LinearLayout retryLayout;  //网络异常布局
	private RelativeLayout headerLayout;  //广告位父布局
	private RefreshableListView listView;   //列表
	private TextView noDataText;  

	private MyScrollView scrollView;    //整个activity的滚动层
	private ImageView galleryBackground;    //广告位背景图
	/**
	 * One dot view per banner URL, built in fillBanner; stays null until the banner data arrives.
	 */
	private ImageView[] pointImages;
	/**
	 * Index of the dot currently marked as selected, so updateSelectedPoint knows which dot to
	 * restore.
	 */
	private int currentIndex; 
	private ActivityHomeBean firstPageBean;   //首页信息
	/**
	 * Static, so it is shared by every instance of this screen; it holds the rounded default
	 * bitmaps under "image_photo" and "defaultImage" and is emptied in onDestroy.
	 */
	static public HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();	 //轮播图缓存map
	Bitmap defaultImage = null;
	Bitmap photoBitmap = null;
	private int pendingIndex = 0;
	private int selectedIndex = 0;
	/**
	 * Banner image URLs in banner order; its size is the modulus that maps gallery positions to
	 * banner indices.
	 */
	List<String> imageUrls = new ArrayList<String>(); 
	private Display display; //当前窗口的显示对象
	
	private ApiService activityApi = null;   
	private ActivityListAdapter listAdapter = new ActivityListAdapter(this); //列表适配器
	/**
	 * Page size for list requests; a reply with at least this many rows keeps load-more enabled.
	 */
	private int pageSize = 15;  //默认每页15个数据
	/**
	 * Start offset sent with the next list request; reset to 0 whenever the filter changes.
	 */
	private int loadedCount = 0;  //已经加载的数据个数
	/**
	 * Once the adapter holds more than this many rows, handleLoadMore turns load-more off.
	 */
	private int maxListSize = 300;  //列表的最大个数
	/**
	 * Value sent as "o5" in list requests; the empty default is what the "all" filter entry
	 * selects.
	 */
	private String activityType = "";  //当前的类型
	private String defaultType = ""; //默认类型
	private String aviationType = "1"; //航空类型
	private String hotelType = "2";   //酒店类型
	private String carType = "3";    //用车
	private String otherType = "4";    //其它
	/**
	 * Set by handleClassifyPage on every reply.
	 */
	private boolean firstLoadDone = false;  // 第一页是否加载
	private ArrayList<View> tempViews = new ArrayList<View>();
	private int listCapacity = 40;  
	/**
	 * True after any list reply with data or an explicit empty result; decides between the retry
	 * layout and a toast when a later request fails.
	 */
	private boolean hasLoaded = false;
	/**
	 * Guards refreshPage against starting a second refresh; hideLoading clears it.
	 */
	private boolean requesting = false;  //是否正在请求网络
	/**
	 * Set false when a load-more request is sent and back to true in handleLoadMore, so repeated
	 * scroll-end events issue only one request at a time.
	 */
	private boolean canLoadMore = true;
	
	private LoginState dataManager;
	
	private LoadingDialog loadingDialog;
	/**
	 * Page name reported to StatisticsHelper; the filter menu swaps it, ending the old page and
	 * starting the new one.
	 */
	private String statsPage = "HD-sy"; //统计页面名称
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Order matters: display must be set before initViews uses its width, and initPopup must
		// run before initViews because initViews copies allSaleText's label, which initPopup
		// assigns.
		setContentView(R.layout.activity_home);
		// 得到当前的窗口对象
		WindowManager m=getWindowManager();
		// 得到窗口的显示对象
		display=m.getDefaultDisplay();
		initPopup(); //初始化筛选菜单
		initViews();  //初始化视图控件
		// initGallery relies on bannerGallery, which initViews looks up.
		initGallery();
		
		activityApi = new ApiService(); //初始化请求数据类
		dataManager = LoginState.getInstance();
		showLoading(); //显示加载进度条
		loadDefaultImages(); //加载图片
		// Banner request: default type, activitySite "2", status "1", start 0, at most 7 entries;
		// the reply's handler then requests the list itself.
		requestActivities(this, firstPageHandler, defaultType, "2", "1", 0, 7); //请求网络数据
	}
	/**
	 * Decodes the two placeholder images, rounds their corners with radius 10 and stores them in
	 * the static cache as soft references.
	 */
	private void loadDefaultImages()
	{
		//加载列表默认图片
		photoBitmap = BitmapUtil.decodeResource(getResources(), R.drawable.iamge_1_03);
		photoBitmap = ImageUtils.toRoundCorner(photoBitmap, 10);
		SoftReference<Bitmap> photoRef = new SoftReference<Bitmap>(photoBitmap);
		imageCache.put("image_photo", photoRef);
		
		//加载轮播图默认图片
		defaultImage = BitmapUtil.decodeResource(getResources(), R.drawable.default_movie_post);
		defaultImage = ImageUtils.toRoundCorner(defaultImage, 10);
		SoftReference<Bitmap> defaultSrf = new SoftReference<Bitmap>(defaultImage);
		imageCache.put("defaultImage", defaultSrf);
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// Auto-scroll and the analytics page timers are paired with onPause so they run only while
		// the screen is in front.
		bannerGallery.startAutoScroll(); //开启轮播
		MobclickAgent.onResume(this);  //统计相关
		StatisticsHelper.onPageStart(this, statsPage, StatisticsHelper.HOME_MODULE);
		ActivityTracker.onActivityResume(this);
	}
	@Override
	public void onPause()
	{
		super.onPause();
		bannerGallery.stopAutoScroll();  //停止轮播
		MobclickAgent.onPause(this);
		StatisticsHelper.onPageEnd(this, statsPage, StatisticsHelper.HOME_MODULE);
	}
	@Override
	protected void onStop() 
	{
		super.onStop();
		ActivityTracker.onActivityStop(this);
	}
	@Override
	protected void onDestroy()  //销毁，释放资源
	{
		super.onDestroy();
		// Drops the downloaded banner bitmaps and the shared placeholder cache; any exception is
		// only printed.
		try
		{  
			bannerAdapter.bitmaps.clear();
			imageCache.clear();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void initViews()
	{
		//初始化一堆控件
		backButton = (Button) findViewById(R.id.activityhome_back);
		classifyButton = (Button) findViewById(R.id.activityhome_classify);
		galleryBackground = (ImageView) findViewById(R.id.activity_home_gallery_bj);
		bannerGallery = (MyGallery) findViewById(R.id.activity_home_viewPager);
		headerLayout = (RelativeLayout) findViewById(R.id.activity_home_relativeLayout);
		pointLayout = (LinearLayout) findViewById(R.id.activity_hone_guide);
		retryLayout = (LinearLayout) findViewById(R.id.activity_home_retryLayout);
		retryButton = (Button) findViewById(R.id.activity_home_retry);
		listView = (RefreshableListView) findViewById(R.id.activity_home_listView);
		noDataText = (TextView) findViewById(R.id.activity_home_no);
		scrollView = (MyScrollView) findViewById(R.id.activity_home_scrollView);
		
		backButton.setOnClickListener(classifyClickListener);
		classifyButton.setOnClickListener(classifyClickListener);
		retryButton.setOnClickListener(classifyClickListener);
		// Reads from the popup's "all" entry, so the button starts with that label.
		classifyButton.setText(allSaleText.getText());   //页面从“全部”开始
		
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
		
		//按屏幕宽度计算广告位高度（640x270的比例）
		int width = (display.getWidth()-20);   //屏幕减去两端10px
		int baseHeight = 270;
		int hImage = baseHeight*width/640;
		
		relativeParams.height = hImage;
		linearParams.height = hImage;
		
		headerLayout.setLayoutParams(linearParams);
		
		listView.setAdapter(listAdapter); //设置列表适配器
		// Load-more starts on; handleClassifyPage and handleLoadMore switch it according to the
		// size of each reply.
		listView.setCanLoadMore(true);
		//滑动到末尾时加载
		listView.setOnLoadMoreListener(new RefreshableListView.OnLoadMoreListener()
		{
			@Override
			public void onLoadMore()
			{
				// Only one load-more request at a time; the next page starts at loadedCount.
				if (canLoadMore)
				{
					requestActivities(ActivityHome.this, loadMoreHandler, activityType, "1", "1", loadedCount, pageSize);
					canLoadMore = false;
				}
			}
		});
		//列表ListView的属性
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				 // The clicked position is reduced by one before indexing the adapter's items, so
				 // list position 1 opens items[0].
				 ActivityHomeBean.ActivityHomeResult imgList = listAdapter.items.get(position - 1);
				 
				 int o6Type = imgList.getO6();
				 Intent intent = new Intent();
				 // The item's o6 value picks the target screen: 1 browser, 2 discovery, 3 details
				 // (which also gets salesCode), 4 movie tickets (without flag or module); any
				 // other value does nothing.
				 switch(o6Type)
				 {
					 case 1:
						 intent.setClass(ActivityHome.this, BrowserActivity.class);
						 intent.putExtra("url", imgList.getHtmlUrl());
						 intent.putExtra("ImageUrl", imgList.getLogoImg());
						 intent.putExtra("title", imgList.getTitle());
						 intent.putExtra("flag", imgList.getId());
						 intent.putExtra("module", StatisticsHelper.ACTIVITY_MODULE);  //参数是从活动首页过来的
						 startActivity(intent);
						 MobclickAgent.onEvent(ActivityHome.this,"dj036");
						 break;
					 case 2:
						 intent.setClass(ActivityHome.this, ActivityDiscovery.class);
						 intent.putExtra("url", imgList.getHtmlUrl());
						 intent.putExtra("ImageUrl", imgList.getLogoImg());
						 intent.putExtra("title", imgList.getTitle());
						 intent.putExtra("flag", imgList.getId());
						 intent.putExtra("module", StatisticsHelper.ACTIVITY_MODULE);  //参数是从活动首页过来的
						 startActivity(intent);
						 MobclickAgent.onEvent(ActivityHome.this,"dj034");
						 break;
					 case 3:
						 intent.setClass(ActivityHome.this, ActivityDetails.class);
						 intent.putExtra("url", imgList.getHtmlUrl());
						 intent.putExtra("ImageUrl", imgList.getLogoImg());
						 intent.putExtra("salesCode", imgList.getSalesCode());
						 intent.putExtra("title", imgList.getTitle());
						 intent.putExtra("flag", imgList.getId());
						 intent.putExtra("module", StatisticsHelper.ACTIVITY_MODULE);  //参数是从活动首页过来的
						 startActivity(intent);
						 MobclickAgent.onEvent(ActivityHome.this,"dj035");
						 break;
					 case 4:
						 intent.setClass(ActivityHome.this, ActivityMovieTickets.class);
						 intent.putExtra("url", imgList.getHtmlUrl());
						 intent.putExtra("ImageUrl", imgList.getLogoImg());
						 intent.putExtra("title", imgList.getTitle());
						 startActivity(intent);
						 break;
				 }
			}
		});
		
		// When the outer scroll view reaches its end it asks the list to load more, which leads to
		// the onLoadMore listener above.
		scrollView.setOnScrollViewLoadMoreListener(new MyScrollView.LoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				listView.loadMore();
			}
		});
	}

	//重新加载轮播图和列表
	private void refreshPage()
	{
		// Ignored while a refresh is in flight; requesting is cleared by hideLoading.
		if (!requesting)
		{
			requesting = true;
			showLoading(); //显示加载进度条
			// With banner data already present, only the list is re-requested (with the current
			// filter and offset); otherwise the banner request is repeated, and its handler
			// requests the list afterwards.
			if (firstPageBean != null)
			{
				requestActivities(this, classifyPageHandler, activityType, "1", "1", loadedCount, pageSize);
			}else{
				requestActivities(this, firstPageHandler, defaultType, "2", "1", 0, 7);
			}
		}
	}
	private void initPopup(){
		LayoutInflater mLayoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View sub_view = mLayoutInflater.inflate(R.layout.activityhome_popupwindow, null);
		
		allPopupLayout = (LinearLayout) sub_view.findViewById(R.id.activityhome_pop_all);
		aviationLayout = (LinearLayout) sub_view.findViewById(R.id.activityhome_pop_aviation);
		hotelLayout = (LinearLayout) sub_view.findViewById(R.id.activityhome_pop_hotel);
		carLayout = (LinearLayout) sub_view.findViewById(R.id.activityhome_pop_car);
		otherLayout = (LinearLayout) sub_view.findViewById(R.id.activityhome_pop_other);
		
		allSaleText = (TextView) sub_view.findViewById(R.id.activityhome_pop_textallsale);
		aviationText = (TextView) sub_view.findViewById(R.id.activityhome_pop_textaviation);
		hotelText = (TextView) sub_view.findViewById(R.id.activityhome_pop_texthotel);
		carText = (TextView) sub_view.findViewById(R.id.activityhome_pop_textcar);
		otherText = (TextView) sub_view.findViewById(R.id.activityhome_pop_textother);
		
		allPopupLayout.setOnClickListener(popupClickListener);
		aviationLayout.setOnClickListener(popupClickListener);
		hotelLayout.setOnClickListener(popupClickListener);
		carLayout.setOnClickListener(popupClickListener);
		otherLayout.setOnClickListener(popupClickListener);
		
		// Focusable, with a background and outside touches enabled, so a tap outside closes the
		// menu.
		classifyPopup = new PopupWindow(sub_view);
		classifyPopup.setFocusable(true);
		classifyPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT); 
		classifyPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); 
		
		classifyPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_bj)); //透明的
		classifyPopup.setOutsideTouchable(true);
	}
	private void dismissPopup(){
		if(classifyPopup.isShowing()){
			classifyPopup.dismiss();
		}
	}
	private void initGallery()
	{
		bannerAdapter = new BannerPagerAdapter(this);
		this.bannerGallery.setFocusable(true);
		bannerGallery.setSpacing(0);
		bannerGallery.setUnselectedAlpha(1.0F);
		bannerGallery.setOnItemClickListener(this);
		bannerGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// The gallery may report positions beyond the number of images; the modulus maps
				// them back, e.g. with 5 images position 12 selects dot 2.
				ActivityHome.this.selectedIndex = (position % imageUrls.size());
				ActivityHome.this.updateSelectedPoint(selectedIndex);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
	}
	/**
	 * Builds the banner from firstPageBean: collects each entry's logo URL, creates one dot per
	 * URL, shows the gallery and starts a background download for every image.
	 */
	private void fillBanner()
	{
         //加载图集
		if(firstPageBean != null){
			bannerList = firstPageBean.getResult();
		}
		//如果有图片的话
		if ((bannerList != null) && (bannerList.size() > 0))
		{
			for (int i = 0; i < bannerList.size(); i++)
			{
				String str2 = ((ActivityHomeBean.ActivityHomeResult)bannerList.get(i)).getLogoImg();
				// URLs are appended to imageUrls, not replacing its contents.
				this.imageUrls.add(str2);
			}
			bannerAdapter.setUrls(imageUrls);
			bannerAdapter.notifyDataSetChanged();   //刷新数据
			pointImages = new ImageView[imageUrls.size()];
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ll.setMargins(5, 5, 5, 0);
			// Old dots are removed before new ones are added, so the dot row matches pointImages.
			pointLayout.removeAllViewsInLayout();
			
			for (int j = 0; j < imageUrls.size(); j++)
			{
				ImageView imageView = new ImageView(this);
				 imageView.setBackgroundResource(R.drawable.zx_point);
				 pointImages[j] = imageView;
				 pointLayout.addView(imageView, ll);
			}
			
			// A single image needs no position indicator, so the dots are hidden for zero or one
			// URL.
			if (imageUrls.size() <= 1)
				pointLayout.setVisibility(View.INVISIBLE);
			else
				pointLayout.setVisibility(View.VISIBLE);
			
			galleryBackground.setVisibility(View.INVISIBLE);
			// The gallery is given the real image count, which the selection listener uses through
			// imageUrls.size() to wrap positions.
			this.bannerGallery.setAdapterWithSize(this.bannerAdapter, this.imageUrls.size());
			this.bannerGallery.startAutoScroll();
			
			for (int k = 0; k < imageUrls.size(); k++)
			{
				String imageUrl = (String)this.imageUrls.get(k);
				// Each download reports back through imageHandler keyed by URL, so images can
				// arrive in any order.
				loadBannerImage(this,imageUrl, k);
			}
		}
	}
	
	//这里是图集点击事件
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index,
			long id)
	{
		// Wraps the gallery position to a banner index, e.g. index 7 with 5 images gives entry 2.
		int position = index % imageUrls.size(); //得到点击的位置
		ActivityHomeBean.ActivityHomeResult imgList = bannerList.get(position);
		 String flag = null;
		 // Only the first five banner positions get a tracking flag; later positions send a null
		 // flag.
		 switch(position){  //图片根据位置来，点击反馈事件
		 case 0:
			 flag="HD-syjdt-T1";
			 break;
		 case 1:
			 flag="HD-syjdt-T2";
			 break;
		 case 2:
			 flag="HD-syjdt-T3";
			 break;
		 case 3:
			 flag="HD-syjdt-T4";	
			 break;
		 case 4:
			 flag="HD-syjdt-T5";	
			 break;
		 }
		 int o6Type = imgList.getO6();
		 Intent intent = new Intent();
		 // Same o6 dispatch as the list, but the extras carry the banner flag and HOME_MODULE; the
		 // browser case here sends no ImageUrl.
		 switch (o6Type) {  //根据o6参数判断类型
		 	case 1:
		 		intent.setClass(ActivityHome.this, BrowserActivity.class);
				 intent.putExtra("url", imgList.getHtmlUrl());
				 intent.putExtra("title", imgList.getTitle());
				 intent.putExtra("flag", flag);  //这个是埋点
				 intent.putExtra("module", StatisticsHelper.HOME_MODULE);
		 		 startActivity(intent);
		 		 MobclickAgent.onEvent(ActivityHome.this,"dj036");
				break;
			case 2:
				intent.setClass(ActivityHome.this, ActivityDiscovery.class);
				 intent.putExtra("url", imgList.getHtmlUrl());
				 intent.putExtra("ImageUrl", imgList.getLogoImg());
				 intent.putExtra("title", imgList.getTitle());
				 intent.putExtra("flag", flag); //这个是埋点
				 intent.putExtra("module", StatisticsHelper.HOME_MODULE);
		 		 startActivity(intent);
		 		 MobclickAgent.onEvent(ActivityHome.this,"dj034");
				break;
			case 3:
				intent.setClass(ActivityHome.this, ActivityDetails.class);
				 intent.putExtra("url", imgList.getHtmlUrl());
				 intent.putExtra("ImageUrl", imgList.getLogoImg());
				 intent.putExtra("title", imgList.getTitle());
				 intent.putExtra("salesCode", imgList.getSalesCode());
				 intent.putExtra("flag", flag); //这个是埋点
				 intent.putExtra("module", StatisticsHelper.HOME_MODULE);
				 startActivity(intent);
		 	     MobclickAgent.onEvent(ActivityHome.this,"dj035");
				 break;
			case 4:
				intent.setClass(ActivityHome.this, ActivityMovieTickets.class);
				 intent.putExtra("url", imgList.getHtmlUrl());
				 intent.putExtra("ImageUrl", imgList.getLogoImg());
				 intent.putExtra("title", imgList.getTitle());
				 intent.putExtra("module", StatisticsHelper.HOME_MODULE);
				 startActivity(intent);
				 break;
		 	}		
	}
	/**
	 * The new dot is marked by disabling it and the previous one re-enabled; if pointImages is
	 * still null or the index is out of range, the exception is printed and currentIndex is left
	 * as it was.
	 */
	private void updateSelectedPoint(int index)
	{
		try
		{
			pointImages[currentIndex].setEnabled(true);
			pointImages[index].setEnabled(false);
			currentIndex = index;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	//异步加载图片
	private void loadBannerImage(final Context context, final String imageUrl, final int index) {
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				Bundle bundle = new Bundle();
				// The index and URL travel in the Message bundle because the Bitmap alone does not
				// say which banner it belongs to.
				bundle.putInt("i", index);
				bundle.putString("url", imageUrl);
				message.setData(bundle);
				Bitmap bitmap = null;
				try {
					byte[] b;
					if (!FileUtil.exists(imageUrl)) {
						ApiService apiService = new ApiService();
						b = apiService.downloadBytes(context, imageUrl);
						bitmap = BitmapFactory.decodeByteArray(b, 0,
								b.length);
						FileUtil.saveFile(imageUrl,b);
					} else {
						b = FileUtil.read(imageUrl);
						bitmap = BitmapFactory.decodeByteArray(b, 0,
								b.length);
					}

					message.obj = bitmap;
					message.what = 1;
				} catch (Exception ex) {
					ex.printStackTrace();
					String errMessage = ex.getMessage();
					// A "shutdown" message maps to -2, all other failures to -1; in both cases obj
					// is null because decoding never finished.
					if (errMessage != null && errMessage.equals("shutdown"))
						message.what = -2;
					else {
						message.what = -1;
					}
					message.obj = bitmap;
				}
				imageHandler.sendMessage(message);
			}
		}.start();
	}
	/**
	 * Created as a field initializer, so it runs on the activity's main thread and may touch the
	 * adapter.
	 */
	private Handler imageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			try
			{
				switch (message.what)
				{
				case 1:
					Bitmap bitmap = (Bitmap)message.obj;
					message.getData().getInt("i");
					String url = message.getData().getString("url");
					// Only successful decodes are stored, under their URL; the adapter is
					// refreshed so the slot for that URL can show the new bitmap.
					if (bitmap != null)
					{  
						bitmap = ImageUtils.toRoundCorner(bitmap, 10);
						bannerAdapter.bitmaps.put(url,bitmap);
						bannerAdapter.notifyDataSetChanged();
					}
				}
				super.handleMessage(message);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	//轮播图数据的处理，同时请求列表第一页
	private void handleFirstPage(String message){
		// The first list page is requested no matter how the banner request ended, with the
		// current filter and offset.
		requestActivities(this, classifyPageHandler, activityType, "1", "1", loadedCount, pageSize);
		// "102" (a null reply or a -1 failure) and any unmatched code leave the banner empty;
		// "8900100" and "8900802" both call fillBanner.
		if (!message.equals("102"))
        {
          if (message.equals("8900100"))
          {
            fillBanner();   //根据图像URL加载轮播图
          }else if (message.equals("8900101")){
          }else if(message.equals("8900802")){ //暂时没数据
        	 fillBanner();
          }
        }
	}
	private void handleClassifyPage(String message) {  //类型处理+分页
		// Every reply ends the loading dialog, which also clears requesting and lets refreshPage
		// run again.
		hideLoading();
		firstLoadDone = true;
		
		// On failure the retry layout is shown only if nothing has ever been listed; once data has
		// been shown, a toast is used so the existing rows stay.
		if (message.equals("102")) {
			if (listAdapter.getCount() == 0 && hasLoaded == false) {
				retryLayout.setVisibility(View.VISIBLE);
			}
			
			if (hasLoaded == true) {
				ToastUtil.showToast(ActivityHome.this, R.string.toast_error_web);
			}
		} else if (message.equals("8900100")) {   //有数据
			List<ActivityHomeBean.ActivityHomeResult> list = new ArrayList<ActivityHomeBean.ActivityHomeResult>();
			list = pagedBean.getResult();
			// A full page means more may follow: 15 rows gives loadedCount 15 and the next load
			// starts there; a short page turns load-more off and leaves loadedCount unchanged.
			if(pagedBean.getResult().size() >= pageSize){
				listView.setCanLoadMore(true);
				loadedCount = pagedBean.getResult().size();
			}else{
				listView.setCanLoadMore(false);
			}
			// Replaces the rows rather than appending, because this path serves the first page and
			// every filter change.
			listAdapter.setItems(list);
			listView.setAdapter(listAdapter);
			//添加适配器
			retryLayout.setVisibility(View.INVISIBLE);
			noDataText.setVisibility(View.INVISIBLE);
			hasLoaded = true;
		} else if (message.equals("8900101")) {
			ToastUtil.showToast(ActivityHome.this, R.string.toast_systemException);
		} else if (message.equals("-2")) {
		} else if (message.equals("8900802")) {
			// An explicit empty result clears the rows, turns load-more off and shows the no-data
			// text instead of the retry layout.
			List<ActivityHomeBean.ActivityHomeResult> list = new ArrayList<ActivityHomeBean.ActivityHomeResult>();
			listAdapter.setItems(list);
			listView.setCanLoadMore(false);
			listView.setAdapter(listAdapter);
			//添加适配器
			retryLayout.setVisibility(View.INVISIBLE);
			noDataText.setVisibility(View.VISIBLE);
			hasLoaded = true;
		}
	}
	private void handleLoadMore(String message) {  //加载更多的处理
		// A failed request keeps load-more on so the next scroll to the end tries the same offset
		// again.
		if (message.equals("102")) {
			listView.setCanLoadMore(true);
			ToastUtil.showToast(ActivityHome.this, R.string.toast_error_web);
		} else if (message.equals("8900100")) {
			retryLayout.setVisibility(View.INVISIBLE);
			List<ActivityHomeBean.ActivityHomeResult> list = new ArrayList<ActivityHomeBean.ActivityHomeResult>();
			
			list = pagedBean.getResult();
			
			// An empty page ends paging; otherwise the offset grows by the rows received, e.g. 15
			// plus 15 gives 30 for the next request.
			if(pagedBean.getResult().size()==0){
				listView.setCanLoadMore(false);
			}else{
				if(listView.getCanLoadMore() == false){
					listView.setCanLoadMore(true);
				}
				loadedCount = loadedCount + pagedBean.getResult().size();
			}
			listAdapter.items.addAll(list);

			//超过300条 暂停上拉
			if(listAdapter.items.size()>maxListSize){
				listView.setCanLoadMore(false);
			}
		} else if (message.equals("8900101")) {
			listView.setCanLoadMore(true);
		} else if (message.equals("8900802")) {
			listView.setCanLoadMore(false);   //没有更多数据后就不可以再加载了
		}else{
			// "-2" and any unrecognised code also stop paging.
			listView.setCanLoadMore(false);
		}
		// These run for every outcome, so the list footer always finishes and the next load-more
		// can be sent.
		listAdapter.notifyDataSetChanged();  //更新列表
		listView.loadFinished(); //结束加载更多
		canLoadMore = true;
	}
	
	//处理轮播图数据
	private Handler firstPageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			switch (message.what)
			{
			case 1:
				// The bean is kept even when it is null; refreshPage uses a non-null firstPageBean
				// to skip the banner request.
				firstPageBean = (ActivityHomeBean)message.obj;
				if (firstPageBean != null)
				{
					handleFirstPage(firstPageBean.getType());   
				}else{
					handleFirstPage("102");
				}
				break;
			case -2:
				handleFirstPage("-2");
				break;
			case -1:
				handleFirstPage("102");
				break;
			}
		}
	};
	/**
	 * Latest list reply, shared by classifyPageHandler and loadMoreHandler and read by their
	 * handle methods.
	 */
	private ActivityHomeBean pagedBean;
	/**
	 * Banner entries from firstPageBean, indexed by the wrapped gallery position in onItemClick.
	 */
	private List<ActivityHomeBean.ActivityHomeResult> bannerList;  //图集
	/**
	 * Maps each Message to a code string: a non-null bean passes its type, a null bean or -1
	 * becomes "102", and -2 stays "-2"; loadMoreHandler below follows the same mapping.
	 */
	private Handler classifyPageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			switch (message.what)
			{
			case 1:
				pagedBean = (ActivityHomeBean)message.obj;
				if (pagedBean != null)
				{
					handleClassifyPage(pagedBean.getType());   
				}else{
					handleClassifyPage("102");
				}
				break;
			case -2:
				handleClassifyPage("-2");
				break;
			case -1:
				handleClassifyPage("102");
				break;
			}
		}
	};

	private Handler loadMoreHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message message) 
		{
			switch (message.what) 
			{
			case 1:
				pagedBean = (ActivityHomeBean)message.obj;
				if (pagedBean != null)
				{
					handleLoadMore(pagedBean.getType());   
				}else{
					handleLoadMore("102");
				}
				break;
			case -2:
				handleLoadMore("-2");
				break;
			case -1:
				handleLoadMore("102");
				break;
			}
		}
	};
	//点击事件汇总
	ClickThrottleListener classifyClickListener  = new ClickThrottleListener() {
		
		@Override
		public void onThrottledClick(View v) {
			switch (v.getId()) {
			case R.id.activityhome_back:
				exit();
				break;
			case R.id.activityhome_classify:  //筛选
				// The filter button toggles the menu; opening it also sends a click event and
				// starts the current statistics page.
				if (classifyPopup.isShowing()) {
					classifyPopup.dismiss();
					} else {
					classifyPopup.showAsDropDown(classifyButton);
					MobclickAgent.onEvent(ActivityHome.this, "dj033");
					StatisticsHelper.onPageStart(ActivityHome.this, statsPage, StatisticsHelper.HOME_MODULE);
				}
				break;
			// Retry runs refreshPage, which decides between the banner request and the list
			// request.
			case R.id.activity_home_retry:  //重试（没网络的布局）
				refreshPage();
			default:
				break;
			}
		}
	};
	ClickThrottleListener popupClickListener = new ClickThrottleListener() {
		
		@Override
		public void onThrottledClick(View v) {
			switch (v.getId()) {
			// Each filter entry does the same steps with its own label, type and page name.
			// loadedCount must be reset before refreshPage, because refreshPage sends it as the
			// start offset of the new list.
			case R.id.activityhome_pop_all:
				dismissPopup();
				classifyButton.setText(allSaleText.getText());
				loadedCount = 0;
				activityType = defaultType;
				refreshPage();
				// The old statistics page is ended before statsPage is renamed, so the end event
				// is reported under the old name.
				StatisticsHelper.onPageEnd(ActivityHome.this, statsPage, StatisticsHelper.HOME_MODULE);
				statsPage = "HD-qblx";
				StatisticsHelper.onPageStart(ActivityHome.this, statsPage, StatisticsHelper.HOME_MODULE);
				break;
			case R.id.activityhome_pop_aviation:
				dismissPopup();
				classifyButton.setText(aviationText.getText());
				loadedCount = 0;
				activityType = aviationType;
				refreshPage();
				StatisticsHelper.onPageEnd(ActivityHome.this, statsPage, StatisticsHelper.HOME_MODULE);
				statsPage = "HD-flrk-F1";
				StatisticsHelper.onPageStart(ActivityHome.this, statsPage, StatisticsHelper.HOME_MODULE);
				break;
			case R.id.activityhome_pop_hotel:
				dismissPopup();
				classifyButton.setText(hotelText.getText());
				loadedCount = 0;
				activityType = hotelType;
				refreshPage();
				StatisticsHelper.onPageEnd(ActivityHome.this, statsPage, StatisticsHelper.HOME_MODULE);
				statsPage = "HD-flrk-F2";
				StatisticsHelper.onPageStart(ActivityHome.this, statsPage, StatisticsHelper.HOME_MODULE);
				break;
			  case R.id.activityhome_pop_car:
			    dismissPopup();
			    classifyButton.setText(carText.getText());
			    loadedCount = 0;
			    activityType = carType;
			    refreshPage();
			    StatisticsHelper.onPageEnd(ActivityHome.this, statsPage, StatisticsHelper.HOME_MODULE);
			    statsPage = "HD-flrk-F3";
			    StatisticsHelper.onPageStart(ActivityHome.this, statsPage, StatisticsHelper.HOME_MODULE);
			    break;
			  case R.id.activityhome_pop_other:
			    dismissPopup();
			    classifyButton.setText(otherText.getText());
			    loadedCount = 0;
			    activityType = otherType;
			    refreshPage();
			    StatisticsHelper.onPageEnd(ActivityHome.this, statsPage, StatisticsHelper.HOME_MODULE);
			    statsPage = "HD-flrk-F4";
			    StatisticsHelper.onPageStart(ActivityHome.this, statsPage, StatisticsHelper.HOME_MODULE);
			    break;
			
			}
			
		}
	};
	//请求活动数据，结果发给handler
	private void requestActivities(final Context context, final Handler handler, final String activityType, final String activitySite, final String status, final int start, final int pageSize)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				Message message = new Message();
				ActivityHomeBean homeBean = null;
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("o5", activityType);
					params.put("activitySite", activitySite);
					params.put("status", status);
					params.put("start", start);
					params.put("pageSize", pageSize);
					// On success obj holds the reply bean, which may still be null; the handlers
					// turn a null bean into "102".
					homeBean = activityApi.getActivityHome(context, params);
					message.obj = homeBean;
					message.what = 1;
				} catch (Exception ex) {
					String errMessage = ex.getMessage();
					if (errMessage != null && errMessage.equals("shutdown"))
						message.what = -2;
					else {
						message.what = -1;
					}
					message.obj = homeBean;
					ex.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();
	}
	/**
	 * Creates and shows a dialog only when none exists, so repeated calls while loading show just
	 * one.
	 */
	private void showLoading()
	{
		if(loadingDialog==null){
			loadingDialog = new LoadingDialog(this,"");
			
			loadingDialog.setOnKeyListener(new BackKeyListener()); 
			loadingDialog.show(); 
		}
	}
	private void hideLoading()
	{
		if (loadingDialog!= null && loadingDialog.isShowing()) {
			// The dialog is dismissed only while the activity is not finishing; dismissal, the
			// null reset and clearing requesting happen together.
			if(ActivityHome.this!=null&&!ActivityHome.this.isFinishing()){
				loadingDialog.dismiss();
				loadingDialog = null; 
				requesting = false;
			}
		}
	}
}
