/*
 * Shows one airline membership card: the holder's name, number, level, miles and expiring points,
 * the yearly flight and point totals, and an animated upgrade progress bar with a plane image.
 * onCreate takes the card from saved state or intent extras, draws what it already knows, and,
 * when the user is logged in, calls loadCardDetail. A successful reply goes to showCardDetail.
 * That method calls syncCardInfo, redraws the header through refreshCardInfo, then starts the
 * progress animation through the progressHandler message loop. Pull-to-refresh, the title-bar
 * refresh button, the verification-code dialog and returns from the password page all re-enter
 * loadCardDetail. Its requests are tagged so onDestroy can cancel them.
 */
package com.ralrolio.lcgj.view.mf;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.ralrolio.lcgj.cube.PtrDefaultHandler;
import com.ralrolio.lcgj.cube.PtrFrameLayout;
import com.ralrolio.lcgj.cube.PtrHandler;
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

/**
 * The card detail screen for one card, driven by the card field and the responses of one form
 * request.
 */
public class MFCardActivity extends BaseActivity {

    private ImageView headImage;

    private PtrClassicFrameLayout refreshLayout;

    private ScrollView scrollView;

    private LinearLayout progressLayout;

    private ProgressBar progressBar;

    private ImageView progressAircraftImage;

    private TextView updateTimeText;

    private TextView userNameText;

    private TextView cardNumberText;

    private TextView levelNameText;

    private TextView cardLevelCurrentText;

    private TextView cardLevelNextText;

    private TextView yearSegmentText;

    private TextView yearIntegralText;

    private TextView availableIntegralText;

    private TextView monthExpiringIntegralText;

    private TextView monthExpiringMileageText;

    private RelativeLayout fillMileageLayout;

    private RelativeLayout aviationCardLayout;

    private RelativeLayout updatePasswordLayout;

    private RelativeLayout interestsLayout;

    private RelativeLayout contactServiceLayout;

    private LinearLayout updateTimeLayout;

    private ScrollLayout scrollLayout;

    private LinearLayout pointsLayout;

    /**
     * Indicator dots, one per ScrollLayout page; the disabled dot marks the page shown.
     */
    private ImageView[] pointImages;

    /**
     * Number of ScrollLayout children, read once in initViews; it also sets how many pointsLayout
     * children are used as dots.
     */
    private int pointCount;

    /**
     * Zero-based index of the dot currently disabled; onItemChanged keeps it in step with the
     * 1-based item it receives.
     */
    private int currentPoint;

    /**
     * The card shown. It comes from saved state or intent extras, is updated in place by
     * syncCardInfo, and is read by every click and request path.
     */
    private ProtocolCard card;

    /**
     * Shared client from the application; requests made through it carry this activity as tag.
     */
    private HttpClient apiService;

    /**
     * Set on the first pre-draw pass so the plane's natural width is captured only once, before
     * any later layout change widens the image.
     */
    boolean progressMeasured = false;
    /**
     * Measured width of the plane image; showProgress restores it before each animation. It stays
     * 0 until the first pre-draw pass has run.
     */
    int aircraftWidth = 0;
    /**
     * Value shown on the current tick; it starts at 0 and grows by progressStep every 40 ms until
     * it reaches targetProgress.
     */
    private double currentProgress; // 当前进度
    private double targetProgress; // 进度最大值
    private double progressStep; // 每次步进值

    /**
     * Multiplies both the comparison and the increment in the progress loop; at 1 it leaves both
     * unchanged.
     */
    private int stepSize = 1; // 步进基准值

    /**
     * Formats a double with no decimals so Integer.parseInt can read the current progress as a
     * whole number for updatePlaneImage.
     */
    DecimalFormat df = new DecimalFormat("0");

