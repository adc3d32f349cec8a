/*
 * Runs the forgot-password screen: the user enters a phone number, requests an SMS code, then
 * submits the code with a new password. One throttled click listener checks the input and calls
 * sendSmsCode or resetPassword. Both send form requests tagged with the activity, so onDestroy can
 * cancel them. A successful code request starts a 60-second countdown whose ticks reach
 * countDownHandler, which relabels and disables the send view and writes the remaining time into
 * the static countdownMillis; onCreate reads that field to resume a countdown left unfinished by
 * an earlier instance. A successful reset updates the locally stored password and returns
 * RESULT_OK.
 */
package com.ralrolio.lcgj.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolResultMsg;
import com.ralrolio.lcgj.bean.ProtocolVid;
import com.ralrolio.lcgj.database.UserDao;
import com.ralrolio.lcgj.http.ErrorMessages;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.http.request.FormPost;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.CountDownThread;
import com.ralrolio.lcgj.utils.InputKeyListener;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.view.components.MyImageView;
import com.ralrolio.lcgj.widget.PromptDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class RetrievePasswordActivity extends BaseActivity{
    private HttpClient requestManager;
    private EditText phoneInput,verificationCodeInput,passwordInput;
    private TextView sendSmsView;
    private Button submitButton;
    private ScrollView scrollView;
    private MyImageView backgroundImage;
    private CountDownThread countDownTimer;
    /**
     * Static so it outlives the activity instance; 60000 is the idle value, and any other value is
     * the remaining milliseconds from the last tick, which onCreate uses to decide whether to
     * restart the timer.
     */
    public static long countdownMillis = 60000;
    private InputMethodManager inputMethodManager;
    private String phoneNumber;
    /**
     * Static holder for the vid from the latest code request that returned result code "1"; each
     * such request replaces it.
     */
    public static String vid;
    /**
     * Shared by the back image, the send-code view and the submit button, and dispatches on the
     * clicked view's id.
     */
    ClickThrottleListener clickListener = new ClickThrottleListener() {
        @Override
        public void onThrottledClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left_img:
                    exit();
                    break;
                case R.id.send_sms://获取短信验证码
                    // Read again on every click, so edits made after an earlier send are used.
                    phoneNumber = phoneInput.getText().toString();
                    if (StringUtils.isEmpty(phoneNumber)) {
                        ToastUtil.showToast(RetrievePasswordActivity.this, R.string.input_mobile);
                        return;
                    } else if (phoneNumber.length() != 11) {
                        ToastUtil.showToast(RetrievePasswordActivity.this, R.string.input_correct_phone);
                        return;
                    }
                    // Disabled and greyed before the request so a second tap cannot send another
                    // code; the sendSmsCode callbacks restore the orange colour and, unless a
                    // countdown starts, clickability.
                    sendSmsView.setClickable(false);
                    sendSmsView.setTextColor(getResources().getColor(R.color.text_grey));
                    sendSmsCode(phoneNumber, "2");
                    break;
                case R.id.submit:
                    phoneNumber = phoneInput.getText().toString();
                    String vcode = verificationCodeInput.getText().toString();
                    String password = passwordInput.getText().toString();
                    // The checks run in a fixed order and return at the first failure, so only one
                    // toast shows; an empty field is reported before any length error.
                    if (StringUtils.isEmpty(phoneNumber)) {
                        ToastUtil.showToast(RetrievePasswordActivity.this, R.string.input_mobile);
                        return;
                    } else if (phoneNumber.length() != 11) {
                        ToastUtil.showToast(RetrievePasswordActivity.this, R.string.input_correct_phone);
                        return;
                    } else if (StringUtils.isEmpty(vcode)) {
                        ToastUtil.showToast(RetrievePasswordActivity.this, R.string.input_verification_code);
                        return;
                    } else if (StringUtils.isEmpty(password)) {
                        ToastUtil.showToast(RetrievePasswordActivity.this, R.string.input_password);
                        return;
                    } else if (vcode.length() != 6) {
                        ToastUtil.showToast(RetrievePasswordActivity.this, R.string.input_correct_verification_code);
                        return;
                    } else if (password.length() < 6 || password.length() > 12) {
                        ToastUtil.showToast(RetrievePasswordActivity.this, R.string.input_correct_password);
                        return;
                    }
                    // Both resetPassword callbacks dismiss this loading indicator.
                    showLoading();
                    resetPassword(phoneNumber, password, vcode);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.retrieve_password);
        requestManager = LCGJApplication.getInstance().getHttpClient();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //初始化标题
        initTitleBar();
        bindViews();

        // A value other than 60000 means an earlier instance was still counting down, so a timer
        // is started again with a 60000 ms span and 1000 ms ticks, keyed by the send view's id
        // plus the activity class name and reporting to countDownHandler.
        if (countdownMillis != 60000) {
            countDownTimer = CountDownThread.newInstance();
            countDownTimer.startTimer(sendSmsView.getId() + getClass().toString(), 60000, 1000, countDownHandler);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending requests tagged with this activity, namely those sent by sendSmsCode and
        // resetPassword.
        if (requestManager != null) {
            requestManager.cancelByTag(RetrievePasswordActivity.this);
        }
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
        // getCurrentFocus can return null when no view holds focus; the catch absorbs the
        // resulting exception so onPause still completes.
        try {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initTitleBar() {
        ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
        TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);

        mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
        mTitleCenter.setText(getResources().getString(
                R.string.forget_password_title));

        mBtnLeft.setOnClickListener(clickListener);
    }

    private void bindViews() {
        scrollView=(ScrollView) findViewById(R.id.scrollview);
        backgroundImage=(MyImageView) findViewById(R.id.tools_image_bg);
        phoneInput=(EditText)findViewById(R.id.user_phone);
        verificationCodeInput=(EditText)findViewById(R.id.verification_code);
        passwordInput=(EditText)findViewById(R.id.password);
        sendSmsView=(TextView)findViewById(R.id.send_sms);
        submitButton=(Button)findViewById(R.id.submit);
        backgroundImage.setBackgroundResource(R.mipmap.register_bj);
        // Only the phone and code fields get InputKeyListener; the password field keeps its
        // default key handling.
        phoneInput.setKeyListener(new InputKeyListener());
        verificationCodeInput.setKeyListener(new InputKeyListener());
        sendSmsView.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }
    /**
     * 获取短信验证码
     * @param mobile  电话号码
     * @param type 类型（2：忘记密码）
     */
    private void sendSmsCode(String mobile,String type){
        Map<String, String> params = new HashMap<>();
        params.put("mobile",mobile);
        params.put("type",type);
        ((FormPost) requestManager.newFormPost().url("https://api.example/verify/002.lcgj")).setParams(params).tag(this).enqueue2(new JsonResponseCallback<ProtocolVid>() {
            @Override
            public void onSuccess(int statusCode, ProtocolVid response) {
                if (response != null) {
                    ToastUtil.showToast(RetrievePasswordActivity.this, response.getResultMsg());
                    // Result code "1" stores the vid and starts the countdown, keyed by the send
                    // view's id plus the activity class name; any other code makes the view
                    // clickable again, after the server's message has been shown.
                    if(response.getResultCode().equals("1")){
                        vid=response.getVid();
                        countDownTimer = CountDownThread.newInstance();
                        countDownTimer.startTimer(sendSmsView.getId()+RetrievePasswordActivity.this.getClass().toString(), 60000, 1000, countDownHandler);
                    }else{
                        sendSmsView.setClickable(true);
                    }
                }
                // Runs even for a null response, so the orange colour comes back in every success
                // case.
                sendSmsView.setTextColor(getResources().getColor(R.color.text_orange));
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                sendSmsView.setClickable(true);
                sendSmsView.setTextColor(getResources().getColor(R.color.text_orange));
                // ErrorMessages turns the status and message into a key; only three keys produce a
                // toast, and null or any other key shows nothing.
                String errormsg = ErrorMessages.getErrorMessage(statusCode, error_msg);
                if (errormsg != null) {
                    if (errormsg.equals("generic_error")) {
                        ToastUtil.showToast(RetrievePasswordActivity.this,R.string.network_error);
                    }
                    if (errormsg.equals("no_internet")) {
                        ToastUtil.showToast(RetrievePasswordActivity.this,R.string.unnetwork_connection);
                    }
                    if (errormsg.equals("generic_server_down")) {
                        ToastUtil.showToast(RetrievePasswordActivity.this,R.string.network_slow);
                    }
                }
            }
        });
    }
    /**
     * Receives the countdown timer's messages: what -1 marks the end of the countdown, and what 1
     * carries the remaining milliseconds as a Long in obj.
     */
    Handler countDownHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    // Putting the static field back to its idle value stops a later onCreate from
                    // restarting a finished countdown.
                    countdownMillis = 60000;
                    sendSmsView.setClickable(true);
                    sendSmsView.setTextColor(getResources().getColor(R.color.text_orange));
                    sendSmsView.setText(getResources().getString(R.string.get_verification_code));
                    break;
                case 1:
                    long millis = (Long) msg.obj;
                    // Seconds come from integer division of the remaining milliseconds, e.g. 45000
                    // gives "45", which is inserted into the once_again_to_get format string.
                    String onceGet = String.format(getString(R.string.once_again_to_get), millis / 1000 + "");
                    countdownMillis = millis;
                    sendSmsView.setText(onceGet);
                    sendSmsView.setClickable(false);
                    break;
            }
        }

    };
    /**
     * 重置密码
     */
    private void resetPassword(final String mobile, final String newPwd, String vcode) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("newPwd", newPwd);
        params.put("vcode",vcode);
        ((FormPost) requestManager.newFormPost().url("https://api.example/account/004.lcgj")).setParams(params).tag(this).enqueue2(new JsonResponseCallback<ProtocolResultMsg>() {
            @Override
            public void onSuccess(int statusCode, ProtocolResultMsg response) {
                dismissLoading();
                if (response != null) {
                    ToastUtil.showToast(RetrievePasswordActivity.this, response.getResultMsg());
                    // On result code "1" the countdown is cancelled if one was created, the stored
                    // password for this mobile is updated, and a dialog waits for confirmation
                    // before the activity returns RESULT_OK.
                    if(response.getResultCode().equals("1")){
                        if (countDownTimer != null) {
                            countDownTimer.cancel(sendSmsView.getId()+getClass().toString());
                        }
                        // mobile and newPwd are final parameters so this callback can read them.
                        UserDao.updatePassword(getApplicationContext(),mobile,newPwd);
                        PromptDialog prompt = new PromptDialog(RetrievePasswordActivity.this, getResources().getString(R.string.warm_prompt),
                                getResources().getString(R.string.modify_succeed),
                                getResources().getString(R.string.confirm));
                        prompt.setOnPromptClickListener(new PromptDialog.OnPromptClickListener() {
                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent();
                                // The intent is empty; the caller gets only the RESULT_OK code.
                                setResult(RESULT_OK, intent);
                                exit();
                            }
                        });
                        prompt.show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                dismissLoading();
                // Sets only clickability on the send view; its colour and text stay as they are.
                sendSmsView.setClickable(true);
                String errormsg = ErrorMessages.getErrorMessage(statusCode, error_msg);
                if (errormsg != null) {
                    if (errormsg.equals("generic_error")) {
                        ToastUtil.showToast(RetrievePasswordActivity.this,R.string.network_error);
                    }
                    if (errormsg.equals("no_internet")) {
                        ToastUtil.showToast(RetrievePasswordActivity.this,R.string.unnetwork_connection);
                    }
                    if (errormsg.equals("generic_server_down")) {
                        ToastUtil.showToast(RetrievePasswordActivity.this,R.string.network_slow);
                    }
                }
            }
        });
    }
}
