/*
 * Lets the user confirm a phone number with an SMS code before moving on to set a new password.
 * Sending runs a card query, then a code-send request, then a 60-second countdown on the send
 * button; submitting optionally checks the phone binding and card first, then matches the code and
 * opens NewPassword on success. Each request answers through its own Handler, which turns message
 * codes into a type string: a null result or code -1 becomes "102", and code -2 becomes "-2".
 * Fields such as queryCard, verificationCode and loadingDialog carry state between these steps,
 * and the static remainingCountdown lets a countdown outlive one instance of the activity.
 */
package com.ralrolio.lcgj.ui.modifypassword;

import android.app.Activity;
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
import com.ralrolio.lcgj.ZYHApplication;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.util.PhoneMasker;
import com.ralrolio.lcgj.util.SessionUtil;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.net.bean.MatchVerificationCode;
import com.ralrolio.lcgj.net.bean.QueryCard;
import com.ralrolio.lcgj.net.bean.QueryPhoneBoundType;
import com.ralrolio.lcgj.net.bean.SendValidateCode;
import com.ralrolio.lcgj.net.bean.UserinfoBean;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.ChoiceDialog;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.ui.login.CardQueryService;
import com.ralrolio.lcgj.ui.login.LoginMain;
import com.ralrolio.lcgj.ui.security.CountdownTimer;
import com.ralrolio.lcgj.ui.security.SendModifyPhone;
import com.ralrolio.lcgj.ui.security.VerificationCodeSender;
import com.umeng.analytics.MobclickAgent;

/**
 * 初始密码修改
 */
public class InitialPassword extends BaseActivity implements View.OnTouchListener {
	/**
	 * Full countdown length in milliseconds; remainingCountdown equal to this value means no
	 * countdown is running.
	 */
	private static long defaultCountdown = 60000;
	/**
	 * Static so it survives the activity being closed and reopened in the same process;
	 * countdownHandler updates it on each tick and resets it to defaultCountdown when the timer
	 * ends.
	 */
	public static long remainingCountdown = defaultCountdown;
	private LinearLayout titleLayout;
	private ScrollView scrollView;
	private Button backButton;
	private TextView phoneView;
	private Button modifyButton;
	private EditText codeEdit;
	private TextView sendButton;
	private Button submitButton;
	private TextView hintView;
	private String phone;
	private String verificationCode;
	private InputMethodManager inputMethodManager;
	private CountdownTimer countdownTimer;
	/**
	 * Read from the "isCheck" extra; when true, submitting first checks the phone binding and card
	 * before the code is matched.
	 */
	private boolean checkMode = false;
	private LoadingDialog loadingDialog;
	private UserinfoBean.UserinfoResult userInfo;

	private QueryCard queryCard;
	private QueryPhoneBoundType phoneBoundType;
	private SendValidateCode sendCodeResult;
	private MatchVerificationCode matchResult;

