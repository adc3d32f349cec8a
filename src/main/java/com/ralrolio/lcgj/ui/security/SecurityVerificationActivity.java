/*
 * Verifies the user's phone with an SMS code and then updates the card binding. A tap on send goes
 * through codeSender.sendCode, sendCodeHandler and handleSendResult, which starts a 60-second
 * CountdownTimer. A tap on commit goes through matchCode, matchCodeHandler and handleMatchResult;
 * on success it calls resetService.updateBinding, whose answer reaches handleVerifyResult through
 * verifyHandler and closes the screen with RESULT_OK. The static lastSentPhone and countdownMillis
 * outlive the activity, so reopening the screen for the same phone resumes an unfinished
 * countdown. The back button and the back key both return result code 5.
 */
package com.ralrolio.lcgj.ui.security;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.util.PhoneMasker;
import com.ralrolio.lcgj.util.SessionUtil;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.net.bean.MatchVerificationCode;
import com.ralrolio.lcgj.net.bean.ResultMsg;
import com.ralrolio.lcgj.net.bean.SendValidateCode;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.ChoiceDialog;
import com.ralrolio.lcgj.ui.UI_tools.ChoiceDialog.ChoiceDialogListener;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog.CancelListener;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.ui.login.CardQueryService;
import com.ralrolio.lcgj.ui.login.LoginMain;
import com.umeng.analytics.MobclickAgent;

/**
 * 安全验证
 */