    /**
     * One listener for the title-bar buttons and the five menu rows, keyed by view id.
     */
    ClickThrottleListener clickListener = new ClickThrottleListener() {

        @Override
        public void onThrottledClick(View v) {
            Bundle bd = null;
            switch (v.getId()) {
                case R.id.btn_left_img:
                    exit();
                    break;
                // Filling in mileage and opening the card page both need a login; without an
                // application object or a login, the login page slides in instead.
                case R.id.fill_mileage:
                    MobclickAgent.onEvent(MFCardActivity.this, "009");
                    LCGJApplication app1 = (LCGJApplication) getApplication();
                    if (app1 == null || !app1.isLogin()) {
                        showActivity(MFCardActivity.this, LoginActivity.class);
                        overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
                    } else {
                        bd = new Bundle();
                        bd.putString("airId", card.getAirId());
                        bd.putString("airNo", card.getAirNo());
                        bd.putSerializable("card", card);
                        showActivity(MFCardActivity.this, FillListActivity.class, bd);
                    }
                    break;
                case R.id.aviation_card:
                    MobclickAgent.onEvent(MFCardActivity.this, "010");
                    LCGJApplication app2 = (LCGJApplication) getApplication();
                    if (app2 == null || !app2.isLogin()) {
                        showActivity(MFCardActivity.this, LoginActivity.class);
                        overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
                    } else {
                        bd = new Bundle();
                        bd.putSerializable("card", card);
                        showActivity(MFCardActivity.this, AciationMfActivity.class, bd);
                    }
                    break;
                // Request code 109 brings the result back to onActivityResult, which refreshes the
                // card on RESULT_OK.
                case R.id.update_password:
                    bd = new Bundle();
                    bd.putString("airId", card.getAirId());
                    bd.putString("airNo", card.getAirNo());
                    bd.putString("cardNo", card.getCardNo());
                    showActivityForResult(MFCardActivity.this, AciationPasswordUpdateActivity.class, bd, 109);
                    break;
                // The page URL carries the card's airline id and level id as query parameters, so
                // the page shown depends on the level.
                case R.id.interests:
                    MobclickAgent.onEvent(MFCardActivity.this, "011");
                    Map<String, Object> params = new HashMap<>();
                    params.put("airId", card.getAirId());
                    params.put("cardLevelId", card.getCardLevelId());
                    bd = new Bundle();
                    bd.putString("url",
                            UrlBuilder.buildUrl("http://service.example/common/001.lcgj", params));
                    showActivity(MFCardActivity.this, AgreementActivity.class, bd);
                    break;
                case R.id.contact_customer_service:
                    dialPhone(getResources().getString(R.string.mf_phone));
                    break;
                // Refresh button: unlike the initial and pull-down loads, this request sends
                // refresh "1".
                case R.id.btn_right_img:
                    showLoading();
                    loadCardDetail(card.getAirNo(), card.getAirId(), "1", "", "");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved card is read before super.onCreate. Intent extras, when present, then replace
        // it, so the card passed in by the caller wins over the saved one.
        if (savedInstanceState != null) {
            card = (ProtocolCard) savedInstanceState.getSerializable("card");
        }
        super.onCreate(savedInstanceState);
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            card = (ProtocolCard) bd.getSerializable("card");
        }
        // The layout must be set before initTitleBar and initViews look up their views.
        setContentView(R.layout.card_mf);

        apiService = LCGJApplication.getInstance().getHttpClient();

        initTitleBar();
        initViews();

        // A detail request is only sent for a logged-in user with a card. Otherwise the screen
        // shows only what the passed card holds.
        if (card != null) {
            LCGJApplication app = (LCGJApplication) getApplication();
            if (app != null && app.isLogin()) {
                showLoading();
                loadCardDetail(card.getAirNo(), card.getAirId(), "", "", "");
            }
        }

        // Runs right away with the fields the card already has, so the header is filled before the
        // network reply arrives.
        refreshCardInfo();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking; onResume and onPause must be called in pairs for each
        // activity.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The card is only kept across recreation when the user is logged in; after a logout, a
        // recreated page starts with whatever the intent extras hold.
        super.onSaveInstanceState(outState);
        try {
            LCGJApplication app = (LCGJApplication) getApplication();
            if (app != null && app.isLogin()) {
                outState.putSerializable("card", card);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header from the card: the English name as last name, two spaces, first name; the
     * number grouped by formatWithSpaces in the card_no string; the level name; and the mileage.
     * Level 23 hides the progress area; levels 20 to 23 each pick a logo. Other ids keep the
     * current background. Any exception is printed and leaves the header partly filled.
     */
    private void refreshCardInfo() {
        try {
            if (card != null) {
                String cardNo = String.format(getResources()
                                .getString(R.string.card_no),
                        StringUtils.formatWithSpaces(card.getCardNo()));
                userNameText.setText(card.getLastNameEn() + "  "
                        + card.getFirstNameEn());
                cardNumberText.setText(cardNo);
                levelNameText.setText(card.getLevelName());
                availableIntegralText.setText(card.getMile());

                int levelId = card.getCardLevelId();

                // 等级 23 不显示升级进度
                if (levelId == 23) {
                    progressLayout.setVisibility(View.GONE);
                    headImage.setBackgroundResource(R.mipmap.logo_mf0);
                } else if (levelId == 22) {
                    headImage.setBackgroundResource(R.mipmap.logo_mf1);
                } else if (levelId == 21) {
                    headImage.setBackgroundResource(R.mipmap.logo_mf2);
                } else if (levelId == 20) {
                    headImage.setBackgroundResource(R.mipmap.logo_mf3);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits two seconds on a worker thread, then posts a message to a Handler created on the
     * calling thread. showCardDetail calls this on the main thread, so the ScrollLayout is started
     * on the main thread with arguments 1 and 3000 once the message arrives.
     */
    private void startAutoScroll() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                scrollLayout.autoScroll = true;
                scrollLayout.startAutoScroll(1, 3000);
            }
        };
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
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (apiService != null) {
            // Cancels the requests tagged with this activity in loadCardDetail.
            apiService.cancelByTag(this);// 取消本页面发起的请求
        }
    }

    /**
     * 初始化导航栏
     */
    private void initTitleBar() {
        final ImageView mBtnLeft, mBtnRight;
        final TextView mTitleCenter;

        mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
        mBtnRight = (ImageView) findViewById(R.id.btn_right_img);
        mTitleCenter = (TextView) findViewById(R.id.title_center_text);

        // The left button is back and the right button is refresh; both route through
        // clickListener.
        mBtnLeft.setBackgroundResource(R.mipmap.back_grey);

        mBtnRight.setBackgroundResource(R.mipmap.synchronous);

        mTitleCenter.setText(getResources().getString(R.string.airline_mf));

        mBtnLeft.setVisibility(View.VISIBLE);
        mBtnRight.setVisibility(View.VISIBLE); // 显示刷新按钮

        mTitleCenter.setVisibility(View.VISIBLE);

        mBtnLeft.setOnClickListener(clickListener);
        mBtnRight.setOnClickListener(clickListener);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        headImage = (ImageView) findViewById(R.id.head_portrait_iamge);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        scrollLayout = (ScrollLayout) findViewById(R.id.scrollLayout);
        pointsLayout = (LinearLayout) findViewById(R.id.layout_points);

        updateTimeLayout = (LinearLayout) findViewById(R.id.update_time_layout);

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);

        progressBar = (ProgressBar) findViewById(R.id.my_progress);
        progressAircraftImage = (ImageView) findViewById(R.id.my_progress_aircraft);

        updateTimeText = (TextView) findViewById(R.id.update_time);

        userNameText = (TextView) findViewById(R.id.user_name);
        cardNumberText = (TextView) findViewById(R.id.card_number);
        levelNameText = (TextView) findViewById(R.id.level_name);
        cardLevelCurrentText = (TextView) findViewById(R.id.card_level_current);
        cardLevelNextText = (TextView) findViewById(R.id.card_level_next);

        availableIntegralText = (TextView) findViewById(R.id.available_integral);

        monthExpiringIntegralText = (TextView) findViewById(R.id.this_month_expiring_integral);
        monthExpiringMileageText = (TextView) findViewById(R.id.this_month_expiring_mileage);

        yearIntegralText = (TextView) findViewById(R.id.this_year_accumulated_integral);
        yearSegmentText = (TextView) findViewById(R.id.this_year_accumulated_segment);

        fillMileageLayout = (RelativeLayout) findViewById(R.id.fill_mileage);
        aviationCardLayout = (RelativeLayout) findViewById(R.id.aviation_card);
        updatePasswordLayout = (RelativeLayout) findViewById(R.id.update_password);
        interestsLayout = (RelativeLayout) findViewById(R.id.interests);
        contactServiceLayout = (RelativeLayout) findViewById(R.id.contact_customer_service);

        // Material-style header with a 15 dp top and 10 dp bottom padding; it is both the header
        // view and a UI handler, so it animates with the pull.
        final MaterialHeader header = new MaterialHeader(this);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, DensityUtils.dp2px(MFCardActivity.this, 15), 0,
                DensityUtils.dp2px(MFCardActivity.this, 10));
        header.setPtrFrameLayout(refreshLayout);

        // Horizontal moves do not start a pull, so swiping the ScrollLayout pages does not trigger
        // a refresh.
        refreshLayout.disableWhenHorizontalMove(true);
        // The spinner shows for at least 500 ms, and the header takes 500 ms to close after
        // refreshComplete.
        refreshLayout.setLoadingMinTime(500);
        refreshLayout.setDurationToCloseHeader(500);
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                LCGJApplication app = (LCGJApplication) getApplication();
                if (app != null && app.isLogin()) {
                    loadCardDetail(card.getAirNo(), card.getAirId(),
                            "", "", "");
                } else {
                    refreshLayout.refreshComplete();
                }
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame,
                                             final View content, final View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView,
                        header);
            }
        });

