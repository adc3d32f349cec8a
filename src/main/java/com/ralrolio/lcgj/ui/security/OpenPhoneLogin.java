/*
 * Sends a verification code to the phone number held in LoginState, checks the code the user
 * types, and on the success reply asks CardQueryService to update the card's binding so phone
 * login is turned on. Taps go to VerificationCodeSender, whose replies arrive on sendCodeHandler
 * and verifyHandler; a successful check chains into updateBinding, whose reply arrives on
 * openHandler. A one-minute resend countdown runs through CountdownTimer and countdownHandler, and
 * its remaining time lives in a static field so a later instance of this screen resumes it. The
 * number can be changed through SendModifyPhone, whose result comes back in onActivityResult.
 */
package com.ralrolio.lcgj.ui.security;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.b.LoginState;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.util.PhoneMasker;
import com.ralrolio.lcgj.util.SessionUtil;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.net.bean.MatchVerificationCode;
import com.ralrolio.lcgj.net.bean.ResultMsg;
import com.ralrolio.lcgj.net.bean.SendValidateCode;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.ChoiceDialog;
import com.ralrolio.lcgj.ui.UI_tools.ConfirmDialog;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.ui.login.CardQueryService;
import com.ralrolio.lcgj.ui.login.LoginMain;
import com.umeng.analytics.MobclickAgent;

/**
 * 类描述：
 * 包含手机号并且向手机号发短信验证码
 */
public class OpenPhoneLogin extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener {
	private Button backButton;
	private TextView phoneText;
	private Button modifyButton;
	private EditText codeEdit;
	private TextView sendCodeButton;
	private Button submitButton;
	private LinearLayout titleLayout;
	private ScrollView scrollView;

	private InputMethodManager inputMethodManager;
	private LoadingDialog loadingDialog;

	/**
	 * Shared login singleton; its phone is read once in onCreate, and its card number and member
	 * id are read later by handleVerifyResult.
	 */
	private LoginState userSession;
	/**
	 * Starts as the session phone and is replaced only by the number SendModifyPhone returns; an
	 * empty or null value disables the modify button and blocks sending.
	 */
	private String phone;
	
	/**
	 * One sender serves both sending and checking codes, so cancelling it stops whichever of the
	 * two is pending.
	 */
	private VerificationCodeSender sendCodeSender;
	private SendValidateCode sendCodeResult;
	private String inputCode;
	private MatchVerificationCode verifyResult;
	private CardQueryService loginRequester;
	private ResultMsg openResult;

