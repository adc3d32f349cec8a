/*
 * Changes the signed-in member's mobile number. Submit checks that the number is 11 characters,
 * shows a loading dialog and calls submitPhoneChange. That method runs
 * ApiService.requestPhoneChange on a worker thread, stores the reply in queryResult and posts a
 * status code to a Handler made on the UI thread. handleResult then updates the LoginState session
 * and the application's user info on success, and shows a dialog that returns the new number to
 * the caller.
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ZYHApplication;
import com.ralrolio.lcgj.b.LoginState;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.net.bean.ResultMsg;
import com.ralrolio.lcgj.net.bean.UserinfoBean;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.ConfirmDialog;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ModifyPhone extends BaseActivity implements OnClickListener,OnTouchListener {

	private LinearLayout titleBar;
	private Button backButton;
	private ScrollView scrollView;
	private EditText phoneEdit;
	private Button submitButton;
	private LoadingDialog loadingDialog;
	private String phone;
	private String newPhone;
	/**
	 * Written by the worker thread and read by the handler after the message arrives, so the
	 * handler sees the reply of the request that just finished.
	 */
	private ResultMsg queryResult;
	private ApiService phoneService;
	private InputMethodManager inputMethodManager;
	/**
	 * Session singleton that supplies the card number and CRM member id for the request, and
	 * receives the new phone on success.
	 */
	private LoginState userSession;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_phone);
		this.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		phone =getIntent().getStringExtra("phone");
		userSession = LoginState.getInstance();
		initViews();
		phoneService = new ApiService();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ActivityTracker.onActivityResume(this);
	}
	

	@Override
	protected void onStop(){
		super.onStop();
		ActivityTracker.onActivityStop(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initViews() {
		titleBar = (LinearLayout) findViewById(R.id.modify_phone_title);
		backButton = (Button) findViewById(R.id.initial_password_back);
		scrollView = (ScrollView) findViewById(R.id.modify_phone_scrollView);
		
		phoneEdit = (EditText) findViewById(R.id.modify_phone_edit);
		submitButton = (Button) findViewById(R.id.modify_phone_submit);

		phoneEdit.addTextChangedListener(new PhoneNumberWatcher());
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// Set after setOnClickListener, which makes the view clickable, so submit starts disabled
		// until the watcher sees text.
		submitButton.setClickable(false);
		titleBar.setOnTouchListener(this);
		scrollView.setOnTouchListener(this);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean isHideKeyboard=false;
		//隐藏软键盘
		try{
			// A null current focus throws, and the catch leaves false; returning true consumes the
			// touch.
			isHideKeyboard = inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}catch(Exception e){
			e.printStackTrace();
		}
		return isHideKeyboard;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.initial_password_back:
			MobclickAgent.onEvent(this, "jrdx027");
			exit();
			break;
		case R.id.modify_phone_submit:
			newPhone = phoneEdit.getText().toString();
			if (StringUtils.isEmpty(newPhone)) {

				ToastUtil.showToast(this, R.string.toast_input_fillIn_phone);
				return;
			}
			
			// Length is the only format check, so any string of exactly 11 characters is sent.
			if (newPhone.length() != 11) {
				ToastUtil.showToast(this, R.string.toast_input_correct_phone);
				return;
			}
			
			// While a request is in progress the field is non-null, so repeated submit taps start
			// no second request.
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(this, "");//加载的提示字符串为空

				loadingDialog.setOnKeyListener(new BackKeyListener());
				loadingDialog.setNotCancelable();
				loadingDialog
						.setCancelListener(new LoadingDialog.CancelListener() {
							public void onCancel() {
								dismissLoading();
								phoneService.cancel();
							}
						});
				loadingDialog.show();
				// The operation, phone type and primary flag are fixed values passed straight into
				// the request map.
				submitPhoneChange(userSession.cardNumber, userSession.crmMemberId, "3", "Mobile", newPhone, "Y");
			}
			break;
		default:
			break;
		}

	}

	private void submitPhoneChange(final String cardNum,
			final String CRMMemberId, final String PhoneOperation,
			final String PhoneType, final String PhoneNum,
			final String PhonePrimaryFlg) {
		// Created on the thread that calls this method, so handleMessage, and with it all UI work,
		// runs back on that thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case 1:
					if (queryResult != null) {
						handleResult(queryResult.getType());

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

				}

			}
		};

		// The network call runs off the UI thread; exactly one message is sent per request,
		// whether it succeeds or fails.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("MemberNumber", cardNum);
					params.put("CRMMemberId", CRMMemberId);
					params.put("PhoneOperation", PhoneOperation);
					params.put("PhoneType", PhoneType);
					params.put("PhoneNum", PhoneNum);
					params.put("PhonePrimaryFlg", PhonePrimaryFlg);
					queryResult = phoneService.requestPhoneChange(
							ModifyPhone.this, params);
					msg.what = 1;
				} catch (Exception e) {
					String errMessage = e.getMessage();
					// An exception whose message is "shutdown" maps to -2, which handleResult
					// treats silently; any other failure maps to -1 and is shown as a network
					// error.
					if (null != errMessage && errMessage.equals("shutdown")) {
						msg.what = -2;
					} else {
						msg.what = -1;
					}
					e.printStackTrace();
				}

				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * The loading dialog is closed before any branch runs. Only "59990" counts as success; "101"
	 * and any other code show the same system-error toast.
	 */
	private void handleResult(String msg) {
		dismissLoading();
		if (msg.equals("102")) {
			ToastUtil.showToast(this, R.string.toast_error_web);

		} else if (msg.equals("59990")) {
			// The new number is written both to the session and, when present, to the
			// application's cached user info, so other screens read the updated value.
			userSession.phone = newPhone;
			UserinfoBean.UserinfoResult user = ((ZYHApplication)getApplication()).getUserInfo();
			if(user != null) user.setPhoneNum(newPhone);
			showSuccessDialog();
		} else if (msg.equals("-2")){
		} else if (msg.equals("101")) {
			ToastUtil.showToast(this, R.string.toast_systemException);
		} else {
			ToastUtil.showToast(this, R.string.toast_systemException);
		}
	}

	private void showSuccessDialog() {

		MobclickAgent.onEvent(this, "jrdx026");
		final ConfirmDialog  nd = new ConfirmDialog(this, getResources().getString(
				R.string.congratulations_phone_succeed), getResources()
				.getString(R.string.confirm));
        nd.setConfirmListener(new ConfirmDialog.ConfirmDialogListener() {
			
			@Override
			public void onConfirm() {
				nd.dismiss();
				Intent intent = new Intent();
				// The caller receives the new number under "phone" together with RESULT_OK.
				intent.putExtra("phone", newPhone);
				setResult(RESULT_OK, intent);
				exit();
				
			}
		});
		nd.show();
	}

	/**
	 * The field is reset only when the dialog is showing and the activity is not finishing; the
	 * reset lets a later submit start again.
	 */
	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()&& this != null && !this.isFinishing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	// 按返回键处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key records the same event as the back button and closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MobclickAgent.onEvent(this, "jrdx027");
			exit();
		}
		return false;
	}
	/**
	 * Checks only for emptiness; the 11-character rule is enforced when submit is pressed.
	 */
	class PhoneNumberWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (StringUtils.isEmpty(phoneEdit.getText().toString())) {
				submitButton.setBackgroundResource(R.drawable.confirm_disable);
				// The shadow radius is set to 0 for the disabled state and back to 3 when text is
				// present.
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
}
