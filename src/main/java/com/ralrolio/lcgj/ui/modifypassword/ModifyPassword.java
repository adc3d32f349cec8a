/*
 * Lets a logged-in member change a 6-character password by entering the old password, the new one
 * and a confirmation. A PasswordWatcher on each field turns the submit button on only while all
 * three fields hold text. onClick then checks the input and calls resetPassword, which shows a
 * loading dialog and runs api.modifyPassword on a new thread. The thread stores its reply in
 * result and sends a status code to handler. On the main thread, handler closes the dialog and
 * hands the reply type to handleResult, which picks the toast and may exit.
 */
package com.ralrolio.lcgj.ui.modifypassword;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.b.LoginState;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.utils.InputKeyListener;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.net.bean.ResultMsg;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 会员修改密码
 */
public class ModifyPassword extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	private SharedPreferences preferences;

	/**
	 * 返回按钮
	 */
	private Button centerButton;
	/**
	 * 密码输入完成返回
	 */
	private Button submitButton;
	/**
	 * 原密码输入框
	 */
	private EditText oldPasswordInput;
	/**
	 * 新密码输入框
	 */
	private EditText newPasswordInput;
	/**
	 * 确认新密码 输入框
	 */
	private EditText confirmPasswordInput;
	/**
	 * 原密码
	 */
	private String oldPassword;
	/**
	 * 新密码
	 */
	private String newPassword;
	/**
	 * 确认新密码
	 */
	private String confirmPassword;
	/**
	 * 关闭软键盘
	 */
	private InputMethodManager inputMethodManager;
	/**
	 * 等待对话框
	 */
	private LoadingDialog progressDialog;
	/**
	 * 修改密码区域
	 */
	private ScrollView scrollView;
	/**
	 * 账户状态信息
	 */
	private LoginState memberInfo;
	/**
	 * Written by the worker thread in resetPassword and read on the main thread by handler only
	 * after that thread's message arrives.
	 */
	ResultMsg result;
	/**
	 * Created in onCreate after initViews and used only by the worker thread that resetPassword
	 * starts.
	 */
	private ApiService api = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uia_modify_password);
		inputMethodManager = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
		// Adjust-resize lets the scroll view shrink to fit above the keyboard, and state-hidden
		// keeps the keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		initViews();
		api = new ApiService();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ActivityTracker.onActivityResume(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onActivityStop(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 
	 * 初始化方法
	 */
	private void initViews() {
		scrollView = (ScrollView) findViewById(R.id.modify_password_scrollView);
		centerButton = (Button) findViewById(R.id.modify_password_center);
		oldPasswordInput = (EditText) findViewById(R.id.modify_password_oldPassword);
		newPasswordInput = (EditText) findViewById(R.id.modify_password_newPassword);
		confirmPasswordInput = (EditText) findViewById(R.id.modify_password_confirmNewPassword);
		submitButton = (Button) findViewById(R.id.modify_password_submit);

		// Each field gets its own watcher, and every watcher checks all three fields, so editing
		// any one field refreshes the submit button.
		oldPasswordInput.addTextChangedListener(new PasswordWatcher());
		newPasswordInput.addTextChangedListener(new PasswordWatcher());
		confirmPasswordInput.addTextChangedListener(new PasswordWatcher());
		centerButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		scrollView.setOnTouchListener(this);
		// Replaces each field's default key listener with an InputKeyListener, so that listener's
		// handling applies to typed input.
		oldPasswordInput.setKeyListener(new InputKeyListener());
		newPasswordInput.setKeyListener(new InputKeyListener());
		confirmPasswordInput.setKeyListener(new InputKeyListener());
		// Submit starts unclickable; a PasswordWatcher makes it clickable once all three fields
		// hold text.
		submitButton.setClickable(false);
	}

	/**
	 * 
	 * 触屏关闭键盘
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// getCurrentFocus() returns null when no view has focus; the exception that follows is
		// caught and the touch is reported as unhandled.
		boolean flag = false;
		try {
			flag = inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		// True, meaning the keyboard was hidden, consumes the touch, so the scroll view does not
		// also act on that event.
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_password_center:
			exit();
			break;
		case R.id.modify_password_submit:
			// 原密码
			oldPassword = oldPasswordInput.getText().toString();
			// 新密码
			newPassword = newPasswordInput.getText().toString();
			// 确认新密码
			confirmPassword = confirmPasswordInput.getText().toString();
			// Checks run in this order and stop at the first failure, so only one toast appears;
			// e.g. old "12345" with an empty new field reports the empty field, because the
			// emptiness checks come before the length checks.
			if (StringUtils.isEmpty(oldPassword)) {
				ToastUtil.showToast(this, R.string.toast_resetpassword_fillIn_oleError);
				break;
			}
			if (StringUtils.isEmpty(newPassword)) {
				ToastUtil.showToast(this, R.string.toast_resetpassword_fillIn_newPassword);
				break;
			}
			if (StringUtils.isEmpty(confirmPassword)) {
				ToastUtil.showToast(this, R.string.toast_resetpassword_fillIn_confirmNewPassword);
				break;
			}
			// All three entries must be exactly 6 characters; e.g. a 7-character new password
			// fails here even when it matches the confirmation.
			if (oldPassword.length() != 6) {
				ToastUtil.showToast(this, R.string.toast_lnput_oldPassword_error);
				break;
			}
			if (newPassword.length() != 6) {
				ToastUtil.showToast(this, R.string.toast_lnput_newPassword_error);
				break;
			}
			if (confirmPassword.length() != 6) {
				ToastUtil.showToast(this, R.string.toast_lnput_confirmNewPassword_error);
				break;
			}
			// Reached only when all three lengths are 6, so a mismatch here means equal length but
			// different characters.
			if (!newPassword.equals(confirmPassword)) {
				ToastUtil.showToast(this, R.string.toast_lnput_password_confirm_error);
				break;
			}
			// Refuses the new password when any of the three StringUtils tests matches it; the
			// confirmation is not tested again because it equals the new password by now.
			if (StringUtils.isAllDigits(newPassword) || StringUtils.isAllLetters(newPassword) || StringUtils.isSymbolsOnly(newPassword)) {
				ToastUtil.showToast(this, R.string.toast_lnput_password_format_error);
				break;
			}
			// If reading the login state or starting the request throws, out() is called and
			// nothing is sent.
			try {
				memberInfo = LoginState.getInstance();
				resetPassword(memberInfo.cardNumber, memberInfo.crmMemberId, oldPassword, newPassword);
				break;
			} catch (Exception e) {
				e.printStackTrace();
				out();
				break;
			}

		}
	}

	/**
	 * 
	 * 修改密码（联网） oldPassword 原密码 newPassword 新密码
	 */
	private void resetPassword(final String cardNum, final String CRMMemberId, final String oldPassword, final String newPassword) {
		// progressDialog also marks a request in progress: while it is non-null, another submit
		// does nothing, and dismissProgress sets it back to null.
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this, "修改中...");
			progressDialog.init();
			progressDialog.setOnKeyListener(new BackKeyListener());
			progressDialog.show();
			Runnable runnable = new Runnable() {
				public void run() {
					Message msg = new Message();
					try {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("MemberNumber", cardNum);
						params.put("CRMMemberId", CRMMemberId);
						params.put("oldPassword", oldPassword);
						params.put("newPassword", newPassword);

						// A blocking call made off the main thread; the returned ResultMsg goes
						// into the field for handler to read.
						result = api.modifyPassword(ModifyPassword.this, params);
						msg.what = 1;
					} catch (Exception e) {
						String errMessage = e.getMessage();
						// An exception whose message is exactly "shutdown" gets code -2 and any
						// other failure gets -1; handler passes -1 on as "102" and -2 as "-2".
						if (errMessage != null && errMessage.equals("shutdown")) {
							msg.what = -2;
						} else {
							msg.what = -1;
						}
						e.printStackTrace();
					}
					// Sent on success and on failure, so handler runs dismissProgress either way.
					handler.sendMessage(msg);
				}

			};
			new Thread(runnable).start();
		}
	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage, and with it every
	 * toast and dialog change, runs on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dismissProgress();
			switch (msg.what) {
			case 1:
				// A null reply shows no toast; only the dialog is closed.
				if (result != null) {
					handleResult(result.getType());
				}
				break;
			case -1:
				handleResult("102");
				break;
			case -2:
				handleResult("-2");
				break;
			}
		}
	};

	/**
	 * 
	 * 关闭等待对话框
	 */
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			// While the activity is finishing, the dialog is left alone and progressDialog stays
			// non-null.
			if (this == null || isFinishing())
				return;
			progressDialog.dismiss();
			// Setting it back to null allows resetPassword to start a new request.
			progressDialog = null;
		}
	}

	/**
	 * 处理返回结果
	 */
	private void handleResult(String msg) {
		if (msg != null) {
			// Type "60030" shows the success toast, logs the analytics event and exits; "102"
			// shows the network error, and "600302" shows the old-password error.
			if (msg.equals("60030")) {
				ToastUtil.showToast(this, R.string.toast_reset_success);
				MobclickAgent.onEvent(this, "tjcg002");
				exit();
			} else if (msg.equals("102")) {
				ToastUtil.showToast(this, R.string.toast_error_web);
			} else if (msg.equals("600302")) {
				ToastUtil.showToast(this, R.string.toast_lnput_oldPassword_error);
			} else if (!msg.equals("-2")) {
				ToastUtil.showToast(this, R.string.toast_resetpassword_error);
			}
		} else {
			ToastUtil.showToast(this, R.string.toast_resetpassword_error);
		}
	}

	/**
	 * 按下返回键退出
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// exit() runs on back, and the key is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 
	 * 监听EditText
	 */
	class PasswordWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only emptiness is checked here; the length, match and format rules wait until
			// onClick.
			if (StringUtils.isEmpty(oldPasswordInput.getText().toString()) || StringUtils.isEmpty(newPasswordInput.getText().toString())
					|| StringUtils.isEmpty(confirmPasswordInput.getText().toString())) {
				submitButton.setBackgroundResource(R.drawable.confirm_disable);
				submitButton.setShadowLayer(0f, 0.0f, 0.0f, Color.parseColor("#000000"));
				submitButton.setClickable(false);
				submitButton.setTextColor(getResources().getColor(R.color.gray_color3));
			} else {
				submitButton.setBackgroundResource(R.drawable.confirm_btn);
				submitButton.setShadowLayer(3f, 1.0f, 1.0f, Color.parseColor("#000000"));
				submitButton.setTextColor(getResources().getColor(R.color.text_color));
				submitButton.setClickable(true);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}
}
