/*
 * Binds a phone number to the logged-in account: the user enters a mobile number and asks for an
 * SMS code, then enters the code and a password and submits. requestVerifyCode stores the returned
 * vid and starts a 60-second CountDownThread whose ticks reach the handler, which updates the send
 * button and the static countdownMillis. submitBinding sends the mobile, password, vid and code
 * with the application's air identifiers. On success it rewrites and saves the user held by
 * LCGJApplication, posts a CardEvent, and then either returns a result (type 2) or offers to fill
 * in the profile.
 */
package com.ralrolio.lcgj.view;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolRegister;
import com.ralrolio.lcgj.bean.ProtocolVid;
import com.ralrolio.lcgj.database.UserDao;
import com.ralrolio.lcgj.event.CardEvent;
import com.ralrolio.lcgj.http.ErrorMessages;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.http.request.FormPost;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.CountDownThread;
import com.ralrolio.lcgj.utils.InputKeyListener;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.view.components.MyImageView;
import com.ralrolio.lcgj.view.user.PersonalInformationActivity;
import com.ralrolio.lcgj.widget.ConfirmDialog;
import com.ralrolio.lcgj.widget.PromptDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements OnTouchListener only so that touches on the scroll view can hide the soft keyboard.
 */
public class BindingMobileActivity extends BaseActivity implements
		View.OnTouchListener {

	private ScrollView scrollView;
	private MyImageView backgroundImage;
	private EditText phoneInput, codeInput, passwordInput;
	private TextView loginLink, agreementLink, sendSmsButton;
	private Button confirmButton; // 确定
	private HttpClient httpClient;
	private InputMethodManager inputMethodManager;
	private String mobile, verifyCode, password;
	private CountDownThread countDownManager;
	/**
	 * Static, so it outlives this instance: the handler sets it to the remaining milliseconds on
	 * each tick and back to 60000 on reset, so any other value seen in onCreate means a countdown
	 * was still running.
	 */
	public static long countdownMillis = 60000;

	private int type = 1;// 为2时绑定成功后直接返回结果，否则提示完善信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Restored before super.onCreate, but the intent extras read below overwrite it whenever
		// extras exist; Bundle.getInt gives 0 for a missing key, which then takes the non-2 path
		// after binding.
		if (savedInstanceState != null) {
			type = savedInstanceState.getInt("type");
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binding_mobile);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getInt("type");
		}
		httpClient = LCGJApplication.getInstance().getHttpClient();
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		initTitleBar();
		initViews();

		// Restarts the timer under the key of button id plus class name, the same key that
		// submitBinding later cancels; it starts a full 60000 ms run with 1000 ms ticks, not the
		// stored remainder.
		if (countdownMillis != 60000) {
			countDownManager = CountDownThread.newInstance();
			countDownManager.startTimer(sendSmsButton.getId()
					+ BindingMobileActivity.this.getClass().toString(),
					60000, 1000, handler);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// type is saved only while the application reports a logged-in user; any exception here,
		// such as a failed cast, is printed and ignored.
		try {
			LCGJApplication application = (LCGJApplication) getApplication();
			if (application != null) {
				if (application.isLogin()) {
					savedInstanceState.putInt("type", type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (httpClient != null) {
			// Cancels every pending request tagged with this activity, matching tag(this) in both
			// requests, so their callbacks do not touch a destroyed screen.
			httpClient.cancelByTag(this);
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
		// 回收键盘
		try {
			// getCurrentFocus returns null when no view has focus; the resulting exception is
			// caught, so pausing never fails on it.
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initTitleBar() {
		ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
		TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
		mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
		mTitleCenter.setText(getResources().getString(R.string.binding_phone));
		mBtnLeft.setOnClickListener(clickListener);
	}

	private void initViews() {
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		backgroundImage = (MyImageView) findViewById(R.id.tools_image_bg);
		loginLink = (TextView) findViewById(R.id.to_login);
		phoneInput = (EditText) findViewById(R.id.user_phone);
		codeInput = (EditText) findViewById(R.id.verification_code);
		passwordInput = (EditText) findViewById(R.id.password);
		agreementLink = (TextView) findViewById(R.id.agreement);
		sendSmsButton = (TextView) findViewById(R.id.send_sms);
		confirmButton = (Button) findViewById(R.id.confirm);

		backgroundImage.setBackgroundResource(R.mipmap.register_bj);
		String str = getResources().getString(R.string.agree_agreement);
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		// Colours from index 2 to the end, so the first two characters keep the default colour;
		// for a 10-character string, characters 2 to 9 turn orange.
		style.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.text_orange)), 2, str.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 文字变色
		agreementLink.setText(style);

		phoneInput.setKeyListener(new InputKeyListener());
		codeInput.setKeyListener(new InputKeyListener());

		loginLink.setOnClickListener(clickListener);
		sendSmsButton.setOnClickListener(clickListener);
		agreementLink.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
		scrollView.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 回收键盘
		boolean b = false;
		try {
			// Returns true only when the keyboard was actually hidden, so a touch is consumed just
			// then; otherwise the scroll view still receives it.
			b = inputMethodManager
					.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * One listener serves every clickable view here and dispatches on the view id.
	 */
	ClickThrottleListener clickListener = new ClickThrottleListener() {

		@Override
		public void onThrottledClick(View view) {
			switch (view.getId()) {
			case R.id.to_login:
				// Request code 4 is the one onActivityResult checks before passing the result on.
				BaseActivity.showActivityForResult(BindingMobileActivity.this,
						BindingExistingMobileActivity.class, 4);
				break;
			case R.id.send_sms:
				mobile = phoneInput.getText().toString();
				boolean flag = true;
				// Only emptiness and a length of exactly 11 are checked; a 10-digit number gets
				// the length toast, and no request is made.
				if (StringUtils.isEmpty(mobile)) {
					ToastUtil.showToast(BindingMobileActivity.this,
							R.string.input_mobile);
					flag = false;
				} else if (mobile.length() != 11) {
					ToastUtil.showToast(BindingMobileActivity.this,
							R.string.input_correct_pverification_code);
					flag = false;
				}
				if (true == flag) {
					// The button is disabled and greyed before the request, so repeated taps
					// cannot send again; the callbacks or the countdown reset re-enable it.
					sendSmsButton.setClickable(false);
					sendSmsButton.setTextColor(getResources().getColor(
							R.color.text_grey));
					// This local type is the request type parameter and shadows the field type.
					String type = "1";
					requestVerifyCode(mobile, type);
				}
				break;
			case R.id.agreement:
				Bundle b = new Bundle();
				b.putString("url", "file:///android_asset/service_agreement.html");
				BaseActivity.showActivity(BindingMobileActivity.this,
						AgreementActivity.class, b);
				break;
			case R.id.confirm:
				mobile = phoneInput.getText().toString();
				verifyCode = codeInput.getText().toString();
				password = passwordInput.getText().toString();
				boolean regFlag = true;
				// Checks run in order and only the first failure is shown; for example an 11-digit
				// mobile, 6-digit code and 5-character password give the password toast, since the
				// password must be 6 to 12 characters inclusive.
				if (StringUtils.isEmpty(mobile)) {
					ToastUtil.showToast(BindingMobileActivity.this,
							R.string.input_mobile);
					regFlag = false;
				} else if (StringUtils.isEmpty(verifyCode)) {
					ToastUtil.showToast(BindingMobileActivity.this,
							R.string.input_verification_code);
					regFlag = false;
				} else if (StringUtils.isEmpty(password)) {
					ToastUtil.showToast(BindingMobileActivity.this,
							R.string.input_settings_login_password);
					regFlag = false;
				} else if (mobile.length() != 11) {
					ToastUtil.showToast(BindingMobileActivity.this,
							R.string.input_correct_pverification_code);
					regFlag = false;
				} else if (verifyCode.length() != 6) {
					ToastUtil.showToast(BindingMobileActivity.this,
							R.string.input_correct_verification_code);
					regFlag = false;
				} else if (password.length() < 6 || password.length() > 12) {
					ToastUtil.showToast(BindingMobileActivity.this,
							R.string.input_correct_password);
					regFlag = false;
				}
				if (true == regFlag) {
					String isExist = "2";// 是否已经注册, 传值为2
					LCGJApplication app = (LCGJApplication) getApplication();
					if (app != null) {
						// Submission happens only for a logged-in user; otherwise the tap does
						// nothing and shows no message. The vid passed is the static one from the
						// last successful code request.
						if (app.isLogin()) {
							// Each showLoading is paired with dismissLoading at the start of both
							// submitBinding callbacks.
							showLoading();
							submitBinding(mobile, password, vid, verifyCode,
									isExist, app.getAirNo(), app.getAirId());
						}
					}
				}
				break;
			case R.id.btn_left_img:
				closeActivity();
				break;
			default:
				break;
			}
		}
	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 倒计时
				// what 1 carries the remaining milliseconds as a Long; integer division drops the
				// remainder, so 45999 shows as 45.
				long msgMillisUntilFinished = (Long) msg.obj;
				String time = String.format(
						getString(R.string.once_again_to_get), ""
								+ msgMillisUntilFinished / 1000);
				countdownMillis = msgMillisUntilFinished;
				sendSmsButton.setText(time);
				sendSmsButton.setClickable(false);
				break;
			case -1: // 重置按钮
				// Setting 60000 marks the countdown as idle, so the next onCreate does not restart
				// the timer.
				countdownMillis = 60000;
				sendSmsButton.setClickable(true);
				sendSmsButton.setTextColor(getResources().getColor(
						R.color.text_orange));
				sendSmsButton.setText(getResources().getString(
						R.string.get_verification_code));
				break;
			}
		};

	};

	/**
	 * Static: written when a code request succeeds, read when the confirm button submits.
	 */
	public static String vid;

	private void requestVerifyCode(String telnum, String type) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", telnum);
		params.put("type", type);
		((FormPost) httpClient.newFormPost()
				.url("http://server.example/verify/002.lcgj"))
				.setParams(params).tag(this).enqueue2(
				new JsonResponseCallback<ProtocolVid>() {
					@Override
					public void onSuccess(int statusCode,
							ProtocolVid vProtocolVid) {
						// The server message is shown for any result; only result code "1" stores
						// the vid and starts the countdown, while other codes re-enable the button
						// at once.
						if (vProtocolVid != null) {
							ToastUtil.showToast(BindingMobileActivity.this,
									vProtocolVid.getResultMsg());
							if (vProtocolVid.getResultCode().equals("1")) {
								vid = vProtocolVid.getVid();
								countDownManager = CountDownThread
										.newInstance();
								countDownManager.startTimer(sendSmsButton
										.getId()
										+ BindingMobileActivity.this
												.getClass().toString(), 60000,
										1000, handler);
							} else {
								sendSmsButton.setClickable(true);
							}
						}
						// Runs on every success path, including a null body, so the text is orange
						// again even while the countdown disables the button.
						sendSmsButton.setTextColor(getResources().getColor(
								R.color.text_orange));
					}

					@Override
					public void onFailure(int statusCode, String content) {
						sendSmsButton.setClickable(true);
						sendSmsButton.setTextColor(getResources().getColor(
								R.color.text_orange));
						// ErrorMessages maps the status and body to a key; only these three keys
						// produce a toast, and a null or unknown key shows nothing.
						String errormsg = ErrorMessages.getErrorMessage(
								statusCode, content);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.showToast(BindingMobileActivity.this,
										R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.showToast(BindingMobileActivity.this,
										R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.showToast(BindingMobileActivity.this,
										R.string.network_slow);
							}
						}
					}
				});
	}

	private void submitBinding(String mobile, String password, String vid,
			String vcode, String isExist, String airno, String airId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("password", password);
		params.put("vid", vid);
		params.put("vcode", vcode);
		params.put("isExist", isExist);
		params.put("airNo", airno);
		params.put("airId", airId);
		((FormPost) httpClient.newFormPost()
				.url("http://server.example/account/008.lcgj"))
				.setParams(params).tag(this).enqueue2(
				new JsonResponseCallback<ProtocolRegister>() {
					@Override
					public void onSuccess(int statusCode,
							ProtocolRegister vProtocolRegister) {
						// Dismissed first so the loading view closes whatever the response holds.
						dismissLoading();
						if (vProtocolRegister != null) {
							if (vProtocolRegister.getResultCode().equals("1")) {
								ToastUtil.showToast(BindingMobileActivity.this,
										vProtocolRegister.getResultMsg());
								// Stops the countdown with the same key used to start it;
								// countDownManager is null if no timer was ever started on this
								// instance.
								if (countDownManager != null) {
									countDownManager.cancel(sendSmsButton
											.getId()
											+ BindingMobileActivity.this
													.getClass().toString());
								}
								LCGJApplication app = (LCGJApplication) getApplication();
								if (app != null) {
									// The user is reset before the setters so no field from the
									// previous account survives, and login is set only after the
									// new fields are in place.
									app.resetUser();// 清空用户信息
									app.setAccountType("1");// 登录状态是1
									app.setMobile(mobile);
									app.setPassword(password);
									app.setNickName(vProtocolRegister.getNickName());
									app.setHeadIcon(vProtocolRegister.getHeadIcon());
									app.setAid(vProtocolRegister.getAid());
									app.setSex(vProtocolRegister.getSex());
									app.setLogin(true);

									// Persists the values just written to the application object,
									// so these setters must run before the save.
									UserDao.saveUser(
											getApplicationContext(), app);
									setAutoLogin(true);// 设置自动登录

									// Notifies EventBus subscribers on the default bus that user
									// data changed.
									EventBus.getDefault().post(
											new CardEvent(0));
									// With type 2 the caller receives result code -1, the value of
									// RESULT_OK, and a firstBinding extra from the response; any
									// other type shows the profile prompt instead.
									if(type == 2){
										Intent it = new Intent();
										Bundle b = new Bundle();
										b.putInt("firstBinding", vProtocolRegister.getFirstBinding());
										it.putExtras(b);
										setResult(-1, it);
										exit();
										overridePendingTransition(R.anim.to_static,
												R.anim.out_to_buttom);
									}else{
										showPerfectInfoDialog();
									}
								}
							} else if (vProtocolRegister.getResultCode().equals(
									"3")) {
								// Result code "3" shows a prompt whose confirm returns RESULT_OK
								// with an empty intent and closes; any other code only shows the
								// server message.
								PromptDialog prompt = new PromptDialog(BindingMobileActivity.this,
										getResources().getString(
												R.string.warm_prompt),
										vProtocolRegister.getResultMsg(),
										getResources().getString(R.string.confirm));
								prompt.setOnPromptClickListener(new PromptDialog.OnPromptClickListener() {
									@Override
									public void onConfirm() {
										Intent it = new Intent();
										setResult(-1, it);
										exit();
									}
								});
								prompt.show();
								

							} else {
								ToastUtil.showToast(BindingMobileActivity.this,
										vProtocolRegister.getResultMsg());
							}
						}
					}
					@Override
					public void onFailure(int statusCode, String content) {
						dismissLoading();
						String errormsg = ErrorMessages.getErrorMessage(
								statusCode, content);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.showToast(BindingMobileActivity.this,
										R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.showToast(BindingMobileActivity.this,
										R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.showToast(BindingMobileActivity.this,
										R.string.network_slow);
							}
						}
					}
				});
	}

	/**
	 * 完善信息弹框
	 */
	private void showPerfectInfoDialog() {
		Resources re = getResources();
		ConfirmDialog dialog = new ConfirmDialog(this,
				re.getString(R.string.warm_prompt),
				re.getString(R.string.perfect_information_hint),
				re.getString(R.string.skip),
				re.getString(R.string.improve_immediately));
		// Outside touches cannot close the dialog, so the user must pick a button.
		dialog.setCancelOnOutsideTouch(false);
		dialog.setClickListener(new ConfirmDialog.ButtonClickListener() {
			@Override
			public void onButtonClick(int postion) {
				// Position 1 returns RESULT_OK and closes with the slide animation; any other
				// position opens PersonalInformationActivity and closes without setting a result.
				if (postion == 1) {
					Intent it = new Intent();
					setResult(-1, it);
					exit();
					overridePendingTransition(R.anim.to_static,
							R.anim.out_to_buttom);
				} else {
					LCGJApplication application = (LCGJApplication) getApplication();
					if (application != null) {
						BaseActivity.showActivity(BindingMobileActivity.this,
								PersonalInformationActivity.class);// 完善信息
						exit();
					}
				}
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK for request code 4 forwards the data from BindingExistingMobileActivity
		// to this screen's caller and closes this screen.
		switch (resultCode) {
		case RESULT_OK:
			if(requestCode == 4){
				setResult(RESULT_OK, data);
				closeActivity();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes with the exit animation; false is returned for every key, and
		// super.onKeyDown is never called.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
		}
		return false;
	}

	private void closeActivity() {
		exit();
		// The transition override runs right after exit() so that it applies to this closing
		// screen.
		overridePendingTransition(R.anim.to_static, R.anim.out_to_buttom);
	}
}