	private VerificationCodeSender codeVerifier;
	private CardQueryService codeSender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.initial_password);
		ZYHApplication app = (ZYHApplication) this.getApplication();
		userInfo = app.getUserInfo();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");
		checkMode = intent.getBooleanExtra("isCheck", false);
		initViews();
		showPhone(phone);
		codeVerifier = new VerificationCodeSender();
		codeSender = new CardQueryService();
		// Must run after initViews and showPhone because it writes to hintView and sendButton, and
		// it overrides the hint text that showPhone set.
		restoreCountdown();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ActivityTracker.onActivityResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onActivityStop(this);
	}

	/**
	 * 恢复验证码倒计时
	 */
	private void restoreCountdown() {
		// A value below the default means an earlier instance left a countdown running; for
		// example, leaving with 42000 left restarts the timer from 42000 ms instead of 60000.
		if (remainingCountdown != defaultCountdown) {
			String phoneNum = PhoneMasker.mask(phone);
			String text = String.format(getString(R.string.hasBeenSend),
					phoneNum);
			hintView.setText(text);
			sendButton.setClickable(false);
			sendButton.setTextColor(getResources().getColor(R.color.gray_color3));
			countdownTimer = new CountdownTimer(remainingCountdown, 1000,
					countdownHandler);
			countdownTimer.start();
			// 点击发送按钮后下方提示可见
			hintView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化控件信息
	 */
	private void initViews() {
		titleLayout = (LinearLayout) findViewById(R.id.initial_title);
		scrollView = (ScrollView) findViewById(R.id.initial_scrollView);
		backButton = (Button) findViewById(R.id.initial_password_back);
		phoneView = (TextView) findViewById(R.id.inital_phone);
		modifyButton = (Button) findViewById(R.id.initial_modify);
		codeEdit = (EditText) findViewById(R.id.initial_edit);
		sendButton = (TextView) findViewById(R.id.initial_send);
		submitButton = (Button) findViewById(R.id.initial_submit);
		hintView = (TextView) findViewById(R.id.initial_phonetext);
		
		// Keeps the submit button's look and clickability in step with whether the code field is
		// empty.
		codeEdit.addTextChangedListener(new SubmitButtonWatcher());
		backButton.setOnClickListener(clickListener);
		modifyButton.setOnClickListener(clickListener);
		sendButton.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		// Submit starts disabled because the code field is empty until the user types.
		submitButton.setClickable(false);
		titleLayout.setOnTouchListener(this);
		scrollView.setOnTouchListener(this);
	}

	/**
	 * 显示手机号码
	 */
	private void showPhone(String phone) {
		// Both the number view and the sent-code hint show the masked number, never the raw one.
		String phoneNum = PhoneMasker.mask(phone);
		String text = String.format(getString(R.string.hasBeenSend), phoneNum);
		phoneView.setText(phoneNum);
		hintView.setText(text);
	}

	/**
	 * 页面点击事件
	 */
	ClickThrottleListener clickListener = new ClickThrottleListener() {
		@Override
		public void onThrottledClick(View v) {
			// Clicks arrive through ClickThrottleListener, so this switch only sees the clicks
			// that listener passes on.
			switch (v.getId()) {
			// 返回键
			case R.id.initial_password_back:
				exit();
				break;
			case R.id.initial_modify:
				MobclickAgent.onEvent(InitialPassword.this, "jrdx015");
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setClass(InitialPassword.this, SendModifyPhone.class);
				intent.putExtra("phone", phone);
				// Request code 2 is shared with the NewPassword screen; onActivityResult tells the
				// two apart only by result code.
				startActivityForResult(intent, 2);
				break;
			// 发送校验码
			case R.id.initial_send:
				if (phone != null && !phone.equals("")) {
					// The button is greyed and disabled at once so a second tap cannot start
					// another send while the card query is in flight; handleCardSend turns it back
					// on.
					sendButton.setClickable(false);
					sendButton.setTextColor(getResources().getColor(
							R.color.gray_color3));
					codeSender.queryCard(InitialPassword.this, cardSendHandler,
							phone, "", "", "");

				} else {
					ToastUtil.showToast(InitialPassword.this,
							R.string.no_phone_contact_service);
				}
				break;

			case R.id.initial_submit:
				// Stored in a field because the code is reused later by handleBoundType and
				// handleCardQuery, which call matchCode once their own queries return.
				verificationCode = codeEdit.getText().toString();
					if (verificationCode == null
							|| verificationCode.equals("")) {
						ToastUtil.showToast(InitialPassword.this,
								R.string.verification_code_null);
					}  else {
					// While a dialog from an earlier submission is still held, a tap does nothing;
					// dismissLoading clears the field so the next submit can proceed.
					if (loadingDialog == null) {
						loadingDialog = new LoadingDialog(InitialPassword.this, "");
						loadingDialog.setOnKeyListener(new BackKeyListener());
						loadingDialog.enableCancel();
						// Cancelling hides the dialog and cancels the pending code-match request.
						loadingDialog
								.setCancelListener(new LoadingDialog.CancelListener() {

									@Override
									public void onCancel() {
										dismissLoading();
										codeVerifier.cancel();
									}
								});
						loadingDialog.show();
						// In check mode the code match is put off until boundTypeHandler and, if
						// needed, cardHandler have answered.
						if (checkMode) {
							codeSender.queryPhoneBoundType(InitialPassword.this,
									boundTypeHandler, userInfo
											.getMemberNumber(), userInfo
											.getCRMMemberId(), "Q", "03", userInfo
											.getPhoneNum());
						} else {
							codeVerifier.matchCode(InitialPassword.this, matchHandler, phone,
									7, verificationCode);
						}
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 当输入框内容发生变化时改变按钮的状态
	 */
	class SubmitButtonWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Reads the field again instead of using s, with the same effect since both hold the
			// current text.
			if (StringUtils.isEmpty(codeEdit.getText().toString())) {
				submitButton.setBackgroundResource(R.drawable.confirm_disable);
				submitButton.setShadowLayer(0, 0, 0, Color.parseColor("#000000"));
				submitButton.setClickable(false);
				submitButton.setTextColor(getResources().getColor(R.color.gray_color3));
			} else {
				submitButton.setBackgroundResource(R.drawable.confirm_btn);
				submitButton.setShadowLayer(3, 1, 1, Color.parseColor("#000000"));
				submitButton.setTextColor(getResources().getColor(R.color.text_color));
				submitButton.setClickable(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}


	/**
	 * Answers the phone-binding query; code 1 with a null object is treated the same as -1, as a
	 * network error "102".
	 */
	Handler boundTypeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				phoneBoundType = (QueryPhoneBoundType) msg.obj;
				if (phoneBoundType != null) {
					handleBoundType(phoneBoundType.getType());
				} else {
					handleBoundType("102");
				}
				break;
			case -1:
				handleBoundType("102");
				break;
			case -2:
				handleBoundType("-2");

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Answers the card query made during submission in check mode, with the same code mapping as
	 * the other handlers.
	 */
	Handler cardHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				queryCard = (QueryCard) msg.obj;
				if (queryCard != null) {
					handleCardQuery(queryCard.getType());
				} else {
					handleCardQuery("102");
				}
				break;
			case -1:
				handleCardQuery("102");
				break;
			case -2:
				handleCardQuery("-2");

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Answers the card query made by the send button; its result decides whether a code is
	 * actually sent.
	 */
	Handler cardSendHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				queryCard = (QueryCard) msg.obj;
				if (queryCard != null) {
					handleCardSend(queryCard.getType());
				} else {
					handleCardSend("102");
				}
				break;
			case -1:
				handleCardSend("102");
				break;
			case -2:
				handleCardSend("-2");

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Answers the code-send request; the type string picks between starting the countdown, the
	 * phone-change dialog, or a failure toast.
	 */
	Handler sendCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				sendCodeResult = (SendValidateCode) msg.obj;
				if (sendCodeResult != null) {
					handleSendCode(sendCodeResult.getType());
				} else {
					handleSendCode("102");
				}
				break;
			case -1:
				handleSendCode("102");
				break;
			case -2:
				handleSendCode("-2");

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Every answer to a code match, success or failure, closes the loading dialog first.
	 */
	Handler matchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissLoading();
			switch (msg.what) {
			case 1:
				matchResult = (MatchVerificationCode) msg.obj;
				if (matchResult != null) {
					handleVerifyCode(matchResult.getType());
				} else {
					handleVerifyCode("102");
				}
				break;
			case -1:
				handleVerifyCode("102");
				break;
			case -2:
				handleVerifyCode("-2");

				break;
			default:
				break;
			}
		}
	};

	/**
	 * 隐藏软件盘
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Attached to the title bar and scroll view, so touching empty space hides the keyboard.
		boolean iResult = false;
		try {
			// getCurrentFocus can return null when no view has focus; the resulting exception is
			// caught and the method returns false.
			iResult = inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The hide result is also the onTouch return value, which Android reads as whether this
		// listener consumed the touch.
		return iResult;
	}

	private void handleBoundType(String response) {
		if (response != null) {
			// "59980" leads on to a comparison of the number the binding query returned with the
			// logged-in user's number; any other value ends the submission with a toast or
			// silently.
			if (response.equals("59980")) {
				String phonenum = phoneBoundType.getMemberNumber();
				if (phonenum != null && !phonenum.equals("")) {
					// On a match the code is checked straight away; otherwise the card query
					// decides. For example, a returned value with surrounding spaces still matches
					// once trimmed, but the user's own number is not trimmed.
					if (userInfo.getPhoneNum().equals(phonenum.trim())) {
						codeVerifier.matchCode(InitialPassword.this, matchHandler, phone, 7,
								verificationCode);
						// The dialog is hidden while the match request is still pending;
						// matchHandler will call dismissLoading again, which does nothing once the
						// field is null.
						dismissLoading();

					} else {
						// Uses the logged-in user's number for the card query, not the phone extra
						// this screen shows.
						codeSender.queryCard(InitialPassword.this, cardHandler,
								userInfo.getPhoneNum(), "", "", "");
					}
				} else {
					codeSender.queryCard(InitialPassword.this, cardHandler,
							userInfo.getPhoneNum(), "", "", "");
				}
			} else if (response.equals("102")) {
				ToastUtil.showToast(InitialPassword.this, R.string.toast_error_web);
				dismissLoading();

			} else if (response.equals("-2")) {
				// "-2" ends the submission quietly, with no toast.
				dismissLoading();

			} else {
				ToastUtil.showToast(InitialPassword.this,
						R.string.toast_password_not_modify);
				dismissLoading();

			}

		} else {
			ToastUtil.showToast(InitialPassword.this, R.string.toast_error_web);
			dismissLoading();

		}
	}

	private void handleCardQuery(String response) {
		// The dialog is closed before the type is inspected, so every branch below, including the
		// one that starts a match, runs with no dialog showing.
		dismissLoading();

		if (response != null && !response.equals("")) {

			if (response.equals("59970")) {
				if (queryCard != null) {
					// Only a card query that returns exactly one result lets the code match go
					// ahead; zero or several results refuse the change.
					if (queryCard.getResult().size() == 1) {
						codeVerifier.matchCode(InitialPassword.this, matchHandler, phone, 7,
								verificationCode);
					} else {
						ToastUtil.showToast(InitialPassword.this,
								R.string.toast_password_not_modify);
					}
				} else {
					ToastUtil.showToast(InitialPassword.this,
							R.string.toast_password_not_modify);
				}
			} else if (response.equals("102")) {

				ToastUtil.showToast(InitialPassword.this, R.string.toast_error_web);
			} else if (response.equals("-2")) {
			} else if (response.equals("101")) {
				dismissLoading();
				ToastUtil.showToast(InitialPassword.this, R.string.toast_systemException);
				
			} else {
				ToastUtil.showToast(InitialPassword.this,
						R.string.toast_password_not_modify);
			}
		} else {
			ToastUtil.showToast(InitialPassword.this, R.string.toast_error_web);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked; request code 2 is used by both screens this activity
		// starts.
		switch (resultCode) {
		// Result -2 carries a new phone number: the send button, code field and hint are reset and
		// the new number is shown.
		case -2: {
			sendButton.setClickable(true);
			sendButton.setText(getResources().getString(
					R.string.sendVerificationCode));
			codeEdit.setText("");
			hintView.setVisibility(View.INVISIBLE);
			// Reads the number from data, so a -2 result must come with an Intent holding a
			// "phone" extra.
			phone = data.getStringExtra("phone");
			showPhone(phone);
		}
			break;
		// A successful result from either started screen closes this one too.
		case Activity.RESULT_OK:
			exit();
			break;
		default:
			break;
		}
	}

	private void handleCardSend(String response) {
		// The button is re-enabled first; only the single-result branch greys it again before the
		// actual send.
		sendButton.setTextColor(getResources().getColor(R.color.blue1));
		sendButton.setClickable(true);
		if (response != null && !response.equals("")) {
			if (response.equals("59970")) {
				if (queryCard != null) {
					// Exactly one result from the card query lets the send go ahead; any other
					// count or type shows a send-failure toast.
					if (queryCard.getResult().size() == 1) {
						sendButton.setClickable(false);
						sendButton.setTextColor(getResources().getColor(
								R.color.gray_color3));

						// sendCodeHandler receives the outcome, and handleSendCode starts the
						// countdown on success.
						codeVerifier.sendCode(InitialPassword.this, sendCodeHandler,
								phone, 7);
					} else {
						dismissLoading();
						ToastUtil.showToast(InitialPassword.this,
								R.string.verification_code_sendFailure);
					}
				} else {
					dismissLoading();
					ToastUtil.showToast(InitialPassword.this,
							R.string.verification_code_sendFailure);
				}

			} else if (response.equals("102")) {
				dismissLoading();
				ToastUtil.showToast(InitialPassword.this, R.string.toast_error_web);
			} else if (response.equals("-2")) {
				dismissLoading();
				ToastUtil.showToast(InitialPassword.this,
						R.string.verification_code_sendFailure);
			} else {
				dismissLoading();
				ToastUtil.showToast(InitialPassword.this,
						R.string.verification_code_sendFailure);
			}
		} else {
			dismissLoading();
			ToastUtil.showToast(InitialPassword.this,
					R.string.verification_code_sendFailure);
		}

	}

	private void handleSendCode(String response) {
		sendButton.setTextColor(getResources().getColor(R.color.blue1));
		sendButton.setClickable(true);
		// Unlike the other handlers this one does not check for null, since sendCodeHandler always
		// passes a string.
		if (response.equals("102")) {
			ToastUtil.showToast(InitialPassword.this, R.string.toast_error_web);
		} else if (response.equals("9010100")) {
			// Success: the button stays disabled for a fresh 60-second countdown, equal to
			// defaultCountdown, and the hint appears.
			sendButton.setClickable(false);
			sendButton.setTextColor(getResources().getColor(
					R.color.gray_color3));
			countdownTimer = new CountdownTimer(60 * 1000, 1000,
					countdownHandler);
			countdownTimer.start();
			// 点击发送按钮后下方提示可见
			hintView.setVisibility(View.VISIBLE);
		} else if (response.equals("9010809")) {
			// "9010809" opens the dialog that logs the user out so they can change their number.
			showPhoneChangeDialog();
		} else {
			ToastUtil.showToast(InitialPassword.this,
					R.string.verification_code_sendFailure);
		}
	}
	private void handleVerifyCode(String response) {
		// Null or empty answers are ignored with no message.
		if (response == null|| "".equals(response)) {
			return;
		}
		if (response.equals("102")) {
			ToastUtil.showToast(InitialPassword.this, R.string.toast_error_web);
		}else if (response.equals("9011100")) {
			// "9011100" means the code matched: NewPassword opens and this screen's countdown,
			// code field and hint are reset.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setClass(this, NewPassword.class);
			startActivityForResult(intent, 2);
			// Stopping the timer keeps it from changing the send button once this screen is no
			// longer in front.
			if (countdownTimer != null) {
				countdownTimer.stop();
			}
			codeEdit.setText("");
			hintView.setVisibility(View.INVISIBLE);
		} else if (response.equals("9011803")) {
			ToastUtil.showToast(InitialPassword.this,
					R.string.toast_systemException);
		} else if (response.equals("9011804")) {
			ToastUtil.showToast(InitialPassword.this,
					R.string.verification_code_error);
		} else if (response.equals("9011805")) {
			ToastUtil.showToast(InitialPassword.this,
					R.string.verification_code_timeout);
		} else if (response.equals("9011806")) {
			ToastUtil.showToast(InitialPassword.this,
					R.string.verification_code_error);
		} else if (response.equals("9011809")) {
			ToastUtil.showToast(InitialPassword.this,
					R.string.toast_systemException);
		} else if (response.equals("9011101")) {
			ToastUtil.showToast(InitialPassword.this,
					R.string.toast_systemException);
		}  else if (response.equals("-2")) {
			
		} else {
			ToastUtil.showToast(InitialPassword.this,
					R.string.verification_code_error);
		}
	}

	/**
	 * 更换手机号提示，确认后退出登录
	 */
	private void showPhoneChangeDialog() {
		final ChoiceDialog choiceDialog = new ChoiceDialog(InitialPassword.this,
				getString(R.string.phone_change), getResources().getString(
						R.string.confirmOk), getResources().getString(
						R.string.no_exit));
		choiceDialog.setChoiceListener(new ChoiceDialog.ChoiceDialogListener() {
			@Override
			public void onChoice(String s) {
				// Only "yes" logs the user out: the session is cleared, all activities are
				// finished and the login screen opens; any other choice just closes the dialog.
				if (s.equals("yes")) {
					SessionUtil.clearSession(InitialPassword.this);
					finishAllActivity();
					Intent intent = new Intent(InitialPassword.this,
							LoginMain.class);
					startActivity(intent);
					choiceDialog.dismiss();

				} else {
					choiceDialog.dismiss();
				}
			}
		});

		choiceDialog.show();
	}

	private void dismissLoading() {
		// The dialog is left alone if it is not showing or the activity is finishing; only a real
		// dismissal clears the field.
		if (loadingDialog != null && loadingDialog.isShowing()
				&& this != null && !this.isFinishing()) {
			loadingDialog.dismiss();
			// Clearing the field lets the submit branch build a fresh dialog next time.
			loadingDialog = null;
		}
	}

	/**
	 * Driven by CountdownTimer: code 1 is a tick carrying the remaining time, and code -1 means
	 * the countdown is over.
	 */
	Handler countdownHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Integer division drops the remainder, so 42999 ms shows as "42秒".
				long countdown = (Long) msg.obj;
				sendButton.setText(countdown / 1000 + "秒");
				// Saved to the static field so restoreCountdown can resume from this point in a
				// new instance.
				remainingCountdown = countdown;
				break;
			case -1:
				sendButton.setClickable(true);
				sendButton.setText(getResources().getString(
						R.string.sendVerificationCode));
				sendButton.setTextColor(getResources().getColor(R.color.blue1));
				// Setting it back to the default tells restoreCountdown there is nothing to
				// resume.
				remainingCountdown = defaultCountdown;
				hintView.setVisibility(View.INVISIBLE);
				break;
			}
		};
	};

}
