/*
 * Screen where a logged-in user submits the password for an airline card account. It takes airId,
 * airNo, cardNo and ResultCode from the intent extras or the saved state, shows the matching
 * airline logo and name, and posts the entered password to the server. If a successful reply
 * carries a verification image, a dialog collects the code and the post is repeated with that code
 * and the returned cookie. Otherwise a prompt confirms the change and the activity finishes with
 * RESULT_OK. Requests are tagged with the activity and cancelled in onDestroy.
 */
package com.ralrolio.lcgj.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolUpdatePassword;
import com.ralrolio.lcgj.http.ErrorMessages;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.http.request.FormPost;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.InputKeyListener;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.view.components.CursorEditText;
import com.ralrolio.lcgj.widget.PromptDialog;
import com.ralrolio.lcgj.widget.VerificationCodeDialog2;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class AciationPasswordUpdateActivity extends BaseActivity implements View.OnTouchListener {

    private ScrollView scrollView;

    private ImageView cardTypeLogo;

    private LinearLayout cardTypeLayout;

    private CursorEditText cardTypeInput;

    private CursorEditText cardNumberInput;

    private CursorEditText cardPasswordInput;

    private Button loginButton;

    /**
     * airId selects the airline in showAirlineLogo, airNo is sent with the password and to the
     * verification dialog, and cardNo is only displayed.
     */
    private String airId;
    private String airNo;
    private String cardNo;

    /**
     * Only the value "22" matters: initTitleBar then shows the input-password title instead of the
     * update-password title.
     */
    private String resultCode = "";

    private HttpClient requestManager;
    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved values are restored before super.onCreate and before any view setup, so
        // initTitleBar and showAirlineLogo can already read them.
        if (savedInstanceState != null) {
            airId = savedInstanceState.getString("airId");
            airNo = savedInstanceState.getString("airNo");
            cardNo = savedInstanceState.getString("cardNo");
            resultCode = savedInstanceState.getString("ResultCode");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aciation_password_update);
        requestManager = LCGJApplication.getInstance().getHttpClient();
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Read after the saved state, so extras from the launching intent replace the restored
        // values, and a key missing from the extras becomes null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            airId = bundle.getString("airId");
            airNo = bundle.getString("airNo");
            cardNo = bundle.getString("cardNo");
            resultCode = bundle.getString("ResultCode");
        }
        initTitleBar();
        initViews();
        showAirlineLogo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so Umeng analytics can track this screen's
        // session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The fields are saved only while the application reports a login; otherwise a recreated
        // activity relies on the intent extras alone.
        try {
            LCGJApplication ac = ((LCGJApplication) getApplication());
            if (ac != null && ac.isLogin()) {
                savedInstanceState.putString("airId", airId);
                savedInstanceState.putString("airNo", airNo);
                savedInstanceState.putString("cardNo", cardNo);
                savedInstanceState.putString("ResultCode", resultCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        // These lookups need the layout set by setContentView in onCreate; the scroll view's touch
        // listener is what hides the keyboard in onTouch.
        scrollView = (ScrollView) findViewById(R.id.scrollview);

        cardTypeLogo = (ImageView) findViewById(R.id.card_type_logo);
        cardTypeLayout = (LinearLayout) findViewById(R.id.card_type_layout);
        cardTypeInput = (CursorEditText) findViewById(R.id.card_type);
        cardNumberInput = (CursorEditText) findViewById(R.id.card_number);
        cardPasswordInput = (CursorEditText) findViewById(R.id.card_password);

        loginButton = (Button) findViewById(R.id.card_login);

        cardNumberInput.setKeyListener(new InputKeyListener());
        loginButton.setOnClickListener(clickListener);
        scrollView.setOnTouchListener(this);
    }

    private void initTitleBar(){
        ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
        TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);

        mBtnLeft.setBackgroundResource(R.mipmap.back_grey);

        // For example, resultCode "22" picks input_card_password, while "" or "21" picks
        // update_card_password.
        if(!StringUtils.isEmpty(resultCode) && resultCode.equals("22")) {
            mTitleCenter.setText(getResources().getString(R.string.input_card_password));
        }else {
            mTitleCenter.setText(getResources().getString(R.string.update_card_password));
        }

        mBtnLeft.setOnClickListener(clickListener);
    }

    /**
     * Handles both the submit button and the title-bar back image, which initTitleBar wires to the
     * same listener.
     */
    ClickThrottleListener clickListener = new ClickThrottleListener() {
        @Override
        public void onThrottledClick(View v) {
            switch (v.getId()) {
                case R.id.card_login:
                    // Validation stops at the first failure with a toast. An empty password is
                    // rejected, and a 51-character password fails the length check while 50
                    // characters pass.
                    String password = cardPasswordInput.getText().toString();
                    if (StringUtils.isEmpty(password)) {
                        ToastUtil.showToast(AciationPasswordUpdateActivity.this, R.string.input_password);
                        break;
                    }
                    if (password.length() > 50) {
                        ToastUtil.showToast(AciationPasswordUpdateActivity.this, R.string.input_correct_password);
                        break;
                    }
                    // Without a login nothing is sent and no message is shown. The first attempt
                    // passes an empty image code and cookie.
                    LCGJApplication ac = ((LCGJApplication) getApplication());
                    if (ac != null && ac.isLogin()) {
                        showLoading();
                        submitPasswordUpdate(airId, airNo, password, "", "");
                    }
                    break;
                case R.id.btn_left_img:
                    exit();
                    break;
                default:break;
            }
        }
    };

    /**
     * Sets the card number first, so it stays shown even if the airId comparison throws; a null
     * airId raises a NullPointerException here, which the catch absorbs.
     */
    private void showAirlineLogo() {
        try{
            cardNumberInput.setText(cardNo);
            // Maps "1" to "5" to a logo and an airline name, and leaves both as laid out for any
            // other id.
            if (airId.equals("1")) {
                cardTypeLogo.setBackgroundResource(R.mipmap.logo24);
                cardTypeInput.setText(getResources().getString(R.string.airline_cz));
            } else if (airId.equals("2")) {
                cardTypeLogo.setBackgroundResource(R.mipmap.logo23);
                cardTypeInput.setText(getResources().getString(R.string.airline_mu));
            } else if (airId.equals("3")) {
                cardTypeLogo.setBackgroundResource(R.mipmap.logo22);
                cardTypeInput.setText(getResources().getString(R.string.airline_ca));
            } else if (airId.equals("4")) {
                cardTypeLogo.setBackgroundResource(R.mipmap.logo72);
                cardTypeInput.setText(getResources().getString(R.string.airline_hu));
            } else if (airId.equals("5")) {
                cardTypeLogo.setBackgroundResource(R.mipmap.logo82);
                cardTypeInput.setText(getResources().getString(R.string.airline_mf));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the form with airId, airNo, airPwd, imgcode and cookie. The same method serves the
     * first attempt and every retry that follows a verification image.
     */
    private void submitPasswordUpdate(final String airId, final String airNo, final String airPwd, String imgcode, final String cookie){
        Map<String, String> params = new HashMap<>();
        params.put("airId", airId);
        params.put("airNo", airNo);
        params.put("airPwd", airPwd);
        params.put("imgcode",imgcode);
        params.put("cookie",cookie);
        FormPost httpPost = (FormPost) requestManager.newFormPost().url("https://api.example/accountAirCompany/010.lcgj");
        // tag(this) is what lets onDestroy cancel this request through cancelByTag.
        httpPost.setParams(params).tag(this).enqueue2(new JsonResponseCallback<ProtocolUpdatePassword>() {

            @Override
            public void onSuccess(int statusCode, final ProtocolUpdatePassword response) {
                dismissLoading();
                if (response != null) {
                    ToastUtil.showToast(AciationPasswordUpdateActivity.this, response.getResultMsg());
                    // The server's message is toasted for every non-null reply. Only result code
                    // "1" goes further, to either a verification round or the success prompt.
                    if (response.getResultCode().equals("1")) {
                        // A returned image means the server asks for a verification code first
                        if (!StringUtils.isEmpty(response.getResultImg())) {
                            // The dialog gets the image and the server cookie; it hands back the
                            // typed code and a cookie, which are sent with the same password.
                            Bundle bundle = new Bundle();
                            bundle.putString("airId", airId);
                            bundle.putString("airNo", airNo);
                            bundle.putString("vcode", response.getResultImg());
                            bundle.putString("resultCookie", response.getResultCookie());
                            VerificationCodeDialog2 vcd = new VerificationCodeDialog2(AciationPasswordUpdateActivity.this, bundle);
                            vcd.setVerificationCodeListener(new VerificationCodeDialog2.VerificationCodeListener() {
                                @Override
                                public void onVerificationCode(String verificationCode, String cookie) {
                                    showLoading();
                                    // Each retry can bring another image and another dialog, so
                                    // these rounds repeat until a reply with code "1" and no image
                                    // arrives.
                                    submitPasswordUpdate(airId, airNo, airPwd, verificationCode, cookie);
                                }
                            });
                            vcd.show();
                        } else {
                            PromptDialog prompt = new PromptDialog(AciationPasswordUpdateActivity.this, getResources().getString(R.string.warm_prompt), getResources().getString(R.string.password_update_succeed), getResources().getString(R.string.confirm));
                            prompt.setOnPromptClickListener(new PromptDialog.OnPromptClickListener() {
                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent();
                                    // RESULT_OK with an empty intent tells the calling screen that
                                    // the password was accepted before exit() closes this one.
                                    setResult(RESULT_OK, intent);
                                    exit();
                                }
                            });
                            prompt.show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                dismissLoading();
                // ErrorMessages reduces the status and message to a key, and only three keys show
                // a toast: for example, "no_internet" shows unnetwork_connection. Any other key,
                // or null, shows nothing.
                String errormsg = ErrorMessages.getErrorMessage(statusCode, error_msg);
                if (errormsg != null) {
                    if (errormsg.equals("generic_error"))
                        ToastUtil.showToast(AciationPasswordUpdateActivity.this, R.string.network_error);
                    if (errormsg.equals("no_internet"))
                        ToastUtil.showToast(AciationPasswordUpdateActivity.this, R.string.unnetwork_connection);
                    if (errormsg.equals("generic_server_down"))
                        ToastUtil.showToast(AciationPasswordUpdateActivity.this, R.string.network_slow);
                }
            }
        });

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean rs = false;
        try {
            // With no focused view, getCurrentFocus returns null, the call throws, the catch
            // absorbs it, and false is returned.
            rs = inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestManager != null) {
            requestManager.cancelByTag(this);
        }
    }

}
