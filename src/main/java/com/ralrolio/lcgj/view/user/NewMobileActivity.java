/*
 * Lets a logged-in user replace their mobile number by checking the typed number and SMS code,
 * posting a request for a verification code, and then posting the number, account id and code to
 * change it. One throttled click listener routes the back icon, the send button and the confirm
 * button. The Handler given to CountDownThread relabels the send button on each tick and resets it
 * when the countdown ends. Both requests are tagged with the activity so onDestroy can cancel
 * them, and a successful change updates the stored user, cancels the timer and returns RESULT_OK.
 */
package com.ralrolio.lcgj.view.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.ralrolio.lcgj.widget.PromptDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置新手机号
 */
public class NewMobileActivity extends BaseActivity {

	/**
	 * Static, so it outlives this instance; it is set only when the verification code request
	 * returns result code "1".
	 */
	public static String vid;//短消息的唯一标识，用于	提交验证
	private HttpClient apiClient;
	private EditText mobileInput;
	private EditText codeInput;
	private TextView sendSmsButton;
	private Button confirmButton;
	private CountDownThread countDownManager;
	/**
	 * Static remaining time in milliseconds, written by the handler on each tick and reset to
	 * 60000 when the countdown ends, so a new instance can tell that a countdown was still
	 * running.
	 */
	public static long countdownMillis = 60 * 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_mobile);
		apiClient = LCGJApplication.getInstance().getHttpClient();
		initTitleBar();
		bindViews();
		initData();
		//如果countdownMillis不为默认值，说明之前存在计数，继续计数
		if(countdownMillis != 60 * 1000){
			// This restarts a full 60000 ms countdown with 1000 ms steps rather than resuming from
			// the stored remaining time.
			countDownManager=CountDownThread.newInstance();
			// The timer key is the send button id plus the class name. startTimer in
			// sendVerificationCode and cancel in changeMobile must build the same string, or
			// they address different timers.
			countDownManager.startTimer(sendSmsButton.getId()+getClass().toString(), 60 * 1000, 1000, countDownHandler);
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
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (apiClient != null) {
			// Both requests are sent with tag(this), so this one call drops any pending callbacks
			// that would otherwise touch this activity's views after it is gone.
			apiClient.cancelByTag(this);
		}
	}

	/**
	 * 
	 * 描述：初始化view
	 * 
	 */
	private void bindViews() {
		mobileInput = (EditText) findViewById(R.id.mobile);
		codeInput = (EditText) findViewById(R.id.verification_code);
		sendSmsButton = (TextView) findViewById(R.id.send_sms);
		// The same InputKeyListener type is attached to both fields, so the same input filtering
		// applies to the number and to the code.
		mobileInput.setKeyListener(new InputKeyListener());
		codeInput.setKeyListener(new InputKeyListener());
		confirmButton = (Button) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(clickListener);
		sendSmsButton.setOnClickListener(clickListener);
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
		TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
		mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
		mTitleCenter.setText(getResources().getString(R.string.modify_mobile));
		mBtnLeft.setVisibility(View.VISIBLE);
		mTitleCenter.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(clickListener);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

	}

	/**
	 * One listener serves three views, and the switch routes each click by view id.
	 */
	ClickThrottleListener clickListener = new ClickThrottleListener() {

		@Override
		public void onThrottledClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left_img:
				exit();
				break;
			case R.id.confirm:
				String mobile1 = mobileInput.getText().toString();
				String vcode = codeInput.getText().toString();
				// Checks run in order: empty fields first, then exact lengths, so "1380013800" (10
				// chars) with any code shows input_correct_phone, and each failure returns before
				// any request is made.
				if (StringUtils.isEmpty(mobile1)) {
					ToastUtil.showToast(NewMobileActivity.this,R.string.input_mobile);
					return;
				}
				if (StringUtils.isEmpty(vcode)) {
					ToastUtil.showToast(NewMobileActivity.this,R.string.input_verification_code);
					return;
				}
				if(mobile1.length()!=11){
					ToastUtil.showToast(NewMobileActivity.this,R.string.input_correct_phone);
					return;
				}
				
				if(vcode.length()!=6){
					ToastUtil.showToast(NewMobileActivity.this, R.string.input_correct_verification_code);
					return;
				}
				LCGJApplication ac = (LCGJApplication) getApplication();
				// If the application is missing or reports no login, nothing happens: no loading
				// indicator and no request.
				if (ac != null && ac.isLogin()) {
					showLoading();
					changeMobile(mobile1, ac.getAid(),vcode);
				}
				break;
			case R.id.send_sms:
				String mobile = mobileInput.getText().toString();
				if (StringUtils.isEmpty(mobile)) {
					ToastUtil.showToast(NewMobileActivity.this,R.string.input_mobile);
					return;
				}
				if(mobile.length()!=11){
					ToastUtil.showToast(NewMobileActivity.this,R.string.input_correct_phone);
					return;
				}
				// The button is disabled and greyed before the request so repeated taps cannot
				// send several requests; the callbacks below re-enable it.
				sendSmsButton.setClickable(false);
				sendSmsButton.setTextColor(getResources().getColor(R.color.text_grey));
				// The second argument is sent as the "type" form field of the request.
				sendVerificationCode(mobile, "3");
				break;
			default:
				break;
			}

		}
	};
	/**
	 * Message what -1 means the countdown finished and resets the button, and what 1 is a tick
	 * whose obj holds the remaining milliseconds as a Long.
	 */
	Handler countDownHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//结束计时
			case -1:
				countdownMillis = 60 * 1000;
				sendSmsButton.setClickable(true);
				sendSmsButton.setTextColor(getResources().getColor(R.color.text_orange));
				sendSmsButton.setText(getResources().getString(R.string.get_verification_code));
				break;
			//计时
			case 1:
				long mmss = (long) msg.obj;
				// Remaining time is shown in whole seconds, so 45000 ms gives "45" in the
				// once_again_to_get format.
				String value = String.format(getString(R.string.once_again_to_get), mmss/1000 + "");
				countdownMillis = mmss;
				sendSmsButton.setText(value);
				sendSmsButton.setClickable(false);
				break;
			
			}
		}
	};
	/**
	 * 获取验证码
	 */
	private void sendVerificationCode(final String mobile,String type) {
		// Form fields are "mobile" and "type", posted as a form and tagged with this activity.
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile",mobile);
        params.put("type",type);
		((FormPost) apiClient.newFormPost().url("https://api.example/verify/002.lcgj")).setParams(params).tag(this).enqueue2(new JsonResponseCallback<ProtocolVid>() {

					@Override
					public void onSuccess(int statusCode, ProtocolVid response) {
						if (response != null) {
							// The server message is shown whether or not the result code signals
							// success.
							ToastUtil.showToast(NewMobileActivity.this,response.getResultMsg());
							if(response.getResultCode().equals("1")){
								vid=response.getVid();
								//发送验证码成功，开启倒计时
								countDownManager=CountDownThread.newInstance();
								countDownManager.startTimer(sendSmsButton.getId()+NewMobileActivity.this.getClass().toString(), 60 * 1000, 1000, countDownHandler);
							}else
							{
								// On a non-"1" result the button becomes tappable again; the
								// colour is reset on the next line for every non-null and null
								// response.
								sendSmsButton.setClickable(true);
							}
						}
						sendSmsButton.setTextColor(getResources().getColor(R.color.text_orange));
					}

					@Override
					public void onFailure(int statusCode, String error_msg) {
						sendSmsButton.setClickable(true);
						sendSmsButton.setTextColor(getResources().getColor(R.color.text_orange));
						// Only three error keys produce a toast, and any other key returned by
						// ErrorMessages is shown to the user as nothing.
						String errormsg = ErrorMessages.getErrorMessage(statusCode, error_msg);
						if (errormsg.equals("generic_error")) {
							ToastUtil.showToast(NewMobileActivity.this,R.string.network_error);
						}
						if (errormsg.equals("no_internet")) {
							ToastUtil.showToast(NewMobileActivity.this,R.string.unnetwork_connection);
						}
						if (errormsg.equals("generic_server_down")) {
							ToastUtil.showToast(NewMobileActivity.this,R.string.network_slow);
						}
						
					}
				});
	}
	/**
	 * 修改手机号码
	 */
	private void changeMobile(final String mobile, String aid,String vcode) {
		// Form fields are the new number, the account id from the application and the typed code.
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile",mobile);
        params.put("aid",aid);
        params.put("vcode",vcode);
		((FormPost) apiClient.newFormPost().url("https://api.example/account/005.lcgj")).setParams(params).tag(this)
				.enqueue2(new JsonResponseCallback<ProtocolResultMsg>() {

					@Override
					public void onSuccess(int statusCode, ProtocolResultMsg response) {
						// The loading indicator from the confirm click is dismissed first on both
						// success and failure.
						dismissLoading();
						if (response != null) {
							ToastUtil.showToast(NewMobileActivity.this,response.getResultMsg());
							if(response.getResultCode().equals("1")){
								//保存新的手机号码
								LCGJApplication ac = (LCGJApplication) getApplication();
								if (ac != null && ac.isLogin()) {
									// The new number is written to the application state and then
									// persisted with UserDao, but only while still logged in.
									ac.setMobile(mobile);
									UserDao.replaceUser(getApplicationContext(), ac);
								}
								//修改成功结束计时
								if (countDownManager != null) {
									countDownManager.cancel(sendSmsButton.getId()+NewMobileActivity.this.getClass().toString());
								}
								//弹出提示框
								PromptDialog prompt = new PromptDialog(NewMobileActivity.this,getResources().getString(R.string.warm_prompt), getResources().getString(R.string.modify_succeed), getResources().getString(R.string.confirm));
								prompt.setOnPromptClickListener(new PromptDialog.OnPromptClickListener() {
									@Override
									public void onConfirm() {
										//点击相应后调用成功code，然后退出
										Intent intent = new Intent();
										// The empty Intent carries only RESULT_OK back to the
										// caller before the activity exits.
										setResult(Activity.RESULT_OK, intent);
										exit();
									}
								
								});
								prompt.show();
								
							}
						}
					}

					@Override
					public void onFailure(int statusCode, String error_msg) {
						// Failures share the same error-key-to-toast mapping as the verification
						// code request.
						dismissLoading();
						String errormsg = ErrorMessages.getErrorMessage(statusCode, error_msg);
						if (errormsg.equals("generic_error")) {
							ToastUtil.showToast(NewMobileActivity.this,R.string.network_error);
						}
						if (errormsg.equals("no_internet")) {
							ToastUtil.showToast(NewMobileActivity.this,R.string.unnetwork_connection);
						}
						if (errormsg.equals("generic_server_down")) {
							ToastUtil.showToast(NewMobileActivity.this,R.string.network_slow);
						}
					}
				});
	}

	/**
	 * 添加页面的回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from request code 101 closes this activity; every other result falls
		// through to the superclass.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 101:
				exit();
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	

}
