/*
 * Verifies a phone number before an assignee is added. The activity reads card and server details
 * from its launching intent and opens an image-code dialog straight away. When the dialog returns
 * a non-empty cookie, it posts an SMS request. A successful SMS response replaces the host, port
 * and auth cookie fields and starts a 60-second countdown. The countdown's ticks reach the
 * Handler, which relabels and locks the send button. Submitting posts the typed SMS code with
 * those stored values, and a result code of "1" sets RESULT_OK and exits.
 */
package com.ralrolio.lcgj.view.user.share_mileage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolVid;
import com.ralrolio.lcgj.http.ErrorMessages;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.http.request.FormPost;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.CountDownThread;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.view.components.CursorEditText;
import com.ralrolio.lcgj.view.components.loadingpager.LoadingPager;
import com.ralrolio.lcgj.view.components.loadingpager.StatusLayout;
import com.ralrolio.lcgj.widget.VerificationCodeDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 代领校验
 */
public class AddAssigneeValidationActivity extends BaseActivity {

    /** 发送短信后返回的vid */
    public static String vid;
    /** 倒计时时间 :默认60秒 */
    public static long countdownMillis = 60 * 1000;

    private CursorEditText mobileEdit;// 手机号码
    private CursorEditText codeEdit;// 验证码
    private TextView sendSmsButton;// 获取验证码
    private Button submitButton;// 提交按钮
    /**
     * Created afresh on each successful SMS response; it drives the once-per-second ticks
     * delivered to handler.
     */
    private CountDownThread countDownManager;

    private HttpClient httpClient;// 网络请求，在onDestroy时要取消所有tag为 this 的请求

    private StatusLayout statusLayout;// 状态页
    private LoadingPager loadingPager; // 加载页面
    private LinearLayout contentLayout;// 装载内容视图
    /**
     * Filled from the launching intent's extras in onCreate, and every one stays null if the
     * extras bundle is null. host and port are later overwritten by the SMS response, so later
     * requests use whatever the server last returned.
     */
    private String imgCode, resultCookie, host, port, airId, cardNo, mobile, ordersId;// 传入参数