public class SecurityVerificationActivity extends BaseActivity implements
		OnClickListener, OnTouchListener {

	private ScrollView scrollView;// 滑动布局
	private RelativeLayout titleLayout;// 标题布局
	private Button backButton;// 返回
	private EditText codeInput;// 验证码编辑框
	private TextView sendCodeView;// 发送验证码
	private TextView phoneHintText;// 手机号
	private Button commitButton;// 提交按钮
	private InputMethodManager inputMethodManager;// 虚拟键盘
	private boolean codeSent = false;
	private String phone;// 手机号
	private String cardNum;// 卡号
	private String crmMemberId;// 会员ID
	private String code;// 验证码
	private LoadingDialog loadingDialog;
	private VerificationCodeSender codeSender;// 验证码服务
	private CardQueryService resetService;// 密保找回密码验证服务
	private SendValidateCode sendCodeResult;
	private MatchVerificationCode matchResult;
	private ResultMsg verifyResult;

	private CountdownTimer countDownTimer;

	/**
	 * Static, so it is shared by every instance of this screen. It is set when a code is sent
	 * successfully and cleared on timeout, on an unknown match result, on success, or in onDestroy
	 * when no countdown is pending.
	 */
	public static String lastSentPhone = "";// 标记上次发送验证码的手机号
	/**
	 * Also serves as the "no countdown pending" value: resumeCountdown and onDestroy both compare
	 * countdownMillis against it.
	 */
	private static long DEFAULT_COUNTDOWN_MILLIS = 60 * 1000;
	/**
	 * Updated on every tick by countdownHandler and reset to the default when the countdown
	 * finishes. For example, leaving with 42 s left keeps 42000 here.
	 */
	public static long countdownMillis = DEFAULT_COUNTDOWN_MILLIS; // 如果是发送后退出，则会记录剩余时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.security_verification);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");

		cardNum = intent.getStringExtra("cardNum");
		crmMemberId = intent.getStringExtra("CRMMemberId");
		initViews();

		codeSender = new VerificationCodeSender();
		resetService = new CardQueryService();
		// Must follow initViews, because resumeCountdown writes to phoneHintText and sendCodeView.
		resumeCountdown();
		MobclickAgent.onEvent(this, "jrdx011");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 重新开启读秒倒计时
	 */
	private void resumeCountdown() {
		// 发送验证码,开始读秒计时
		if (countdownMillis != DEFAULT_COUNTDOWN_MILLIS
				&& lastSentPhone.equals(phone)) {
			String phoneHinttext = String.format(
					getString(R.string.hasBeenSend), phone);
			phoneHintText.setText(phoneHinttext);
			sendCodeView.setClickable(false);
			sendCodeView.setTextColor(getResources().getColor(
					R.color.gray_color2));
			countDownTimer = new CountdownTimer(countdownMillis, 1000,
					countdownHandler);
			countDownTimer.start();
			phoneHintText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 界面退出后，清除已发送的缓存
		if (countdownMillis == DEFAULT_COUNTDOWN_MILLIS) {
			lastSentPhone = "";
		}

	}

	/**
	 * 初始化
	 */
	private void initViews() {
		scrollView = (ScrollView) findViewById(R.id.security_scrollView);
		titleLayout = (RelativeLayout) findViewById(R.id.security_title);
		backButton = (Button) findViewById(R.id.security_back);
		codeInput = (EditText) findViewById(R.id.security_edit);
		sendCodeView = (TextView) findViewById(R.id.security_send);
		phoneHintText = (TextView) findViewById(R.id.security_phonetext);
		commitButton = (Button) findViewById(R.id.security_commit);

		backButton.setOnClickListener(this);
		sendCodeView.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		commitButton.setClickable(false);
		scrollView.setOnTouchListener(this);
		titleLayout.setOnTouchListener(this);
		codeInput.addTextChangedListener(new CodeInputWatcher());
		// The hint shows the phone number masked by PhoneMasker.
		String replace = PhoneMasker.mask(phone);
		String phoneHinttext = String.format(getString(R.string.hasBeenSend),
				replace);
		phoneHintText.setText(phoneHinttext);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean mBoolean = false;
		try {
			mBoolean = inputMethodManager.hideSoftInputFromWindow(
					SecurityVerificationActivity.this.getCurrentFocus()
							.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mBoolean;

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.security_back:
			Intent mintent = new Intent();
			setResult(5, mintent);
			exit();
			break;
		case R.id.security_send:
			// The send link is disabled before the request so repeated taps cannot send twice;
			// handleSendResult enables it again.
			sendCodeView.setClickable(false);
			sendCodeView.setTextColor(getResources().getColor(
					R.color.gray_color2));
			codeSender.sendCode(this, sendCodeHandler, phone, 4);
			break;
		case R.id.security_commit:
			code = codeInput.getText().toString();
			// Blank input only shows a toast; the watcher normally keeps the button disabled in
			// that case anyway.
			if (code != null && !code.equals("")) {
				// 仅在没有进行中的请求时发起验证
				if (loadingDialog == null) {
					loadingDialog = new LoadingDialog(this, "");
					loadingDialog.setOnKeyListener(new BackKeyListener());
					loadingDialog.setCancelListener(new CancelListener() {
						@Override
						public void onCancel() {
							dismissLoading();
							codeSender.cancel();// 取消所有异步请求。
						}
					});
					loadingDialog.show();
					codeSender
							.matchCode(this, matchCodeHandler, phone, 4, code);
				}
			} else {
				ToastUtil.showToast(this, R.string.verification_code_null);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 处理发送验证码返回结果
	 * 
	 * @param msg
	 */
	private void handleSendResult(String msg) {
		// The link is enabled again up front so every failure path leaves it usable; only the
		// success branch greys it out again. "-2" from sendCodeHandler matches no branch and ends
		// in the system-exception toast.
		sendCodeView.setTextColor(getResources().getColor(R.color.red_color1));
		sendCodeView.setClickable(true);
		// 网络异常
		if (msg.equals("102")) {
			ToastUtil.showToast(this, R.string.toast_error_web);
		} else if (msg.equals("9010100")) {
			// 开始发送验证码,开始读秒计时
			countDownTimer = new CountdownTimer(60 * 1000, 1000, countdownHandler);
			countDownTimer.start();
			sendCodeView.setTextColor(getResources().getColor(
					R.color.gray_color2));
			sendCodeView.setClickable(false);
			phoneHintText.setVisibility(View.VISIBLE);
			// Remembered so resumeCountdown can recognise the same phone if the screen is
			// reopened.
			lastSentPhone = phone;
		} else if(msg.equals("9010809")){
			// "9010809" offers the user a fresh login instead of showing a toast.
			showPhoneChangedDialog();
		} else{
			ToastUtil.showToast(this, R.string.toast_systemException);
		}
	}

	/**
	 * 解析验证验证码返回的结果
	 * 
	 * @param msg
	 * 
	 */
	private void handleMatchResult(String msg) {
		// 网络异常
		if (msg.equals("102")) {
			dismissLoading();
			ToastUtil.showToast(this, R.string.toast_error_web);
		} else if (msg.equals("9011100")) { // 验证码正确
			// A correct code chains straight into the binding update, using cardNum, crmMemberId
			// and phone from the Intent; its answer arrives in verifyHandler.
			resetService.updateBinding(this, verifyHandler, cardNum, crmMemberId, "B", "03", phone);
		} else if (msg.equals("9011804")) { // 验证码错误
			dismissLoading();
			ToastUtil.showToast(this, R.string.verification_code_error);
		} else if (msg.equals("9011806")) {
			dismissLoading();
			ToastUtil.showToast(this, R.string.verification_code_error);
		} else if (msg.equals("9011805")) { // 短信验证码超时
			dismissLoading();
			ToastUtil.showToast(this, R.string.verification_code_timeout);
			// After a timeout the phone is forgotten, so resumeCountdown will not resume for it
			// when the screen is reopened.
			lastSentPhone = "";
		} else if (msg.equals("-2")) {

			dismissLoading();

		} else {
			dismissLoading();
			ToastUtil.showToast(this, R.string.verification_code_error);
			lastSentPhone = "";

		}
	}

	/**
	 * 处理密保验证返回的结果
	 * 
	 * @param msg
	 */
	private void handleVerifyResult(String msg) {
		// "59980" and "599805" are both treated as success: the screen returns RESULT_OK, closes,
		// and clears lastSentPhone. "-2" is silent, and null or any other code shows the retry
		// toast.
		dismissLoading();
		if (msg != null) {
			if (msg.equals("59980")) {
				Intent mintent = new Intent();
				setResult(RESULT_OK, mintent);
				exit();
				lastSentPhone = "";
			} else if (msg.equals("102")) {
				ToastUtil.showToast(this, R.string.toast_error_web);
			} else if (msg.equals("599805")) {
				Intent mintent = new Intent();
				setResult(RESULT_OK, mintent);
				exit();
				lastSentPhone = "";
			} else if (!msg.equals("-2")) {
				ToastUtil.showToast(this, R.string.toast_login_error_retry);
			}
		} else {
			ToastUtil.showToast(this, R.string.toast_login_error_retry);
		}
	}
	
	/**
	 * Choosing "yes" clears the session, finishes every activity and opens LoginMain; any other
	 * choice only closes the dialog.
	 */
	private void showPhoneChangedDialog() {
		final ChoiceDialog dialog = new ChoiceDialog(this,
				getString(R.string.phone_change), getResources().getString(
						R.string.confirmOk), getResources().getString(
						R.string.no_exit));
		dialog.setChoiceListener(new ChoiceDialogListener() {

			@Override
			public void onChoice(String data) {
				if (data.equals("yes")) {
					SessionUtil.clearSession(SecurityVerificationActivity.this);
					finishAllActivity();
					Intent intent = new Intent(SecurityVerificationActivity.this,
							LoginMain.class);
					startActivity(intent);
					dialog.dismiss();
				} else {
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	/**
	 * 输入框内容变化关联显示提交按钮
	 */
	class CodeInputWatcher implements TextWatcher {

		public CodeInputWatcher() {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence input, int start, int before, int count) {

			// The commit button is enabled exactly while the code field has text.
			if (StringUtils.isEmpty(codeInput.getText().toString())) {
				commitButton.setBackgroundResource(R.drawable.do_not_click);
				commitButton.setClickable(false);
				commitButton.setTextColor(getResources().getColor(
						R.color.red_color2));
			} else {
				commitButton.setBackgroundResource(R.drawable.login_button_btn);
				commitButton.setTextColor(getResources().getColor(
						R.color.red_color1));
				commitButton.setClickable(true);
			}

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	/**
	 * 销毁LoadingDialog
	 */
	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing() && this != null
				&& !this.isFinishing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * 发送验证码 结果返回
	 */
	Handler sendCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				sendCodeResult = (SendValidateCode) msg.obj;
				if (sendCodeResult != null) {
					handleSendResult(sendCodeResult.getType());
				} else {
					handleSendResult("102");
				}
				break;
			case -1:
				handleSendResult("102");
				break;
			case -2:
				handleSendResult("-2");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 验证验证码 结果返回
	 */
	Handler matchCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissLoading();
			switch (msg.what) {
			case 1:
				matchResult = (MatchVerificationCode) msg.obj;
				if (matchResult != null) {
					handleMatchResult(matchResult.getType());
				} else {
					handleMatchResult("102");
				}
				break;
			case -1:
				handleMatchResult("102");
				break;
			case -2:
				handleMatchResult("-2");
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 密保验证结果
	 */
	Handler verifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissLoading();
			switch (msg.what) {
			case 1:
				verifyResult = (ResultMsg) msg.obj;
				if (verifyResult != null) {
					handleVerifyResult(verifyResult.getType());
				} else {
					handleVerifyResult("102");
				}
				break;
			case -1:
				handleVerifyResult("102");
				break;
			case -2:
				handleVerifyResult("-2");
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 读秒完毕返回
	 */
	Handler countdownHandler = new Handler() {
		// what 1 carries the remaining milliseconds as a Long, shown in whole seconds (42999 shows
		// as "42秒") and stored in countdownMillis for a later instance. what -1 enables the link
		// again and resets countdownMillis to the default, which onDestroy and resumeCountdown
		// read as "no countdown pending".
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				long remainTime = (Long) msg.obj;
				sendCodeView.setText(remainTime / 1000 + "秒");
				countdownMillis = remainTime;
				break;
			case -1:// 读秒完成，重新发送
				sendCodeView.setClickable(true);
				sendCodeView.setText(getResources().getString(
						R.string.sendVerificationCode));
				sendCodeView.setTextColor(getResources().getColor(
						R.color.red_color1));
				countdownMillis = DEFAULT_COUNTDOWN_MILLIS;

				phoneHintText.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The back key mirrors the back button with result code 5. The method returns false for every
	 * key, including after handling back.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent mintent = new Intent();
			setResult(5, mintent);
			exit();
			break;
		}

		return false;
	}
}
