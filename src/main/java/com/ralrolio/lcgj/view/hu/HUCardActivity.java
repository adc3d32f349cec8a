/*
 * Shows one airline membership card (holder name, card number, level, mileage, expiring points and
 * progress toward the next level) with shortcuts to the detail, card-number, password,
 * benefit-terms, mileage-claim and customer-service screens. The card comes from the intent or
 * saved state and is drawn at once from its cached fields. When the user is logged in,
 * queryCardDetail posts a form request whose JSON reply leads to one of three things: a
 * verification-code dialog that re-sends the request, a prompt that opens the password screen, or
 * applyCardDetail. applyCardDetail writes the new values into the activity's card and the
 * application's cached list, redraws, runs a Handler-driven aircraft progress animation and starts
 * the pager auto-scroll. Pull-to-refresh, the sync button and returns from the password screen all
 * re-enter the same query.
 */
package com.ralrolio.lcgj.view.hu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.ralrolio.lcgj.cube.PtrDefaultHandler;
import com.ralrolio.lcgj.cube.PtrFrameLayout;
import com.ralrolio.lcgj.cube.PtrHandler;
import com.ralrolio.lcgj.cube.header.MaterialHeader;
import com.ralrolio.lcgj.net.UrlBuilder;
import com.ralrolio.lcgj.http.ErrorMessages;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.http.request.FormPost;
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

//HU航空公司会员卡
public class HUCardActivity extends BaseActivity{
	/*上次更新时间布局*/
	private LinearLayout updateTimeLayout;
	/*上次更新时间*/
	private TextView updateTime;
	/*姓名*/
	private TextView userName;
	/*卡号*/
	private TextView cardNumber;
	/*等级名称*/
	private TextView levelName;
	/*当前等级*/
	private TextView currentLevelText;
	/*下一等级*/
	private TextView nextLevelText;
	/*航段*/
	private TextView flightTimes;
	/*升级积分*/
	private TextView upgradeIntegral;
	/*里程数*/
	private TextView mile;
	/*失效积分*/
	private TextView failureIntegral;
	/*头像*/
	private ImageView headPortrait;
	/*滚动视图*/
	private ScrollLayout scrollLayout;
	/*详细里程*/
	private RelativeLayout detailedMileageLayout;
	/*航空公司卡号*/
	private RelativeLayout aviationCardLayout;
	/*修改密码*/
	private RelativeLayout updatePasswordLayout;
	/*利益条款*/
	private RelativeLayout interestsLayout;
	/*补充里程*/
	private RelativeLayout fillMileageLayout;
	/*联系客服*/
	private RelativeLayout contactServiceLayout;
	/*底部viewpager指示器*/
	private LinearLayout pointsLayout;
	/*viewpager指示器图片*/
	private ImageView[] pageIndicators;
	/*当前指示器标识*/
	private int currentPage;
	/*滚动布局ViewPager总页数*/
	private int pageCount;
	/*下拉刷新布局*/
	private PtrClassicFrameLayout refreshLayout;
	/**
	 * Outer scroll container; the pull-to-refresh check and the pager touch handling both act on
	 * it.
	 */
	private ScrollView scrollView;
	/*卡信息*/
	private ProtocolCard card;
	/**
	 * Shared application client; every request is tagged with this activity so onDestroy can
	 * cancel them together.
	 */
	private HttpClient apiClient;
	/*进度条*/
	private ProgressBar progressBar;
	/**
	 * Aircraft image stretched over the progress bar; its width grows with the animated progress.
	 */
	private ImageView aircraftImage;
	/**
	 * Set on the first pre-draw pass so that aircraftWidth holds the initial measured width and is
	 * not overwritten as the animation resizes the image.
	 */
	boolean measured = false;

