/*
 * Collects free-text feedback and submits it together with the app version, the member card number
 * and the device model. The text watcher switches the submit button on and off, validateContent
 * trims the text and stores it in content, and submitFeedback sends it on a background thread. The
 * worker turns every outcome into a string code in msg.obj and posts it to resultHandler on the
 * main thread, which closes the progress dialog and shows the matching toast. A second button
 * opens FeedbackReplyActivity.
 */
package com.ralrolio.lcgj.ui.more;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ZYHApplication;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.utils.NetworkUtils;
import com.ralrolio.lcgj.net.bean.ResultMsg;
import com.ralrolio.lcgj.net.bean.UserinfoBean;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.ContainsEmojiEditText;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 活动说明:意见反馈
 */
public class FeedBackActivity extends BaseActivity {
    private ContainsEmojiEditText feedbackEdit;
    private Button submitButton, backButton, feedbackButton;
    /**
     * Non-null while a submission is in progress; submitFeedback does nothing until
     * dismissProgress sets it back to null.
     */
    private LoadingDialog progressDialog;
    /**
     * content holds the trimmed text from validateContent, cardNum comes from the application's
     * user info, and appNo is the version name.
     */
    private String content, cardNum, appNo;
    private ApiService apiService = null;
    /**
     * Written by the worker thread; the handler uses only the code copied into the message, not
     * this field.
     */
    private ResultMsg resultMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        UserinfoBean.UserinfoResult result = ((ZYHApplication) getApplication()).getUserInfo();
        // When the application has no user info, cardNum stays null and is sent as null.
        if (result != null) {
            cardNum = result.getCardNum();
        }
        appNo = NetworkUtils.getVersionName(this);
        initViews();
        apiService = new ApiService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onActivityResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityTracker.onActivityStop(this);
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.back);
        feedbackButton = (Button) findViewById(R.id.feedback);
        feedbackEdit = (ContainsEmojiEditText) findViewById(R.id.et_feedback);
        submitButton = (Button) findViewById(R.id.bt_submit_feedback);
        backButton.setOnClickListener(clickListener);
        feedbackButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        // Starts unclickable; FeedbackTextWatcher enables it once the field has text.
        submitButton.setClickable(false);
        feedbackEdit.addTextChangedListener(new FeedbackTextWatcher());
    }


    ClickThrottleListener clickListener = new ClickThrottleListener() {

        @Override
        public void onThrottledClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    exit();
                    break;
                case R.id.feedback:
                    Intent intent = new Intent();
                    intent.setClass(FeedBackActivity.this, FeedbackReplyActivity.class);
                    startActivity(intent);
                    break;
                case R.id.bt_submit_feedback:
                    // Validation must come first because the worker reads the content field that
                    // validateContent sets.
                    if (validateContent()) {
                        submitFeedback(1, appNo, cardNum, android.os.Build.MODEL, content);
                    }
                    break;
            }
        }
    };

    /**
     * <p>
     * 提交反馈
     */
    private void submitFeedback(final int osType, final String appNO, final String cardNum, final String mobile, final String content) {
        // Guards against a second submission while the first is still pending.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, "正在提交...");
            progressDialog.init();
            progressDialog.setOnKeyListener(new BackKeyListener());
            progressDialog.show();
            Runnable r = new Runnable() {

                @Override
                public void run() {
                    Message msg = Message.obtain();
                    Map<String, String> requestParams = new HashMap<String, String>();
                    // osType is always the literal "1"; the other values come from the activity's
                    // fields and Build.MODEL.
                    requestParams.put("osType", "1");
                    requestParams.put("appNO", appNo);
                    requestParams.put("MemberNumber", cardNum);
                    requestParams.put("mobile", android.os.Build.MODEL);
                    // Reads the field set by validateContent, so the text sent is the trimmed
                    // text.
                    requestParams.put("content", FeedBackActivity.this.content);
                    try {
                        resultMsg = apiService.submitFeedback(FeedBackActivity.this, requestParams);
                        if (resultMsg == null) {
                            msg.obj = "ERROR_RESULT_NULL";
                        } else {
                            // A null reply or a null type both become "ERROR_RESULT_NULL";
                            // otherwise the server's type code is passed on.
                            msg.obj = resultMsg.getType() == null ? "ERROR_RESULT_NULL" : resultMsg.getType();
                        }
                    } catch (Exception e) {
                        String messageError = e.getMessage();
                        // An exception whose message is "shutdown" becomes "-2", which is shown
                        // silently; any other exception becomes "102".
                        if (messageError != null && messageError.equals("shutdown")) {
                            msg.obj = "-2";
                        } else {
                            msg.obj = "102";
                        }
                        e.printStackTrace();
                    }
                    // Sent on every path, and msg.obj is never null, so the handler's equals calls
                    // always have a value.
                    resultHandler.sendMessage(msg);
                }
            };
            new Thread(r).start();
        }
    }

    /**
     * <p>
     * 信息校验
     *
     * @return boolean
     */
    private boolean validateContent() {
        boolean doStorage = true;
        // Leading and trailing spaces are removed, so input of only spaces counts as empty and
        // shows the prompt toast.
        content = feedbackEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast(this, "请输入您的想法");
            doStorage = false;
        }
        return doStorage;
    }

    /**
     * <p>
     * 请求结果
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closes the dialog before the result is checked, which also allows the next
            // submission.
            dismissProgress();
            // "601" is the success code; the input field is cleared so the same text is not sent
            // twice by accident.
            if (msg.obj.equals("601")) {
                ToastUtil.showToast(FeedBackActivity.this, R.string.submit_success);
                feedbackEdit.setText("");
            } else if (msg.obj.equals("102")) {
                ToastUtil.showToast(FeedBackActivity.this, R.string.toast_error_web);
            } else if (msg.obj.equals("ERROR_RESULT_NULL")) {
                ToastUtil.showToast(FeedBackActivity.this, R.string.toast_systemException);
            } else if (msg.obj.equals("-2")) {
                // 请求已中断，不提示
            } else {    //常见错误处理
                ToastUtil.showToast(FeedBackActivity.this, R.string.toast_systemException);
            }
        }
    };

    /**
     * <p>
     * 关闭提示框
     */
    private void dismissProgress() {
        // Clears the dialog only while it is showing and the activity is not finishing.
        if (progressDialog != null && progressDialog.isShowing()
                && FeedBackActivity.this != null && !FeedBackActivity.this.isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    private class FeedbackTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Uses the raw length, so spaces alone enable the button; validateContent then rejects
            // them after trimming.
            int length = s.length();
            if (length > 0) {
                submitButton.setClickable(true);
                submitButton.setShadowLayer(0, 0, 0, Color.parseColor("#000000"));
                submitButton.setTextColor(Color.parseColor("#f1f1f1ff"));
                submitButton.setBackgroundResource(R.drawable.confirm_btn);
                submitButton.setClickable(true);
            } else if (length == 0) {
                submitButton.setShadowLayer(0, 0, 0, Color.parseColor("#000000"));
                submitButton.setClickable(false);
                submitButton.setTextColor(Color.parseColor("#757575"));
                submitButton.setBackgroundResource(R.drawable.confirm_disable);
                submitButton.setClickable(false);
            }
        }

    }
}