        // The width is read in the pre-draw pass because measured sizes are 0 before layout.
        // Returning true lets the frame draw as normal.
        progressAircraftImage
                .getViewTreeObserver()
                .addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {

                            @Override
                            public boolean onPreDraw() {
                                if (!progressMeasured) {
                                    aircraftWidth = progressAircraftImage
                                            .getMeasuredWidth();
                                    progressMeasured = true;
                                }

                                return true;
                            }
                        });

        fillMileageLayout.setOnClickListener(clickListener);
        aviationCardLayout.setOnClickListener(clickListener);
        updatePasswordLayout.setOnClickListener(clickListener);
        interestsLayout.setOnClickListener(clickListener);
        contactServiceLayout.setOnClickListener(clickListener);

        // The dot array has one entry per ScrollLayout page, taken from the first children of
        // pointsLayout; every dot starts enabled and tagged with its index.
        pointCount = scrollLayout.getChildCount();
        pointImages = new ImageView[pointCount];
        for (int i = 0; i < pointCount; i++) {
            pointImages[i] = (ImageView) pointsLayout.getChildAt(i);
            pointImages[i].setEnabled(true);
            pointImages[i].setTag(i);
        }

        // Page 0 starts as current, so its dot is disabled.
        currentPoint = 0;
        pointImages[currentPoint].setEnabled(false);
        scrollLayout
                .setOnItemTabChangedListener(new ScrollLayout.OnItemChangedListener() {
                    @Override
                    public void onItemChanged(int item) {
                        if (currentPoint == item - 1
                                && item - 1 == pointCount - 1)
                            ;// do nothing
                        else if (item - 1 < 0 || item - 1 > pointCount - 1)
                            ;// do nothing
                        else if (currentPoint == item - 1)
                            ;// do nothing
                        else {
                            pointImages[currentPoint].setEnabled(true);
                            pointImages[item - 1].setEnabled(false);
                            currentPoint = item - 1;
                        }
                    }
                });
        scrollLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }

                return false;
            }
        });

    }

    // 调起联系客服电话
    private void dialPhone(String str) {
        Intent intent = new Intent();
        Uri data = Uri.parse("tel:" + str);
        intent.setAction("android.intent.action.DIAL");
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Posts the card detail form request. refresh is "1" from the refresh button and "" otherwise.
     * imgcode and cookie are empty on a first try and carry the user's answer when retrying after
     * a verification image.
     */
    private void loadCardDetail(final String airNo, final String airId, final String refresh,
                                final String imgcode, final String cookie) {
        Map<String, String> params = new HashMap<>();
        params.put("airNo", airNo);
        params.put("airId", airId);
        params.put("refresh", refresh);
        params.put("imgcode", imgcode);
        params.put("cookie", cookie);
        ((FormPost) apiService
                .newFormPost()
                .url("http://service.example/accountAirCompany/005.lcgj"))
                .setParams(params)
                .tag(this)
                .enqueue2(
                new JsonResponseCallback<ProtocolCardDetail>() {
                    @Override
                    public void onSuccess(int statusCode,
                                          final ProtocolCardDetail response) {

                        // Both the loading dialog and the pull-down header are closed on every
                        // reply, whichever of them started the request.
                        dismissLoading();
                        refreshLayout.refreshComplete();

                        if (response != null) {
                            // Result code "1" toasts the message first. If the reply also holds a
                            // verification image, a dialog asks for the code. Otherwise the detail
                            // is shown.
                            if (response.getResultCode().equals("1")) {
                                ToastUtil.showToast(MFCardActivity.this,
                                        response.getResultMsg());
                                if (!StringUtils.isEmpty(response
                                        .getResultImg())) {
                                    Bundle bd = new Bundle();
                                    bd.putString("airId", airId);
                                    bd.putString("airNo", airNo);
                                    bd.putString("vcode",
                                            response.getResultImg());
                                    bd.putString("resultCookie",
                                            response.getResultCookie());
                                    VerificationCodeDialog2 vcd = new VerificationCodeDialog2(
                                            MFCardActivity.this, bd);
                                    vcd.setVerificationCodeListener(
                                            new VerificationCodeDialog2.VerificationCodeListener() {
                                                // Retries with the same card, the same refresh flag,
                                                // the entered code and the cookie from the dialog.
                                                // This repeats for as long as replies keep bringing
                                                // an image.
                                                @Override
                                                public void onVerificationCode(
                                                        String verificationCode,
                                                        String cookie) {
                                                    showLoading();
                                                    loadCardDetail(airNo,
                                                            airId,
                                                            refresh,
                                                            verificationCode,
                                                            cookie);
                                                }
                                            });
                                    vcd.show();
                                } else {
                                    showCardDetail(response);
                                }
                            } else {
                                // 结果码 3、22 引导进入修改密码页面
                                if (response.getResultCode().equals("3")
                                        || response.getResultCode().equals(
                                        "22")) {
                                    final PromptDialog prompt = new PromptDialog(
                                            MFCardActivity.this,
                                            getResources().getString(
                                                    R.string.warm_prompt),
                                            response.getResultMsg(),
                                            response.getResultButMsg());
                                    prompt.setTouchOutsideCancelable(false);
                                    prompt.setOnPromptClickListener(new PromptDialog.OnPromptClickListener() {

                                        @Override
                                        public void onConfirm() {
                                            prompt.dismiss();
                                            Bundle bd = new Bundle();
                                            bd.putString("airId",
                                                    card.getAirId());
                                            bd.putString("airNo",
                                                    card.getAirNo());
                                            bd.putString("cardNo",
                                                    card.getCardNo());
                                            bd.putString("ResultCode", response.getResultCode());
                                            showActivityForResult(MFCardActivity.this,
                                                    AciationPasswordUpdateActivity.class,
                                                    bd, 105);
                                        }
                                    });
                                    prompt.show();
                                } else {
                                    // Any other code only shows the server's message.
                                    ToastUtil.showToast(MFCardActivity.this,
                                            response.getResultMsg());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        dismissLoading();
                        refreshLayout.refreshComplete();

                        String errormsg = ErrorMessages.getErrorMessage(
                                statusCode, error_msg);
                        if (errormsg.equals("generic_error")) {
                            ToastUtil.showToast(MFCardActivity.this,
                                    R.string.network_error);
                        }
                        if (errormsg.equals("no_internet")) {
                            ToastUtil.showToast(MFCardActivity.this,
                                    R.string.unnetwork_connection);
                        }
                        if (errormsg.equals("generic_server_down")) {
                            ToastUtil.showToast(MFCardActivity.this,
                                    R.string.network_slow);
                        }
                    }
                });
    }

    /**
     * Order matters: syncCardInfo updates the card from the reply, and then refreshCardInfo
     * redraws the header from it. Everything runs in one try, so a bad number in parseDouble skips
     * the progress bar, auto-scroll and the CardEvent(2) post, while the texts set before it stay.
     */
    private void showCardDetail(ProtocolCardDetail response) {
        try {
            syncCardInfo(response);

            refreshCardInfo();

            monthExpiringIntegralText.setText(response.getNowMonthExpire());
            monthExpiringMileageText.setText(response.getNextMonthExpire());

            // The update-time row stays hidden until a reply carries a non-empty time.
            if (!StringUtils.isEmpty(response.getUdt())) {
                String update_time = String.format(
                        getResources().getString(R.string.update_time),
                        response.getUdt());
                updateTimeText.setText(update_time);
                updateTimeLayout.setVisibility(View.VISIBLE);
            }

            int cardLevelId = card.getCardLevelId();
            // At level 20 the yearly values are shown alone in orange. Other levels show
            // "done/total" with only the done part styled.
            if (cardLevelId == 20) {

                yearIntegralText
                        .setTextColor(ContextCompat.getColor(this, R.color.text_orange));
                yearSegmentText
                        .setTextColor(ContextCompat.getColor(this, R.color.text_orange));
                yearIntegralText.setText(response.getAirPoint());
                yearSegmentText.setText(response.getAirNumber());
            } else {
                // Example: air number "8" and total "30" give "8/30"; indexOf finds "8" at 0, so
                // characters 0 to 1 get orange and 20 dp, and "/30" keeps the view's own style.
                String numberText = response.getAirNumber() + "/" + response.getTotalAirNumber();
                String pointText = response.getAirPoint() + "/" + response.getTotalAirPoint();

                int numberStart = numberText.indexOf(response.getAirNumber());
                int pointStart = pointText.indexOf(response.getAirPoint());

                SpannableStringBuilder numberStyle = new SpannableStringBuilder(numberText);
                numberStyle.setSpan(new ForegroundColorSpan(ContextCompat.getColor
                                        (this, R.color.text_orange)), numberStart,
                        (numberStart + response.getAirNumber().length()),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                numberStyle.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(this, 20.0F)),
                        numberStart, (numberStart + response.getAirNumber().length()),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                SpannableStringBuilder pointStyle = new SpannableStringBuilder(pointText);
                pointStyle.setSpan(new ForegroundColorSpan(ContextCompat.getColor
                                        (this, R.color.text_orange)), pointStart,
                        (pointStart + response.getAirPoint().length()),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                pointStyle.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(this, 20.0F)),
                        pointStart, (pointStart + response.getAirPoint().length()),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                yearIntegralText.setText(pointStyle);
                yearSegmentText.setText(numberStyle);
            }

            double flightNumber = Double.parseDouble(response.getAirNumber());
            double nextFlightNumber = Double.parseDouble(response
                    .getTotalAirNumber());
            double upgradeIntegral = Double.parseDouble(response.getAirPoint());
            double nextUpgradeIntegral = Double.parseDouble(response
                    .getTotalAirPoint());

            // Either count can lead toward the next level, so the bar shows the larger percent.
            // For example 8 of 30 flights gives 26 and 12000 of 40000 points gives 30, so 30 is
            // shown.
            int numberProgress = calcPercent(flightNumber, nextFlightNumber);
            int pointProgress = calcPercent(upgradeIntegral, nextUpgradeIntegral);
            int progress;
            if (numberProgress > pointProgress) {
                progress = numberProgress;
            } else {
                progress = pointProgress;
            }

            // Level 23 runs the animation at 0 and hides the bar, level 20 always shows 100, and
            // other levels show the computed percent.
            if (cardLevelId == 23) {
                showProgress(0);
                progressLayout.setVisibility(View.GONE);
            } else if (cardLevelId == 20) {
                showProgress(100);
            } else {
                showProgress(progress);
            }

            startAutoScroll();
            // Posted after the bar has started, to tell listeners of CardEvent that this card's
            // detail was shown.
            EventBus.getDefault().post(new CardEvent(2));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 同步卡片信息
    private void syncCardInfo(ProtocolCardDetail response) {
        // Only logged-in accounts of type "1" are synced. For each card in the application list
        // with the same airNo, the reply's number, names, level and mileage are written to both
        // this card and that list entry, so other screens see the same values.
        LCGJApplication app = (LCGJApplication) getApplication();
        if (app != null && app.isLogin()) {
            if (app.getAccountType().equals("1")) {
                List<ProtocolCard> cardList = app.getCardList();
                for (int i = 0; i < cardList.size(); i++) {
                    ProtocolCard listCard = cardList.get(i);
                    if (card.getAirNo().equals(listCard.getAirNo())) {
                        card.setCardNo(response.getCardNo());
                        card.setLastNameEn(response.getLastNameEn());
                        card.setFirstNameEn(response.getFirstNameEn());
                        card.setLastName(response.getLastName());
                        card.setFirstName(response.getFirstName());
                        card.setCardLevelId(response.getCardLevelId());
                        card.setLevelName(response.getLevelName());
                        card.setMile(response.getMile());

                        listCard.setCardNo(response.getCardNo());
                        listCard.setLastNameEn(response.getLastNameEn());
                        listCard.setFirstNameEn(response.getFirstNameEn());
                        listCard.setLastName(response.getLastName());
                        listCard.setFirstName(response.getFirstName());
                        listCard.setCardLevelId(response.getCardLevelId());
                        listCard.setLevelName(response.getLevelName());
                        listCard.setMile(response.getMile());
                    }
                }

                // Posted once after the loop, whether or not any list card matched.
                EventBus.getDefault()
                        .post(new CardEvent(0));
            }
        }
    }

    /**
     * Resets the plane to its first frame and measured width and empties the bar, undoing any
     * widening from a previous run, before the new animation starts.
     */
    private void showProgress(final int progress) {
        progressAircraftImage.setBackgroundResource(R.mipmap.feiji0);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressAircraftImage
                .getLayoutParams();
        params.width = aircraftWidth;
        progressAircraftImage.setLayoutParams(params);

        progressBar.setProgress(0);
        startProgressAnimation(progress);
    }

    /***
     * @param progress 目标进度
     */
    private void startProgressAnimation(int progress) {
        currentProgress = 0;
        targetProgress = progress;
        progressStep = targetProgress / 20.0f;
        BigDecimal b = new BigDecimal(progressStep);
        progressStep = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        progressHandler.sendEmptyMessage(1);
    }

    /**
     * Each message with what 1 draws one frame and, while the target is not reached, sends itself
     * again after 40 ms. The final frame is drawn with the exact target.
     */
    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        // The loop stops on the first tick where currentProgress is no longer
                        // below the target, so the final frame is drawn once at targetProgress.
                        if (currentProgress * stepSize < targetProgress) {

                            updatePlaneImage(Integer.parseInt(df
                                    .format(currentProgress)));

                            currentProgress += progressStep * stepSize;
                            progressHandler.sendEmptyMessageDelayed(1, 40);// 延时可调整进度速度
                        } else {
                            updatePlaneImage(Integer.parseInt(df
                                    .format(targetProgress)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

    };

    /**
     * 刷新飞机图片与进度条进度
     *
     * @param progress 0~100
     */
    private void updatePlaneImage(int progress) {
        int screenWidth = progressBar.getWidth();
        if (progress <= 0) {
            progressAircraftImage.setBackgroundResource(R.mipmap.feiji0);
        } else if (progress == 1) {
            progressAircraftImage.setBackgroundResource(R.mipmap.feiji1);
        } else if (progress == 2) {
            progressAircraftImage.setBackgroundResource(R.mipmap.feiji2);
        } else if (progress == 3) {
            progressAircraftImage.setBackgroundResource(R.mipmap.feiji3);
        } else if (progress == 4) {
            progressAircraftImage.setBackgroundResource(R.mipmap.feiji4);
        } else if (progress == 5) {
            progressAircraftImage.setBackgroundResource(R.mipmap.feiji5);
        } else if (progress == 6) {
            progressAircraftImage.setBackgroundResource(R.mipmap.feiji6);
        } else if (progress == 7) {
            progressAircraftImage.setBackgroundResource(R.mipmap.feiji7);
        } else if (progress == 8) {
            progressAircraftImage.setBackgroundResource(R.mipmap.feiji8);
        } else if (progress == 9) {
            progressAircraftImage.setBackgroundResource(R.mipmap.feiji9);
        } else if (progress >= 10) {
            progressAircraftImage.setBackgroundResource(R.drawable.progress5);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressAircraftImage
                    .getLayoutParams();
            int width = (int) (screenWidth * progress / 100.0);
            params.width = width;
            progressAircraftImage.setLayoutParams(params);

            progressBar.setProgress(progress - 1);

        }
    }

    // 计算 x 占 y 的百分比，保留两位小数后取整
    private int calcPercent(double x, double y) {
        if (y == 0) {
            return 0;
        }
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setMaximumFractionDigits(2);
        nf.setGroupingUsed(false);

        double fractionDigits = Double.parseDouble(nf.format(x / y));

        int percent = (int) (fractionDigits * 100);

        return percent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // OK from either password request (105 after an error prompt, 109 from the menu) starts a
        // pull-to-refresh after 100 ms, which goes through onRefreshBegin to loadCardDetail.
        // Cancelling the 105 page leaves this screen; cancelling 109 changes nothing.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == 105 || requestCode == 109) {
                    refreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.autoRefresh();
                        }
                    }, 100);
                }
                break;
            case RESULT_CANCELED:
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
        // Back leaves through exit. The method returns false for every key, including back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        }
        return false;
    }

}