	/**
	 * Starting width of the aircraft image; animateProgress restores it before each run, so a
	 * repeated animation starts from the same size.
	 */
	int aircraftWidth = 0;
	/*进度动画步长*/
	private double step;
	/**
	 * Value the animation has reached; it starts at 0 and grows by step * speed every 40 ms.
	 */
	private double currentValue;
	/**
	 * Progress percentage the animation ends on.
	 */
	private double targetValue;
	/**
	 * Multiplier on both the stop test and the increment; the shown code never changes it from 1.
	 */
	private int speed = 1;
	/**
	 * Pattern "0" turns a fractional animation value into a whole-number string for
	 * Integer.parseInt, e.g. 1.65 formats as "2".
	 */
	DecimalFormat decimalFormat=new DecimalFormat("0");
	/*进度条布局*/
	private LinearLayout progressLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The saved card is read before super.onCreate; intent extras, read below, replace it
		// whenever the intent carries any.
		if (savedInstanceState != null) {
			card = (ProtocolCard)savedInstanceState.getSerializable("card");
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_hu);
		// A non-null extras bundle overwrites the restored card, even when it holds no "card"
		// entry.
		Bundle data = getIntent().getExtras();
		if(data != null){
            card = (ProtocolCard)data.getSerializable("card");
        }
		apiClient = LCGJApplication.getInstance().getHttpClient();
		initTitleBar();
		bindViews();
		LCGJApplication application = (LCGJApplication) getApplication();
		// The network query only runs for a logged-in user; the card must be non-null here because
		// its airId and airNo are read directly.
		if(application != null && application.isLogin()){
			showLoading();
			//查询刷新
			queryCardDetail(card.getAirId(),card.getAirNo(),"","","");
		}
		// Draws the cached card right away, so fields show the old values (and "--/--" for the
		// counts) until the query answers.
		updateCardView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Session tracking for the analytics library; it is paired with the onPause call below.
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
		// The card is kept only for a logged-in user, so after a restore without login onCreate
		// relies on the intent extras instead.
		try {
			LCGJApplication application = (LCGJApplication) getApplication();
			if(application != null && application.isLogin())
                outState.putSerializable("card",card);//卡活动放入卡信息
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The left button goes back and the right button forces a refresh; both go through the
	 * throttled clickListener.
	 */
	private void initTitleBar(){
		ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
		ImageView mBtnRight = (ImageView) findViewById(R.id.btn_right_img);
		TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
		mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
		mBtnRight.setBackgroundResource(R.mipmap.synchronous);
		mTitleCenter.setText(getResources().getString(R.string.airline_hu));
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnRight.setVisibility(View.VISIBLE);
		mTitleCenter.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(clickListener);
		mBtnRight.setOnClickListener(clickListener);
	}

	/**
	 * Finds every view, sets up the pull-to-refresh header and handler, records the aircraft
	 * width, wires the click targets and links the pager to its indicator dots; it must run before
	 * updateCardView, which writes to these fields.
	 */
	private void bindViews(){
		headPortrait = (ImageView) findViewById(R.id.head_portrait_iamge);//头像
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		scrollLayout = (ScrollLayout) findViewById(R.id.scrollLayout);//滚动布局
		detailedMileageLayout = (RelativeLayout) findViewById(R.id.detailed_mileage);//详细里程
		pointsLayout = (LinearLayout) findViewById(R.id.layout_points);//底部viewpager指示器
		updateTimeLayout = (LinearLayout) findViewById(R.id.update_time_layout);//上次更新时间布局
		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
		progressBar = (ProgressBar) findViewById(R.id.my_progress);//进度条
		aircraftImage = (ImageView) findViewById(R.id.my_progress_aircraft);//飞机图片
		updateTime = (TextView) findViewById(R.id.update_time);//上次更新时间
		userName = (TextView) findViewById(R.id.user_name);//用户名字
		cardNumber = (TextView) findViewById(R.id.card_number);//卡号
		levelName = (TextView) findViewById(R.id.level_name);//等级
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);//进度条布局
		currentLevelText = (TextView) findViewById(R.id.card_level_current);//当前等级名称
		nextLevelText = (TextView) findViewById(R.id.card_level_next);//距升级等级名称
		mile = (TextView) findViewById(R.id.mile);//里程数
		flightTimes = (TextView) findViewById(R.id.flight_times);//航段
		upgradeIntegral = (TextView) findViewById(R.id.upgrade_integral);//升级积分
		failureIntegral = (TextView) findViewById(R.id.failure_integral);//失效积分
		aviationCardLayout = (RelativeLayout) findViewById(R.id.aviation_card);//航空公司卡号
		updatePasswordLayout = (RelativeLayout) findViewById(R.id.update_password);//更新密码
		interestsLayout = (RelativeLayout) findViewById(R.id.interests);//利益条款
		fillMileageLayout = (RelativeLayout) findViewById(R.id.fill_mileage);//补充里程
		contactServiceLayout = (RelativeLayout) findViewById(R.id.contact_customer_service);//联系客服
		// The header is added both as the header view and as a UI handler, so it draws the pull
		// and loading states.
		MaterialHeader header = new MaterialHeader(this);
		PtrFrameLayout.LayoutParams lp = new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT);
		header.setLayoutParams(lp);
		header.setPadding(0, DensityUtils.dp2px(this, 15), 0, DensityUtils.dp2px(this, 10));
		header.setPtrFrameLayout(refreshLayout);
		// Horizontal drags are not taken as pulls, which keeps pager swipes from starting a
		// refresh.
		refreshLayout.disableWhenHorizontalMove(true);
		// A refresh stays visible for at least 500 ms even if the reply arrives sooner.
		refreshLayout.setLoadingMinTime(500);
		refreshLayout.setDurationToCloseHeader(500);
		refreshLayout.setHeaderView(header);
		refreshLayout.addPtrUIHandler(header);
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				LCGJApplication application = (LCGJApplication) getApplication();
				if(application != null && application.isLogin()){
					//查询刷新
					queryCardDetail(card.getAirId(),card.getAirNo(),"","","");
				}else {
					refreshLayout.refreshComplete();
				}
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Refresh is allowed only when the ScrollView is at its top, so a pull in the
				// middle of the content scrolls instead.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
			}
		});

		// The listener stays attached and returns true, so drawing is never held back; only the
		// first pass records the width.
		aircraftImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				 if(!measured)  
				 {  
					 aircraftWidth = aircraftImage.getMeasuredWidth();
				     measured = true;  
				 }
				 return true;
			}
		});
		detailedMileageLayout.setOnClickListener(clickListener);
		aviationCardLayout.setOnClickListener(clickListener);
		updatePasswordLayout.setOnClickListener(clickListener);
		interestsLayout.setOnClickListener(clickListener);
		fillMileageLayout.setOnClickListener(clickListener);
		contactServiceLayout.setOnClickListener(clickListener);
		//viewpager指示器响应
		pageCount = scrollLayout.getChildCount();
		// Indicator dots are matched to pages by index, so pointsLayout needs at least as many
		// children as scrollLayout has pages.
		pageIndicators = new ImageView[pageCount];
		for (int i = 0; i < pageCount; i++) {
			pageIndicators[i] = (ImageView) pointsLayout.getChildAt(i);
			pageIndicators[i].setEnabled(true);
			pageIndicators[i].setTag(i);
		}
		// The dot of the shown page is disabled and the others are enabled; the disabled state
		// marks the current page.
		currentPage = 0;
		pageIndicators[currentPage].setEnabled(false);
		scrollLayout.setOnItemTabChangedListener(new ScrollLayout.OnItemChangedListener() {
			@Override
			public void onItemChanged(int position) {
				// Positions are 1-based. If the last page is already marked and the reported
				// position is that page, nothing changes.
				if (currentPage == position - 1 && position - 1 == pageCount - 1) {
					return;
				}
				// Example: with 3 pages, position 2 selects index 1; positions 0 and 4 give -1 and
				// 3 and are ignored.
				int pageIndex = position - 1;
				if (pageIndex < 0 || pageIndex > pageCount - 1 || currentPage == pageIndex) {
					return;
				}
				pageIndicators[currentPage].setEnabled(true);
				pageIndicators[pageIndex].setEnabled(false);
				currentPage = pageIndex;
			}
		});
		scrollLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While a finger is on the pager, the ScrollView is told not to intercept, so
				// horizontal swipes reach the pager. Lifting the finger hands control back, and
				// returning false lets the pager still handle the event.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					scrollView.requestDisallowInterceptTouchEvent(false);
				} else {
					scrollView.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
	}

	/**
	 * A single throttled listener handles every clickable view on this screen, switching on the
	 * view id.
	 */
	ClickThrottleListener clickListener = new ClickThrottleListener(){ 
        @Override 
        public void onThrottledClick(View v) { 
			switch (v.getId()) {
			case R.id.btn_left_img://返回
				exit();
			break;
			case R.id.btn_right_img://同步刷新
				// Sends refresh "1", unlike the "" used on load and pull, with no verification
				// code or cookie yet.
				showLoading();
				//查询刷新
				queryCardDetail(card.getAirId(),card.getAirNo(),"1","","");
			break;
			case R.id.detailed_mileage://详细里程
				// Only the detail screen checks login; a guest is sent to the login screen with a
				// slide-in animation.
				LCGJApplication application = (LCGJApplication) getApplication();
				if(application != null && application.isLogin()){
					Bundle bundle = new Bundle();
					bundle.putString("airId", card.getAirId());
					bundle.putString("airNo", card.getAirNo());
					bundle.putString("cardNo", card.getCardNo());
					BaseActivity.showActivity(HUCardActivity.this, HUMileageDetailTabActivity.class,bundle);
				}else{
					BaseActivity.showActivity(HUCardActivity.this, LoginActivity.class);
					overridePendingTransition(R.anim.in_to_top,R.anim.to_static);
				}
			break;
			case R.id.aviation_card://航空公司卡号
				MobclickAgent.onEvent(HUCardActivity.this, "010");// 统计事件
				//跳转航空公司卡号页面
				Bundle airlineCardNoBundle = new Bundle();
				airlineCardNoBundle.putSerializable("card", card);
				BaseActivity.showActivity(HUCardActivity.this, AciationHuActivity.class,airlineCardNoBundle);
			break;
			case R.id.update_password://更新密码
				//跳转更新密码
				Bundle updatePasswordBundle = new Bundle();
				updatePasswordBundle.putString("airId", card.getAirId());
				updatePasswordBundle.putString("airNo", card.getAirNo());
				updatePasswordBundle.putString("cardNo", card.getCardNo());
				// Request code 109 makes onActivityResult start a refresh when the password screen
				// returns RESULT_OK.
				BaseActivity.showActivityForResult(HUCardActivity.this, AciationPasswordUpdateActivity.class,updatePasswordBundle,109);
			break;
			case R.id.interests://利益条款
				MobclickAgent.onEvent(HUCardActivity.this, "011");// 统计事件
				Map<String, Object> params = new HashMap<>();
		  		params.put("airId", card.getAirId());
		  		params.put("cardLevelId", card.getCardLevelId());
				Bundle b = new Bundle();
				// The terms page address is built from the airline id and the card level, so each
				// level shows its own terms.
				b.putString("url", UrlBuilder.buildUrl("http://mile.airmiles.example/common/001.lcgj",params));
				BaseActivity.showActivity(HUCardActivity.this, AgreementActivity.class,b);
			break;
			case R.id.fill_mileage://补充里程  
				MobclickAgent.onEvent(HUCardActivity.this, "009");// 统计事件
				//跳转到常旅客列表页
				Bundle fillBundle = new Bundle();
				fillBundle.putString("airId", card.getAirId());
				fillBundle.putString("airNo", card.getAirNo());
				fillBundle.putSerializable("card", card);
				BaseActivity.showActivity(HUCardActivity.this, FillListActivity.class,fillBundle);
			break;
			case R.id.contact_customer_service://联系客服
				// Opens the dialer with the number from resources; the user still has to place the
				// call.
				dialPhone(getResources().getString(R.string.hu_phone));
			break;
			default:
			break;
	      } 
     }
};
	/**
	 * Drives the progress animation. Each message draws one frame and reposts itself 40 ms later
	 * until currentValue reaches targetValue, then draws the exact target. Example: target 60
	 * gives step 3, frames 0, 3, …, 57 and then 60, about 21 frames over roughly 0.8 s.
	 */
	@SuppressLint("HandlerLeak")
	private Handler animationHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					if (speed * currentValue < targetValue) {
						updateProgressFrame(Integer.parseInt(decimalFormat.format(currentValue)));
						currentValue += step * speed;
						animationHandler.sendEmptyMessageDelayed(1, 40);
					} else {
						// The final frame uses targetValue rather than currentValue, so rounding
						// in step can never leave the bar short of or past the target.
						updateProgressFrame(Integer.parseInt(decimalFormat.format(targetValue)));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
			default:
			break;
			}
		};
	};
	
	/**
	 * Fills the header from the cached card. The level id picks both the avatar image and the
	 * current/next level labels; ids 18 and 19 show the same labels with different images. The
	 * flight and point counts are reset to "--/--" on every call, so applyCardDetail must set them
	 * after calling this.
	 */
	private void updateCardView(){
		String levelName = "";
		String custLevelName = "";;
		// Placeholders stay until applyCardDetail writes real counts.
		flightTimes.setText("--/--");
		upgradeIntegral.setText("--/--");
		if(card != null){
			userName.setText(card.getLastNameEn()+"  "+card.getFirstNameEn());
			String cardNumberText = String.format(getResources().getString(R.string.card_no),StringUtils.formatWithSpaces(card.getCardNo()));
			cardNumber.setText(cardNumberText);
			mile.setText(card.getMile());
			this.levelName.setText(card.getLevelName());
			Resources res = getResources();
			int cardLevelId = card.getCardLevelId();
			if(cardLevelId == 16){
				headPortrait.setBackgroundResource(R.mipmap.logo_hu1);
				levelName = res.getString(R.string.flight);
				custLevelName = res.getString(R.string.silver_member);
			}else if(cardLevelId == 17){
				headPortrait.setBackgroundResource(R.mipmap.logo_hu2);
				levelName = res.getString(R.string.silver_member);
				custLevelName = res.getString(R.string.gold_member);
			}else if(cardLevelId == 18){
				headPortrait.setBackgroundResource(R.mipmap.logo_hu3);
				levelName = res.getString(R.string.gold_member);
				custLevelName = res.getString(R.string.platinum_member);
			}else if(cardLevelId == 19){
				headPortrait.setBackgroundResource(R.mipmap.logo_hu4);
				levelName = res.getString(R.string.gold_member);
				custLevelName = res.getString(R.string.platinum_member);
			}else{
				headPortrait.setBackgroundResource(R.mipmap.logo_hu0);
				levelName = res.getString(R.string.jin_peng);
				custLevelName = res.getString(R.string.flight);
			}
		}
		currentLevelText.setText(levelName);
		nextLevelText.setText(custLevelName);
	}

	/**
	 * 开启幻灯片定时器
	 */
	private void startScrollTimer() {
		// The message's what value is ignored, so auto-scroll starts after the delay even when the
		// sleep was interrupted.
		Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				scrollLayout.autoScroll = true;
				scrollLayout.startAutoScroll(1, 3000);
			}
		};
		
		// A background thread waits 2 s and then hands off to the Handler, so the pager starts
		// moving shortly after the data appears. Each successful apply starts another such thread.
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					Thread.sleep(2000);
					msg.what = 1;
				} catch (Exception e) {
					msg.what = -1;
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * 打开拨号界面
	 * @param telPhone 电话号码
	 */
	private void dialPhone(String telPhone) {  
	    // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
	    // needed.
	    Intent intent = new Intent();  
	    Uri data = Uri.parse("tel:" + telPhone);  
	    intent.setAction("android.intent.action.DIAL");  
	    intent.setData(data);  
	    startActivity(intent);  
	  } 
	
	/**
	 * 进度条动画
	 * @param progress 目标进度
	 */
	private void animateProgress(int progress){
		// Resets the aircraft to its first frame, its original width and an empty bar before
		// stepping toward the new value, so a refresh replays the animation from zero.
		aircraftImage.setBackgroundResource(R.mipmap.feiji0);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) aircraftImage.getLayoutParams();
		params.width = aircraftWidth;
		aircraftImage.setLayoutParams(params);
		progressBar.setProgress(0);
		startProgressAnimation(progress);
	}
	
	/**
	 * 开始进度动画
	 */
	private void startProgressAnimation(int progress) {
		// Twenty equal steps are planned. Example: progress 33 gives a step of 1.65 after rounding
		// to two places.
		currentValue = 0;
		targetValue = progress;
		step = targetValue / 20;
		BigDecimal b = new BigDecimal(step);
		// Rounding half up to two decimals keeps the values printed by decimalFormat stable from
		// frame to frame.
		step = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		animationHandler.sendEmptyMessage(1);
	}

	/**
	 * 更新滚动条帧数
	 * @param progress 当前进度
	 */
	private void updateProgressFrame(int progress){
		// The bar's laid-out width is read on each frame; before layout it is 0, and the aircraft
		// then gets width 0 at 10% and above.
		int width = progressBar.getWidth();
		// Below 10% the bar stays empty and only the aircraft image changes, one picture per whole
		// percent from 0 to 9.
		if(progress <= 0){
			aircraftImage.setBackgroundResource(R.mipmap.feiji0);
		}else if(progress == 1){
			aircraftImage.setBackgroundResource(R.mipmap.feiji1);
		}else if(progress == 2){
			aircraftImage.setBackgroundResource(R.mipmap.feiji2);
		}else if(progress == 3){
			aircraftImage.setBackgroundResource(R.mipmap.feiji3);
		}else if(progress == 4){
			aircraftImage.setBackgroundResource(R.mipmap.feiji4);
		}else if(progress == 5){
			aircraftImage.setBackgroundResource(R.mipmap.feiji5);
		}else if(progress == 6){
			aircraftImage.setBackgroundResource(R.mipmap.feiji6);
		}else if(progress == 7){
			aircraftImage.setBackgroundResource(R.mipmap.feiji7);
		}else if(progress == 8){
			aircraftImage.setBackgroundResource(R.mipmap.feiji8);
		}else if(progress == 9){
			aircraftImage.setBackgroundResource(R.mipmap.feiji9);
		}else if(progress >= 10){
			// From 10% on, the stretched drawable replaces the frame pictures and its width
			// follows the progress.
			aircraftImage.setBackgroundResource(R.drawable.progress5);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) aircraftImage.getLayoutParams();
			// Example: a 600 px bar at 60% gives a 360 px aircraft image, while the bar itself is
			// set to 59.
			int k = (int) (width*progress/100.0);
			params.width = k;
			aircraftImage.setLayoutParams(params);
			progressBar.setProgress(progress-1);
		}
	}
	/**
	 * 计算百分比
	 * @param base 计算基数
	 * @param broken	计算断数
	 * @return 计算百分比结果
	 */
	private int calculatePercent(double base,double broken ){
		// A total of zero returns 0 instead of dividing by zero.
		if (broken == 0) {
			return 0;
		}
		// Locale.US makes the formatted number use a '.' decimal point, which Double.parseDouble
		// needs; with grouping off, large ratios carry no separators.
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		nf.setGroupingUsed(false);
		nf.setMaximumFractionDigits(2);//设置数字保留两位小数
		// The ratio is cut to two decimals before scaling. Example: 1/3 formats as "0.33", which
		// gives 33; 7/20 gives 0.35 and then 35.
		double percentage = Double.parseDouble(nf.format(base/broken));
		int percent = (int) (percentage * 100);
		return percent;
	}

	/**
	 * 查询里程详细信息
	 */
	private void queryCardDetail(final String airId, final String airNo,final String refresh, final String imgcode, final String cookie){
		// refresh, imgcode and cookie are empty on a normal query; the verification dialog
		// re-sends the call with the code and cookie it got back.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("airId", airId);
		params.put("airNo", airNo);
		params.put("refresh", refresh);
		params.put("imgcode", imgcode);
		params.put("cookie", cookie);
		((FormPost) apiClient
				.newFormPost()
				.url("http://mile.airmiles.example/accountAirCompany/005.lcgj"))
				.setParams(params)
				.tag(this)
				.enqueue2(new JsonResponseCallback<ProtocolCardDetail>() {

					@Override
					public void onSuccess(int statusCode, ProtocolCardDetail response) {
						// Loading and the pull header are closed on every reply, including null or
						// error replies.
						dismissLoading();
						refreshLayout.refreshComplete();
						if (response == null)
							return;
						// Result "1" is a success only when no image is returned. If resultImg is
						// filled, the server wants a verification code, and the data is not
						// applied until a later reply comes back without one.
						if (response.getResultCode().equals("1")) {
							ToastUtil.showToast(HUCardActivity.this, response.getResultMsg());
                            if(!StringUtils.isEmpty(response.getResultImg())){
                                Bundle vcodeBundle = new Bundle();
                                vcodeBundle.putString("airId", airId);
                                vcodeBundle.putString("airNo", airNo);
                                vcodeBundle.putString("vcode", response.getResultImg());
                                vcodeBundle.putString("resultCookie", response.getResultCookie());
                                VerificationCodeDialog2 dialog = new VerificationCodeDialog2(HUCardActivity.this,vcodeBundle);
                                dialog.setVerificationCodeListener(new VerificationCodeDialog2.VerificationCodeListener() {
                                    @Override
                                    public void onVerificationCode(String vcode, String cookie) {
                                        showLoading();
                                        // Re-sends the same query with the same refresh flag plus
                                        // the entered code and the server cookie; the reply comes
                                        // back through this same callback.
                                        queryCardDetail(airId,airNo,refresh,vcode,cookie);
                                    }
                                });
                                dialog.show();
                            }else{
                                applyCardDetail(response);
                            }
						}else if(response.getResultCode().equals("3") || response.getResultCode().equals("22")){
							final PromptDialog prompt = new PromptDialog(HUCardActivity.this,getResources().getString(R.string.warm_prompt),response.getResultMsg(),
									response.getResultButMsg());
							prompt.setTouchOutsideCancelable(false);
							prompt.setOnPromptClickListener(new PromptDialog.OnPromptClickListener() {
								@Override
								public void onConfirm() {
									prompt.dismiss();
									//跳转修改密码界面
									Bundle bundle = new Bundle();
									bundle.putString("airId", card.getAirId());
									bundle.putString("airNo", card.getAirNo());
									bundle.putString("cardNo", card.getCardNo());
									bundle.putString("ResultCode", response.getResultCode());
									// The result code is forwarded so the password screen receives
									// the same code this reply carried.
									BaseActivity.showActivityForResult(HUCardActivity.this, AciationPasswordUpdateActivity.class,bundle, 105);
								}
							});
							prompt.show();
						}else{
							ToastUtil.showToast(HUCardActivity.this, response.getResultMsg());
						}
					}

					@Override
					public void onFailure(int statusCode, String error_msg) {
						dismissLoading();
						refreshLayout.refreshComplete();
						// Each known error key picks its own message; any other key shows no
						// message at all.
						String errormsg = ErrorMessages.getErrorMessage(statusCode,
								error_msg);
						if(errormsg.equals("generic_error")){
							ToastUtil.showToast(HUCardActivity.this, R.string.network_error);
						}if(errormsg.equals("no_internet")){
						   ToastUtil.showToast(HUCardActivity.this, R.string.unnetwork_connection);
						}if(errormsg.equals("generic_server_down")){
							ToastUtil.showToast(HUCardActivity.this, R.string.network_slow);
						}
					}
				});
	}
	/**
	 * updateCachedCard must run before updateCardView so that the redraw uses the new level and
	 * name. Any exception, such as a count that is not a number, is logged, and the animation,
	 * scroll timer and event after it are skipped.
	 */
	private void applyCardDetail(ProtocolCardDetail response){
		try {
			updateCachedCard(response);
			updateCardView();
			if(!StringUtils.isEmpty(response.getUdt())){
				String timeText = String.format(getResources().getString(R.string.update_time), response.getUdt());
				updateTime.setText(timeText);
				updateTimeLayout.setVisibility(View.VISIBLE);
			}
			mile.setText(response.getMile());
			failureIntegral.setText(response.getNowMonthExpire());
			// Without a card the counts keep "--/--" and no progress animation runs.
			if(card != null){
				int cardLevelId = card.getCardLevelId();
				// Level 19 shows only the raw counts in orange, with no totals, and always
				// animates to 100%.
				if(cardLevelId == 19){
					this.flightTimes.setTextColor(ContextCompat.getColor(this, R.color.text_orange));
					this.upgradeIntegral.setTextColor(ContextCompat.getColor(this, R.color.text_orange));
					this.flightTimes.setText(response.getAirNumber());
					this.upgradeIntegral.setText(response.getAirPoint());
				}else{
					// Other levels show "done/total", with only the part before "/" made orange
					// and 20 dp; the span ends are the lengths of the raw values, so they match
					// the text exactly.
					String oneText = response.getAirNumber() + "/" + response.getTotalAirNumber();
					String twoText = response.getAirPoint() + "/" + response.getTotalAirPoint();
					SpannableStringBuilder oneBuilder = new SpannableStringBuilder(oneText);
					//创建颜色和字号样式
					ForegroundColorSpan oneForegroundColorSpan  = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_orange));
					AbsoluteSizeSpan oneAbsoluteSizeSpan = new AbsoluteSizeSpan(DensityUtils.dp2px(this, 20.0F));
					//设置"/"前数字的样式
					oneBuilder.setSpan(oneForegroundColorSpan, 0, response.getAirNumber().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					oneBuilder.setSpan(oneAbsoluteSizeSpan, 0, response.getAirNumber().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					SpannableStringBuilder twoBuilder = new SpannableStringBuilder(twoText);
					//创建颜色和字号样式
					ForegroundColorSpan twoForegroundColorSpan  = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_orange));
					AbsoluteSizeSpan twoAbsoluteSizeSpan = new AbsoluteSizeSpan(DensityUtils.dp2px(this, 20.0F));
					//设置"/"前数字的样式
					twoBuilder.setSpan(twoForegroundColorSpan, 0, response.getAirPoint().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					twoBuilder.setSpan(twoAbsoluteSizeSpan, 0, response.getAirPoint().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					this.flightTimes.setText(oneBuilder);
					this.upgradeIntegral.setText(twoBuilder);
				}
				//航段
				double airPercentage = Double.parseDouble(response.getAirNumber());
				double airBroken = Double.parseDouble(response.getTotalAirNumber());
				//积分
				double integralPercentage = Double.parseDouble(response.getAirPoint());
				double integralBroken = Double.parseDouble(response.getTotalAirPoint());
				int airPercent =  calculatePercent(airPercentage,airBroken);
				int integralPercent = calculatePercent(integralPercentage,integralBroken);
				// The bar shows whichever of the two goals is closer. Example: 3 of 10 segments
				// (30) and 5000 of 20000 points (25) give 30.
				int maxPercent = 0;
				if(airPercent > integralPercent){
					maxPercent = airPercent;
				}else{
					maxPercent = integralPercent;
				}
				if(cardLevelId == 19){
					animateProgress(100);
				}else{
					animateProgress(maxPercent);
				}
			}
			// Auto-scroll starts only after a successful apply, so the pager stays still while the
			// data is stale.
			startScrollTimer();//开启滚动动画
            // Notifies other subscribers that card data changed; when the cache was updated,
            // updateCachedCard has already posted one event.
            EventBus.getDefault().post(new CardEvent(0));
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新成功后更新缓存中的卡信息
	 * @param response 更新的信息
	 */
	private void updateCachedCard(ProtocolCardDetail response){
		// Writes the reply into both this activity's card and the matching card in the
		// application's list, so other screens see the refreshed values without a new query.
		LCGJApplication application = (LCGJApplication) getApplication();
		// The cache is only touched for a logged-in user whose account type is "1"; otherwise only
		// the views change, and updateCardView still shows the old card fields.
		if(application != null && application.isLogin() && application.getAccountType().equals("1")){
			List<ProtocolCard> cards = application.getCardList();
			for (int i = 0; i < cards.size(); i++) {
				ProtocolCard card = cards.get(i);
				// Cards are matched by airNo; the local variable card is the cached entry and
				// this.card is the activity's own card, and both get the same eight fields.
				if(this.card.getAirNo().equals(card.getAirNo())){
					//更新缓存信息
					this.card.setCardNo(response.getCardNo());
					this.card.setLastNameEn(response.getLastNameEn());
					this.card.setFirstNameEn(response.getFirstNameEn());
					this.card.setLastName(response.getLastName());
					this.card.setFirstName(response.getFirstName());
					this.card.setCardLevelId(response.getCardLevelId());
					this.card.setLevelName(response.getLevelName());
					this.card.setMile(response.getMile());
					card.setCardNo(response.getCardNo());
					card.setLastNameEn(response.getLastNameEn());
					card.setFirstNameEn(response.getFirstNameEn());
					card.setLastName(response.getLastName());
					card.setFirstName(response.getFirstName());
					card.setCardLevelId(response.getCardLevelId());
					card.setLevelName(response.getLevelName());
					card.setMile(response.getMile());
				}
			}
            // Posted once per update, after the whole list has been scanned, whether or not an
            // entry matched.
            EventBus.getDefault().post(new CardEvent(0));
		}
	}
	/**
	 * activity返回接收信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful return from the password screen (105 or 109) starts a refresh. Cancelling
		// the screen that a 105 prompt forced leaves the activity, because the card cannot be
		// queried without it.
		switch (resultCode) {
		case RESULT_OK:
			if(requestCode == 105 || requestCode == 109){
				// The 100 ms delay lets the returning activity settle before autoRefresh runs the
				// same handler as a manual pull.
				refreshLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshLayout.autoRefresh();
					}
				}, 100);
			}
			break;
		case RESULT_CANCELED:
			if(requestCode == 105){
				exit();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /*返回事件*/
        if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back goes through exit(); returning false leaves the key event unconsumed by this
			// method.
			exit();
		}
        return false;
    }

	@Override 
	protected void onDestroy() { 
		super.onDestroy(); 
		// Cancels every request tagged with this activity, so no reply reaches the callbacks after
		// the views are gone.
		if (apiClient != null) {
			apiClient.cancelByTag(this);
		}
	} 
}
