/*
 * Lets a user add an airline membership card by picking an airline, entering its number and
 * password, and submitting them for binding. onCreate sets up the title bar and views, then
 * preselects the first airline; one click listener serves all clickable views, and touches on the
 * scroll area hide the keyboard. Submitting validates the input, checks per-airline on/off
 * switches held by the application, sends a logged-out user to login, and otherwise posts the form
 * through bindCard. bindCard may loop through a verification-code dialog and post again with the
 * code and cookie; on final success it broadcasts a CardEvent, returns RESULT_OK and closes.
 * Requests are tagged with the activity so that onDestroy can cancel any still pending.
 */
package com.ralrolio.lcgj.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.airline.AirlineTables;
import com.ralrolio.lcgj.bean.ProtocolAirOnOff;
import com.ralrolio.lcgj.bean.ProtocolBindingCard;
import com.ralrolio.lcgj.event.CardEvent;
import com.ralrolio.lcgj.http.ErrorMessages;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.view.components.CursorEditText;
import com.ralrolio.lcgj.view.components.MyImageView;
import com.ralrolio.lcgj.view.user.ApplyCardListActivity;
import com.ralrolio.lcgj.widget.AirlineListDialog;
import com.ralrolio.lcgj.widget.FirstLoginDialog;
import com.ralrolio.lcgj.widget.PromptDialog;
import com.ralrolio.lcgj.widget.PromptDialog2;
import com.ralrolio.lcgj.widget.VerificationCodeDialog2;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/** 添加航司卡 */
public class AddAirCardActivity extends BaseActivity implements View.OnTouchListener {
    private MyImageView backgroundImage;
    private ScrollView scrollView;
    private LinearLayout cardTypeLayout;
    private ImageView cardTypeLogo;
    /**
     * cardTypeInput only shows the chosen airline's name. The number and password fields are read
     * on submit, and their hints change when a different airline is picked in the dialog.
     */
    private CursorEditText cardTypeInput, cardNumberInput, cardPasswordInput;
    /**
     * muPasswordPrompt becomes visible only when id "2" is chosen in the airline dialog.
     * forgetPasswordText and agreementView act as clickable links through clickListener.
     */
    private TextView forgetPasswordText, muPasswordPrompt, agreementView;
    private Button addCardButton, myApplyCardButton;
    private InputMethodManager inputMethodManager;
    /**
     * Airline id sent to the server as airId. It starts empty, but initDefaultCardType replaces it
     * with AirlineTables.airIds[0] during onCreate, and every dialog selection overwrites it.
     */
    private String cardType = "";
    /**
     * Shared client from the application object; onDestroy uses it to cancel requests tagged with
     * this activity.
     */
    private HttpClient apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_air_card);
        apiClient = LCGJApplication.getInstance().getHttpClient();
        // Kept in a field because onPause and onTouch both use it to hide the soft keyboard.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initTitleBar();
        // 加载布局
        initViews();
        // Must run after initViews, because it writes into cardTypeInput and cardTypeLogo, which
        // stay null until findViewById has run.
        initDefaultCardType();

    }

    /**
     * Selects entry 0 of the airline string array, AirlineTables.airIds and
     * AirlineTables.airlineLogos together, so these three must stay index-aligned; the dialog
     * selection depends on the same alignment. The number and password hints keep their layout
     * values until the user picks an airline.
     */
    private void initDefaultCardType() {
        String[] airline = getResources().getStringArray(R.array.airline);
        cardTypeInput.setText(airline[0]);
        cardType = AirlineTables.airIds[0];
        cardTypeLogo.setBackgroundResource(AirlineTables.airlineLogos[0]);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking, paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // 隐藏输入法
        try {
            // getCurrentFocus returns null when no view holds focus. The exception this causes is
            // caught and only printed, so the rest of onPause is unaffected.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // bindCard tags every request with this activity, so this call cancels any binding request
        // still pending when the screen is destroyed.
        if (apiClient != null)
            apiClient.cancelByTag(this);

    }

    private void initTitleBar() {
        ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
        TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
        // 设置文字内容
        mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
        mTitleCenter.setText(getResources().getString(R.string.add_air_card));
        // The back arrow uses the same listener as the other views, whose btn_left_img case calls
        // exit().
        mBtnLeft.setOnClickListener(clickListener);
    }

    private void initViews() {
        // 背景图片
        backgroundImage = (MyImageView) findViewById(R.id.tools_image_bg);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        cardTypeLayout = (LinearLayout) findViewById(R.id.card_type_layout);
        cardTypeLogo = (ImageView) findViewById(R.id.card_type_logo);
        cardTypeInput = (CursorEditText) findViewById(R.id.card_type);
        cardNumberInput = (CursorEditText) findViewById(R.id.card_number);
        cardPasswordInput = (CursorEditText) findViewById(R.id.card_password);

        forgetPasswordText = (TextView) findViewById(R.id.forget_card_password);
        muPasswordPrompt = (TextView) findViewById(R.id.mu_password_prompt);

        agreementView = (TextView) findViewById(R.id.agreement);
        addCardButton = (Button) findViewById(R.id.add_card);
        myApplyCardButton = (Button) findViewById(R.id.my_apply_card);

        backgroundImage.setBackgroundResource(R.mipmap.login_day);

        String agreementText = getResources().getString(R.string.agree_agreement);
        SpannableStringBuilder style = new SpannableStringBuilder(agreementText);
        // Colours the text from character index 2 to its end. For a 10-character string, indices 2
        // to 9 turn orange and the first two characters keep the default colour.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_orange)), 2,
                agreementText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementView.setText(style);
        agreementView.setOnClickListener(clickListener);
        forgetPasswordText.setOnClickListener(clickListener);
        cardTypeLayout.setOnClickListener(clickListener);
        cardTypeInput.setOnClickListener(clickListener);
        addCardButton.setOnClickListener(clickListener);
        myApplyCardButton.setOnClickListener(clickListener);
        // Touches on the scroll area go to onTouch below, which hides the keyboard.
        scrollView.setOnTouchListener(this);

    }

    /**
     * 按钮点击事件Listener.
     */
    ClickThrottleListener clickListener = new ClickThrottleListener() {
        @Override
        public void onThrottledClick(View view) {
            // Every clickable view on this screen shares this listener, so the cases are told
            // apart only by view id.
            switch (view.getId()) {
                case R.id.agreement://使用协议
                    Bundle agreementBundle = new Bundle();
                    // Points the agreement screen at a page packaged in the app's assets instead
                    // of a remote address.
                    agreementBundle.putString("url", "file:///android_asset/service_agreement.html");
                    showActivity(AddAirCardActivity.this, AgreementActivity.class, agreementBundle);
                    break;
                case R.id.btn_left_img://返回
                    exit();
                    break;
                case R.id.forget_card_password://忘记卡密码
                    // Information-only dialog: no click listener is attached, so it shows the text
                    // with a confirm button and nothing more.
                    final PromptDialog prompt = new PromptDialog(AddAirCardActivity.this,
                            getResources().getString(R.string.warm_prompt),
                            getResources().getString(R.string.please_airline_retrieve_password),
                            getResources().getString(R.string.confirm));
                    prompt.show();
                    break;
                // Tapping either the text field or the row around it opens the same airline
                // picker.
                case R.id.card_type:
                case R.id.card_type_layout://航司卡类型
                    final String[] airline = getResources().getStringArray(R.array.airline);
                    // Names and logos are passed in the same order, so the selected index `which`
                    // reads airline, airIds and airlineLogos at the same position.
                    AirlineListDialog alert = new AirlineListDialog(AddAirCardActivity.this, airline, AirlineTables.airlineLogos, R.string.text_card_type);
                    alert.setListener(new AirlineListDialog.AirlineSelectListener() {
                        @Override
                        public void onItemSelected(int which) {
                            cardTypeInput.setText(airline[which]);
                            cardType = AirlineTables.airIds[which];
                            cardTypeLogo.setBackgroundResource(AirlineTables.airlineLogos[which]);
                            // Each id sets its own hints. Ids "1", "2", "4" and "5" get dedicated
                            // number hints and "3" gets a generic one, while all of them share the
                            // same password hint. Only "2" shows muPasswordPrompt. An id outside
                            // "1" to "5" leaves the previous hints and prompt visibility as they
                            // were.
                            if (cardType.equals("1")) {
                                cardNumberInput.setHint(getResources()
                                        .getString(R.string.cz_input_card));
                                cardPasswordInput.setHint(getResources()
                                        .getString(R.string.input_password));
                                muPasswordPrompt.setVisibility(View.INVISIBLE);
                            } else if (cardType.equals("2")) {
                                cardNumberInput.setHint(getResources()
                                        .getString(R.string.mu_input_card));
                                cardPasswordInput.setHint(getResources()
                                        .getString(R.string.input_password));
                                muPasswordPrompt.setVisibility(View.VISIBLE);
                            } else if (cardType.equals("3")) {
                                cardNumberInput.setHint(getResources()
                                        .getString(R.string.input_card_number));
                                cardPasswordInput.setHint(getResources()
                                        .getString(R.string.input_password));
                                muPasswordPrompt.setVisibility(View.INVISIBLE);
                            } else if (cardType.equals("4")) {
                                cardNumberInput.setHint(getResources()
                                        .getString(R.string.hu_input_card));
                                cardPasswordInput.setHint(getResources()
                                        .getString(R.string.input_password));
                                muPasswordPrompt.setVisibility(View.INVISIBLE);
                            } else if (cardType.equals("5")) {
                                cardNumberInput.setHint(getResources()
                                        .getString(R.string.mf_input_card));
                                cardPasswordInput.setHint(getResources()
                                        .getString(R.string.input_password));
                                muPasswordPrompt.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                    alert.show();
                    break;
                case R.id.add_card://添加按钮
                    // The application instance is read once here and reused for the on/off switch
                    // lookup, the login check and the aid sent with the request.
                    LCGJApplication app = LCGJApplication.getInstance();
                    String cardNumber = cardNumberInput.getText().toString();
                    String cardPassword = cardPasswordInput.getText().toString();
                    // The checks run in order, and the first one that fails shows a toast and
                    // leaves the switch through break, so nothing is posted.
                    if (StringUtils.isEmpty(cardType)) {
                        ToastUtil.showToast(AddAirCardActivity.this, R.string.select_card_type);
                        break;
                    }
                    if (StringUtils.isEmpty(cardNumber)) {
                        ToastUtil.showToast(AddAirCardActivity.this,
                                R.string.input_card_number1);
                        break;
                    }
                    // Card numbers shorter than 9 characters are rejected. For example, "12345678"
                    // stops here and "123456789" continues.
                    if (cardNumber.length() < 9) {
                        ToastUtil.showToast(AddAirCardActivity.this,
                                R.string.input_correct_card_number1);
                        break;
                    }
                    if (StringUtils.isEmpty(cardPassword)) {
                        ToastUtil.showToast(AddAirCardActivity.this,
                                R.string.input_password);
                        break;
                    }
                    // The password must be 1 to 50 characters long; one of 51 characters shows
                    // input_correct_password and stops.
                    if (cardPassword.length() > 50) {
                        ToastUtil.showToast(AddAirCardActivity.this,
                                R.string.input_correct_password);
                        break;
                    }
                    try {
                        // Server-provided switches held by the application say whether each
                        // airline currently accepts binding. A status other than 1 shows that
                        // airline's message in a dialog, and the break leaves the whole switch
                        // without posting.
                        ProtocolAirOnOff.AirState onOff = app.getOnOff().getAirLogin();
                        // Each id is checked against its own getter: "3" uses getAirCA, "1"
                        // getAirCZ, "2" getAirMU, "4" getAirHU and "5" getAirMF.
                        if (cardType.equals("3")) {
                            ProtocolAirOnOff.AirState.AirlineCompany airlineCompany = onOff
                                    .getAirCA();
                            if (airlineCompany.getStatus() != 1) {
                                PromptDialog2 dialog = new PromptDialog2(
                                        AddAirCardActivity.this, airlineCompany.getMsg());
                                dialog.show();
                                break;
                            }
                        } else if (cardType.equals("1")) {
                            ProtocolAirOnOff.AirState.AirlineCompany airlineCompany = onOff
                                    .getAirCZ();
                            if (airlineCompany.getStatus() != 1) {
                                PromptDialog2 dialog = new PromptDialog2(
                                        AddAirCardActivity.this, airlineCompany.getMsg());
                                dialog.show();
                                break;
                            }
                        } else if (cardType.equals("2")) {
                            ProtocolAirOnOff.AirState.AirlineCompany airlineCompany = onOff
                                    .getAirMU();
                            if (airlineCompany.getStatus() != 1) {
                                PromptDialog2 dialog = new PromptDialog2(
                                        AddAirCardActivity.this, airlineCompany.getMsg());
                                dialog.show();
                                break;
                            }
                        } else if (cardType.equals("4")) {
                            ProtocolAirOnOff.AirState.AirlineCompany airlineCompany = onOff
                                    .getAirHU();
                            if (airlineCompany.getStatus() != 1) {
                                PromptDialog2 dialog = new PromptDialog2(
                                        AddAirCardActivity.this, airlineCompany.getMsg());
                                dialog.show();
                                break;
                            }
                        } else if (cardType.equals("5")) {
                            ProtocolAirOnOff.AirState.AirlineCompany airlineCompany = onOff
                                    .getAirMF();
                            if (airlineCompany.getStatus() != 1) {
                                PromptDialog2 dialog = new PromptDialog2(
                                        AddAirCardActivity.this, airlineCompany.getMsg());
                                dialog.show();
                                break;
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Reached when the selected airline's status is 1, or when reading the
                    // switches threw, because the empty catch above lets submission carry on. A
                    // user who is not logged in is sent to LoginActivity with a slide-in
                    // animation, and no request is made.
                    if (app == null || !app.isLogin()) {
                        //没登录
                        showActivity(AddAirCardActivity.this, LoginActivity.class);
                        overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
                        break;
                    }
                    // The loading indicator is dismissed in both onSuccess and onFailure. This
                    // first attempt sends an empty image code and cookie; only a retry from the
                    // verification dialog fills them in.
                    showLoading();
                    bindCard(app.getAid(), cardType, cardNumber, cardPassword, "", "");

                    break;
                // Opens the list of card applications; nothing on this screen changes.
                case R.id.my_apply_card://申请航司卡列表
                    showActivity(AddAirCardActivity.this, ApplyCardListActivity.class);
                    break;
            }
        }
    };

    /**
     * Posts the binding form and handles the reply. It can call itself again from the verification
     * dialog, re-sending the same aid, airId, number and password together with the code the user
     * typed and the cookie the dialog hands back. Each request is tagged with this activity so
     * that onDestroy can cancel it.
     */
    private void bindCard(final String aid, final String airId, final String airNo, final String airPwd, String imgcode, String cookie) {
        // 发送post请求
        Map<String, String> params = new HashMap<String, String>();
        params.put("aid", aid);
        params.put("airId", airId);
        params.put("airNo", airNo);
        params.put("airPwd", airPwd);
        params.put("imgcode", imgcode);
        params.put("cookie", cookie);
        apiClient
                .newFormPost()
                .url("https://service.example/accountAirCompany/001.lcgj")
                .setParams(params)
                .tag(this)
                .enqueue2(new JsonResponseCallback<ProtocolBindingCard>() {

                    @Override
                    public void onSuccess(int statusCode, ProtocolBindingCard response) {
                        dismissLoading();
                        if (response != null) {
                            // resultCode "1" means the server accepted the request. A non-empty
                            // resultImg inside it means a verification code is still needed;
                            // otherwise the binding is finished.
                            if (response.getResultCode().equals("1")) {
                                ToastUtil.showToast(AddAirCardActivity.this,
                                        response.getResultMsg());
                                // The image data and the server's resultCookie go to the dialog.
                                // When the user submits a code, the listener shows loading again
                                // and calls bindCard with that code and cookie, which can repeat
                                // as long as the server keeps sending images.
                                if (!StringUtils.isEmpty(response.getResultImg())) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("airId", airId);
                                    bundle.putString("airNo", airNo);
                                    bundle.putString("vcode", response.getResultImg());
                                    bundle.putString("resultCookie", response.getResultCookie());
                                    VerificationCodeDialog2 verificationDialog = new VerificationCodeDialog2(
                                            AddAirCardActivity.this, bundle);
                                    verificationDialog
                                            .setVerificationCodeListener(new VerificationCodeDialog2.VerificationCodeListener() {

                                                @Override
                                                public void onVerificationCode(
                                                        String verificationCode, String cookie) {
                                                    showLoading();
                                                    bindCard(aid, airId, airNo, airPwd,
                                                            verificationCode, cookie);

                                                }
                                            });
                                    verificationDialog.show();
                                } else {
                                    // When firstBinding is 1, the gift page is opened with the
                                    // airline id and card number before this screen closes.
                                    if (response.getFirstBinding() == 1) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url", "http://service.example/consociation/007.lcgj");
                                        bundle.putString("airId", airId);
                                        bundle.putString("cardNo", airNo);
                                        // 显示赠送奖励页面
                                        showActivity(AddAirCardActivity.this,
                                                BindingCardGiftActivity.class, bundle);
                                    }
                                    // Broadcasts CardEvent(0) on the default EventBus and reports
                                    // RESULT_OK to the calling screen before this screen closes.
                                    EventBus.getDefault().post(new CardEvent(0));
                                    Intent intent = new Intent();
                                    setResult(RESULT_OK, intent);
                                    exit();
                                    // Queued after exit(). 500 ms later, the handler below opens
                                    // FirstLoginDialog as an activity.
                                    handler.sendEmptyMessageDelayed(0, 500);
                                }
                            } else if (response.getResultCode().equals("1111")) {
                                final PromptDialog prompt = new PromptDialog(AddAirCardActivity.this, getResources()
                                        .getString(R.string.warm_prompt), response.getResultMsg(),
                                        getResources().getString(R.string.confirm));
                                prompt.setOnPromptClickListener(new PromptDialog.OnPromptClickListener() {

                                    @Override
                                    public void onConfirm() {
                                        prompt.dismiss();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url", "http://ffp.airchina.com.cn/cn/index.html");
                                        bundle.putBoolean("share", false);
                                        showActivity(AddAirCardActivity.this, BrowserActivity.class,
                                                bundle);
                                    }
                                });
                                prompt.show();
                            } else {
                                ToastUtil.showToast(AddAirCardActivity.this,
                                        response.getResultMsg());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        dismissLoading();
                        // ErrorMessages turns the status code and message into a key. Only the
                        // three keys checked below produce a toast; any other key, or null, fails
                        // silently.
                        String errormsg = ErrorMessages.getErrorMessage(statusCode, error_msg);
                        if (errormsg != null) {
                            if (errormsg.equals("generic_error")) {
                                ToastUtil.showToast(AddAirCardActivity.this, R.string.network_error
                                );
                            }
                            if (errormsg.equals("no_internet")) {
                                ToastUtil.showToast(AddAirCardActivity.this,
                                        R.string.unnetwork_connection);
                            }
                            if (errormsg.equals("generic_server_down")) {
                                ToastUtil.showToast(AddAirCardActivity.this,
                                        R.string.network_slow);
                            }
                        }
                    }
                });
    }

    // 界面事件处理器
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message contents are ignored, so any message posted here starts
            // FirstLoginDialog. The only message sent in this class is the delayed one from
            // bindCard.
            showActivity(AddAirCardActivity.this, FirstLoginDialog.class);
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns whether the keyboard was actually hidden. Returning true consumes that touch, so
        // the ScrollView does not act on it, while false lets the event through. When no view has
        // focus, getCurrentFocus is null, the exception is printed and false is returned.
        boolean flag = false;
        try {
            flag = inputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
}