    /**
     * Stays null until an SMS request returns result code "1"; a submit made before that passes a
     * null authCookie parameter.
     */
    private String authCookie;// 提交验证码参数

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_assignee_validation);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        loadingPager = new LoadingPager(this);
        // Wrapping the content view lets the showLoading and hideLoading calls around each request
        // overlay it and then restore it.
        statusLayout = new StatusLayout.Builder().setContent(contentLayout).setLoadingPager(loadingPager).build();
        statusLayout.showContent();

        httpClient = LCGJApplication.getInstance().getHttpClient();
        // 获取传递过来的数据
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            imgCode = bundle.getString("vcode");
            resultCookie = bundle.getString("resultCookie");
            host = bundle.getString("Host");
            port = bundle.getString("Port");
            airId = bundle.getString("airId");
            cardNo = bundle.getString("cardNo");
            mobile = bundle.getString("mobile");
            ordersId = bundle.getString("id");
        }

        initViews();
        bindViews();
        // Order matters: bindViews must run before loadInitialData, because loadInitialData writes
        // into mobileEdit and opens the dialog using the fields read above.
        loadInitialData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 关闭与此Activty相关的请求
        if (httpClient != null) {
            // Every request in this class is tagged with this activity, so this one call cancels
            // any SMS or submit request still pending.
            httpClient.cancelByTag(this);
        }
    }

    @Override
    protected void onResume() {
        // These lifecycle overrides only delegate to the superclass.
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);// 左端图标
        TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
        mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
        mTitleCenter.setText(getResources().getString(R.string.phone_number_verification));
        mBtnLeft.setVisibility(View.VISIBLE);
        mTitleCenter.setVisibility(View.VISIBLE);
        // The back icon shares the same listener as the page buttons, and its case in the switch
        // leads to exit.
        mBtnLeft.setOnClickListener(clickListener);
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        mobileEdit = (CursorEditText) findViewById(R.id.mobile);
        codeEdit = (CursorEditText) findViewById(R.id.verification_code);
        sendSmsButton = (TextView) findViewById(R.id.send_sms);
        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(clickListener);
        sendSmsButton.setOnClickListener(clickListener);
    }

    /**
     * 加载初始数据
     */
    private void loadInitialData() {
        mobileEdit.setText(mobile);
        // The dialog opens immediately with the image code passed in, so the image challenge comes
        // before anything else on the page.
        showImageCodeDialog(imgCode, resultCookie, host, port, airId, cardNo);
    }

    /**
     * 监听点击事件
     */
    ClickThrottleListener clickListener = new ClickThrottleListener() {

        @Override
        public void onThrottledClick(final View view) {
            switch (view.getId()) {
                case R.id.btn_left_img://关闭页面
                    exit();
                    break;
                case R.id.send_sms://获取验证码
                    // Resending passes an empty image code, while cookie, host and port come from
                    // the current fields, which may already hold values from an earlier SMS
                    // response.
                    showImageCodeDialog("", resultCookie, host, port, airId, cardNo);
                    break;
                case R.id.submit://提交验证码
                    String mobileCode = codeEdit.getText().toString();
                    // An empty code is rejected locally with a toast, and neither the loading
                    // overlay nor any request is started.
                    if (StringUtils.isEmpty(mobileCode)) {
                        ToastUtil.showToast(AddAssigneeValidationActivity.this, "验证码不能为空");
                        return;
                    } else {
                        statusLayout.showLoading();// 验证码校验
                        submitVerification(airId, cardNo, mobileCode, authCookie, host, port, ordersId);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Receives countdown ticks. A message with what 1 carries the remaining milliseconds as a Long
     * in obj, and a message with what -1 marks the end.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1://刷新
                    long millis = (Long) msg.obj;
                    // Example: an obj of 45000 gives 45000 / 1000 = 45, which is formatted into
                    // the retry label. The value is also kept in the static countdownMillis, which
                    // every instance of this activity shares.
                    String timeString = String.format(getString(R.string.once_again_to_get), millis / 1000 + "");
                    countdownMillis = millis;
                    sendSmsButton.setText(timeString);
                    sendSmsButton.setClickable(false);
                    break;
                case -1://完成
                    // Resets the shared countdown to the default 60 000 ms and makes the button
                    // usable again with its normal label and colour.
                    countdownMillis = 60 * 1000;
                    sendSmsButton.setClickable(true);
                    sendSmsButton.setTextColor(getResources().getColor(R.color.text_orange));
                    sendSmsButton.setText(getResources().getString(R.string.get_verification_code));
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 加载图形验证码对话框
     */
    private void showImageCodeDialog(String imgcode, String authImgCookie, String host, String port, String airId, String cardNo) {
        Bundle bundle = new Bundle();
        bundle.putString("vcode", imgcode);
        bundle.putString("resultCookie", authImgCookie);
        bundle.putString("Host", host);
        bundle.putString("Port", port);
        bundle.putString("airId", airId);
        // The card number goes under the key airNo, the same name the request parameters use.
        bundle.putString("airNo", cardNo);
        VerificationCodeDialog verificationDialog = new VerificationCodeDialog(AddAssigneeValidationActivity.this, bundle);
        verificationDialog.setOnVerificationCodeListener(new VerificationCodeDialog.OnVerificationCodeListener() {
            @Override
            public void onClick(String verificationCode, String cookie) {
                // A non-empty cookie means the image check produced a usable token. An empty one
                // ends the page after a toast, because no SMS can be requested without it.
                if (!StringUtils.isEmpty(cookie)) {
                    statusLayout.showLoading();// 获取短信验证码
                    // the fields are replaced after a successful SMS response
                    requestSmsCode(airId, cardNo, verificationCode, cookie, host, port);
                } else {
                    ToastUtil.showToast(AddAssigneeValidationActivity.this, "验证失效，请重试！");
                    exit();
                }
            }
        });
        verificationDialog.show();
    }

    /**
     * 请求短信验证码
     */
    private void requestSmsCode(String airId, String airNo, String imgcode, String authImgCookie, String resultHost, String resultPort) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("airNo", airNo);
        params.put("airId", airId);
        params.put("imgcode", imgcode);
        params.put("authImgCookie", authImgCookie);
        params.put("host", resultHost);
        params.put("port", resultPort);
        ((FormPost) httpClient.newFormPost().url("https://api.example/app-assignee/004.lcgj")).setParams(params)
                .tag(this)// 以this为tag，便于在onDestroy时取消请求
                .enqueue2(new JsonResponseCallback<ProtocolVid>() {
                    @Override
                    public void onSuccess(int statusCode, ProtocolVid response) {
                        // Loading is hidden before any check, so the overlay clears even when the
                        // response is null.
                        statusLayout.hideLoading();// 隐藏加载页
                        if (response != null) {
                            ToastUtil.showToast(AddAssigneeValidationActivity.this,
                                    response.getResultMsg());
                            // Only result code "1" counts as an SMS sent, and only then are the
                            // auth cookie, host, port and vid replaced for the submit step.
                            if (response.getResultCode().equals("1")) {
                                authCookie = response.getResultAuthCookie();// 验证码令牌
                                host = response.getResultHost();
                                port = response.getResultPort();
                                vid = response.getVid();
                                countDownManager = CountDownThread.newInstance();
                                // The timer key combines the button id with the class name. It
                                // runs for 60 000 ms and posts a tick to handler every 1000 ms.
                                countDownManager.startTimer(
                                        sendSmsButton.getId() + AddAssigneeValidationActivity.this.getClass().toString(),
                                        60 * 1000, 1000, handler);
                            } else {
                                // Any other result code re-enables the button so the user can
                                // retry; a null response leaves its clickability unchanged.
                                sendSmsButton.setClickable(true);
                            }
                        }
                        sendSmsButton.setTextColor(getResources().getColor(R.color.text_orange));
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        statusLayout.hideLoading();
                        // Re-enabling the button after a transport failure lets the user request a
                        // new code without waiting for a countdown.
                        sendSmsButton.setClickable(true);
                        sendSmsButton.setTextColor(getResources().getColor(R.color.text_orange));
                        String errormsg = ErrorMessages.getErrorMessage(statusCode, error_msg);
                        // ErrorMessages maps the status and message to a key. Only these three
                        // keys produce a toast; any other key just hides the loader.
                        if (errormsg.equals("generic_error")) {
                            // 内容错误
                            ToastUtil.showToast(AddAssigneeValidationActivity.this, R.string.network_error);
                        }

                        if (errormsg.equals("no_internet")) {
                            // 网络未连接
                            ToastUtil.showToast(AddAssigneeValidationActivity.this, R.string.unnetwork_connection);
                        }

                        if (errormsg.equals("generic_server_down")) {
                            // 连接超时或服务器
                            ToastUtil.showToast(AddAssigneeValidationActivity.this, R.string.network_slow);
                        }
                    }
                });
    }

    /**
     * 提交验证码/短信验证码
     */
    private void submitVerification(String airId, String airNo, String smscode, String authCookie, String host, String port, String ordersId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("airId", airId);
        params.put("airNo", airNo);
        params.put("smscode", smscode);
        // These parameters shadow the fields of the same name. The click handler passes the field
        // values, which the last successful SMS response set.
        params.put("authCookie", authCookie);
        params.put("host", host);
        params.put("port", port);
        // ordersId comes from the intent extra "id".
        params.put("ordersId", ordersId);
        ((FormPost) httpClient.newFormPost().url("https://api.example/app-assignee/005.lcgj")).setParams(params)
                .tag(this)// 以this为tag，便于在onDestroy时取消请求
                .enqueue2(new JsonResponseCallback<ProtocolVid>() {
                    @Override
                    public void onSuccess(int statusCode, ProtocolVid response) {
                        statusLayout.hideLoading();// 隐藏校验加载页
                        if (response != null) {
                            ToastUtil.showToast(AddAssigneeValidationActivity.this, response.getResultMsg());
                            // Any result code other than "1" only shows the server message and
                            // leaves the user on the page to correct the code.
                            if (response.getResultCode().equals("1")) {// 校验成功，返回结果
                                Intent intent = new Intent();
                                // -1 is Activity.RESULT_OK, which tells the caller that
                                // verification passed; the intent carries no extras.
                                setResult(-1, intent);
                                exit();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        statusLayout.hideLoading();// 隐藏加载页
                        // Uses the same key mapping as the SMS failure path, but leaves the send
                        // button state untouched.
                        String errormsg = ErrorMessages.getErrorMessage(statusCode, error_msg);

                            if (errormsg.equals("generic_error")) {
                                // 内容错误
                                ToastUtil.showToast(AddAssigneeValidationActivity.this, R.string.network_error);
                            }

                            if (errormsg.equals("no_internet")) {
                                // 网络未连接
                                ToastUtil.showToast(AddAssigneeValidationActivity.this, R.string.unnetwork_connection);
                            }

                            if (errormsg.equals("generic_server_down")) {
                                // 连接超时或服务器
                                ToastUtil.showToast(AddAssigneeValidationActivity.this, R.string.network_slow);
                            }
                    }
                });

    }

}
