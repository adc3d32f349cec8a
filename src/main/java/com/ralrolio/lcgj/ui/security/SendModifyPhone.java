/*
 * Runs the screen that confirms the user's current phone by SMS code before changing it; the
 * number comes from the "phone" intent extra and cannot be edited here. A VerificationCodeSender
 * sends and checks the code, and its replies land on sendCodeHandler and matchHandler. Each reply
 * is reduced to a type string for handleSendResult or handleVerifyResult. A verified code opens
 * ModifyPhone, and when that returns RESULT_OK, its new number is passed back to this screen's
 * caller. The static countdownMillis lets a new instance resume a resend countdown that is still
 * running.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.net.bean.MatchVerificationCode;
import com.ralrolio.lcgj.net.bean.SendValidateCode;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.util.PhoneMasker;
import com.ralrolio.lcgj.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class SendModifyPhone extends BaseActivity implements OnClickListener,OnTouchListener{

	private static long defaultCountdown=60000;//发送后的倒计时时长
	/**
	 * Static and shared by every instance of this screen, but separate from the countdownMillis
	 * field in SendFindCard. Each tick writes here and the timer's end resets it.
	 */
	public static long countdownMillis=defaultCountdown;//倒计时初始化

	/**
	 * The send branch refuses to send when this is null or empty.
	 */
	private String phoneNumber;
	private String verificationCode;//验证码

	//控件
	private LinearLayout titleLayout;
	private ScrollView scrollView;
	private Button backButton;
	private EditText codeEdit;
	private TextView sendCodeView;
	private TextView phoneHintView;
	private Button submitButton;

	private InputMethodManager inputMethodManager;//输入法管理器;

	private VerificationCodeSender sendCodeRequest;//发送验证码请求

	private LoadingDialog loadingDialog;
	private CountdownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_modify_phone);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//获取输入法管理器

		//当输入窗口开启，给控件重新局部，不遮挡其他控件
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Read before initViews, which formats the masked number into the hint.
		phoneNumber = getIntent().getStringExtra("phone");
		initViews();

		sendCodeRequest=new VerificationCodeSender();
		restoreCountdown();//发送验证码后跳到其他页面再次回来
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// ActivityTracker is told on resume here and on stop in onStop.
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
	//如果countdownMillis不等于默认值defaultCountdown，则设置倒计时
	private void restoreCountdown() {

		if(countdownMillis!=defaultCountdown){
			// Unlike initViews, the restored hint uses the unmasked number. For example, 42000 ms
			// left restarts the timer from 42000 with 1000 ms ticks.
			String tipToPhone = String.format(getString(R.string.hasBeenSend),phoneNumber);
			phoneHintView.setText(tipToPhone);
			sendCodeView.setClickable(false);
			sendCodeView.setTextColor(getResources().getColor(R.color.gray_color3));
			countDownTimer=new CountdownTimer(countdownMillis, 1000,countdownHandler);
			countDownTimer.start();
			phoneHintView.setVisibility(View.VISIBLE);
		}
	}


	private void initViews(){
		titleLayout=(LinearLayout)findViewById(R.id.shed_modify_phone_title);
		backButton=(Button)findViewById(R.id.shed_modify_phone_back);
		scrollView=(ScrollView)findViewById(R.id.shed_modify_phone_scrollView);
		codeEdit=(EditText)findViewById(R.id.shed_modify_phone_edit);
		sendCodeView=(TextView)findViewById(R.id.shed_modify_phone_send);
		phoneHintView=(TextView)findViewById(R.id.shed_modify_phone_phonetext);
		submitButton=(Button)findViewById(R.id.shed_modify_phone_submit);

		codeEdit.addTextChangedListener(new ModifyPhoneTextWatcher());

		backButton.setOnClickListener(this);
		sendCodeView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// Submit starts unclickable. ModifyPhoneTextWatcher enables it once the code box has text.
		submitButton.setClickable(false);

		titleLayout.setOnTouchListener(this);
		scrollView.setOnTouchListener(this);

		// The hint text is set here, but it is shown only by a successful send or by
		// restoreCountdown.
		String phoneNumberHint=PhoneMasker.mask(phoneNumber);
		String tipToPhone = String.format(getString(R.string.hasBeenSend),phoneNumberHint);
		phoneHintView.setText(tipToPhone);

	}

	//输入框内容改变观察者
	class ModifyPhoneTextWatcher implements TextWatcher{

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// Only the code box is watched. The disabled state removes the text shadow, and the
			// enabled state sets radius 3 with a 1,1 offset.
			if(StringUtils.isEmpty(codeEdit.getText().toString())){
				submitButton.setBackgroundResource(R.drawable.confirm_disable);
				submitButton.setShadowLayer(0, 0, 0,Color.parseColor("#000000"));
				submitButton.setClickable(false);
				submitButton.setTextColor(getResources().getColor(R.color.gray_color3));
			}else{
				submitButton.setBackgroundResource(R.drawable.confirm_btn);
				submitButton.setShadowLayer(3, 1, 1,Color.parseColor("#000000"));
				submitButton.setTextColor(getResources().getColor(R.color.text_color));
				submitButton.setClickable(true);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

		@Override
		public void afterTextChanged(Editable s) {}

	}

	//界面滑动屏蔽键盘
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean isClosed = false;
		try { //隐藏软键盘
			// With no focused view, the exception is caught and false is returned, so the touch is
			// not consumed.
			isClosed = inputMethodManager.hideSoftInputFromWindow(SendModifyPhone.this
					.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isClosed;
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()){

		case R.id.shed_modify_phone_back:
			// Unlike SendFindCard, back exits without first hiding the keyboard.
			exit();
			break;

		case R.id.shed_modify_phone_send://点击发送验证码

			// Only null or empty is checked; the length is not checked.
			if(phoneNumber==null||phoneNumber.equals("")){
				ToastUtil.showToast(SendModifyPhone.this, R.string.no_phone_contact_service);
			}else{
				sendCodeView.setClickable(false);
				sendCodeView.setTextColor(getResources().getColor(R.color.gray_color3));
				sendCodeRequest.sendCode(SendModifyPhone.this, sendCodeHandler, phoneNumber,6);
			}
			break;

		case R.id.shed_modify_phone_submit://点击提交验证码
			verificationCode=codeEdit.getText().toString();
			//发送验证码
			if(verificationCode==null||verificationCode.equals("")){
				ToastUtil.showToast(SendModifyPhone.this, R.string.verification_code_null);
			}else{

				// A non-null loadingDialog means a check is in flight, so repeat taps do nothing.
				if(loadingDialog==null){
					loadingDialog=new LoadingDialog(SendModifyPhone.this,"");
					loadingDialog.setOnKeyListener(new BackKeyListener());
					loadingDialog.setCancelListener(new LoadingDialog.CancelListener(){

						@Override
						public void onCancel() {
							dismissLoading();
							sendCodeRequest.cancel();
						}
					});
					loadingDialog.show();
					sendCodeRequest.matchCode(SendModifyPhone.this, matchHandler, phoneNumber, 6, verificationCode);
				}
			}

			break;

		default:;
		}
	}

	//发送验证码结果处理
	Handler sendCodeHandler =new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what -2 passes "-2"; -1 and a null payload pass "102"; 1 passes the type from
			// SendValidateCode.
			switch (msg.what) {
			case -2:
				handleSendResult("-2");
				break;

			case -1:
				handleSendResult("102");
				break;

			case 1:
				sendCodeResult=(SendValidateCode) msg.obj;
				if(sendCodeResult!=null){
					handleSendResult(sendCodeResult.getType());
				}else{
					handleSendResult("102");
				}
				break;

			default:
			}
		}
	};
	private SendValidateCode sendCodeResult;

	//发送验证码结果处理
	private void handleSendResult(String type){

		// Re-enabled up front. Only the 9010100 branch greys it again and starts a fresh 60000 ms
		// countdown, whatever countdownMillis holds. "-2" falls to the final else and shows the
		// send-failure toast.
		sendCodeView.setTextColor(getResources().getColor(R.color.blue1));
		sendCodeView.setClickable(true);

		if(type.equals("102")){
			ToastUtil.showToast(SendModifyPhone.this, R.string.toast_error_web);
		}else if(type.equals("9010100")){
			countDownTimer=new CountdownTimer(60000, 1000,countdownHandler);
			countDownTimer.start();
			sendCodeView.setClickable(false);
			sendCodeView.setTextColor(getResources().getColor(R.color.gray_color3));
			phoneHintView.setVisibility(View.VISIBLE);
		}else if(type.equals("9010809")){
			ToastUtil.showToast(SendModifyPhone.this, R.string.toast_systemException);
		}else{
			ToastUtil.showToast(SendModifyPhone.this, R.string.verification_code_sendFailure);
		}
	}


	//验证验证码结果处理
	Handler matchHandler =new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -2:
				handleVerifyResult("-2");
				break;

			case -1:
				handleVerifyResult("102");
				break;

			case 1:
				matchResult=(MatchVerificationCode) msg.obj;
				if(matchResult!=null){
					handleVerifyResult(matchResult.getType());
				}else{
					handleVerifyResult("102");
				}
				break;

			default:
			}
		}
	};
	private MatchVerificationCode matchResult;
	//验证验证码结果处理
	private void handleVerifyResult(String type){
		// Dismisses before branching, so every outcome, including "-2", closes the loading dialog.
		dismissLoading();
		if(type.equals("102")){
			ToastUtil.showToast(SendModifyPhone.this, R.string.toast_error_web);
		}else if(type.equals("9011100")){//验证成功
			MobclickAgent.onEvent(SendModifyPhone.this, "jrdx028");
			Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
			intent.setClass(SendModifyPhone.this, ModifyPhone.class);
			// Request code 2. The countdown is stopped once ModifyPhone is launched.
			startActivityForResult(intent, 2);
			if(countDownTimer!=null){
				countDownTimer.stop();
			}
		} else if(type.equals("9011804")){
			ToastUtil.showToast(SendModifyPhone.this, R.string.verification_code_error);
		} else if(type.equals("9011806")){
			ToastUtil.showToast(SendModifyPhone.this, R.string.verification_code_error);
		} else if(type.equals("9011805")){
			ToastUtil.showToast(SendModifyPhone.this, R.string.verification_code_timeout);
		} else if(type.equals("-2")){
			return;
		}else{
			ToastUtil.showToast(SendModifyPhone.this, R.string.verification_code_error);
		}
	}



	Handler countdownHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Shows the remaining whole seconds (42750 ms gives "42秒") and saves the millis for
			// restoreCountdown. what -1 restores the link and resets countdownMillis to
			// defaultCountdown.
			case 1:
				long millisUntilFinished=(Long) msg.obj;
				sendCodeView.setText(millisUntilFinished/1000+"秒");
				countdownMillis=millisUntilFinished;
				break;

			case -1:
				sendCodeView.setClickable(true);
				sendCodeView.setText(getResources().getString(R.string.sendVerificationCode));
				sendCodeView.setTextColor(getResources().getColor(R.color.blue1));
				countdownMillis=defaultCountdown;
				phoneHintView.setVisibility(View.INVISIBLE);
				break;
			}
		};
	};



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){

		// Hides the hint and clears the code box on every return, whatever the result code.
		phoneHintView.setVisibility(View.INVISIBLE);
		codeEdit.setText("");

		switch (resultCode) {
		case RESULT_OK:
			// On RESULT_OK, the new number from the "phone" extra is forwarded to this screen's
			// caller under result code -2, and then the screen exits.
			String phone=data.getStringExtra("phone");
			Intent intent=new Intent();
			intent.putExtra("phone",phone);
			setResult(-2, intent);
			exit();
			break;

		default:;

		}
	}

	private void dismissLoading(){
		// Nulling the field lets the next submit create a new dialog.
		if (loadingDialog != null && loadingDialog.isShowing()&&this!=null&&!isFinishing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
