/*
 * Runs the screen that recovers a member card number by phone: the user types an 11-character
 * number, requests a code, then submits it. onClick calls sendCode or matchCode on a
 * VerificationCodeSender. Each reply arrives on its own Handler (sendCodeHandler, matchHandler,
 * resultHandler), which reduces the message to a type string for the matching handle method. A
 * match with exactly one card number goes straight to findCard on CardQueryService, while other
 * counts hand the list to FindCardCertificate. The static countdownMillis and lastSentPhone
 * outlive the activity, so a new instance resumes a running resend countdown and refills the phone
 * box.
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
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.net.bean.MatchVerificationCode;
import com.ralrolio.lcgj.net.bean.ResultMsg;
import com.ralrolio.lcgj.net.bean.SendValidateCode;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.ConfirmDialog;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.ui.login.CardQueryService;
import com.ralrolio.lcgj.util.PhoneMasker;
import com.ralrolio.lcgj.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Listens for clicks on back, send and commit, and for touches on the title bar and scroll view,
 * where any touch tries to hide the soft keyboard.
 */
public class SendFindCard extends BaseActivity implements OnClickListener,OnTouchListener{

	/**
	 * 60000 ms is 60 s. It also works as a sentinel: countdownMillis equal to this value means no
	 * countdown is in progress.
	 */
	private static long defaultCountdown=60000;//发送后的倒计时时长
	/**
	 * Static, so the remaining time survives this activity being destroyed. countdownHandler
	 * writes every tick here and resets it to defaultCountdown when the timer ends.
	 */
	public static long countdownMillis=defaultCountdown;//倒计时初始化

	/**
	 * Static like countdownMillis. initViews prefills the phone box from it and restoreCountdown
	 * shows it in the hint. It is set only by a send reply that starts the countdown. It is
	 * emptied on the hand-off to FindCardCertificate and on find replies other than 102 and -2.
	 */
	public static String lastSentPhone="";//本次发送所使用的手机号码
	private String verificationCode;//验证码
	private String currentPhone; //记录当前使用的电话号码

	//控件
	private RelativeLayout titleLayout;
	private ScrollView scrollView;
	private Button backButton;
	private EditText phoneEdit;
	private EditText codeEdit;
	private TextView sendCodeView;
	private TextView phoneHintView;
	private Button commitButton;

	private InputMethodManager inputMethodManager;//输入法管理器;

	private VerificationCodeSender sendCodeRequest;//发送验证码请求
	private CardQueryService findCardRequest;//找回卡号请求

