/*
 * Shows one airline mileage card: the holder's name, card number, level, mileage, expiring
 * mileage, and an animated progress bar toward the next level. The card comes in as a ProtocolCard
 * from the intent or saved state. When the user is logged in, requestCardDetail posts a form
 * request, and a successful reply goes through showCardDetail. That method updates the cached
 * card, rebinds the views, loads tier thresholds through loadLevelTier and starts the plane
 * animation. A reply may instead ask for an image code, which a dialog collects and resubmits, or
 * for a password change, which opens another screen whose OK result triggers a pull-to-refresh. A
 * Handler drives the progress animation in 40 ms steps using shared fields, and a dotted carousel
 * starts auto-scrolling after data loads.
 */
package com.ralrolio.lcgj.view.ca;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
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
import com.ralrolio.lcgj.airline.AirlineTables;
import com.ralrolio.lcgj.bean.ProtocolCard;
import com.ralrolio.lcgj.bean.ProtocolCardDetail;
import com.ralrolio.lcgj.cube.PtrClassicFrameLayout;
import com.ralrolio.lcgj.cube.PtrDefaultHandler;
import com.ralrolio.lcgj.cube.PtrFrameLayout;
import com.ralrolio.lcgj.cube.PtrHandler;
import com.ralrolio.lcgj.cube.header.MaterialHeader;
import com.ralrolio.lcgj.event.CardEvent;
import com.ralrolio.lcgj.net.UrlBuilder;
import com.ralrolio.lcgj.http.ErrorMessages;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.http.request.FormPost;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.DensityUtils;
import com.ralrolio.lcgj.utils.NextCardInfo;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.AciationPasswordUpdateActivity;
import com.ralrolio.lcgj.view.AgreementActivity;
import com.ralrolio.lcgj.view.LoginActivity;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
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

/**
 * Most click handlers and the refresh callback read card without a null check, so they depend on
 * the card extra or saved state having supplied it before the user can interact.
 */
public class CACardActivity extends BaseActivity {
    private PtrClassicFrameLayout refreshFrame;
    private RelativeLayout detailedMileageLayout;
    private RelativeLayout billMileageLayout;
    private RelativeLayout aviationCardLayout;
    private RelativeLayout updatePasswordLayout;
    private RelativeLayout interestsLayout;
    private RelativeLayout contactServiceLayout;
    private RelativeLayout fillMileageLayout;

    private ScrollView scrollView;
    private TextView updateTimeText;
    private TextView userNameText;
    private TextView cardNumberText;
    private TextView levelNameText;
    private TextView currentLevelText;
    private TextView nextLevelText;
    private TextView gradingSegmentText;
    private TextView gradingMileageText;
    private TextView mileText;
    private LinearLayout progressLayout;
    private ProgressBar progressBar;
    private ImageView planeImage;
    private TextView thisMonthScrappedText;
    private TextView nextMonthScrappedText;
    private ImageView headPortrait;
    private LinearLayout updateTimeLayout;
    /**
     * The card being shown. updateCachedCard overwrites its fields in place from each successful
     * reply, so later clicks and requests use the refreshed values.
     */
    private ProtocolCard card;
    private ScrollLayout scrollLayout;
    private LinearLayout pointsLayout;
    private int tabCount;
    private int currentTab;
    /**
     * One dot per carousel page. The dot for the visible page is disabled and all others are
     * enabled, and currentTab tracks which one is disabled.
     */
    private ImageView[] pointViews;

    private HttpClient apiClient;
    private NextCardInfo tierInfo;
    /**
     * The pre-draw listener records the plane image's natural width once. resetPlane uses
     * planeWidth to restore it after updatePlaneIcon has stretched it, and the value is 0 until
     * the first draw.
     */
    boolean widthMeasured = false;
    int planeWidth = 0;
    /**
     * Animation state shared by startProgressAnimation, which sets it, and progressHandler, which
     * advances currentProgress by stepSize until it reaches targetProgress.
     */
    private double stepSize;
    private double currentProgress;
    private double targetProgress;
    /**
     * Stays 1 here. It scales both the loop test and the increment in progressHandler.
     */
    private int stepMultiplier = 1;
    /**
     * The pattern "0" formats a double as a whole number using DecimalFormat's default half-even
     * rounding, so 2.5 becomes "2" and 7.5 becomes "8" before Integer.parseInt.
     */
    DecimalFormat intFormat = new DecimalFormat("0");