	// 限定时间为1分钟
	private static long defaultCountdown = 1 * 60 * 1000;
	/**
	 * Static, so it outlives this activity: every tick stores the time left, e.g. leaving with
	 * 42000 ms left means the next onCreate restarts the timer from 42000 instead of allowing an
	 * immediate resend.
	 */
	public static long countdownRemaining = defaultCountdown;
	private CountdownTimer countdownTimer;
	private TextView phoneHintText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_phone_login);
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// ADJUST_RESIZE shrinks the layout when the keyboard opens so the fields stay reachable;
		// STATE_HIDDEN keeps the keyboard closed on entry.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		userSession = LoginState.getInstance();
		phone = userSession.phone;

		// Must run before showPhone, which writes to views that stay null until initViews looks
		// them up, and after phone is set, because initViews reads it.
		initViews();
		showPhone(phone);

		// 创建发验证码service和开启手机号service对象
		sendCodeSender = new VerificationCodeSender();
		loginRequester = new CardQueryService();

		// Runs last because it needs both the views and the phone number.
		showCountdown();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ActivityTracker.onActivityResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
	}
	

	@Override
	protected void onStop(){
		super.onStop();
		ActivityTracker.onActivityStop(this);
	}
	
	/**
	 * Resumes a countdown left running by an earlier instance; when the static value equals the
	 * default, nothing is started and the button stays active.
	 */
	private void showCountdown(){
		if(countdownRemaining != defaultCountdown){
			String showContent = String.format(getString(R.string.hasBeenSend),
					phone);
			phoneHintText.setText(showContent);

			sendCodeButton.setClickable(false);
			sendCodeButton
					.setTextColor(getResources().getColor(R.color.gray_color3));
			countdownTimer = new CountdownTimer(countdownRemaining,
					1000L, countdownHandler);
			countdownTimer.start();
			phoneHintText.setVisibility(View.VISIBLE);
		}
	}
	
	private void initViews() {
		titleLayout = (LinearLayout) findViewById(R.id.open_phone_login_title);
		scrollView = (ScrollView) findViewById(R.id.open_phone_login_scrollView);
		backButton = (Button) findViewById(R.id.open_phone_login_back);
		phoneText = (TextView) findViewById(R.id.open_phone_login_phone);
		modifyButton = (Button) findViewById(R.id.open_phone_login_modify);
		codeEdit = (EditText) findViewById(R.id.open_phone_login_edit);
		sendCodeButton = (TextView) findViewById(R.id.open_phone_login_send);
		submitButton = (Button) findViewById(R.id.open_phone_login_submit);
        phoneHintText = (TextView)findViewById(R.id.open_phone_login_phonetext);
		
		codeEdit.addTextChangedListener(new VerificationCodeWatcher());

		backButton.setOnClickListener(this);
		modifyButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		// Submit starts disabled; only VerificationCodeWatcher enables it once the code field
		// holds text.
		submitButton.setClickable(false);

		titleLayout.setOnTouchListener(this);
		scrollView.setOnTouchListener(this);

		// With no number on file there is nothing to modify, so the button is greyed out and made
		// unclickable.
		if (phone == null || phone.equals("")) {
			modifyButton.setClickable(false);
			modifyButton
					.setShadowLayer(0, 0, 0, Color.parseColor("#000000"));
			modifyButton.setBackgroundResource(R.drawable.button1_no);
			modifyButton.setTextColor(getResources().getColor(
					R.color.gray_color3));
		}
	}

	private void showPhone(String phone) {
		// Both the number line and the "has been sent" hint show the masked form; the hint's
		// visibility is left unchanged here.
		String handledPhone = PhoneMasker.mask(phone);
		String showContent = String.format(getString(R.string.hasBeenSend),
				handledPhone);
		phoneText.setText(handledPhone);
		phoneHintText.setText(showContent);
	}
	
	/**
	 * Touching the title bar or scroll area hides the keyboard. When nothing has focus,
	 * getCurrentFocus() returns null, and the exception is caught. The method returns true only
	 * when the keyboard was actually hidden, which consumes that touch.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {

		boolean isActionDown = false;

		try {
			isActionDown = inputMethodManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isActionDown;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.open_phone_login_back:
			exit();
			break;
		case R.id.open_phone_login_modify:
			// 用户点击手机号码修改
			MobclickAgent.onEvent(OpenPhoneLogin.this, "jrdx021");
			Intent modifyIntent = new Intent(Intent.ACTION_GET_CONTENT);
			modifyIntent.setClass(this, SendModifyPhone.class);
			modifyIntent.putExtra("phone", phone);
			// Request code 2 is never checked; onActivityResult reacts only to the result code.
			startActivityForResult(modifyIntent, 2);
			break;
		case R.id.open_phone_login_send:
			if(phone == null || phone.equals("")){
				ToastUtil.showToast(this, R.string.no_phone_contact_service);
			}else{
				// The button is greyed before the request goes out so repeated taps cannot send
				// again; handleSendCodeResult re-enables it whatever the reply.
				sendCodeButton.setClickable(false);
				sendCodeButton.setTextColor(getResources().getColor(
						R.color.gray_color3));
				sendCodeSender.sendCode(this, sendCodeHandler, phone, 4);
			}
			break;
		case R.id.open_phone_login_submit:
			inputCode = codeEdit.getText().toString();
			if(inputCode == null || inputCode.equals("")){
				ToastUtil.showToast(this, R.string.verification_code_null);
			}else{
				// The dialog doubles as an in-flight guard: dismissLoading sets it back to null,
				// so a tap while a check or binding request is pending sends nothing.
				if (loadingDialog == null) {
					loadingDialog = new LoadingDialog(OpenPhoneLogin.this, "");
					loadingDialog.setOnKeyListener(new BackKeyListener());
					loadingDialog.init();
					loadingDialog.setCancelListener(new LoadingDialog.CancelListener() {
					
						@Override
						public void onCancel() {
							dismissLoading();
							// Both requesters are cancelled because by the time of cancelling, the
							// code check may already have chained into updateBinding.
							sendCodeSender.cancel();
							loginRequester.cancel();
						}
					});
					loadingDialog.show();
					sendCodeSender.matchCode(this, verifyHandler, phone,
							4, inputCode);
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatch is on resultCode alone: -1 (RESULT_OK) clears the input and leaves this screen,
		// while -2 brings back a new number in the "phone" extra.
		switch (resultCode) {
		case -1:
			resetInput();
			exit();
			break;
		case -2:
			
			// The running countdown belongs to the old number, so it is stopped and the send
			// button is restored for the new one.
			if(countdownTimer != null){
				countdownTimer.stop();
			}
			
			resetInput();
			
			sendCodeButton.setClickable(true);
			
			sendCodeButton.setText(getResources().getString(
					R.string.sendVerificationCode));
			
			phone = data.getStringExtra("phone");
			
			this.showPhone(phone);
			break;
		default:
			break;
		}
	}

	private void resetInput(){
		phoneHintText.setVisibility(View.INVISIBLE);
		codeEdit.setText("");
	}
	
	// 获取验证码的处理
	Handler sendCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Maps the reply to one string code for handleSendCodeResult: -1 and a null body
			// become "102" (network error toast), and -2 is passed through and ends in the generic
			// send-failure toast.
			switch (msg.what) {
			case -2:
				handleSendCodeResult("-2");
				break;
			case -1:
				handleSendCodeResult("102");
				break;
			case 1:
				sendCodeResult = (SendValidateCode) msg.obj;
				if (sendCodeResult != null) {
					handleSendCodeResult(sendCodeResult.getType());
				} else {
					handleSendCodeResult("102");
				}
				break;
			}
		}
	};

	/**
	 * Re-enables the send button first for every outcome; only the countdown branch greys it
	 * again.
	 */
	private void handleSendCodeResult(String result) {
		sendCodeButton.setTextColor(getResources().getColor(
				R.color.blue1));
		sendCodeButton.setClickable(true);
		if (result.equals("102")) {
			ToastUtil.showToast(this, R.string.toast_error_web);
		} else if (result.equals("9010100")) {
			// 开始倒计时
			sendCodeButton.setClickable(false);
			sendCodeButton.setTextColor(getResources().getColor(
					R.color.gray_color3));
			// A fresh send always counts down from the full 60000 ms, not from any leftover value.
			countdownTimer = new CountdownTimer(defaultCountdown,
					1000L, countdownHandler);
			countdownTimer.start();
			phoneHintText.setVisibility(View.VISIBLE);
		} else if (result.equals("9010809")) {
			showPhoneChangedDialog();
		} else {
			ToastUtil.showToast(this, R.string.verification_code_sendFailure);
		}
	}

	private void showPhoneChangedDialog(){
		ChoiceDialog dialog = new ChoiceDialog(this,
				getString(R.string.phone_change), getResources()
						.getString(R.string.confirmOk), getResources()
						.getString(R.string.no_exit));
		dialog.setChoiceListener(new ChoiceDialog.ChoiceDialogListener() {
			@Override
			public void onChoice(String result) {
				// On "yes" the session is cleared, every activity is finished, and LoginMain is
				// opened to start login again; any other choice just closes the dialog.
				if (result.equals("yes")) {
					SessionUtil
							.clearSession(OpenPhoneLogin.this);
					finishAllActivity();
					Intent intentSession = new Intent(
							OpenPhoneLogin.this,
							LoginMain.class);
					startActivity(intentSession);
					dialog.dismiss();
				} else {
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}
	
	Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Expects msg.what 1 with the time left in ms as a Long, and -1 when the countdown
			// ends.
			switch (msg.what) {
			case -1:
				sendCodeButton.setClickable(true);
				sendCodeButton.setText(getResources().getString(
						R.string.sendVerificationCode));
				sendCodeButton.setTextColor(getResources().getColor(
						R.color.blue1));
				// Writing the default back marks the countdown as finished, so a later
				// showCountdown starts nothing.
				countdownRemaining = defaultCountdown;
				phoneHintText.setVisibility(View.INVISIBLE);
				break;
			case 1:
				long currentTime = (Long) msg.obj;
				// Whole seconds by integer division, e.g. 42999 ms shows as "42秒".
				sendCodeButton.setText((currentTime / 1000L)
						+ "秒");
				countdownRemaining = currentTime;
				break;
			}
		};
	};
	
	// 验证验证码的handler
	Handler verifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Same mapping as sendCodeHandler: -1 and a null body become "102", and -2 is passed
			// through.
			switch (msg.what) {
			case -2:
				handleVerifyResult("-2");
				break;
			case -1:
				handleVerifyResult("102");
				break;
			case 1:
				verifyResult = (MatchVerificationCode) msg.obj;
				if (verifyResult != null) {
					handleVerifyResult(verifyResult.getType());
				} else {
					handleVerifyResult("102");
				}
				break;
			}
		}
	};

	private void handleVerifyResult(String result) {
		// Every failure branch dismisses the loading dialog. The success branch leaves it showing
		// while updateBinding runs, and openHandler dismisses it. The "-2" branch does nothing, so
		// no toast appears.
		if (result.equals("102")) {
			dismissLoading();
			ToastUtil.showToast(this, R.string.toast_error_web);
		} else if (result.equals("9011100")) {
			// 验证码验证成功，开启手机快捷登陆
			loginRequester.updateBinding(this, openHandler, userSession.cardNumber,
					userSession.crmMemberId, "B",
					"03", phone);
		} else if (result.equals("9011804")) {
			dismissLoading();
			ToastUtil.showToast(this, R.string.verification_code_error);
		} else if (result.equals("9011805")) {
			dismissLoading();
			ToastUtil.showToast(this, R.string.verification_code_timeout);
		} else if (result.equals("9011806")) {
			dismissLoading();
			ToastUtil.showToast(this, R.string.verification_code_error);
		}else if (result.equals("-2")){
		}else {
			dismissLoading();
			ToastUtil.showToast(this, R.string.verification_code_error);
		}
	}

	// 开启手机快捷登陆的handler
	Handler openHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before dispatch; the second call in handleOpenResult finds
			// the field already null and does nothing.
			dismissLoading();
			switch (msg.what) {
			case -2:
				handleOpenResult("-2");
				break;
			case -1:
				handleOpenResult("102");
				break;
			case 1:
				openResult = (ResultMsg) msg.obj;
				if (openResult != null) {
					handleOpenResult(openResult.getType());
				} else {
					handleOpenResult("102");
				}
				break;
			}
		}
	};

	private void handleOpenResult(String result) {
		dismissLoading();
		if (result != null) {
			// On success, the timer is stopped after exit() so that no more ticks touch this
			// screen's button.
			if (result.equals("59980")) {
				MobclickAgent.onEvent(OpenPhoneLogin.this, "jrdx022");
				ToastUtil.showToast(this, R.string.open_phoneLogin_succeed);
				exit();
				if(countdownTimer != null){
					countdownTimer.stop();
				}
			} else if (result.equals("102")) {
				ToastUtil.showToast(this, R.string.toast_error_web);
			}else if (result.equals("599805")) {
				showAlreadyBoundDialog();
			}else if (result.equals("-2")){
			}
			else{
				ToastUtil.showToast(this, R.string.open_failure);
			}
		} else {
			ToastUtil.showToast(this, R.string.open_failure);
		}
	}
	
	private void showAlreadyBoundDialog(){
		ConfirmDialog dialog = new ConfirmDialog(this,
				getResources().getString(R.string.open_phoneLogin_HasBeenBound),
				getResources().getString(R.string.confirmOk));
		dialog.setConfirmListener(new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onConfirm() {
				dialog.dismiss();
					
			}
		});
		dialog.show();
	}
	
	// 关闭加载框
	private void dismissLoading() {
		// The field is cleared only when the dialog is actually dismissed, and nothing is done
		// while the activity is finishing.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			if (null != OpenPhoneLogin.this && !OpenPhoneLogin.this.isFinishing()) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}
	}

	class VerificationCodeWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Reads the field itself rather than the callback's text, so each change re-checks
			// whether any code is present at all.
			String codeText = codeEdit.getText().toString();
			// An empty field greys out submit and makes it unclickable; any text, even one
			// character, enables it, and onClick does no further length check.
			if (StringUtils.isEmpty(codeText)) {
				submitButton.setBackgroundResource(R.drawable.confirm_disable);
				submitButton.setShadowLayer(0, 0, 0, Color.parseColor("#000000"));
				submitButton.setClickable(false);
				submitButton.setTextColor(getResources().getColor(
						R.color.gray_color3));
			} else {
				submitButton.setBackgroundResource(R.drawable.confirm_btn);
				submitButton.setShadowLayer(3, 1, 1, Color.parseColor("#000000"));
				submitButton.setTextColor(getResources().getColor(R.color.text_color));
				submitButton.setClickable(true);
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}
}
