/*
 * Runs the screen where a user enters a card number and a new six-digit password twice, then
 * submits the reset through CardQueryService and reports the server's answer. The three text
 * watchers keep the commit button clickable only while all three fields are non-empty. onClick
 * checks the input in a fixed order and stops at the first rule that fails. The loading dialog
 * also marks a request in progress: a request starts only while loadingDialog is null, and
 * dismissLoading sets it back to null. resultHandler turns the service's Message into a result
 * string, and handleResult maps that string to a toast or the success dialog.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.ralrolio.lcgj.ui.UI_tools.ConfirmDialog.ConfirmDialogListener;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog.CancelListener;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.ui.login.CardQueryService;
import com.umeng.analytics.MobclickAgent;

/**
 * 重置密码
 */
public class ResetPasswordCrad extends BaseActivity implements
		OnClickListener, OnTouchListener {

	// 标题 布局
	private RelativeLayout titleLayout;

	private Button backButton;// 返回Button
	private ScrollView scrollView;// 布局
	private EditText newPasswordInput;// 输入新密码
	private EditText confirmPasswordInput;// 确认新密码
	private EditText cardInput;// 卡号编辑框
	private Button commitButton;// 提交Button
	private LoadingDialog loadingDialog;
	private InputMethodManager inputMethodManager;
	private ResultMsg resultMsg;// 请求返回的结果对象
	/**
	 * Created in onCreate after initViews, before any click can reach onClick; the loading
	 * dialog's cancel listener calls cancel() on it.
	 */
	private CardQueryService resetService = null;
	/**
	 * Read from the launching Intent's "content" extra and, like mobileNum, passed unchanged to
	 * resetPassword; both are null if the extra is absent.
	 */
	private String extraContent;
	private String newPassword; // 新密码
	private String mobileNum;// 手机号
	private String cardNumber; // 卡号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.reset_password_card);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// ADJUST_RESIZE shrinks the layout so the scroll view stays usable above the keyboard, and
		// STATE_HIDDEN keeps the keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mobileNum = getIntent().getStringExtra("MobileNum");
		extraContent = getIntent().getStringExtra("content");
		initViews();
		resetService = new CardQueryService();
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
	 * 初始化
	 */
	private void initViews() {
		titleLayout = (RelativeLayout) findViewById(R.id.reset_password_birthda_title);
		backButton = (Button) findViewById(R.id.reset_password_birthda_back);
		scrollView = (ScrollView) findViewById(R.id.reset_password_scrollView);
		newPasswordInput = (EditText) findViewById(R.id.reset_password_new);
		confirmPasswordInput = (EditText) findViewById(R.id.reset_password_confirmnew);
		cardInput = (EditText) findViewById(R.id.reset_password_card);
		commitButton = (Button) findViewById(R.id.reset_password_commit);

		// 输入框监听
		newPasswordInput.addTextChangedListener(new PasswordInputWatcher());
		confirmPasswordInput.addTextChangedListener(new PasswordInputWatcher());
		cardInput.addTextChangedListener(new PasswordInputWatcher());

		// 输入框key监听,控制输入的字符能否输入
		newPasswordInput.setKeyListener(new InputKeyListener());
		confirmPasswordInput.setKeyListener(new InputKeyListener());
		cardInput.setKeyListener(new InputKeyListener());

		backButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		// All fields start empty, so the button starts disabled; PasswordInputWatcher turns it on
		// once every field has text.
		commitButton.setClickable(false);
		titleLayout.setOnTouchListener(this);
		scrollView.setOnTouchListener(this);
	}

	/**
	 * Hides the soft keyboard when the title bar or scroll view is touched. getCurrentFocus()
	 * returns null when no view has focus, and the catch absorbs the resulting exception so the
	 * method returns false. The touch is reported as consumed only as far as
	 * hideSoftInputFromWindow reports success.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		boolean mBoolean = false;
		try {
			mBoolean = inputMethodManager.hideSoftInputFromWindow(
					ResetPasswordCrad.this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mBoolean;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.reset_password_birthda_back:
			exit();
			break;
		case R.id.reset_password_commit:
			newPassword = newPasswordInput.getText().toString();
			cardNumber = cardInput.getText().toString();
			String confirmNewPassword = confirmPasswordInput.getText()
					.toString();
			// Only the first failing check is shown. For example, card "123" with "111111" typed
			// twice passes the empty, length and equality checks, then fails isAllSameChar and
			// shows the format-error toast.
			if (StringUtils.isEmpty(cardNumber)) {
				ToastUtil.showToast(this, R.string.toast_input_fillIn_card);
			} else if (StringUtils.isEmpty(newPassword)) {
				ToastUtil.showToast(this,
						R.string.toast_resetpassword_fillIn_newPassword);
			} else if (StringUtils.isEmpty(confirmNewPassword)) {
				ToastUtil.showToast(this,
						R.string.toast_resetpassword_fillIn_confirmNewPassword);
			} else if (newPassword.length() != 6) { // 密码必须为6位
				ToastUtil.showToast(this, R.string.toast_lnput_newPassword_error);
			} else if (confirmNewPassword.length() != 6) {
				ToastUtil.showToast(this, R.string.toast_lnput_confirmNewPassword_error);
			} else if (!newPassword.equals(confirmNewPassword)) {
				// 两次密码不相同，
				ToastUtil.showToast(this, R.string.toast_lnput_password_confirm_error);
			} else if (StringUtils.isAllSameChar(newPassword)
					|| StringUtils.isAscendingSequence(newPassword)
					|| StringUtils.isDescendingSequence(newPassword)) {
				ToastUtil.showToast(this, R.string.toast_lnput_password_format_error);
			} else {
				// 仅在没有进行中的请求时发起请求
				if (loadingDialog == null) {
					// A non-null loadingDialog means a reset is already in flight, so repeated
					// taps send nothing until dismissLoading clears it.
					loadingDialog = new LoadingDialog(this, "");
					loadingDialog.setOnKeyListener(new BackKeyListener());
					loadingDialog.setCancelListener(new CancelListener() {
						@Override
						public void onCancel() {
							// The dialog is dismissed first, which nulls loadingDialog so a new
							// submit can start, and then the service's pending requests are
							// cancelled.
							dismissLoading();
							resetService.cancel();// 取消所有异步请求。
						}
					});
					loadingDialog.show();
					resetService.resetPassword(this, resultHandler, mobileNum, 
							 extraContent, "", cardNumber, newPassword, "02");
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 处理返回结果
	 * 
	 * @param msg
	 */
	private void handleResult(String msg) {
		dismissLoading();
		if (msg == null) {
			ToastUtil.showToast(this, R.string.toast_systemException);
		} else if (msg.equals("60120")) {
			showSuccessDialog();
		} else if (msg.equals("6012809")) {
			ToastUtil.showToast(this, R.string.resetpassword_card_error);
		} else if (msg.equals("102")) {
			ToastUtil.showToast(this, R.string.toast_error_web);
		} else if (!msg.equals("-2")) {
			if (msg.equals("601202")) {
				ToastUtil.showToast(this, R.string.answer_error);
			} else if (!msg.equals("-2")) {
				ToastUtil.showToast(this, R.string.toast_systemException);
			}
		}
	}

	/**
	 * 设置密码成功 对话框提示
	 */
	private void showSuccessDialog() {
		// Records an analytics event only on a successful reset.
		MobclickAgent.onEvent(this, "jrdx008");
		final ConfirmDialog dialog = new ConfirmDialog(this, getResources()
				.getString(R.string.congratulations_ResetPassword_succeed),
				getResources().getString(R.string.confirm));
		dialog.setConfirmListener(new ConfirmDialogListener() {
			@Override
			public void onConfirm() {
				dialog.dismiss();
				Intent intent = new Intent();
				// RESULT_OK with an empty Intent tells the calling screen that the reset
				// succeeded.
				setResult(RESULT_OK, intent);
				exit();
			}
		});
		dialog.show();
	}

	/**
	 * 销毁LoadingDialog
	 */
	private void dismissLoading() {
		// If the activity is finishing, the dialog is left as it is and loadingDialog stays
		// non-null.
		if (loadingDialog != null && loadingDialog.isShowing() && this != null
				&& !this.isFinishing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * 输入框内容变化关联显示修改密码按钮
	 */
	class PasswordInputWatcher implements TextWatcher {

		public PasswordInputWatcher() {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence input, int start, int before, int count) {
			// The state is recomputed from all three fields on every change, so the same watcher
			// class behaves identically on whichever field it is attached to.
			if (StringUtils.isEmpty(cardInput.getText().toString())
					|| StringUtils.isEmpty(newPasswordInput.getText()
							.toString()) || StringUtils.isEmpty(confirmPasswordInput
					.getText().toString())) {
				commitButton.setBackgroundResource(R.drawable.do_not_click);
				commitButton.setClickable(false);
				commitButton.setTextColor(getResources()
						.getColor(R.color.red_color2));
			} else {
				commitButton.setBackgroundResource(R.drawable.login_button_btn);
				commitButton.setClickable(true);
				commitButton.setTextColor(getResources()
						.getColor(R.color.red_color1));
			}

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	/**
	 * 接收服务器返回的数据
	 */
	Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissLoading();
			switch (msg.what) {
			case 1:
				resultMsg = (ResultMsg) msg.obj;
				if (resultMsg != null) {
					handleResult(resultMsg.getType());
				} else {
					handleResult("102");
				}
				break;
			case -1:
				handleResult("102");
				break;
			case -2:
				handleResult("-2");
				break;
			default:
				break;
			}
		}

	};

}
