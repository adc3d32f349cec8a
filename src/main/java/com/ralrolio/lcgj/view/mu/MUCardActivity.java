/*
 * Shows one membership card and its live account details. On creation it takes the card from saved
 * state or intent extras and wires the title bar, pull-to-refresh, paged banner dots and menu
 * rows; if the user is logged in it posts a detail query. A successful response flows through
 * showCardDetail into syncCardInfo, updateCardInfo and the plane progress animation. The card
 * field is shared state read by clicks, callbacks and saved state, and is rewritten from server
 * data. Queries are tagged with the activity so onDestroy can cancel any still pending.
 */
package com.ralrolio.lcgj.view.mu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolCard;
import com.ralrolio.lcgj.bean.ProtocolCardDetail;
import com.ralrolio.lcgj.event.CardEvent;
import com.ralrolio.lcgj.cube.PtrClassicFrameLayout;
import com.ralrolio.lcgj.cube.PtrFrameLayout;
import com.ralrolio.lcgj.cube.PtrHandler;
import com.ralrolio.lcgj.cube.PtrUtils;
import com.ralrolio.lcgj.cube.header.MaterialHeader;
import com.ralrolio.lcgj.net.UrlBuilder;
import com.ralrolio.lcgj.http.ErrorMessages;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.http.request.FormPost;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.DensityUtils;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.AciationPasswordUpdateActivity;
import com.ralrolio.lcgj.view.AgreementActivity;
import com.ralrolio.lcgj.view.LoginActivity;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.view.ca.FillListActivity;
import com.ralrolio.lcgj.view.components.ScrollLayout;
import com.ralrolio.lcgj.widget.PromptDialog;
import com.ralrolio.lcgj.widget.VerificationCodeDialog2;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MUCardActivity extends BaseActivity{
	
	// 刷新控件
	private PtrClassicFrameLayout refreshLayout;
	
	/**
	 * Shared application client; every query from this screen is tagged with this activity so
	 * onDestroy can cancel it by tag.
	 */
	private HttpClient requestManager;								// 网络请求管理类
	private RelativeLayout myBillLayout;							// 我的账单
	private RelativeLayout aviationCardLayout;						// 航空会员卡
	private RelativeLayout updatePasswordLayout;					// 修改密码
	private RelativeLayout interestsLayout;							// 会员权益
	private RelativeLayout fillMileageLayout;						// 补录里程
	private RelativeLayout contactServiceLayout;					// 联系客服
	private TextView updateTimeText;								// 更新时间
	private LinearLayout updateTimeLayout;							// 更新时间
	private TextView userNameText;									// 卡会员姓名
	private TextView cardNumberText;								// 会员卡号
	private TextView levelNameText;									// 等级名称
	private TextView flightTimesText;								// 航班次数
	private TextView upgradeIntegralText;							// 累计积分
	private TextView currentLevelText;								// 当前等级
	private TextView nextLevelText;									// 下一等级
	private LinearLayout progressLayout;							// 进度学展示层
	private TextView mileText;										// 当前里程
	private TextView failureIntegralText;							// 当月失效
	private ImageView headPortrait;			                        // 头像
	private ImageView aircraftImage; // 飞机
	private ProgressBar progressBar; // 进度条

	// 轮播滚动
	private ScrollLayout scrollLayout; 
	private ScrollView scrollView;
	private LinearLayout pointsLayout; 
	/**
	 * One dot per ScrollLayout page, indexed like the pages; the dot of the current page is
	 * disabled and all others are enabled.
	 */
	private ImageView[] pointImages; 
	private int pageCount; 
	/**
	 * Zero-based page index, while the pager listener reports one-based item numbers.
	 */
	private int currentPage;

	// 飞机图标宽度是否已测量
	boolean widthMeasured = false;
	/**
	 * Filled once by the pre-draw listener in bindViews; setAircraftProgress restores the plane to
	 * this width, so it stays 0 if the animation starts before the first draw.
	 */
	int aircraftWidth = 0;

	/**
	 * One fifth of a twentieth step toward the target: targetProgress / 20 rounded half-up to 2
	 * decimals, e.g. 45 gives 2.25 and 100 gives 5.0, so the animation takes about 20 ticks.
	 */
	private double progressStep; // 进度条跃动量
	private double currentProgress;
	private double targetProgress;
	/**
	 * Multiplies both the loop test and the step in progressHandler; at 1 it leaves both
	 * unchanged.
	 */
	private int speedFactor = 1;
	
	/**
	 * Restored from saved state, then replaced by the intent extra when one is present, since the
	 * extras are read afterwards.
	 */
	private ProtocolCard card; // 卡实体

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Read before super.onCreate; the intent extras below overwrite it whenever they carry a
		// card.
		if (savedInstanceState != null) {
			card = (ProtocolCard) savedInstanceState.getSerializable("card");
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_mu);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			card = (ProtocolCard) bundle.getSerializable("card");
		}
		requestManager = LCGJApplication.getInstance().getHttpClient();
		
		initTitleBar();
		bindViews();

		LCGJApplication ac = (LCGJApplication) getApplication();
		// Only a logged-in user triggers the network query; otherwise the screen shows just the
		// locally known card fields.
		if (ac != null && ac.isLogin()) {
			showLoading();
			queryCardDetail(card.getAirId(), card.getAirNo(), "", "", "");
		}
		
		// Fills the views at once from the local card while the query is pending; a successful
		// response runs it again with refreshed fields.
		updateCardInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		try {
			LCGJApplication ac = (LCGJApplication) getApplication();
			if (ac != null && ac.isLogin()) {
				// The card is saved only while logged in, so after a logout a recreated screen
				// depends on the intent extras alone.
				outState.putSerializable("card", card);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Throttled handler shared by the title buttons and menu rows, dispatching by view id.
	 */
	ClickThrottleListener clickListener = new ClickThrottleListener () {
		@Override
		public void onThrottledClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left_img:
				exit();
				break;
			case R.id.btn_right_img:
				showLoading();
				// The sync button sends refresh "1", while creation and pull-to-refresh send an
				// empty refresh value.
				queryCardDetail(card.getAirId(), card.getAirNo(), "1", "", "");
				break;
			case R.id.aviation_card:
				MobclickAgent.onEvent(MUCardActivity.this, "010");
				Bundle bundle = new Bundle();
				bundle.putSerializable("card", card);
				BaseActivity.showActivity(MUCardActivity.this, AciationMuActivity.class, bundle);
				break;
			case R.id.my_bill:
				LCGJApplication ac = (LCGJApplication) getApplication();
				// The bill screen needs a login; without one the login screen opens with a
				// slide-in animation instead.
				if (ac != null && ac.isLogin()) {
					Bundle bun = new Bundle();
					bun.putString("airId", card.getAirId());
					bun.putString("airNo", card.getAirNo());
					bun.putString("cardNo", card.getCardNo());
					BaseActivity.showActivity(MUCardActivity.this, MuMyBillTabActivity.class, bun);
				} else {
					BaseActivity.showActivity(MUCardActivity.this, LoginActivity.class);
					overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
				}
				break;
			case R.id.update_password:
				Bundle bundle3 = new Bundle();
				bundle3.putString("airId", card.getAirId());
				bundle3.putString("airNo", card.getAirNo());
				bundle3.putString("cardNo", card.getCardNo());
				// Request code 109 is handled in onActivityResult, where RESULT_OK triggers an
				// automatic refresh.
				BaseActivity.showActivityForResult(MUCardActivity.this, AciationPasswordUpdateActivity.class, bundle3, 109);
				break;
			case R.id.interests:
				MobclickAgent.onEvent(MUCardActivity.this, "011");
				Map<String, Object> args = new HashMap<String, Object>();
				args.put("airId", card.getAirId());
				args.put("cardLevelId", card.getCardLevelId());
				Bundle bundle2 = new Bundle();
				// Builds the target address from airId and cardLevelId as query arguments and
				// opens it in AgreementActivity.
				bundle2.putString("url", UrlBuilder.buildUrl("http://app.example/common/001.lcgj", args));
				BaseActivity.showActivity(MUCardActivity.this, AgreementActivity.class, bundle2);
				break;
			case R.id.fill_mileage:
				MobclickAgent.onEvent(MUCardActivity.this, "009");
				Bundle fillBundle = new Bundle();
				fillBundle.putString("airId", card.getAirId());
				fillBundle.putString("airNo", card.getAirNo());
				fillBundle.putSerializable("card", card);
				BaseActivity.showActivity(MUCardActivity.this, FillListActivity.class, fillBundle);
				break;
			case R.id.contact_customer_service:
				// Dial number comes from a string resource, not from the card.
				dialPhone(getResources().getString(R.string.mu_phone));
				break;
			default:
				break;
			}
		}
	};

	private void initTitleBar() {

		ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
		ImageView mBtnRight = (ImageView) findViewById(R.id.btn_right_img);
		TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
		mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
		mBtnRight.setBackgroundResource(R.mipmap.synchronous);

		mTitleCenter.setText(getResources().getString(R.string.airline_mu)); // 设置中间文字
		
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnRight.setVisibility(View.VISIBLE);
		mTitleCenter.setVisibility(View.VISIBLE);

		// Both title buttons share clickListener, which tells them apart by id.
		mBtnLeft.setOnClickListener(clickListener);
		mBtnRight.setOnClickListener(clickListener);
	}

	private void bindViews() {
		
		headPortrait = (ImageView) findViewById(R.id.head_portrait_iamge);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		scrollLayout = (ScrollLayout) findViewById(R.id.scrollLayout);
		pointsLayout = (LinearLayout) findViewById(R.id.layout_points);
		updateTimeLayout = (LinearLayout) findViewById(R.id.update_time_layout);
		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
		progressBar = (ProgressBar) findViewById(R.id.my_progress);
		aircraftImage = (ImageView) findViewById(R.id.my_progress_aircraft);
		updateTimeText = (TextView) findViewById(R.id.update_time);
		userNameText = (TextView) findViewById(R.id.user_name);
		cardNumberText = (TextView) findViewById(R.id.card_number);
		levelNameText = (TextView) findViewById(R.id.level_name);
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		currentLevelText = (TextView) findViewById(R.id.card_level_current);
		nextLevelText = (TextView) findViewById(R.id.card_level_next);
		mileText = (TextView) findViewById(R.id.mile);
		flightTimesText = (TextView) findViewById(R.id.flight_times);
		upgradeIntegralText = (TextView) findViewById(R.id.upgrade_integral);
		failureIntegralText = (TextView) findViewById(R.id.failure_integral);
		myBillLayout = (RelativeLayout) findViewById(R.id.my_bill);
		aviationCardLayout = (RelativeLayout) findViewById(R.id.aviation_card);
		updatePasswordLayout = (RelativeLayout) findViewById(R.id.update_password);
		interestsLayout = (RelativeLayout) findViewById(R.id.interests);
		fillMileageLayout = (RelativeLayout) findViewById(R.id.fill_mileage);
		contactServiceLayout = (RelativeLayout) findViewById(R.id.contact_customer_service);
		
		MaterialHeader header = new MaterialHeader(this);
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
		// Header is full width and wraps its height, with 15 dp top and 10 dp bottom padding
		// converted to pixels.
		header.setPadding(0, DensityUtils.dp2px(this, 15), 0, DensityUtils.dp2px(this, 10));
		header.setPtrFrameLayout(refreshLayout);

		// Keeps the header visible while loading, holds it at least 500 ms and closes it over 500
		// ms.
		refreshLayout.setKeepHeaderWhenRefresh(true);
		refreshLayout.setLoadingMinTime(500);
		refreshLayout.setDurationToCloseHeader(500);
		refreshLayout.setHeaderView(header);
		refreshLayout.addPtrUIHandler(header);
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// When logged out there is nothing to query, so the refresh completes immediately
				// rather than leaving the header open.
				LCGJApplication ac = (LCGJApplication) getApplication();
				if (ac != null && ac.isLogin()) {
					queryCardDetail(card.getAirId(), card.getAirNo(), "", "", "");
				} else {
					refreshLayout.refreshComplete();
				}
				
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pull-to-refresh starts only when the inner ScrollView cannot scroll further up.
				return PtrUtils.checkContentCanBePulledDown(frame, scrollView, header);
			}
		});

		// Records the plane width on the first pre-draw only; returning true lets every draw
		// proceed.
		aircraftImage.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					// 测量飞机图标宽度
					@Override
					public boolean onPreDraw() {
						if (!widthMeasured) {
							aircraftWidth = aircraftImage.getMeasuredWidth();
							widthMeasured = true;
						}
						return true;
					}
				});
		
		aviationCardLayout.setOnClickListener(clickListener);
		updatePasswordLayout.setOnClickListener(clickListener);
		interestsLayout.setOnClickListener(clickListener);
		myBillLayout.setOnClickListener(clickListener);
		fillMileageLayout.setOnClickListener(clickListener);
		contactServiceLayout.setOnClickListener(clickListener);
		
		// Requires at least one page and at least as many ImageView children in pointsLayout as
		// pages.
		pageCount = scrollLayout.getChildCount(); // 获取底部点点页数
		pointImages = new ImageView[pageCount]; // 将小点的数组大小定义为跟页数一样;
		for (int index = 0; index < pageCount; index++) { // 循环取出点点，并且都设为可用
			pointImages[index] = (ImageView) pointsLayout.getChildAt(index);
			pointImages[index].setEnabled(true);
			pointImages[index].setTag(index);
		}
		currentPage = 0;
		pointImages[currentPage].setEnabled(false);
		
		// 每滚动一次换页码触发
		scrollLayout.setOnItemTabChangedListener(new ScrollLayout.OnItemChangedListener() { 

			@Override
			public void onItemChanged(int item) {
				// Item numbers are one-based: with pageCount 3, item 3 maps to index 2; a repeat
				// report for the last page returns early.
				if (currentPage == (item - 1) && (item - 1) == (pageCount - 1)) {
					return;
				}
				// Items outside 1..pageCount are ignored; otherwise the old dot is re-enabled, the
				// new one disabled and currentPage moved.
				if ((item - 1) >= 0 && (item - 1) <= (pageCount - 1)) {
					if (currentPage == (item - 1))
						return;

					pointImages[currentPage].setEnabled(true);
					pointImages[item - 1].setEnabled(false);
					currentPage = item - 1;
				}
			}
		});
		
		scrollLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While a finger is down on the pager the outer ScrollView may not intercept, so
				// horizontal swipes are not taken for vertical scrolls; lifting releases it.
				if (event.getAction() == MotionEvent.ACTION_UP) {// 松开
					scrollView.requestDisallowInterceptTouchEvent(false);
				} else {
					scrollView.requestDisallowInterceptTouchEvent(true);
				}
				// Returning false leaves the event to ScrollLayout's own handling.
				return false;
			}
		});
	}
	
	private void updateCardInfo() {
		String levelName = "";
		String nextLevelName = "";
		// Placeholders shown until showCardDetail writes server counts.
		flightTimesText.setText("--/--");
		upgradeIntegralText.setText("--/--");
		if (card != null) {
			// Name is printed last name first, separated by two spaces.
			userNameText.setText(card.getLastNameEn() + "  " + card.getFirstNameEn());
			// Card number is grouped with spaces by StringUtils and inserted into the card_no
			// resource format.
			String cardNo = String.format(getResources().getString(R.string.card_no), StringUtils.formatWithSpaces(card.getCardNo()));
			cardNumberText.setText(cardNo);
			mileText.setText(card.getMile());
			levelNameText.setText(card.getLevelName());
			Resources res = getResources();
			//根据等级设置头像
			int levelId = card.getCardLevelId();
			// Level id 7 sets only the logo and leaves both level labels empty, as does a null
			// card.
			if(levelId == 7){
				headPortrait.setBackgroundResource(R.mipmap.logo_mu0);
			}else if (levelId == 5) {
				headPortrait.setBackgroundResource(R.mipmap.logo_mu2);
				levelName = res.getString(R.string.silver_member);
				nextLevelName = res.getString(R.string.gold_member);
			} else if (levelId == 4) {
				headPortrait.setBackgroundResource(R.mipmap.logo_mu3);
				levelName = res.getString(R.string.gold_member);
				nextLevelName = res.getString(R.string.platinum_member);
			}else if(levelId == 14){
				headPortrait.setBackgroundResource(R.mipmap.logo_mu4);
				levelName = res.getString(R.string.gold_member);
				nextLevelName = res.getString(R.string.platinum_member);
			}else{
				// Every other level id falls back to logo_mu1 with ordinary to silver labels.
				headPortrait.setBackgroundResource(R.mipmap.logo_mu1);
				levelName = res.getString(R.string.ordinary);
				nextLevelName = res.getString(R.string.silver_member);
			}
		}
		currentLevelText.setText(levelName);
		nextLevelText.setText(nextLevelName);
	}

	private void startAutoScroll() {
		// 主线程Handler
		// 用于接受子线程的参数,并用其控制主线程
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				scrollLayout.autoScroll = true;
				scrollLayout.startAutoScroll(1, 3000);
			};
		};

		// 新建一个线程，延时后通知主线程
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Thread.sleep(2000);
					msg.what = 1;
				} catch (Exception e) {
					msg.what = -1;
					e.printStackTrace();
				}
				// 将msg发送到Handler
				handler.sendMessage(msg);
			};
		}.start();
		
	}

	/**
	 * 跳转到拨号界面
	 */
	private void dialPhone(String phone) {
		Intent intent = new Intent();
		Uri data = Uri.parse("tel:" + phone);
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
		intent.setAction("android.intent.action.DIAL");
		intent.setData(data);
		startActivity(intent);
	}
	
	private void setAircraftProgress(int progress) {
		// Resets to the first plane frame, the originally measured width and an empty bar before
		// animating.
		aircraftImage.setBackgroundResource(R.mipmap.feiji0);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) aircraftImage.getLayoutParams();
		params.width = aircraftWidth;
		aircraftImage.setLayoutParams(params);
		progressBar.setProgress(0);
		
		startProgressAnimation(progress);
	}
	
	/**
	 * 开始更新进度条动画
	 * 
	 */
	private void startProgressAnimation(int progress) {
		currentProgress = 0;	
		targetProgress = progress;
		// Progress 0 gives step 0, and since 0 < 0 is false the handler draws 0 at once instead of
		// looping.
		progressStep = targetProgress / 20;
		progressStep = new BigDecimal(progressStep).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		// Starts the loop; each tick of progressHandler reschedules itself.
		progressHandler.sendEmptyMessage(1);
	}
	
	/**
	 * 定义handler对象UI
	 */
	@SuppressLint("HandlerLeak")
	private Handler progressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// Example for 45: currentProgress climbs 0, 2.25, 4.5 and so on every 40 ms,
					// about 0.8 s in all, and once it reaches the target the else branch draws
					// exactly 45.
					if (speedFactor * currentProgress < targetProgress) {
						// decimalFormat rounds to a whole number string, which is parsed back to
						// the int frame index.
						updateAircraftImage(Integer.parseInt(decimalFormat.format(currentProgress)));
						currentProgress = currentProgress + progressStep * speedFactor;
						progressHandler.sendEmptyMessageDelayed(1, 40);

					} else {
						updateAircraftImage(Integer.parseInt(decimalFormat.format(targetProgress)));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	/**
	 * Pattern "0" prints no fraction digits; it is an instance initializer, so it exists before
	 * any handler message arrives.
	 */
	DecimalFormat decimalFormat = new DecimalFormat("0");

	/**
	 * 更新飞机图标
	 */
	private void updateAircraftImage(int progress) {
		// Bar width is 0 until the bar has been laid out.
		int allAircraftWidth = progressBar.getWidth();
		// Values 0 through 9 pick plane frames feiji0 to feiji9 at the fixed measured width.
		if (progress <= 0) {
			aircraftImage.setBackgroundResource(R.mipmap.feiji0);
		} else if (progress == 1) {
			aircraftImage.setBackgroundResource(R.mipmap.feiji1);
		} else if (progress == 2) {
			aircraftImage.setBackgroundResource(R.mipmap.feiji2);
		} else if (progress == 3) {
			aircraftImage.setBackgroundResource(R.mipmap.feiji3);
		} else if (progress == 4) {
			aircraftImage.setBackgroundResource(R.mipmap.feiji4);
		} else if (progress == 5) {
			aircraftImage.setBackgroundResource(R.mipmap.feiji5);
		} else if (progress == 6) {
			aircraftImage.setBackgroundResource(R.mipmap.feiji6);
		} else if (progress == 7) {
			aircraftImage.setBackgroundResource(R.mipmap.feiji7);
		} else if (progress == 8) {
			aircraftImage.setBackgroundResource(R.mipmap.feiji8);
		} else if (progress == 9) {
			aircraftImage.setBackgroundResource(R.mipmap.feiji9);
		}else if(progress >= 10){
			aircraftImage.setBackgroundResource(R.drawable.progress5);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) aircraftImage.getLayoutParams();
			int width = (int)(allAircraftWidth * progress / 100.0);
			params.width = width;
			aircraftImage.setLayoutParams(params);
			progressBar.setProgress(progress - 1);
		}
		
	}
	
	private int calcPercent(double value, double result) {
		// A zero denominator yields 0 instead of dividing.
		if (result == 0) {
			return 0;
		}
		// US locale keeps '.' as the decimal separator so Double.parseDouble can read the
		// formatted text.
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		nf.setMaximumFractionDigits(2);
		// Ratio is rounded to 2 fraction digits, then scaled and truncated: 37 / 120 = 0.3083,
		// formatted "0.31", gives 31; ratios above 1 give more than 100, e.g. 150 / 100 gives 150.
		double intergralPercent = Double.parseDouble(nf.format(value / result));
		return (int) (100 * intergralPercent);
	}

	/**
	 * Posts all five values as form fields; imgcode and cookie are empty except when the
	 * verification dialog re-issues the query.
	 */
	private void queryCardDetail(final String airId, final String airNo, final String refresh, final String imgcode, final String cookie) {
		Map<String, String> params = new HashMap<>();
		params.put("airId", airId);
		params.put("airNo", airNo);
		params.put("refresh", refresh);
		params.put("imgcode", imgcode);
		params.put("cookie", cookie);
		((FormPost) requestManager.newFormPost().url("http://app.example/accountAirCompany/005.lcgj")).setParams(params).tag(this)
				.enqueue2(new JsonResponseCallback<ProtocolCardDetail>() {
			
			@Override
			public void onSuccess(int statusCode, final ProtocolCardDetail response) {
				dismissLoading();
				refreshLayout.refreshComplete();

				// A null response only closes the loading indicator and the refresh header.
				if (response != null) {
					// Code "1" with a non-empty resultImg asks for a verification code instead of
					// showing details; the entered code and cookie re-run the same query with the
					// same refresh value.
					if (response.getResultCode().equals("1")) {
						ToastUtil.showToast(MUCardActivity.this, response.getResultMsg());
						
						if (!StringUtils.isEmpty(response.getResultImg())) {
							Bundle bundle = new Bundle();
							bundle.putString("airId", airId);
							bundle.putString("airNo", airNo);
							bundle.putString("vcode", response.getResultImg());
							bundle.putString("resultCookie", response.getResultCookie());
							VerificationCodeDialog2 vcd = new VerificationCodeDialog2(MUCardActivity.this, bundle);
							vcd.setVerificationCodeListener(new VerificationCodeDialog2.VerificationCodeListener() {

								@Override
								public void onVerificationCode(String verificationCode, String cookie) {
									showLoading();
									queryCardDetail(airId, airNo, refresh, verificationCode, cookie);
								}
							});
							vcd.show();
						} else {
							showCardDetail(response);
						}
						
					} else if(response.getResultCode().equals("3") || response.getResultCode().equals("22")){
						//修改密码
						final PromptDialog prompt = new PromptDialog(MUCardActivity.this,
								getResources().getString(R.string.warm_prompt), response.getResultMsg(), response.getResultButMsg());
						prompt.setTouchOutsideCancelable(false);
						prompt.setOnPromptClickListener(new PromptDialog.OnPromptClickListener() {
							
							@Override
							public void onConfirm() {
								prompt.dismiss();
								Bundle bundle = new Bundle();
								bundle.putString("airId", card.getAirId());
								bundle.putString("airNo", card.getAirNo());
								bundle.putString("cardNo", card.getCardNo());
								bundle.putString("ResultCode", response.getResultCode());
								BaseActivity.showActivityForResult(MUCardActivity.this, AciationPasswordUpdateActivity.class, bundle, 105);
							}
						});
						prompt.show();
					} else {
						// Any other result code just shows the server message.
						ToastUtil.showToast(MUCardActivity.this, response.getResultMsg());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, String error_msg) {
				dismissLoading();
				refreshLayout.refreshComplete();
				// Only the three mapped keys show a toast; any other key fails without a message.
				String errormsg = ErrorMessages.getErrorMessage(statusCode, error_msg);
				if (errormsg.equals("generic_error")) {
					ToastUtil.showToast(MUCardActivity.this, R.string.network_error);
				}
				if (errormsg.equals("no_internet")) {
					ToastUtil.showToast(MUCardActivity.this, R.string.unnetwork_connection);
				}
				if (errormsg.equals("generic_server_down")) {
					ToastUtil.showToast(MUCardActivity.this, R.string.network_slow);
				}
			}
		});
		
	}
	
	private void showCardDetail(final ProtocolCardDetail response) {
		try {
			// syncCardInfo runs first so updateCardInfo reads the fields just copied from the
			// response.
			syncCardInfo(response);
			updateCardInfo();
			
			mileText.setText(response.getMile());
			failureIntegralText.setText(response.getNowMonthExpire());
			// The update-time row stays hidden unless the server sends udt.
			if (!StringUtils.isEmpty(response.getUdt())) {
				String update_time = String.format(getResources().getString(R.string.update_time), response.getUdt());
				updateTimeText.setText(update_time);
				updateTimeLayout.setVisibility(View.VISIBLE);
			}
			
			if (card != null) {
				int cardLevelId = card.getCardLevelId();
				// Level id 14 shows plain counts in orange; other levels show "done/total", e.g.
				// "12/40", with only the done part orange and 20 dp.
				if (cardLevelId == 14) {
					flightTimesText.setTextColor(ContextCompat.getColor(this, R.color.text_orange));
					upgradeIntegralText.setTextColor(ContextCompat.getColor(this, R.color.text_orange));
					flightTimesText.setText(response.getAirNumber());
					upgradeIntegralText.setText(response.getAirPoint());
				} else {
					String oneFinalAge = response.getAirNumber() + "/" + response.getTotalAirNumber();
					String twoFinalAge = response.getAirPoint() + "/" + response.getTotalAirPoint();
					
					SpannableStringBuilder style = new SpannableStringBuilder(oneFinalAge);
					style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_orange)), 0, response.getAirNumber().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					style.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(this, 20.0F)), 0, response.getAirNumber().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					SpannableStringBuilder style1 = new SpannableStringBuilder(twoFinalAge);
					style1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_orange)), 0, response.getAirPoint().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					style1.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(this, 20.0F)), 0, response.getAirPoint().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					
					flightTimesText.setText(style);
					upgradeIntegralText.setText(style1);
				}
				
				
				// Counts arrive as strings; a non-numeric value throws, and the catch below skips
				// the progress, auto scroll and event post.
				double flightNumber = Double.parseDouble(response.getAirNumber());
				double nextFlightNumber = Double.parseDouble(response.getTotalAirNumber());
				double upgradeIntegral = Double.parseDouble(response.getAirPoint());
				double nextUpgradeIntegral = Double.parseDouble(response.getTotalAirPoint());
						
				int flightPercent = calcPercent(flightNumber, nextFlightNumber);
				int integralPercent = calcPercent(upgradeIntegral, nextUpgradeIntegral);
				
				// The larger percent drives the plane: flights 10/20 give 50, points 3000/12000
				// give 25, so the bar animates to 50.
				int maxPercent = 0;
				if (flightPercent > integralPercent) {
					maxPercent = flightPercent;
				} else {
					maxPercent = integralPercent;
				}
						
				// Level 7 hides the progress row but still animates to 100; level 14 also fills
				// the bar completely.
				if (cardLevelId == 7) {
					progressLayout.setVisibility(View.GONE);
					setAircraftProgress(100);
				} else if(cardLevelId == 14) {
					setAircraftProgress(100);
				} else {
					setAircraftProgress(maxPercent);
				}
			}
			
			startAutoScroll();
			// Posted only after every step above succeeded.
			EventBus.getDefault().post(new CardEvent(2));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void syncCardInfo(ProtocolCardDetail response) {
		LCGJApplication ac = (LCGJApplication) getApplication();
		if (ac != null && ac.isLogin()) {
			// Only account type "1" copies server data; for other accounts card keeps its local
			// fields.
			if (ac.getAccountType().equals("1")) {
				List<ProtocolCard> cardList = ac.getCardList();
				for (int i = 0; i < cardList.size(); i++) {
					ProtocolCard c = cardList.get(i);
					// The current card is updated inside the loop, so it changes only when the
					// application list holds an entry with the same airNo; every matching entry
					// receives the same eight fields.
					if (card.getAirNo().equals(c.getAirNo())) {
						card.setCardNo(response.getCardNo());
						card.setLastNameEn(response.getLastNameEn());
						card.setFirstNameEn(response.getFirstNameEn());
						card.setLastName(response.getLastName());
						card.setFirstName(response.getFirstName());
						card.setCardLevelId(response.getCardLevelId());
						card.setLevelName(response.getLevelName());
						card.setMile(response.getMile());
						
						c.setCardNo(response.getCardNo());
						c.setLastNameEn(response.getLastNameEn());
						c.setFirstNameEn(response.getFirstNameEn());
						c.setLastName(response.getLastName());
						c.setFirstName(response.getFirstName());
						c.setCardLevelId(response.getCardLevelId());
						c.setLevelName(response.getLevelName());
						c.setMile(response.getMile());
					}
				}
				
				// Posted whenever the account type matches, even if no list entry matched.
				EventBus.getDefault().post(new CardEvent(0));
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			// After a successful password update from either request, auto refresh is posted 100
			// ms later on the layout's queue; it fires onRefreshBegin, which re-runs the query.
			if (requestCode == 105 || requestCode == 109) {
				refreshLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						refreshLayout.autoRefresh();
					}
				}, 100);
			}
			break;
		case Activity.RESULT_CANCELED:
			// Cancelling the update started from the 105 prompt closes this screen, since the
			// query cannot succeed without it.
			if (requestCode == 105) {
				exit();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes through exit() instead of the default handling; no key is reported as
			// consumed.
			exit();
		}
		return false;
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels queries still pending under this tag so their callbacks do not reach views of a
		// destroyed screen.
		if (requestManager != null) {
			requestManager.cancelByTag(this);
		}
	}
}
