/*
 * Runs a verification-code login for the phone number held in the LoginState singleton. The user
 * requests an SMS code, types it and confirms in a dialog. The code is then matched, and on
 * success the binding is updated through CardQueryService. Each network call reports to its own
 * Handler, which turns message what 1, -1 or -2 into a string result code for the matching
 * handleXxxResult method. The static remainingMillis carries the resend countdown across
 * re-creation of the screen, with defaultTimeout meaning no countdown is running. A loading dialog
 * covers the match and bind steps and is closed through dismissLoading.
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
import com.ralrolio.lcgj.net.bean.QueryPhoneBoundType;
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
 *手机未开通登录输入验证码界面
 */
public class UnboundPhoneLogin extends BaseActivity implements View.OnClickListener, View.OnTouchListener{
	
	/**
	 * 客户信息
	 */
	private LoginState userAccount;
	/**
	 *标题布局
	 */
	private LinearLayout titleLayout;
	/**
	 *返回按钮
	 */
	private Button backButton;
	/**
	 *滑动视图
	 */
	private ScrollView scrollView;
	/**
	 *验证码
	 */
	private String verificationCode;
	/**
	 *验证码输入框
	 */
	private EditText codeEdit;
	/**
	 *发送验证码
	 */
	private TextView sendButton;
	/**
	 *手机号
	 */
	private String phoneNumber;
	/**
	 *手机号文本
	 */
	private TextView phoneText;
	/**
	 *提交按钮
	 */
	private Button submitButton;
	/**
	 *发送验证码管理类
	 */
	private VerificationCodeSender codeSender;
	/**
	 *查询绑定类型返回消息
	 */
	private QueryPhoneBoundType boundTypeResult;
	/**
	 *发送验证码返回消息
	 */
	private SendValidateCode sendCodeResult;
	/**
	 *进行业务绑定返回消息
	 */
	private ResultMsg bindResult;
	/**
	 * 业务管理类
	 */
	private CardQueryService bindManager;
	/**
	 *匹配验证码返回消息
	 */
	private MatchVerificationCode matchCodeResult;
	/**
	 * 倒计时计时器
	 */
	private CountdownTimer countdownTimer;
	//默认倒计时时间
	private static long defaultTimeout = 60000L;
	//重新创建用户界面时判断是否处于倒计时中
	public static long remainingMillis = defaultTimeout; 
	/**
	 *输入法管理器
	 */
	private InputMethodManager inputMethodManager;
	/**
	 *加载页
	 */
	private LoadingDialog loadingDialog;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unbound_phone_login);
		inputMethodManager = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		//软键盘弹出时调整布局大小，并默认隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The phone number is read once here, and every later send, match and bind request uses
		// this copy.
		userAccount = LoginState.getInstance();
		phoneNumber = userAccount.phone;
		codeSender = new VerificationCodeSender();
		// initViews must run before restoreCountdown, because restoring writes to phoneText and
		// sendButton, which are only looked up here.
		initViews();
		bindManager = new CardQueryService();
		restoreCountdown();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);//友盟统计
		ActivityTracker.onActivityResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);//友盟统计
	}
	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onActivityStop(this);
	}
	/**
	 * 重新创建用户界面后恢复验证码倒计时
	 */
	private void restoreCountdown(){
		// Any value other than defaultTimeout means a countdown was still running when the screen
		// was rebuilt. For example, a value left at 42000 restarts the timer for 42000 ms with
		// 1000 ms ticks and keeps the send button disabled.
		if(remainingMillis != defaultTimeout){
			String number = String.format(getString(R.string.hasBeenSend), phoneNumber);//已发送至手机
			phoneText.setText(number);
			sendButton.setClickable(false);
			sendButton.setTextColor(getResources().getColor(R.color.gray_color2));
			countdownTimer = new CountdownTimer(remainingMillis,1000,countdownHandler);
			countdownTimer.start();
			phoneText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 初始化用户界面
	 */
	private void initViews() {
		titleLayout = (LinearLayout) findViewById(R.id.unbound_phone_login_title);
		backButton = (Button) findViewById(R.id.unbound_phone_login_back);
		scrollView = (ScrollView)findViewById(R.id.unbound_phone_login_scrollView);
		codeEdit = (EditText) findViewById(R.id.unbound_phone_login_edit);
		sendButton = (TextView) findViewById(R.id.unbound_phone_login_send);
		phoneText = (TextView)findViewById(R.id.unbound_phone_login_phonetext);
		submitButton = (Button) findViewById(R.id.unbound_phone_login_submit);
		// The watcher switches the submit button between its enabled and disabled looks as the
		// code field fills or empties.
		codeEdit.addTextChangedListener(new PhoneInputWatcher());
		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so this call must come after it or the submit
		// button would start out enabled.
		submitButton.setClickable(false);//初始不可点击
		// Touching the title bar or the scroll area hides the soft keyboard through onTouch.
		titleLayout.setOnTouchListener(this);
		scrollView.setOnTouchListener(this);
		// The initial hint shows the masked form of the number rather than the raw value.
		String number =PhoneMasker.mask(phoneNumber);
		String text = String.format(getString(R.string.hasBeenSend),number);//已发送至手机
		phoneText.setText(text);
	}

	/**
	 * Returns the result of the hide call, so the touch is treated as consumed only when that call
	 * reports it handled the request. With no focused view, getCurrentFocus returns null, the
	 * exception is caught and false is returned.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		boolean flag = false;
		try {// 关闭软件盘
				flag = inputMethodManager.hideSoftInputFromWindow(
						getCurrentFocus()
								.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return flag;
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.unbound_phone_login_back:
			exit();
			break;
		case R.id.unbound_phone_login_send:
			// A null or empty phone number only shows a toast and sends no request. Otherwise the
			// button stays greyed and unclickable until handleSendResult runs.
			if (phoneNumber!=null && !phoneNumber.equals("")) {
				sendButton.setClickable(false);
				sendButton.setTextColor(getResources().getColor(R.color.gray_color3));
				codeSender.sendCode(this, sendCodeHandler, phoneNumber, 5);
			} else {
				ToastUtil.showToast(this, R.string.no_phone_contact_service);
			}
			break;
		case R.id.unbound_phone_login_submit:
			// Submit is only clickable once the watcher sees text, but the field is still checked
			// here before the confirm dialog opens.
			verificationCode = codeEdit.getText().toString();
			if (verificationCode == null || verificationCode.equals("")) {
				ToastUtil.showToast(this,R.string.verification_code_null);
				return;
			}
			showExitDialog();
			break;
		default:
			break;
		}
	}
	/**
	 * 发送验证码进行上下文操作
	 */
	Handler sendCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every handler below follows the same mapping: what 1 passes the response's type
			// code, a null response or what -1 becomes "102", and what -2 becomes "-2".
			switch (msg.what) {
			case 1:
				sendCodeResult = (SendValidateCode) msg.obj;
				if (!(sendCodeResult == null)) {
					handleSendResult(sendCodeResult.getType());
				} else {
					handleSendResult("102");
				}
				break;
			case -1:
				handleSendResult("102");
				break;
			case -2:// 异常处理
				handleSendResult("-2");
				break;
			default:
				break;
		   }
	    }
    };
	/**
	 * 匹配验证码句柄
	 */
	Handler matchCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Same mapping as the send handler, feeding handleMatchResult. The loading dialog is
			// left open here, because a successful match continues into binding.
			switch (msg.what) {
			case 1:
				matchCodeResult = (MatchVerificationCode) msg.obj;
				if (!(matchCodeResult == null)) {
					handleMatchResult(matchCodeResult.getType());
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
	 * 查询手机开通状态
	 */	
	Handler queryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The loading dialog is closed before the result is inspected, so it is gone whichever
			// branch follows.
			dismissLoading();
			switch (msg.what) {
			case 1:
				boundTypeResult = (QueryPhoneBoundType) msg.obj;
				if (!(boundTypeResult == null)) {
					handleQueryResult(boundTypeResult.getType());
				} else {
					handleQueryResult("102");
				}
				break;
			case -1:
				handleQueryResult("102");
				break;
			case -2:// 异常处理
				handleQueryResult("-2");
				break;
			default:
				break;
			}
		}
		
	};
	/**
	 * 进行业务绑定句柄
	 */
	Handler bindHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The loading dialog is closed first, and handleBindResult calls dismissLoading again,
			// which does nothing once the reference is null.
			dismissLoading();
			switch (msg.what) {
			case 1:
				bindResult = (ResultMsg) msg.obj;
				if (!(bindResult == null)) {
					handleBindResult(bindResult.getType());
				} else {
					handleBindResult("102");
				}
				break;
			case -1:
				handleBindResult("102");
				break;
			case -2:// 异常处理
				handleBindResult("-2");
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 *发送验证码返回结果处理
	 * 
	 * @param msg
	 */
	private void  handleSendResult(String msg){
		// The send button is re-enabled first, so every failure leaves it usable. Only the success
		// branch disables it again and starts a fresh 60000 ms countdown, independent of
		// remainingMillis.
		sendButton.setTextColor(getResources().getColor(R.color.blue1));
		sendButton.setClickable(true);
		if(msg.equals("102")){//返回错误
			ToastUtil.showToast(this, R.string.toast_error_web);
		}else if(msg.equals("9010100")){//成功 短信发送成功
			countdownTimer = new CountdownTimer(60000, 1000, countdownHandler);
			countdownTimer.start();
			sendButton.setClickable(false);
			sendButton.setTextColor(getResources().getColor(R.color.gray_color3));
			phoneText.setVisibility(View.VISIBLE);
		}else if(msg.equals("9010809")) {
			showPhoneChangeDialog();
		}else{
			ToastUtil.showToast(this, R.string.verification_code_sendFailure);
		} 
	}
	/**
	 *进行匹配验证码处理
	 * 
	 * @param msg
	 */
	private void handleMatchResult(String msg){
		// Only "9011100" keeps the loading dialog open, chaining straight into updateBinding with
		// bindHandler. Every other code except "-2" closes it and shows a toast.
		if(msg.equals("102")){//返回错误
			dismissLoading();
			ToastUtil.showToast(this, R.string.toast_error_web);
		}else if(msg.equals("9011100")){//成功
			// The card number and password from LoginState are sent together with the fixed values
			// "UN" and "03" and the phone number.
			bindManager.updateBinding(UnboundPhoneLogin.this, bindHandler, userAccount.cardNumber,userAccount.password, "UN", "03", phoneNumber);//进行业务绑定
		}else if(msg.equals("9011804")){//匹配错误返回码
			dismissLoading();
			ToastUtil.showToast(this,R.string.verification_code_error);
		}else if(msg.equals("9011806")){//验证码错误
			dismissLoading();
			ToastUtil.showToast(this,R.string.verification_code_error);
		}else if(msg.equals("9011805")){//验证码输入超时
			dismissLoading();
			ToastUtil.showToast(this,R.string.verification_code_timeout);
		}else if(msg.equals("-2")){//异常处理
			return;
		}else{//匹配错误返回码
			dismissLoading();
			ToastUtil.showToast(this,R.string.verification_code_error);
		}
	}
	/**
	 * 查询开通状态查询句柄
	 * @param msg 查询结果
	 */
	
	private void handleQueryResult(String msg){
		// For "59980", the member number from boundTypeResult is trimmed and compared with the
		// card number, which is not trimmed. For example, " 123 " matches "123" and leads to
		// binding, while an empty or different member number opens the no-open dialog.
		if(msg != null){
			if(msg.equals("59980")){
				String memberNo = boundTypeResult.getMemberNumber();
				if(memberNo == null || memberNo.equals("")){//客户积分卡号为空
					showNoOpenDialog();
					return;
				}else{
					String carNo = userAccount.cardNumber;
					if(carNo.equals(memberNo.trim())){
						bindManager.updateBinding(UnboundPhoneLogin.this, bindHandler, userAccount.cardNumber, userAccount.password,"UN","03", phoneNumber);//进行业务绑定
					}else{//客户积分卡号不同，提示用户未开通手机登录
						showNoOpenDialog();
						return;
					}
				}
				
			}else if(msg.equals("102")){//返回错误
				ToastUtil.showToast(this, R.string.toast_error_web);
				return;
			}else if(msg.equals("-2")){
				return;
			}else{
				ToastUtil.showToast(this, R.string.unbound_phoneLogin_failure);
			}
		}else{
			ToastUtil.showToast(this, R.string.unbound_phoneLogin_failure);
		}
	}
	
	/**
	 * 进行手机登录绑定句柄  
	 * @param msg   返回结果
	 */
	private void handleBindResult(String msg){
		dismissLoading();
		if(msg != null){
			// On "59980" the screen exits and any running countdown is stopped. "5998810" opens
			// the no-open dialog, and other codes show a failure toast, except "-2".
			if(msg.equals("59980")){
				MobclickAgent.onEvent(this, "jrdx023");//友盟统计 验证码登录成功
				ToastUtil.showToast(this, R.string.unbound_phoneLogin_succeed);
				exit();
				if(countdownTimer != null){
					countdownTimer.stop();
				}
			}else if(msg.equals("5998810")){
				showNoOpenDialog();
			}else if(msg.equals("102")){//返回错误
				ToastUtil.showToast(this, R.string.toast_error_web);
			}else if(msg.equals("-2")){
				return;
			}else{
				ToastUtil.showToast(this, R.string.unbound_phoneLogin_failure);
			}
		}else{
			ToastUtil.showToast(this, R.string.unbound_phoneLogin_failure);
		}
	}
		
	/**
	 * 计时器进行获取验证码按钮时间回调处理
	 */
	Handler countdownHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
				// On each tick the remaining time is shown in whole seconds by integer division,
				// so 42900 ms displays "42秒". It is also stored in remainingMillis so a rebuilt
				// screen can resume the countdown.
				switch(msg.what){
				case 1:		//计时中
					long millisUntilFinished = (Long) msg.obj;
					sendButton.setText(millisUntilFinished/1000+"秒");
					remainingMillis = millisUntilFinished;//剩余毫秒数
					break;
				// At the end of the countdown, remainingMillis is reset to defaultTimeout, which
				// tells restoreCountdown there is nothing to resume.
				case -1:		//计时完毕
					sendButton.setClickable(true);
					sendButton.setText(getResources().getString(R.string.sendVerificationCode));
					sendButton.setTextColor(getResources().getColor(R.color.blue1));
					remainingMillis = defaultTimeout;//剩余毫秒数复原
					phoneText.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * 验证码输入框监听
	 */
	class PhoneInputWatcher implements TextWatcher{
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Reads the field itself rather than s, so the check always sees the current full
			// text.
			if(StringUtils.isEmpty(codeEdit.getText().toString())){
				submitButton.setBackgroundResource(R.drawable.confirm_disable);
				// A zero shadow radius removes the shadow in the disabled state, and the enabled
				// branch restores a radius of 3.
				submitButton.setShadowLayer(0, 0, 0, Color.parseColor("#000000"));
				submitButton.setClickable(false);
				submitButton.setTextColor(getResources().getColor(R.color.gray_color3));
			}else{
				submitButton.setBackgroundResource(R.drawable.confirm_btn);
				submitButton.setShadowLayer(3, 1, 1, Color.parseColor("#000000"));
				submitButton.setTextColor(getResources().getColor(R.color.text_color));
				submitButton.setClickable(true);
			}
		}
	}
	/**
	 *进行绑定弹窗 
	 */
	private void showExitDialog(){
		final ChoiceDialog choiceDialog = new ChoiceDialog(UnboundPhoneLogin.this,
				getString(R.string.unbound_phoneLogin_failure_unable_login),
				getResources().getString(R.string.yes_exit),
				getResources().getString(R.string.no_exit));
		choiceDialog.setChoiceListener(new ChoiceDialog.ChoiceDialogListener() {
			
			@Override
			public void onChoice(String msg) {
				if(msg.equals("yes")){
					choiceDialog.dismiss();
					//显示加载框并匹配验证码
					if(loadingDialog==null){
						loadingDialog = new LoadingDialog(UnboundPhoneLogin.this, "");
						loadingDialog.setOnKeyListener(new BackKeyListener());
						loadingDialog.init();
						// Cancelling closes the loading dialog and cancels both the code sender
						// and the binding service, so no late result is handled.
						loadingDialog.setCancelListener(new LoadingDialog.CancelListener() {
							@Override
							public void onCancel() {
								dismissLoading();
								codeSender.cancel();
								bindManager.cancel();
							}
						});
						loadingDialog.show();
						codeSender.matchCode(UnboundPhoneLogin.this, matchCodeHandler, phoneNumber,5,verificationCode);
					}
				}else{
					choiceDialog.dismiss();
				}
			}
		});
		choiceDialog.show();
	}
	/**
	 * 手机号变更提示弹窗
	 */
	private void showPhoneChangeDialog(){
		final ChoiceDialog choiceDialog = new ChoiceDialog(UnboundPhoneLogin.this,
				getString(R.string.phone_change),
				getResources().getString(R.string.confirmOk),
				getResources().getString(R.string.no_exit));
		choiceDialog.setChoiceListener(new ChoiceDialog.ChoiceDialogListener() {
			@Override
			public void onChoice(String msg) {
				if(msg.equals("yes")){
					// Confirming clears the stored session, finishes the open activities and opens
					// LoginMain fresh.
					SessionUtil.clearSession(UnboundPhoneLogin.this);
					finishAllActivity();
					Intent intent = new Intent(UnboundPhoneLogin.this,LoginMain.class);
					startActivity(intent);
					choiceDialog.dismiss();
				}else{
					choiceDialog.dismiss();
				}
			}
		});
		choiceDialog.show();
	}
	/**
	 *进行用户手机未开通弹窗 
	 */
	private void showNoOpenDialog(){
		final ConfirmDialog confirmDialog = new ConfirmDialog(UnboundPhoneLogin.this,
				getResources().getString(R.string.no_open_phoneLogin),
				getResources().getString(R.string.confirmOk));
		confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmDialogListener(){
			@Override
			public void onConfirm() {
				confirmDialog.dismiss();
				// Dismissing the notice also stops any running countdown.
				if(countdownTimer != null){
					countdownTimer.stop();
				}
			}
		});
		confirmDialog.show();
	}
	private void dismissLoading() {
        // The dialog is closed and its reference cleared only while it is showing and the activity
        // is not finishing. Otherwise the reference is kept, which also keeps showExitDialog from
        // starting a new match.
        if (loadingDialog != null && loadingDialog.isShowing()
                && UnboundPhoneLogin.this != null
                && !UnboundPhoneLogin.this.isFinishing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