	private LoadingDialog loadingDialog;
	/**
	 * A new instance is built every time a countdown starts. It is stopped when leaving for
	 * FindCardCertificate and after a successful find.
	 */
	private CountdownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_find_card);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//获取输入法管理器

		//当输入窗口开启，给控件重新局部，不遮挡其他控件
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Views must be bound before restoreCountdown writes to phoneHintView and sendCodeView.
		initViews();

		sendCodeRequest=new VerificationCodeSender();
		findCardRequest=new CardQueryService();

		restoreCountdown();//发送验证码后跳到其他页面再次回来
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports page resume to the Umeng analytics agent, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	//如果countdownMillis不等于默认值defaultCountdown，则设置倒计时
	private void restoreCountdown() {

		// Example: the user left the page with 42 s to go, so countdownMillis is 42000. This
		// instance greys the send link and restarts the timer from 42000 ms with 1000 ms ticks.
		if(countdownMillis!=defaultCountdown){
			String tipToPhone = String.format(getString(R.string.hasBeenSend),lastSentPhone);
			phoneHintView.setText(tipToPhone);
			sendCodeView.setClickable(false);
			sendCodeView.setTextColor(getResources().getColor(R.color.gray_color2));
			countDownTimer=new CountdownTimer(countdownMillis, 1000,countdownHandler);
			countDownTimer.start();
			phoneHintView.setVisibility(View.VISIBLE);
			// Commit reads the phone again from phoneEdit, which initViews prefilled with this
			// same lastSentPhone.
			currentPhone = lastSentPhone;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onDestroy() {

		super.onDestroy();
	}


	private void initViews(){
		titleLayout=(RelativeLayout)findViewById(R.id.send_find_card_title);
		scrollView=(ScrollView)findViewById(R.id.send_find_card_scrollView);
		backButton=(Button)findViewById(R.id.send_find_card_back);
		phoneEdit=(EditText)findViewById(R.id.send_find_card_editphone);
		codeEdit=(EditText)findViewById(R.id.send_find_card_editcode);
		sendCodeView=(TextView)findViewById(R.id.send_find_card_send);
		phoneHintView=(TextView)findViewById(R.id.send_find_card_phonetext);
		commitButton=(Button)findViewById(R.id.send_find_card_commit);

		phoneEdit.addTextChangedListener(new FindCardTextWatcher());
		codeEdit.addTextChangedListener(new FindCardTextWatcher());

		backButton.setOnClickListener(this);
		sendCodeView.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		// Commit starts unclickable. FindCardTextWatcher enables it once both boxes hold text.
		commitButton.setClickable(false);

		titleLayout.setOnTouchListener(this);
		scrollView.setOnTouchListener(this);

		// Stays empty until a send reply starts a countdown and records lastSentPhone.
		phoneEdit.setText(lastSentPhone);


	}

	//输入框内容改变观察者
	class FindCardTextWatcher implements TextWatcher{

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// Both boxes share this check and it reads both fields rather than s, so editing
			// either one re-evaluates the pair. Commit is enabled only when neither box is empty.
			if(StringUtils.isEmpty(phoneEdit.getText().toString())||StringUtils.isEmpty(codeEdit.getText().toString())){
				commitButton.setBackgroundResource(R.drawable.do_not_click);
				commitButton.setClickable(false);
				commitButton.setTextColor(getResources().getColor(R.color.red_color2));
			}else{
				commitButton.setBackgroundResource(R.drawable.login_button_btn);
				commitButton.setTextColor(getResources().getColor(R.color.red_color1));
				commitButton.setClickable(true);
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
		// getCurrentFocus returns null when no view has focus; the resulting exception is caught
		// and false is returned. The hide result becomes the consumed flag, so only a touch that
		// actually closes the keyboard is consumed.
		boolean isClosed = false;
		try { //隐藏软键盘
			isClosed = inputMethodManager.hideSoftInputFromWindow(SendFindCard.this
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

		case R.id.send_find_card_back:
			try {
				// Same null-focus guard as onTouch, so back still exits when nothing has focus.
				inputMethodManager.hideSoftInputFromWindow(SendFindCard.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
				e.printStackTrace();
			}
			exit();
			break;

		case R.id.send_find_card_send://点击发送验证码

			// Only emptiness and a length of exactly 11 characters are checked; whether the
			// characters are digits is not.
			currentPhone = phoneEdit.getText().toString();
			if(StringUtils.isEmpty(currentPhone)){
				ToastUtil.showToast(SendFindCard.this, R.string.toast_input_fillIn_phone);

			}else if(currentPhone.length()!=11){
				ToastUtil.showToast(SendFindCard.this, R.string.toast_input_phone_error);

			}else{
				// The link is greyed before the request so repeated taps cannot send twice.
				// handleSendResult re-enables it for every reply and greys it again only when the
				// countdown starts.
				sendCodeView.setClickable(false);
				sendCodeView.setTextColor(getResources().getColor(R.color.gray_color2));
				sendCodeRequest.sendCode(SendFindCard.this, sendCodeHandler, currentPhone,3);
			}

			break;

		case R.id.send_find_card_commit://点击下一步
			verificationCode=codeEdit.getText().toString();

			currentPhone = phoneEdit.getText().toString();
			// Only the code is checked here. The watcher has already kept commit unclickable while
			// either box was empty.
			if(verificationCode==null||verificationCode.equals("")){
				ToastUtil.showToast(SendFindCard.this, R.string.verification_code_null);
			}else{
				//发送验证码
				if(loadingDialog==null){
					loadingDialog=new LoadingDialog(SendFindCard.this,"");
					loadingDialog.setOnKeyListener(new BackKeyListener());
					loadingDialog.setCancelListener(new LoadingDialog.CancelListener(){
						@Override
						public void onCancel() {
							// Cancelling dismisses the dialog and then cancels both requests,
							// because the dialog stays up across the match and the follow-up find.
							dismissLoading();
							sendCodeRequest.cancel();
							findCardRequest.cancel();
						}
					});
					loadingDialog.show();
					sendCodeRequest.matchCode(SendFindCard.this, matchHandler, currentPhone, 3, verificationCode);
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
			// what -2 passes "-2"; -1 and a null payload both pass "102"; 1 passes the type from
			// SendValidateCode. Any other what is dropped.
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
	/**
	 * Read only inside sendCodeHandler.
	 */
	private SendValidateCode sendCodeResult;

	//发送验证码结果处理
	private void handleSendResult(String type){

		// The link is re-enabled first, so every outcome except the countdown branch leaves it
		// usable. "-2" matches no branch and shows the system-exception toast.
		sendCodeView.setTextColor(getResources().getColor(R.color.red_color1));
		sendCodeView.setClickable(true);

		if(type.equals("102")){
			ToastUtil.showToast(SendFindCard.this, R.string.toast_error_web);
		}else if(type.equals("9010100")){
			String tipToPhone = String.format(getString(R.string.hasBeenSend),currentPhone);
			phoneHintView.setText(tipToPhone);
			sendCodeView.setClickable(false);
			sendCodeView.setTextColor(getResources().getColor(R.color.gray_color2));
			// Starts from the current countdownMillis, which is defaultCountdown (60000 ms) unless
			// an earlier countdown is mid-run.
			countDownTimer=new CountdownTimer(countdownMillis, 1000,countdownHandler);
			countDownTimer.start();
			phoneHintView.setVisibility(View.VISIBLE);
			// Recorded only after this branch, so restoreCountdown and initViews show the number
			// the code went to.
			lastSentPhone = currentPhone;
		}else if(type.equals("9010808")){//手机号码格式不正确
			ToastUtil.showToast(SendFindCard.this, R.string.toast_input_phone_error);

		}else if(type.equals("9010809")){//手机号不存在
			ToastUtil.showToast(SendFindCard.this, R.string.toast_resetpassword_phoneNoExsit);

		}else{
			ToastUtil.showToast(SendFindCard.this, R.string.toast_systemException);
		}
	}




	//发送验证码准确性验证结果处理
	Handler matchHandler =new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Same mapping as sendCodeHandler. matchResult is kept in a field because
			// handleMatchResult reads its card list.
			switch (msg.what) {
			case -2:
				handleMatchResult("-2");
				break;

			case -1:
				handleMatchResult("102");
				break;

			case 1:
				matchResult=(MatchVerificationCode) msg.obj;
				if(matchResult!=null){
					handleMatchResult(matchResult.getType());
				}else{
					handleMatchResult("102");
				}
				break;

			default:
			}
		}
	};
	private MatchVerificationCode matchResult;
	//发送验证码准确性验证结果处理
	private void handleMatchResult(String type){

		if(type.equals("102")){
			dismissLoading();
			ToastUtil.showToast(SendFindCard.this, R.string.toast_error_web);
		}else if(type.equals("9011100")){
			// With exactly one card number, the loading dialog stays up and findCard is called
			// with "1" as its last argument. handleFindResult dismisses the dialog when
			// resultHandler replies.
			if(matchResult!=null&&matchResult.getMemberNumberList().size()==1){
				findCardRequest.findCard(SendFindCard.this,resultHandler,currentPhone
						,matchResult.getMemberNumberList().get(0).getMemberNumber(),"1");
			}else{
				// Any other count dismisses the dialog and copies the numbers in order. For
				// example, cards A and B give cardList [A, B], sent with "phone" to
				// FindCardCertificate under request code 2.
				dismissLoading();
				ArrayList<String> cardList=new ArrayList<String>();
				for(int i=0;i<matchResult.getMemberNumberList().size();i++){
					MatchVerificationCode.MemberNumberList card=matchResult.getMemberNumberList().get(i);
					cardList.add(card.getMemberNumber());
				}
				Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
				intent.setClass(SendFindCard.this, FindCardCertificate.class);
				intent.putExtra("phone", currentPhone);
				intent.putStringArrayListExtra("cardList", cardList);
				startActivityForResult(intent, 2);
				if(countDownTimer!=null){
					countDownTimer.stop();
				}
				// Clearing it means the next instance of this screen starts with an empty phone
				// box.
				lastSentPhone = "";
			}
		}else if(type.equals("9011803")){//手机号码格式不正确
			dismissLoading();
			ToastUtil.showToast(SendFindCard.this, R.string.toast_input_phone_error);
		}else if(type.equals("9011809")){
			dismissLoading();
			ToastUtil.showToast(SendFindCard.this, R.string.toast_systemException);
		} else if(type.equals("9011804")){
			dismissLoading();
			ToastUtil.showToast(SendFindCard.this, R.string.verification_code_error);
		} else if(type.equals("9011806")){
			dismissLoading();
			ToastUtil.showToast(SendFindCard.this, R.string.verification_code_error);
		} else if(type.equals("9011805")){
			dismissLoading();
			ToastUtil.showToast(SendFindCard.this, R.string.verification_code_timeout);
		} else if(type.equals("-2")){
			dismissLoading();
		} else if(type.equals("9011101")){
			dismissLoading();
			ToastUtil.showToast(SendFindCard.this, R.string.toast_systemException);
		}else{
			dismissLoading();
			ToastUtil.showToast(SendFindCard.this, R.string.verification_code_error);
		}
	}


	//找回卡号结果处理
	Handler resultHandler =new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -2:
				handleFindResult("-2");
				break;

			case -1:
				handleFindResult("102");
				break;

			case 1:
				resultMsg=(ResultMsg) msg.obj;
				if(resultMsg!=null){
					handleFindResult(resultMsg.getType());
				}else{
					handleFindResult("102");
				}
				break;

			default:
			}
		}
	};
	private ResultMsg resultMsg;
	//找回卡号结果处理
	private void handleFindResult(String type) {
		// Runs for every outcome, including "-2". The second call in the 102 branch finds
		// loadingDialog already null and does nothing.
		dismissLoading();
		if (type.equals("102")) {
			dismissLoading();
			ToastUtil.showToast(SendFindCard.this, R.string.toast_error_web);
		} else if (type.equals("9009100")) {
			// Logs an analytics event, then shows the confirmation dialog with the masked number.
			MobclickAgent.onEvent(SendFindCard.this, "jrdx002");

			showSentDialog(currentPhone);
			// 弹框,说明信息发送成功

			if (countDownTimer != null) {
				countDownTimer.stop();
			}

			// 发送手机置空
			lastSentPhone = "";
		} else if (type.equals("-2")) {
			return;
		} else {
			// Any type other than 102, 9009100 and -2 shows this fixed toast and forgets the sent
			// phone.
			ToastUtil.showToast(SendFindCard.this, "找回失败");
			// 发送手机置空
			lastSentPhone = "";
		}
	}


	/**
	 * PhoneMasker masks the phone before it is formatted into hasBeenSendDialog. Confirming
	 * dismisses the dialog and exits this screen.
	 */
	private void showSentDialog(String phone) {

		String replacePhone=PhoneMasker.mask(phone);
		String tipToPhone = String.format(getString(R.string.hasBeenSendDialog),replacePhone);

		final ConfirmDialog confirmDialog = new ConfirmDialog(SendFindCard.this, tipToPhone,
				getResources().getString(R.string.confirm));

		confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmDialogListener() {

			@Override
			public void onConfirm() {
				confirmDialog.dismiss();
				exit();
			}
		});
		confirmDialog.show();
	}

	Handler countdownHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			// what 1 carries the remaining millis as a Long: 42750 shows "42秒" and is saved to
			// countdownMillis. what -1 restores the send link and resets countdownMillis to
			// defaultCountdown, so restoreCountdown stays idle afterwards.
			switch (msg.what) {
			case 1:
				long millisUntilFinished=(Long) msg.obj;
				sendCodeView.setText(millisUntilFinished/1000+"秒");
				countdownMillis=millisUntilFinished;
				break;

			case -1:
				sendCodeView.setClickable(true);
				sendCodeView.setText(getResources().getString(R.string.sendVerificationCode));
				sendCodeView.setTextColor(getResources().getColor(R.color.red_color1));
				countdownMillis=defaultCountdown;
				phoneHintView.setVisibility(View.INVISIBLE);
				break;
			}
		};
	};



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){

		// Both boxes are cleared and the hint hidden whatever the outcome. requestCode is ignored,
		// and only RESULT_OK also closes this screen.
		phoneEdit.setText("");
		codeEdit.setText("");
		phoneHintView.setVisibility(View.INVISIBLE);
		switch (resultCode) {

		case RESULT_OK:
			exit();
			break;

		default:;

		}
	}


	/**
	 * Nulling the field after dismissing lets the commit branch build a fresh dialog for the next
	 * submit.
	 */
	private void dismissLoading(){
		if (loadingDialog != null && loadingDialog.isShowing()&&this!=null&&!isFinishing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
