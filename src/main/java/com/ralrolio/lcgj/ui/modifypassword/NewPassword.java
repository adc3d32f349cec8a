/*
 * Lets a signed-in member set a new six-digit password. Both fields feed PasswordTextWatcher,
 * which makes the submit button clickable only while neither field is empty. The throttled click
 * handler then validates the input, shows a loading dialog and calls resetPassword. resetPassword
 * runs the network call on a background thread, keeps the reply in resultMsg and posts a status
 * code to a main-thread Handler, which passes it to handleResult. handleResult always closes the
 * loading dialog first; on success it shows a dialog whose confirm clears the session and returns
 * to the login screen.
 */
package com.ralrolio.lcgj.ui.modifypassword;

import android.content.Intent;
import android.content.SharedPreferences;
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

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.utils.InputKeyListener;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.util.SessionUtil;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.b.LoginState;
import com.ralrolio.lcgj.user.PasswordEncoder;
import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.net.bean.ResultMsg;
import com.ralrolio.lcgj.ui.UI_tools.ConfirmDialog;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.login.LoginMain;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class NewPassword extends BaseActivity implements View.OnTouchListener {
	private EditText newPasswordEdit, confirmPasswordEdit;
	private Button backButton, submitButton;
	private LinearLayout titleLayout;
	private ScrollView scrollView;
	/**
	 * Read from the two fields only when submit is pressed, so they hold the values that were
	 * validated and sent.
	 */
	private String newPassword, confirmPassword;
	private LoginState memberAccount;
	private SharedPreferences sharedPreferences;
	private InputMethodManager inputMethodManager;
	/**
	 * Written by the worker thread in resetPassword and read afterwards by the Handler, which runs
	 * only after the worker has posted its message.
	 */
	private ResultMsg resultMsg;
	/**
	 * Created anew for every valid submit and set back to null by dismissLoadingDialog.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * One instance serves both the request and its cancellation from the loading dialog.
	 */
	private ApiService apiService = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_password);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Keeps the keyboard hidden when the screen opens, and resizes the window when the
		// keyboard appears so the scroll view can still reach the fields.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Private preferences (mode 0); the success path later writes the "logout" flag here.
		sharedPreferences = getSharedPreferences("register", 0);
		memberAccount = LoginState.getInstance();
		initViews();
		apiService = new ApiService();
		// Records an analytics event through MobclickAgent when the screen is created.
		MobclickAgent.onEvent(this, "jrdx016");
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
	protected void onStop() {
		super.onStop();
		ActivityTracker.onActivityStop(this);
	}

	/*
	 * 初始化
	 */
	private void initViews() {
		titleLayout = (LinearLayout) findViewById(R.id.initial_title);
		scrollView = (ScrollView) findViewById(R.id.new_password_scrollView);
		backButton = (Button) findViewById(R.id.new_password_back);
		newPasswordEdit = (EditText) findViewById(R.id.new_password_edit1);
		confirmPasswordEdit = (EditText) findViewById(R.id.new_password_edit2);
		submitButton = (Button) findViewById(R.id.new_password_submit);
		newPasswordEdit.addTextChangedListener(new PasswordTextWatcher());
		confirmPasswordEdit.addTextChangedListener(new PasswordTextWatcher());
		newPasswordEdit.setKeyListener(new InputKeyListener());
		confirmPasswordEdit.setKeyListener(new InputKeyListener());
		backButton.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		// Submit starts unclickable; PasswordTextWatcher turns it on once both fields contain
		// text.
		submitButton.setClickable(false);
		// Touching the title bar or the scroll area calls onTouch, which hides the keyboard.
		titleLayout.setOnTouchListener(this);
		scrollView.setOnTouchListener(this);
	}

	ClickThrottleListener clickListener = new ClickThrottleListener() {

		@Override
		public void onThrottledClick(View v) {
			switch (v.getId()) {
			case R.id.new_password_back:
				exit();
				break;
			case R.id.new_password_submit:
				newPassword = newPasswordEdit.getText().toString();
				confirmPassword = confirmPasswordEdit.getText().toString();
				// Checks run in order and the first failure shows its toast and stops. For
				// example, "12345" typed twice passes both empty checks but fails the
				// six-character check on the new password, and "123456" with "654321" fails only
				// the equality check.
				if (StringUtils.isEmpty(newPassword)) {
					ToastUtil.showToast(NewPassword.this,
							R.string.toast_resetpassword_fillIn_newPassword);
				} else if (StringUtils.isEmpty(confirmPassword)) {
					ToastUtil
							.showToast(NewPassword.this,
									R.string.toast_resetpassword_fillIn_confirmNewPassword);
				} else if (newPassword.length() != 6) {
					// 新密码不是6位
					ToastUtil.showToast(NewPassword.this,
							R.string.toast_lnput_newPassword_error);
				} else if (confirmPassword.length() != 6) {
					// 确认新密码不是6位
					ToastUtil.showToast(NewPassword.this,
							R.string.toast_lnput_confirmNewPassword_error);
				} else if (!newPassword.equals(confirmPassword)) {
					ToastUtil.showToast(NewPassword.this,
							R.string.toast_lnput_password_confirm_error);
				} else if (StringUtils.isWeakPassword(newPassword)
						|| StringUtils.isSimplePassword(newPassword)
						|| StringUtils.isIllegalPassword(newPassword)) {
					ToastUtil.showToast(NewPassword.this,
							R.string.toast_lnput_password_format_error);
				} else {
					loadingDialog = new LoadingDialog(NewPassword.this, "");
					loadingDialog.setOnKeyListener(new BackKeyListener());
					loadingDialog.init();
					loadingDialog
							.setCancelListener(new LoadingDialog.CancelListener() {

								@Override
								public void onCancel() {
									dismissLoadingDialog();
									apiService.cancel();// 取消网络访问
								}
							});
					loadingDialog.show();// 显示对话框
					// The oldPassword value sent is memberAccount.cardNumber passed through
					// PasswordEncoder.encode, while the new password is sent exactly as typed.
					String encodedOldPassword = PasswordEncoder
							.encode(memberAccount.cardNumber);
					resetPassword(memberAccount.cardNumber, memberAccount.crmMemberId, encodedOldPassword,
							newPassword);

				}
				break;
			}
		}
	};

	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean isSuccess;
		try {
			isSuccess = inputMethodManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * 输入内容
	 * */
	class PasswordTextWatcher implements TextWatcher {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Both fields are read directly rather than through s, so one watcher class serves
			// either field and always judges the pair together.
			String inputString1 = newPasswordEdit.getText().toString();
			String inputString2 = confirmPasswordEdit.getText().toString();
			if (!StringUtils.isEmpty(inputString1)
					&& !StringUtils.isEmpty(inputString2)) {
				// Enabled look: active background, a shadow and normal text colour. The else
				// branch restores the disabled look and makes submit unclickable again.
				submitButton.setBackgroundResource(R.drawable.confirm_btn);
				submitButton.setShadowLayer(3, 1, 1, Color.parseColor("#000000"));
				submitButton.setTextColor(getResources().getColor(
						R.color.text_color));
				submitButton.setClickable(true);
			} else {
				submitButton
						.setBackgroundResource(R.drawable.confirm_disable);
				submitButton.setShadowLayer(0, 0, 0, Color.parseColor("#000000"));
				submitButton.setClickable(false);
				submitButton.setTextColor(getResources().getColor(
						R.color.gray_color3));
			}
		}

		public void afterTextChanged(Editable s) {

		}

	}

	// 重置密码接口调用数据
	private void resetPassword(final String cardNum,
			final String CRMMemberId, final String oldPassword,
			final String newPassword) {

		// Created on the thread that calls resetPassword (the UI thread for a click), so
		// handleMessage runs there and may touch dialogs and views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message arg0) {
				switch (arg0.what) {
				// Code 1 means the call returned. A null reply becomes "202", which handleResult
				// reports through its general failure toast.
				case 1:
					// 查看返回的数据
					if (resultMsg != null) {
						handleResult(resultMsg.getType());
					} else {
						// 返回的数据为空
						handleResult("202");
					}
					break;
				case -1:
					// WEB异常
					handleResult("102");
					break;
				case -2:
					// 请求已中断
					handleResult("-2");
					break;
				default:
					break;
				}
			}
		};
		// The network call runs off the UI thread; every outcome is turned into a what code of 1,
		// -1 or -2.
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					Map<String, Object> map = new HashMap<String, Object>();
					// Request parameters: card number, CRM member id, the encoded old password and
					// the new password.
					map.put("MemberNumber", cardNum);
					map.put("CRMMemberId", CRMMemberId);
					map.put("oldPassword", oldPassword);
					map.put("newPassword", newPassword);
					resultMsg = apiService.modifyPassword(NewPassword.this, map);
					message.what = 1;
				} catch (Exception e) {
					String messageError = e.getMessage();
					// Only an exception whose message is exactly "shutdown" counts as an
					// interrupted request (-2); any other exception, including one without a
					// message, becomes -1.
					if (messageError != null && messageError.equals("shutdown")) {
						message.what = -2;
					} else {
						message.what = -1;
					}
					e.printStackTrace();
				}
				// A message is sent on every path, so the loading dialog is always closed, even
				// after a failure.
				handler.sendMessage(message);
			};
		}.start();
	}

	// 重置密码接口调用返回数据
	private void handleResult(String type) {

		// Runs before any branch so the dialog is gone whichever code arrives.
		dismissLoadingDialog();

		if (type != null) {
			// "60030" is the only success code. "102" shows the network-error toast, "-2" stays
			// silent, and every other code, including "600302" and "202", shows the reset-failed
			// toast.
			if (type.equals("60030")) {
				// 密码重置成功
				memberAccount.isDefaultPassword = 2;
				showSuccessDialog();
			} else if (type.equals("102")) {
				// WEB异常
				ToastUtil.showToast(this, R.string.toast_error_web);
			} else if (type.equals("600302")) {
				ToastUtil.showToast(this, R.string.toast_resetpassword_error);
			} else if (type.equals("-2")) {
				// 请求已中断，不提示
			} else {
				// 密码重置失败
				ToastUtil.showToast(this, R.string.toast_resetpassword_error);
			}
		} else {
			// 返回的数据为空
			ToastUtil.showToast(this, R.string.toast_resetpassword_error);

		}
	}

	// 重置成功页
	private void showSuccessDialog() {
		// Records a second analytics event when the success dialog is shown.
		MobclickAgent.onEvent(this, "jrdx017");
		final ConfirmDialog dialog = new ConfirmDialog(NewPassword.this,
				getResources().getString(R.string.congratulations_succeed),
				getResources().getString(R.string.confirm));
		dialog.setConfirmListener(new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onConfirm() {
				dialog.dismiss();
				// Confirm clears the session, closes every tracked activity, opens LoginMain, sets
				// "logout" to false and finally exits this screen.
				SessionUtil.clearSession(NewPassword.this);

				finishAllActivity();
				Intent intent = new Intent(NewPassword.this, LoginMain.class);
				startActivity(intent);
				sharedPreferences.edit().putBoolean("logout", false).commit();
				exit();
			}
		});
		dialog.show();
	}

	/**
	 * 关闭对话框
	 */
	private void dismissLoadingDialog() {
		// Dismisses only while the dialog is showing and the activity is not finishing, then
		// clears the reference so a later call does nothing.
		if (loadingDialog != null && loadingDialog.isShowing()
				&& NewPassword.this != null && !NewPassword.this.isFinishing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

}