    /**
     * Single listener for the title buttons and every menu row, dispatched by view id in
     * onThrottledClick.
     */
    ClickThrottleListener clickListener = new ClickThrottleListener() {

        @Override
        public void onThrottledClick(View v) {
            switch (v.getId()) {
            case R.id.btn_left_img:// 返回
                exit();
                break;
            case R.id.btn_right_img:// 刷新
                showLoading();
                // Passes refresh "1", while the initial load and pull-to-refresh pass an empty
                // string. The image code and cookie start empty and are only filled on a resubmit
                // from the verification dialog.
                requestCardDetail(card.getAirNo(), card.getAirId(), "1", "", "");
                break;
            case R.id.detailed_mileage:// 里程明细
                MobclickAgent.onEvent(CACardActivity.this, "007"); 
                LCGJApplication ac = (LCGJApplication) getApplication();
                // Four of the rows require a logged-in application state. Without it they open
                // LoginActivity with a slide-in animation and return, so the target screen is not
                // opened.
                if (ac == null || !ac.isLogin()) {
                    BaseActivity.showActivity(CACardActivity.this, LoginActivity.class);
                    CACardActivity.this.overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("airId", card.getAirId());
                bundle.putString("airNo", card.getAirNo());
                bundle.putString("cardNo", card.getCardNo());
                BaseActivity.showActivity(CACardActivity.this, MileageDetailTabActivity.class, bundle);
                break;
            case R.id.fill_mileage:// 里程填报
                MobclickAgent.onEvent(CACardActivity.this, "009"); 
                LCGJApplication ac1 = (LCGJApplication) getApplication();
                if (ac1 == null || !ac1.isLogin()) {
                    BaseActivity.showActivity(CACardActivity.this, LoginActivity.class);
                    CACardActivity.this.overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
                    return;
                }
                Bundle bundle3 = new Bundle();
                bundle3.putString("airId", card.getAirId());
                bundle3.putString("airNo", card.getAirNo());
                // Unlike the other rows, this one hands over the whole card as a Serializable
                // extra rather than only its ids.
                bundle3.putSerializable("card", card);
                BaseActivity.showActivity(CACardActivity.this, FillListActivity.class, bundle3);
                break;
            case R.id.bill_mileage:// 账单里程
                MobclickAgent.onEvent(CACardActivity.this, "008"); 
                LCGJApplication ac2 = (LCGJApplication) getApplication();
                if (ac2 == null || !ac2.isLogin()) {
                    BaseActivity.showActivity(CACardActivity.this, LoginActivity.class);
                    CACardActivity.this.overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
                    return;
                }
                Bundle bundle1 = new Bundle();
                bundle1.putString("airId", card.getAirId());
                bundle1.putString("airNo", card.getAirNo());
                bundle1.putString("cardNo", card.getCardNo());
                BaseActivity.showActivity(CACardActivity.this, MileageBillActivity.class, bundle1);
                break;
            case R.id.aviation_card:// 航空卡列表
                MobclickAgent.onEvent(CACardActivity.this, "010"); 
                LCGJApplication ap1 = (LCGJApplication) getApplication();
                if (ap1 == null || !ap1.isLogin()) {
                    BaseActivity.showActivity(CACardActivity.this, LoginActivity.class);
                    CACardActivity.this.overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
                    return;
                }
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("card", card);
                // Hands over the whole card as a Serializable extra; this row sends no separate
                // ids.
                BaseActivity.showActivity(CACardActivity.this, AciationCaActivity.class, bundle2);
                break;
            case R.id.update_password:// 修改密码
                Bundle bundle4 = new Bundle();
                bundle4.putString("airId", card.getAirId());
                bundle4.putString("airNo", card.getAirNo());
                bundle4.putString("cardNo", card.getCardNo());
                // Request code 109 is matched in onActivityResult, where an OK result schedules an
                // automatic refresh.
                BaseActivity.showActivityForResult(CACardActivity.this, AciationPasswordUpdateActivity.class, bundle4, 109);
                break;
            case R.id.interests:// 会员权益
                MobclickAgent.onEvent(CACardActivity.this, "011"); 
                Map<String, Object> ps = new HashMap<String, Object>();
                ps.put("airId", card.getAirId());
                ps.put("cardLevelId", card.getCardLevelId());
                Bundle b1 = new Bundle();
                // The airline id and card level id go into the map and are passed to
                // UrlBuilder.buildUrl, and the resulting URL is opened in AgreementActivity.
                b1.putString("url", UrlBuilder.buildUrl("https://api.example/common/001.lcgj", ps));
                BaseActivity.showActivity(CACardActivity.this, AgreementActivity.class, b1);
                break;
            case R.id.contact_customer_service:// 联系客服
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                dialPhone(getResources().getString(R.string.ca_phone));
                break;
            default:
                break;
            }

        }
    };

    /**
     * Runs the progress animation on the main thread. Each message with what == 1 draws one frame
     * and, if the target is not yet reached, posts the next one.
     */
    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
            case 1:
                try
                {

                    // Worked example for target 50 with step 2.5: frames show 0, 2, 5, 8 and so on
                    // (half-even rounding) while currentProgress stays below 50. After 20 frames
                    // currentProgress equals 50, so the else branch draws exactly 50.
                    if (stepMultiplier * currentProgress < targetProgress)
                    {
                        updatePlaneIcon(Integer.parseInt(intFormat.format(currentProgress)));
                        currentProgress += stepSize * stepMultiplier;

                        // A 40 ms delay between frames means a full run of about 20 steps takes
                        // roughly 800 ms.
                        progressHandler.sendEmptyMessageDelayed(1, 40);
                    }
                    else
                    {
                        // Draws the exact target last, so the bar ends on targetProgress even when
                        // the stepped values never hit it exactly.
                        updatePlaneIcon(Integer.parseInt(intFormat.format(targetProgress)));
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            default:
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A saved card is restored before super.onCreate. Intent extras are read afterwards and
        // replace it whenever the extras are present.
        if (savedInstanceState != null) {
            card=(ProtocolCard)savedInstanceState.getSerializable("card");
        }
        super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
        // Overrides any card restored from savedInstanceState, because the intent extras are read
        // second.
        if (bundle != null) {
        	card = (ProtocolCard) bundle.getSerializable("card");
        }
        setContentView(R.layout.card_ca);
        apiClient = LCGJApplication.getInstance().getHttpClient();
        initTitleBar();//初始化头部
        initViews();// 初始化布局
        // Only a logged-in user triggers the detail request. Otherwise the screen shows just what
        // the passed card already holds.
        if (card != null) {
            LCGJApplication ac = (LCGJApplication) this.getApplication();
            if (ac != null && ac.isLogin()) {
                showLoading();
                requestCardDetail(card.getAirNo(), card.getAirId(), "", "", "");// 请求卡片详情
            }
        }
      //绑定卡片信息
        bindCardInfo();

    }
    protected void onResume() {
      super.onResume();
      MobclickAgent.onResume(this);
    }
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
    	// The card is written to the bundle only while logged in, so after a logged-out restore
    	// onCreate gets no saved card unless the intent supplies one.
    	super.onSaveInstanceState(savedInstanceState);
    	try{
    		LCGJApplication ac = (LCGJApplication) this.getApplication();
            if (ac != null && ac.isLogin()) {
            	savedInstanceState.putSerializable("card", card);
            }
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    /**
     * 绑定卡片信息
     * */
    private void bindCardInfo() {
        try {
            // Fills the header from card and picks the avatar background from the level id. Ids 8
            // to 13 each map to one logo, and any other id leaves the current background.
            if (card != null) {
                String cardNo = String.format(getResources().getString(R.string.card_no), StringUtils.formatWithSpaces(card.getCardNo()));
                userNameText.setText(card.getLastNameEn() + "  " + card.getFirstNameEn());
                cardNumberText.setText(cardNo);
                levelNameText.setText(card.getLevelName());
                mileText.setText(card.getMile());
                int levelId = card.getCardLevelId();
                // Level 13 also hides the whole progress section, and loadLevelTier does the same
                // for that level.
                if (levelId == 13) {
                    progressLayout.setVisibility(View.GONE);
                    headPortrait.setBackgroundResource(R.mipmap.logo_ca0);
                }else if (levelId == 12) {
                    headPortrait.setBackgroundResource(R.mipmap.logo_ca1);
                } else if (levelId == 11) {
                    headPortrait.setBackgroundResource(R.mipmap.logo_ca2);
                } else if (levelId == 10) {
                    headPortrait.setBackgroundResource(R.mipmap.logo_ca3);
                } else if (levelId == 9) {
                    headPortrait.setBackgroundResource(R.mipmap.logo_ca4);
                } else if (levelId == 8) {
                    headPortrait.setBackgroundResource(R.mipmap.logo_ca5);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启自动轮播
     * */
    private void startAutoScroll() {
        // Created on the main thread, so handleMessage runs there and may touch scrollLayout. It
        // ignores msg.what, so auto-scroll starts even when the sleep was interrupted.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                scrollLayout.autoScroll = true;
                scrollLayout.startAutoScroll(1, 3000);
            }
        };
        // The background thread only waits 2 seconds before posting. Each call to startAutoScroll
        // starts a new thread and a new handler.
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
                handler.sendMessage(msg);
            };
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (apiClient != null) {
            // Requests are enqueued with tag(this), so cancelling by this tag stops pending
            // callbacks from updating the views of a destroyed activity.
            apiClient.cancelByTag(this);
        }
    }

    /** 初始化标题栏 */
    private void initTitleBar() {
        // The left button gets the back icon and the right one the sync icon. Both share
        // clickListener, which maps them to exit() and a forced detail request.
        ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
        ImageView mBtnRight = (ImageView) findViewById(R.id.btn_right_img);
        TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
        mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
        mBtnRight.setBackgroundResource(R.mipmap.synchronous);
        mTitleCenter.setText(getResources().getString(R.string.airline_ca));
        mBtnLeft.setVisibility(View.VISIBLE);
        mBtnRight.setVisibility(View.VISIBLE);
        mTitleCenter.setVisibility(View.VISIBLE);
        mBtnLeft.setOnClickListener(clickListener);
        mBtnRight.setOnClickListener(clickListener);

    }

    /** 初始化布局 */
    @SuppressLint("ClickableViewAccessibility")
	private void initViews() {
        // 绑定视图
        headPortrait = (ImageView) findViewById(R.id.head_portrait_iamge);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        scrollLayout = (ScrollLayout) findViewById(R.id.scrollLayout);
        pointsLayout = (LinearLayout) findViewById(R.id.layout_points);
        updateTimeLayout = (LinearLayout) findViewById(R.id.update_time_layout);
        refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        progressBar = (ProgressBar) findViewById(R.id.my_progress);
        planeImage = (ImageView) findViewById(R.id.my_progress_aircraft);
        updateTimeText = (TextView) findViewById(R.id.update_time);
        userNameText = (TextView) findViewById(R.id.user_name);
        cardNumberText = (TextView) findViewById(R.id.card_number);
        levelNameText = (TextView) findViewById(R.id.level_name);
        currentLevelText = (TextView) findViewById(R.id.card_level_current);
        nextLevelText = (TextView) findViewById(R.id.card_level_next);
        gradingSegmentText = (TextView) findViewById(R.id.grading_segment);
        gradingMileageText = (TextView) findViewById(R.id.grading_mileage);
        mileText = (TextView) findViewById(R.id.mile);
        thisMonthScrappedText = (TextView) findViewById(R.id.this_month_scrapped_mileage);
        nextMonthScrappedText = (TextView) findViewById(R.id.next_month_scrapped_mileage);
        // 点击事件
        detailedMileageLayout = (RelativeLayout) findViewById(R.id.detailed_mileage);
        billMileageLayout = (RelativeLayout) findViewById(R.id.bill_mileage);
        fillMileageLayout = (RelativeLayout) findViewById(R.id.fill_mileage);
        aviationCardLayout = (RelativeLayout) findViewById(R.id.aviation_card);
        updatePasswordLayout = (RelativeLayout) findViewById(R.id.update_password);
        interestsLayout = (RelativeLayout) findViewById(R.id.interests);
        contactServiceLayout = (RelativeLayout) findViewById(R.id.contact_customer_service);

        /** 设置下拉刷新 */
        MaterialHeader header = new MaterialHeader(CACardActivity.this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header spans the frame width and
        // takes only the height it needs.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, DensityUtils.dp2px(this, 15), 0, DensityUtils.dp2px(this, 10));
        header.setPtrFrameLayout(refreshFrame);
        // Stops a horizontal swipe on the carousel from being taken as a pull-down.
        refreshFrame.disableWhenHorizontalMove(true);
        // The spinner shows for at least 500 ms, and the header takes 500 ms to close after
        // refreshComplete.
        refreshFrame.setLoadingMinTime(500);
        refreshFrame.setDurationToCloseHeader(500);
        refreshFrame.setHeaderView(header);
        refreshFrame.addPtrUIHandler(header);
        refreshFrame.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // With no login there is nothing to fetch, so the refresh is completed at once to
                // close the header.
                LCGJApplication ac = (LCGJApplication) getApplication();
                if (ac != null && ac.isLogin()) {
                    requestCardDetail(card.getAirNo(), card.getAirId(), "", "", "");// 请求刷新卡片数据
                } else {
                	refreshFrame.refreshComplete();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks against scrollView instead of the frame's content view, so pulling only
                // starts when the inner scroll view is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }
        });

        // Returning true lets every draw proceed. The width is captured on the first pre-draw
        // only, while the image still has its layout width.
        planeImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!widthMeasured) {
                    planeWidth = planeImage.getMeasuredWidth();
                    widthMeasured = true;
                }
                return true;
            }
        });

        // 绑定事件
        detailedMileageLayout.setOnClickListener(clickListener);
        billMileageLayout.setOnClickListener(clickListener);
        fillMileageLayout.setOnClickListener(clickListener);
        aviationCardLayout.setOnClickListener(clickListener);
        updatePasswordLayout.setOnClickListener(clickListener);
        interestsLayout.setOnClickListener(clickListener);
        contactServiceLayout.setOnClickListener(clickListener);
        // 初始化浏览位置标识点
        tabCount = scrollLayout.getChildCount();
        pointViews = new ImageView[tabCount];
        for (int i = 0; i < tabCount; i++) {
            pointViews[i] = (ImageView) pointsLayout.getChildAt(i);
            pointViews[i].setEnabled(true);
            pointViews[i].setTag(Integer.valueOf(i));
        }
        // The first page starts as current, so its dot is disabled.
        currentTab = 0;
        pointViews[currentTab].setEnabled(false);
        scrollLayout.setOnItemTabChangedListener(new ScrollLayout.OnItemChangedListener() {

            @Override
            public void onItemChanged(int Item) {
                // Item is 1-based, so Item - 1 is the page index. Re-reporting the last page does
                // nothing, out-of-range items are ignored, and a change swaps which dot is
                // disabled.
                if (currentTab == Item - 1 && Item - 1 == tabCount - 1) {

                } else {
                    if (Item - 1 >= 0 && Item - 1 <= tabCount - 1) {
                        if (currentTab != Item - 1) {
                            pointViews[currentTab].setEnabled(true);
                            pointViews[Item - 1].setEnabled(false);
                            currentTab = Item - 1;
                        }
                    }
                }
            }
        });

        // While a finger is down on the carousel, the outer ScrollView is told not to intercept,
        // so horizontal swipes reach the carousel. ACTION_UP gives control back.
        scrollLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                // Returning false leaves the event unconsumed, so ScrollLayout still handles the
                // touch itself.
                return false;
            }
        });
    }

    /**
     * 拨打电话
     * */
    private void dialPhone(String phoneNumber) {
        Intent intent = new Intent();
        // The number is taken from a string resource and prefixed with the tel: scheme that
        // ACTION_DIAL expects.
        Uri uri = Uri.parse("tel:" + phoneNumber);
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * 请求卡片详情
     * */
    private void requestCardDetail(final String airNo, final String airId, final String refresh, final String imgcode, final String cookie) {

        // All five values are sent on every call, with empty strings for an unused refresh flag,
        // image code or cookie.
        Map<String, String> params = new HashMap<String, String>();
        params.put("airNo", airNo);
        params.put("airId", airId);
        params.put("refresh", refresh);
        params.put("imgcode", imgcode);
        params.put("cookie", cookie);
        // The result of url() is cast to FormPost so setParams can be chained.
        FormPost mFormPost = (FormPost) apiClient.newFormPost().url("https://api.example/accountAirCompany/005.lcgj");
        // 注册api callback
        mFormPost.setParams(params).tag(this).enqueue2(new JsonResponseCallback<ProtocolCardDetail>() {

            @Override
            public void onSuccess(int statusCode, final ProtocolCardDetail response) {
                // Both the loading dialog and the pull-to-refresh header are closed first on every
                // outcome, including a null response.
                dismissLoading();
                refreshFrame.refreshComplete();
                if (response != null) {
                    // Code "1" is the only path that shows card data. Even then a non-empty
                    // resultImg means an image code is required instead of showing data.
                    if (response.getResultCode().equals("1")) {
                        ToastUtil.showToast(CACardActivity.this, response.getResultMsg());
                        // The dialog gets the image and cookie from the reply, and its listener
                        // resubmits the same request with the entered code and returned cookie.
                        // This can repeat as often as the server asks.
                        if (!StringUtils.isEmpty(response.getResultImg())) {
                            // 弹出验证码
                            Bundle bundle = new Bundle();
                            bundle.putString("airId", airId);
                            bundle.putString("airNo", airNo);
                            bundle.putString("vcode", response.getResultImg());
                            bundle.putString("resultCookie", response.getResultCookie());
                            VerificationCodeDialog2 vcd = new VerificationCodeDialog2(CACardActivity.this, bundle);
                            vcd.setVerificationCodeListener(new VerificationCodeDialog2.VerificationCodeListener() {

                                @Override
                                public void onVerificationCode(String verificationCode, String cookie) {
                                    showLoading();
                                    // Keeps the original refresh flag, so a forced refresh stays
                                    // forced after the code is entered.
                                    requestCardDetail(airNo, airId, refresh, verificationCode, cookie);
                                }
                            });
                            vcd.show();
                        } else {
                            showCardDetail(response);
                        }
                    } else if (response.getResultCode().equals("3") || response.getResultCode().equals("22")) {
                        // 弹出提示对话框
                        final PromptDialog prompt = new PromptDialog(CACardActivity.this, getResources().getString(R.string.warm_prompt), response.getResultMsg(), response.getResultButMsg());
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
                                // Request code 105 is handled in onActivityResult: OK triggers an
                                // auto-refresh, and CANCELED closes this screen.
                                BaseActivity.showActivityForResult(CACardActivity.this, AciationPasswordUpdateActivity.class, bundle, 105);
                            }
                        });
                        prompt.show();
                    } else {
                        ToastUtil.showToast(CACardActivity.this, response.getResultMsg());
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                dismissLoading();
                refreshFrame.refreshComplete();
                String errormsg = ErrorMessages.getErrorMessage(statusCode, error_msg);
                if (errormsg != null) {
                    if (errormsg.equals("generic_error")) {
                        ToastUtil.showToast(CACardActivity.this, R.string.network_error);
                    }

                    if (errormsg.equals("no_internet")) {
                        ToastUtil.showToast(CACardActivity.this, R.string.unnetwork_connection);
                    }

                    if (errormsg.equals("generic_server_down")) {
                        ToastUtil.showToast(CACardActivity.this, R.string.network_slow);
                    }
                }
            }
        });
    }

    /**
     * 显示卡片详情
     * */
    private void showCardDetail(ProtocolCardDetail response) {
        // Order matters here: updateCachedCard must run first so that bindCardInfo and
        // loadLevelTier read the new level id. Any exception, such as a non-numeric flight count
        // or mileage, jumps to the catch and skips the remaining steps.
        try {
            // 更新缓存
            updateCachedCard(response);
            // 绑定更新后的数据
            bindCardInfo();
            // 等级计算
            loadLevelTier(card.getCardLevelId());
            thisMonthScrappedText.setText(response.getNowMonthExpire());
            nextMonthScrappedText.setText(response.getNextMonthExpire());

            if (!StringUtils.isEmpty(response.getUdt())) {
                String update_time = String.format(getResources().getString(R.string.update_time), response.getUdt());
                updateTimeText.setText(update_time);
                updateTimeLayout.setVisibility(View.VISIBLE);
            }

            // The segment count and mileage arrive as strings and are parsed only for the
            // percentage. The raw strings are still what gets displayed.
            double legs = Double.parseDouble(response.getAirNumber());
            double mileage = Double.parseDouble(response.getAirPoint());
            // 添加进度
            int cardLevelId = card.getCardLevelId();
            // Level 8 skips the ratio and always animates to 100%. It shows the raw figures in
            // orange and, unlike other levels, starts no auto-scroll and posts no event.
            if(cardLevelId == 8){
            	 resetPlane(100);
            	 gradingSegmentText.setTextColor(ContextCompat.getColor(this, R.color.text_orange));
                 gradingMileageText.setTextColor(ContextCompat.getColor(this, R.color.text_orange));
                 gradingSegmentText.setText(response.getAirNumber());
                 gradingMileageText.setText(response.getAirPoint());
            }else{
            	
            	 // Each percentage compares a current figure with the threshold loadLevelTier
            	 // stored in tierInfo, so tierInfo must have been set for this level.
            	 int legPercent = calcPercent(legs, tierInfo.getRequiredLeg());
                 int mileagePercent = calcPercent(mileage, tierInfo.getRequiredMileage());
                 // The bar shows the larger of the two ratios. For example, 10 of 40 segments (25)
                 // and 3000 of 9000 miles (33) gives 33.
                 int p = legPercent > mileagePercent ? legPercent: mileagePercent;
                 // Level 13 animates to 0 and level 9 always to 75, whatever the computed
                 // percentage is.
                 if(cardLevelId == 13){
                	 resetPlane(0);
                 }else{
                	 if(cardLevelId == 9){
                		 resetPlane(75);
                	 }else{
                		 resetPlane(p);
                	 }
                 }
                
                // 分/限制
                if(cardLevelId != 13){
                	 // Builds strings such as "12/40". The current figure is the prefix, so
                	 // indexOf returns 0 and the span covers just that figure.
                	 String oneFinalAge = response.getAirNumber() + "/" + tierInfo.getRequiredLeg();
                	 String twoFinalAge = response.getAirPoint() + "/" + tierInfo.getRequiredMileage();
                     int i = oneFinalAge.indexOf(response.getAirNumber());
                     int ii = twoFinalAge.indexOf(response.getAirPoint());
                     SpannableStringBuilder style = new SpannableStringBuilder(oneFinalAge);
                     style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_orange)), i, i + response.getAirNumber().length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                     // Only the current figure is enlarged to 20 dp, converted to pixels, and
                     // coloured orange. The "/threshold" part keeps the TextView's own style.
                     style.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(CACardActivity.this, 20.0F)), i, i + response.getAirNumber().length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                     SpannableStringBuilder style1 = new SpannableStringBuilder(twoFinalAge);
                     style1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_orange)), ii, ii + response.getAirPoint().length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                     style1.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(CACardActivity.this, 20.0F)), ii, ii + response.getAirPoint().length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                     gradingSegmentText.setText(style);
                     gradingMileageText.setText(style1);
                }
                // 开启自动轮播
                startAutoScroll();
                // Posted after every successful non-level-8 load.
                EventBus.getDefault().post(new CardEvent(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新缓存数据
     * */
    private void updateCachedCard(ProtocolCardDetail response) {
        // Only runs when logged in and the account type is "1". It copies the reply into card and
        // into each cached list entry with the same airNo, so the list and this screen agree.
        LCGJApplication ac = (LCGJApplication) getApplication();
        if (ac != null && ac.isLogin() && ac.getAccountType().equals("1")) {
            List<ProtocolCard> cardList = ac.getCardList();
            // Matches by airNo and does not stop at the first hit, so every duplicate entry is
            // updated.
            for (int i = 0; i < cardList.size(); i++) {
                ProtocolCard c = cardList.get(i);
                if (card.getAirNo().equals(c.getAirNo())) {
                    // 更新内存数据
                    card.setCardNo(response.getCardNo());
                    card.setLastNameEn(response.getLastNameEn());
                    card.setFirstNameEn(response.getFirstNameEn());
                    card.setLastName(response.getLastName());
                    card.setFirstName(response.getFirstName());
                    card.setCardLevelId(response.getCardLevelId());
                    card.setLevelName(response.getLevelName());
                    card.setMile(response.getMile());
                    // 更新缓存数据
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
            // Posted whenever the account check passes, even if no list entry matched.
            EventBus.getDefault().post(new CardEvent(0));
        }
    }

    /**
     * 加载等级进度
     * */
    private void loadLevelTier(int level) {
        // Looks up the level's title, finds its position i in AirlineTables.levelNames, and reads
        // the cardlevel_member resource array at the same index. The two arrays therefore line up
        // by position.
        try {
            // 当前等级
            String incentiveLevel = AirlineTables.getLevelTitle(level + "");
            // If no entry matches, the method returns without touching tierInfo, which keeps any
            // earlier value.
            String[] primaryTierNameCode = AirlineTables.levelNames;
            String[] d = getResources().getStringArray(R.array.cardlevel_member);
            for (int i = 0; i < primaryTierNameCode.length; i++) {
                if (incentiveLevel.equals(primaryTierNameCode[i])) {
                    // 当前等级
                    tierInfo = new NextCardInfo();
                    tierInfo.setCardId(i);
                    tierInfo.setCardName(d[i]);
                    // With n names, a match at i shows d[i] and d[i+1]. A match at the last index
                    // shows d[n-2] and d[n-1], so two labels always appear.
                    if(level != 13){
                    	  if (i < primaryTierNameCode.length - 1) {
                              currentLevelText.setText(d[i]);
                              nextLevelText.setText(d[i + 1]);
                          } else {
                              currentLevelText.setText(d[i - 1]);
                              nextLevelText.setText(d[i]);
                          }
                    }else{
                    	progressLayout.setVisibility(View.GONE);
                    }
                    // Clamped so the next-card name is the current one when i is the last index.
                    int j = i + 1;
                    if (j == primaryTierNameCode.length) {
                        j = i;
                    }
                    tierInfo.setNextCardType(d[j]);
                    // Both thresholds use level - 1 as a string key; for example, level 11 looks
                    // up "10".
                    tierInfo.setRequiredMileage(AirlineTables.getLevelThreshold((level - 1) + ""));
                    tierInfo.setRequiredLeg(AirlineTables.getLevelSegment((level - 1) + ""));

                    // Stops at the first matching title.
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重绘飞机
     * @param progress 百分比
     * */
    private void resetPlane(int progress) {
        // Resets the plane to its first frame and its captured width, and empties the bar before
        // animating. A second load therefore restarts from 0 instead of from the previous
        // position.
        planeImage.setBackgroundResource(R.mipmap.feiji0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) planeImage.getLayoutParams();
        // Undoes the stretching updatePlaneIcon applies for values of 10 and above.
        params.width = planeWidth;
        planeImage.setLayoutParams(params);
        progressBar.setProgress(0);
        startProgressAnimation(progress);
    }
    /**
     * 设置动画参数值
     * @param progress 百分比
     * */
    private void startProgressAnimation(int progress)
    {
        // Splits the target into 20 steps. For example, 50 gives a step of 2.5, and 63 gives 3.15.
        currentProgress = 0;
        targetProgress = progress;
        stepSize = targetProgress / 20.0;
        // Rounds the step to two decimals, half-up, so currentProgress advances in clean
        // hundredths.
        stepSize = new BigDecimal(stepSize).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        progressHandler.sendEmptyMessage(1);
    }
    /**
     * 动画实现
     * @param progress 百分比
     * */
   private void updatePlaneIcon(int progress)
   {
       // Values 0 to 9 only swap the plane frame image. From 10 up, the image becomes the bar
       // drawable and its width tracks the percentage of the bar's current width.
       int screenWidth = progressBar.getWidth();
       // Negative values fall into the same first frame as 0.
       if (progress <= 0) {
    	   planeImage.setBackgroundResource(R.mipmap.feiji0);
       } else if (progress == 1) {
    	   planeImage.setBackgroundResource(R.mipmap.feiji1);
       } else if (progress == 2) {
    	   planeImage.setBackgroundResource(R.mipmap.feiji2);
       } else if (progress == 3) {
    	   planeImage.setBackgroundResource(R.mipmap.feiji3);
       } else if (progress == 4) {
    	   planeImage.setBackgroundResource(R.mipmap.feiji4);
       } else if (progress == 5) {
    	   planeImage.setBackgroundResource(R.mipmap.feiji5);
       } else if (progress == 6) {
    	   planeImage.setBackgroundResource(R.mipmap.feiji6);
       } else if (progress == 7) {
    	   planeImage.setBackgroundResource(R.mipmap.feiji7);
       } else if (progress == 8) {
    	   planeImage.setBackgroundResource(R.mipmap.feiji8);
       } else if (progress == 9) {
    	   planeImage.setBackgroundResource(R.mipmap.feiji9);
       }  else if (progress >= 10) {
		   // From this point the image shows the filled-bar drawable instead of a plane frame.
		   planeImage.setBackgroundResource(R.drawable.progress5);
		   RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) planeImage.getLayoutParams();
		   // For example, a 600 px bar at 50 gives a 300 px wide image.
		   int dd=(int) (screenWidth * progress / 100.0);
		   params.width = dd;
		   planeImage.setLayoutParams(params);
		   // The bar itself is set one below the value, so 50 sets it to 49.
		   progressBar.setProgress(progress - 1);
	   }

  }

    /**
     * 计算百分比
     * @param x 卡片已有的飞行里程或者航段数
     *  @param total 下级卡片所需的飞行里程或者航段数
     * */
    private int calcPercent(double x,double total) {
        // Locale.US keeps '.' as the decimal separator, so parseDouble can read the formatted text
        // back.
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setMaximumFractionDigits(2);
        // The ratio is cut to two decimals before scaling. For example, 1 of 3 gives "0.33" and
        // returns 33, and 1 of 4 gives 0.25 and returns 25.
        double i = Double.parseDouble(nf.format(x / total));
        return (int)(i*100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch is on the result code, and the request code decides what to do inside each
        // case.
        switch (resultCode) {
        case Activity.RESULT_OK:
            if (requestCode == 105||requestCode==109) {
            	// Waits 100 ms before auto-refreshing. autoRefresh leads into onRefreshBegin,
            	// which requests the card again.
            	refreshFrame.postDelayed(new Runnable() {
        			public void run() {
        				refreshFrame.autoRefresh();
        			}
        		
        	}, 100);
            }
            break;
        case Activity.RESULT_CANCELED:
            // Cancelling the password screen opened from a "3"/"22" prompt closes this screen.
            // Cancelling the one opened from the menu (109) does nothing.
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
		// The back key calls exit(). The method returns false for every key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			exit();
		}
		return false;
	}
}
