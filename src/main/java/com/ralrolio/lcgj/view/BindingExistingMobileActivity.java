/*
 * Lets a logged-in user link an existing phone number and password to the current account. The
 * confirm button validates input, then bindExistingAccount posts mobile, password, empty vid and
 * vcode, isExist "1" and the application's airNo and airId. On success it starts login in the
 * background, rewrites and saves the application's user fields, posts a CardEvent and returns
 * RESULT_OK with firstBinding to the caller. Requests are tagged with the activity so onDestroy
 * can cancel them, and touching the scroll view or pausing hides the keyboard.
 */
package com.ralrolio.lcgj.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolLogin;
import com.ralrolio.lcgj.bean.ProtocolRegister;
import com.ralrolio.lcgj.database.UserDao;
import com.ralrolio.lcgj.event.CardEvent;
import com.ralrolio.lcgj.http.ErrorMessages;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.http.request.FormPost;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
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

import org.greenrobot.eventbus.EventBus;

/**
 * 绑定已有手机号码
 *
 */
public class BindingExistingMobileActivity extends BaseActivity implements
		View.OnTouchListener {

	private ScrollView scrollView;
	private MyImageView backgroundImage;
	private EditText phoneInput;
	private EditText passwordInput;
	private TextView forgetPasswordText;
	private Button confirmButton;
	
	private HttpClient httpClient;
	private InputMethodManager inputMethodManager;
	
	private String mobile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binding_existing_mobile);
		
		httpClient = LCGJApplication.getInstance().getHttpClient();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		initTitleBar();
		
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (httpClient != null) {
			// Cancels every request tagged with this activity, so no callback runs against a
			// destroyed screen.
			httpClient.cancelByTag(this);
		}
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 

	};

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// getCurrentFocus can be null when nothing has focus; the exception is caught and logged,
		// so pausing still completes.
		try {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}

	};
	
	private void initTitleBar() {
		ImageView mBtnLeft;
		TextView mTitleCenter;

		mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
		mTitleCenter = (TextView) findViewById(R.id.title_center_text);
		
		mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
		mTitleCenter.setText(getResources().getString(R.string.binding_phone));
		

		mBtnLeft.setOnClickListener(clickListener);
	}
	
	private void initViews() {
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		backgroundImage = (MyImageView) findViewById(R.id.tools_image_bg);
		phoneInput = (EditText) findViewById(R.id.user_phone);
		passwordInput = (EditText) findViewById(R.id.password);
		forgetPasswordText = (TextView) findViewById(R.id.forget_password);
		confirmButton = (Button) findViewById(R.id.confirm);
		
		backgroundImage.setBackgroundResource(R.mipmap.register_bj);
		phoneInput.setKeyListener(new InputKeyListener());

		confirmButton.setOnClickListener(clickListener);
		forgetPasswordText.setOnClickListener(clickListener);
		// Touches on the scroll view hide the keyboard through onTouch.
		scrollView.setOnTouchListener(this);
	}
	
	/**
	 * Returns whether the keyboard was hidden, so a touch that closes the keyboard counts as
	 * consumed. With no focused view the exception is caught and the result stays false.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean bResult = false;
		try {
			bResult = inputMethodManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bResult;
	}
	
	ClickThrottleListener clickListener = new ClickThrottleListener() {

		@Override
		public void onThrottledClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left_img: {
				exit();
				break;
			}
			case R.id.forget_password: {
				showActivity(BindingExistingMobileActivity.this,
						RetrievePasswordActivity.class);
				break;
			}
			case R.id.confirm: {

				// Checks run in order and stop at the first failure: empty mobile, empty password,
				// a mobile not exactly 11 characters, then a password outside 6 to 12 characters.
				// For example, a 10-digit number with a valid password shows only the
				// correct-phone toast.
				mobile = phoneInput.getText().toString();
				String password = passwordInput.getText().toString();

				if (StringUtils.isEmpty(mobile)) {
					ToastUtil.showToast(BindingExistingMobileActivity.this,
							R.string.input_mobile);
					break;
				} else if (StringUtils.isEmpty(password)) {
					ToastUtil.showToast(BindingExistingMobileActivity.this,
							R.string.input_password);
					break;
				} else if (mobile.length() != 11) { 
					ToastUtil.showToast(BindingExistingMobileActivity.this,
							R.string.input_correct_phone);
					break;
				} else if (password.length() < 6 || password.length() > 12) {
					ToastUtil.showToast(BindingExistingMobileActivity.this,
							R.string.input_correct_password);
					break;
				}
				
				LCGJApplication app = (LCGJApplication) getApplication();
				// A logged-out user passes validation, but nothing is sent and no loading
				// indicator appears.
				if (app != null && app.isLogin()) {
					showLoading();
					// vid and vcode are empty and isExist is "1" because this path binds with a
					// password instead of a verification code.
					bindExistingAccount(mobile, password,"","","1", app.getAirNo(), app.getAirId());
				}
				

				break;
			}
			default:
				break;
			}
		}
	};
	
	/**
	 * Result code "1" means success, and "3" shows a prompt whose confirm returns RESULT_OK with
	 * no extras, which the card gift page ignores because its bundle is null. Any other code shows
	 * the server message as a toast, and a null response does nothing but hide the spinner.
	 */
	private void bindExistingAccount(final String mobile, final String password,
			String vid, String vcode, String isExist, String airNo,
			String airId) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("password", password);
		params.put("vid", vid);
		params.put("vcode", vcode);
		params.put("isExist", isExist);
		params.put("airNo", airNo);
		params.put("airId", airId);

		((FormPost) httpClient.newFormPost()
				.url("http://app-server.example/account/008.lcgj")).setParams(params)
				.tag(this)
				.enqueue2(new JsonResponseCallback<ProtocolRegister>() {

			@Override
			public void onSuccess(int statusCode, final ProtocolRegister response) {
				dismissLoading();

				if (response != null) {
					if (response.getResultCode().equals("1")) {
						ToastUtil.showToast(BindingExistingMobileActivity.this,
								response.getResultMsg());
						
						// login is asynchronous, so the fields below are set first; its callback
						// later overwrites them and adds email, rcode and status.
						login(mobile, password); //登录并保存用户数据
						
						LCGJApplication app = (LCGJApplication) getApplication();
						if (app != null) {
							// resetUser runs before the fields are assigned, and setLogin(true)
							// comes before saveUser so the stored user is marked logged in.
							app.resetUser();
							app.setAccountType("1");
							app.setMobile(mobile);
							app.setPassword(password);
							app.setNickName(response.getNickName());
							app.setHeadIcon(response.getHeadIcon());
							app.setAid(response.getAid());
							app.setSex(response.getSex());
							app.setLogin(true);

							UserDao.saveUser(getApplicationContext(), app);
							setAutoLogin(true);
							
							// Posted after the user is saved, so subscribers read the updated
							// application state.
							EventBus.getDefault().post(new CardEvent(0));
							
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							// BindingCardGiftActivity compares this value with 1 to decide whether
							// the user qualifies.
							bundle.putInt("firstBinding", response.getFirstBinding());
							intent.putExtras(bundle);
							BindingExistingMobileActivity.this.setResult(RESULT_OK, intent);
							exit();
							// Applied after exit so this screen slides out downward.
							overridePendingTransition(R.anim.to_static, R.anim.out_to_buttom);
						}
					} else if (response.getResultCode().equals("3")) {
						PromptDialog prompt = new PromptDialog(
								BindingExistingMobileActivity.this,
								getResources().getString(R.string.warm_prompt),
								response.getResultMsg(),
								getResources().getString(R.string.confirm));
						prompt.setOnPromptClickListener(new PromptDialog.OnPromptClickListener() {

							@Override
							public void onConfirm() {
								Intent intent = new Intent();
								BindingExistingMobileActivity.this.setResult(RESULT_OK, intent);
								exit();
								
							}
						});
						prompt.show();
					} else {
						ToastUtil.showToast(BindingExistingMobileActivity.this,
								response.getResultMsg());
					}
				}

			}

			@Override
			public void onFailure(int statusCode, String error_msg) {
				dismissLoading();
				// ErrorMessages maps the failure to a key; only the three keys below show a toast,
				// and any other key or null shows nothing.
				String s = ErrorMessages.getErrorMessage(statusCode, error_msg);
				if (s != null) {
					if (s.equals("generic_error")) {
						ToastUtil.showToast(BindingExistingMobileActivity.this,
								R.string.network_error);
					}
					if (s.equals("no_internet")) {
						ToastUtil.showToast(BindingExistingMobileActivity.this,
								R.string.unnetwork_connection);
					}
					if (s.equals("generic_server_down")) {
						ToastUtil.showToast(BindingExistingMobileActivity.this,
								R.string.network_slow);
					}
				}

			}

		});
	}
	
	/**
	 * Signs in with the new credentials only to refresh the application's fields. Its result
	 * message is shown whenever a response arrives, and a failure is ignored.
	 */
	private void login(final String mobile, final String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("password", password);

		((FormPost) httpClient.newFormPost()
				.url("http://app-server.example/account/001.lcgj")).setParams(params)
				.tag(this)
				.enqueue2(new JsonResponseCallback<ProtocolLogin>() {

			@Override
			public void onSuccess(int statusCode, ProtocolLogin response) {
				if (response != null) {
					ToastUtil.showToast(BindingExistingMobileActivity.this,
							response.getResultMsg());
					if (response.getResultCode().equals("1")) {
						LCGJApplication app = (LCGJApplication) getApplication();
						if (app != null) {
							app.setAccountType("1");
							app.setMobile(mobile);
							app.setPassword(password);
							app.setNickName(response.getNickName());
							app.setHeadIcon(response.getHeadIcon());
							app.setAid(response.getAid());
							app.setSex(response.getSex());
							app.setEmail(response.getEmail());
							app.setRcode(response.getRcode());
							app.setStatus(response.isStatus());
							
							app.setLogin(true);

						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, String error_msg) {

			}
		});
	}

}
