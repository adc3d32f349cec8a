/*
 * Lets the user set a new password after recovery: the new password is typed twice and sent with
 * the card number, member id, mobile number and content taken from the starting Intent.
 * PasswordWatcher enables the commit button only while both fields hold text. onClick then
 * validates and calls CardQueryService.resetPassword, and the reply reaches resultHandler, which
 * turns it into a string code for handleResult. A success shows a dialog that sets RESULT_OK for
 * the caller before calling exit().
 */
package com.ralrolio.lcgj.ui.security;

import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.utils.InputKeyListener;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.net.bean.ResultMsg;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.ConfirmDialog;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.ui.login.CardQueryService;
import com.umeng.analytics.MobclickAgent;

/**
 * 类描述：设置新密码
 */
public class ResetPassword extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener {
	private Button backButton;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private Button commitButton;
	private RelativeLayout titleLayout;
	private ScrollView scrollView;

	private InputMethodManager inputMethodManager;
	private LoadingDialog loadingDialog;

	/**
	 * Created in onCreate after initViews; onClick and the cancel listener both use it.
	 */
	private CardQueryService resetRequester = null;
	private ResultMsg resultMsg;

	private String newPassword;

	/**
	 * These four extras are read once in onCreate and passed unchanged to resetPassword; any the
	 * caller left out stay null.
	 */
	private String cardNum;
	private String crmMemberId;
	private String mobileNum;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password);
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		cardNum = getIntent().getStringExtra("cardNum");
		crmMemberId = getIntent().getStringExtra("CRMMemberId");
		mobileNum = getIntent().getStringExtra("MobileNum");
		content = getIntent().getStringExtra("content");

		initViews();

		resetRequester = new CardQueryService();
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

	private void initViews() {
		titleLayout = (RelativeLayout) findViewById(R.id.reset_password_title);
		backButton = (Button) findViewById(R.id.reset_password_back);
		scrollView = (ScrollView) findViewById(R.id.reset_password_scrollView);
		newPasswordEdit = (EditText) findViewById(R.id.reset_password_new);
		confirmPasswordEdit = (EditText) findViewById(R.id.reset_password_confirmnew);
		commitButton = (Button) findViewById(R.id.reset_password_commit);

		// Both fields share the same watcher logic, so editing either one re-checks both.
		newPasswordEdit.addTextChangedListener(new PasswordWatcher());
		confirmPasswordEdit.addTextChangedListener(new PasswordWatcher());

		newPasswordEdit.setKeyListener(new InputKeyListener());
		confirmPasswordEdit.setKeyListener(new InputKeyListener());

		backButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);

		// Stays disabled until PasswordWatcher sees text in both fields.
		commitButton.setClickable(false);

		titleLayout.setOnTouchListener(this);
		scrollView.setOnTouchListener(this);
	}

	/**
	 * Touching the title bar or scroll area hides the keyboard. A null focus view throws, and the
	 * exception is caught. The method returns true, consuming the touch, only when the keyboard
	 * was actually hidden.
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
		case R.id.reset_password_back:
			// 点击标题栏返回按钮
			exit();
			break;
		case R.id.reset_password_commit:
			// 找回密码提交按钮
			// 获得输入框中的密码
			newPassword = newPasswordEdit.getText().toString();
			String confirmNewPassword = confirmPasswordEdit.getText().toString();

			// Checks run in a fixed order and stop at the first failure, each with its own toast.
			// Empty fields come first, then length exactly 6 for each field, then equality, then
			// format. For example, "abc12" in both fields fails on length before the format check
			// is reached.
			if (StringUtils.isEmpty(newPassword)) {
				ToastUtil.showToast(ResetPassword.this,
						R.string.toast_resetpassword_fillIn_newPassword);
			} else if (StringUtils.isEmpty(confirmNewPassword)) {
				ToastUtil.showToast(ResetPassword.this,
						R.string.toast_resetpassword_fillIn_confirmNewPassword);
			} else if (newPassword.length() != 6) {
				ToastUtil.showToast(ResetPassword.this,
						R.string.toast_lnput_newPassword_error);
			} else if (confirmNewPassword.length() != 6) {
				ToastUtil.showToast(ResetPassword.this,
						R.string.toast_lnput_confirmNewPassword_error);
			} else if (!newPassword.equals(confirmNewPassword)) {
				ToastUtil.showToast(ResetPassword.this,
						R.string.toast_lnput_password_confirm_error);
			}
			else if (StringUtils.isSequentialDigits(newPassword)
					|| StringUtils.isAllDigits(newPassword)
					|| StringUtils.isAllLetters(newPassword)) {
				ToastUtil.showToast(ResetPassword.this,
						R.string.toast_lnput_password_format_error);
			} else {
				// A non-null dialog means a request is pending, so a second tap sends nothing
				// until dismissLoading clears the field.
				if (loadingDialog == null) {
					loadingDialog = new LoadingDialog(this, "");
					loadingDialog.setOnKeyListener(new BackKeyListener());
					loadingDialog.setCancelListener(new LoadingDialog.CancelListener() {

						@Override
						public void onCancel() {
							// Dismissing first clears the in-flight guard, so a new commit is
							// possible after cancelling.
							dismissLoading();
							resetRequester.cancel();
						}
					});
					loadingDialog.show();
					resetRequester.resetPassword(this,
							resultHandler, mobileNum, content, crmMemberId,
							cardNum, newPassword, "02");
				}
			}
			break;
		}
	}

	// 修改密码Handler
	Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismisses before mapping; the second dismiss in handleResult finds the field null
			// and does nothing.
			dismissLoading();
			// -1 and a null body become "102" (network error toast); -2 is passed through and ends
			// in the silent branch.
			switch (msg.what) {
			case -2:
				handleResult("-2");
				break;
			case -1:
				handleResult("102");
				break;
			case 1:
				resultMsg = (ResultMsg) msg.obj;
				if (resultMsg != null) {
					handleResult(resultMsg.getType());
				} else {
					handleResult("102");
				}
				break;
			}
		}
	};

	// 处理重置密码的结果
	private void handleResult(String result) {
		dismissLoading();
		if (result != null) {
			// 60120 密码重置成功
			if (result.equals("60120")) {
				showSuccessDialog();
			}
			// 6012809 卡号校验结果不匹配
			else if(result.equals("6012809")){
				ToastUtil.showToast(this, R.string.resetpassword_card_error);
			}
			else if (result.equals("102")) {
				ToastUtil.showToast(this, R.string.toast_error_web);
			} else if (result.equals("-2")) {
			} 
			else if (result.equals("601202")) {
				ToastUtil.showToast(this, R.string.answer_error);
			} 
			else if(result.equals("-2")){
			}
			else {
				ToastUtil.showToast(this, R.string.toast_systemException);
			}
		} else {
			ToastUtil.showToast(this, R.string.toast_systemException);
		}
	}

	// 密码设置成功之后弹出提示
	private void showSuccessDialog() {
		MobclickAgent.onEvent(ResetPassword.this, "jrdx008");
		final ConfirmDialog dialog = new ConfirmDialog(this, getResources()
				.getString(R.string.congratulations_ResetPassword_succeed),
				getResources().getString(R.string.confirm));
		dialog.setConfirmListener(new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onConfirm() {
				dialog.dismiss();
				Intent intent = new Intent();
				// The result is set before exit() so the starting activity's onActivityResult
				// receives RESULT_OK with an empty Intent.
				ResetPassword.this.setResult(RESULT_OK, intent);
				exit();
			}
		});
		dialog.show();
	}

	// 关闭加载框
	private void dismissLoading() {
		// The field is nulled only when the dialog is actually dismissed, and nothing happens
		// while the activity is finishing.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			if (null != ResetPassword.this && !ResetPassword.this.isFinishing()) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}
	}

	class PasswordWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String newPasswordText = newPasswordEdit.getText().toString();
			String codeText = confirmPasswordEdit.getText().toString();
			// Enabling needs text in both fields; length and matching are left to onClick, so the
			// button can be active for input onClick will still reject.
			if (StringUtils.isEmpty(newPasswordText)
					|| StringUtils.isEmpty(codeText)) {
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

}
