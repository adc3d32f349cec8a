/*
 * Lets a user request an SMS verification code for a phone number and then submit that code to
 * start a password reset. A tap on the send control checks the number and calls
 * smsCodeSender.sendCode. The reply arrives through sendCodeHandler and is handled in
 * showSendResult, which starts a countdown whose ticks come back through countdownHandler. A tap
 * on commit shows a loading dialog and calls matchCode, whose reply goes through verifyCodeHandler
 * to showVerifyResult; that opens ResetPassword when exactly one member number is returned,
 * otherwise ResetPasswordCrad. The static sentPhone and remainingCountdown outlive the activity,
 * so a new instance resumes an unfinished countdown in onCreate.
 */
package com.ralrolio.lcgj.ui.security;

import android.content.Intent;
import android.net.Uri;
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
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.net.bean.MatchVerificationCode;
import com.ralrolio.lcgj.net.bean.SendValidateCode;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.ChoiceDialog;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.ui.login.CardQueryService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 密码重置
 * 
 */
public class SendResetPassword extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener {

	private RelativeLayout titleLayout;
	private ScrollView scrollView;
	private Button backButton;
	private TextView sendCodeView;
	private EditText phoneEdit;
	private EditText codeEdit;
	private Button commitButton;
    private TextView countdownHintView;
	private InputMethodManager inputMethodManager;
	private LoadingDialog loadingDialog;

	/**
	 * Used here only to be cancelled together with smsCodeSender when the loading dialog is
	 * cancelled.
	 */
	private CardQueryService sessionHelper;
	/**
	 * Set by sendCodeHandler before showSendResult runs, because the success branch reads
	 * getMemberNumberCount from it.
	 */
	private SendValidateCode sendValidateResult;
    /**
     * Set by verifyCodeHandler before showVerifyResult runs, because the success branch reads its
     * member number list.
     */
    private MatchVerificationCode matchVerificationResult;
	/**
	 * Created anew for each send or restored countdown, and stopped before moving on to a reset
	 * screen.
	 */
	private CountdownTimer countDownTimer;
	// 已发送验证码的手机号码
    public static String sentPhone = "";
    // 短信倒计时间隔60秒
    private static long DEFAULT_COUNTDOWN_MS = 1000 * 60L;
    // 剩余倒计时间
    public static long remainingCountdown = DEFAULT_COUNTDOWN_MS;

    // 手机号码
    private String phoneNumber;
    // 验证码
    private String verificationCode;
    /**
     * Runs both the send request and the match request, replying through the Handler passed to
     * each call.
     */
    private VerificationCodeSender smsCodeSender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_reset_password);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
								| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Must run before restoreCountdown, which writes to countdownHintView and sendCodeView.
		initViews();
        smsCodeSender = new VerificationCodeSender();
		sessionHelper = new CardQueryService();
		restoreCountdown();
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
	 * 恢复倒计时
	 */
	private void restoreCountdown() {
		// remainingCountdown equals the 60000 ms default only when no countdown has run or the
		// last one finished, because countdownHandler's -1 case resets it. If a previous instance
		// left, for example, 42000, the new timer runs for those 42000 ms rather than a full
		// minute.
		if (!(remainingCountdown == DEFAULT_COUNTDOWN_MS)) {
		    String text = String.format(getString(R.string.hasBeenSend), sentPhone);  
            countdownHintView.setText(text);
            sendCodeView.setClickable(false);
            sendCodeView.setTextColor(getResources().getColor(R.color.gray_color2));
            countDownTimer = new CountdownTimer(remainingCountdown, 1000, countdownHandler);
            countDownTimer.start();
            countdownHintView.setVisibility(View.VISIBLE);
            // Restores the number the code was sent to; initViews has already put the same value
            // into phoneEdit.
            phoneNumber = sentPhone;
        } 
	}

	private void initViews() {
		titleLayout = (RelativeLayout) findViewById(R.id.send_reset_password_title);
		scrollView = (ScrollView) findViewById(R.id.send_reset_password_scrollView);
		backButton = (Button) findViewById(R.id.send_reset_password_back);
		phoneEdit = (EditText) findViewById(R.id.send_reset_password_editphone);
		codeEdit = (EditText) findViewById(R.id.send_reset_password_editcode);
		sendCodeView = (TextView) findViewById(R.id.send_reset_password_send);
		countdownHintView  = (TextView) findViewById(R.id.send_reset_password_phonetext);
		commitButton = (Button) findViewById(R.id.send_reset_password_commit);

		phoneEdit.addTextChangedListener(new InputWatcher());
		codeEdit.addTextChangedListener(new InputWatcher());

		backButton.setOnClickListener(this);
		sendCodeView.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		// Commit stays disabled until InputWatcher sees text in both fields.
		commitButton.setClickable(false);

		// Touches on the title bar or the scroll area hide the soft keyboard through onTouch.
		titleLayout.setOnTouchListener(this);
		scrollView.setOnTouchListener(this);

		// Prefills the number a code was last sent to, or an empty string when none is pending.
		phoneEdit.setText(sentPhone);
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean returnBoolean = false;
		try {
			// getCurrentFocus returns null when no view has focus, which makes this line throw;
			// the catch then leaves the return value false, so the touch is not consumed.
			returnBoolean = inputMethodManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnBoolean;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_reset_password_back:
			try {
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			exit();
			break;
		case R.id.send_reset_password_send:
			phoneNumber = phoneEdit.getText().toString();
			// Only emptiness and a length of 11 are checked here; the server's 9010808 and 9010809
			// replies show the same phone error toast.
			if (StringUtils.isEmpty(phoneNumber)) {
			    ToastUtil.showToast(this, R.string.toast_input_fillIn_phone);
                break;
            } else if (phoneNumber.length() != 11) {
                ToastUtil.showToast(this, R.string.toast_input_phone_error);
                break;
            }
			
			// The control is disabled before the request so repeated taps cannot send twice;
			// showSendResult re-enables it whatever the reply.
			sendCodeView.setClickable(false);
			sendCodeView.setTextColor(getResources().getColor(R.color.gray_color2));
			smsCodeSender.sendCode(this, sendCodeHandler, phoneNumber, 2);
			break;
		case R.id.send_reset_password_commit:
			verificationCode = codeEdit.getText().toString();
			phoneNumber = phoneEdit.getText().toString();
			if (verificationCode == null || verificationCode.equals("")) {
			    ToastUtil.showToast(this, R.string.verification_code_null);
            } else {
	            // While a dialog exists, a further commit tap does nothing; dismissLoading sets
	            // the field back to null so the next submit can run.
	            if (null == loadingDialog) {
	                loadingDialog = new LoadingDialog(this, "");
	                loadingDialog.setOnKeyListener(new BackKeyListener());
	                loadingDialog.setCancelListener(new LoadingDialog.CancelListener() {
	                    @Override
	                    public void onCancel() {
	                        // Cancelling closes the dialog and cancels both helpers, so a late
	                        // reply cannot arrive.
	                        dismissLoading();
	                        smsCodeSender.cancel();
	                        sessionHelper.cancel();
	                    }
	                });
	                loadingDialog.show();
	                smsCodeSender.matchCode(this, verifyCodeHandler, phoneNumber, 2, verificationCode);
	            }
            }
			break;
		default:
			break;
		}
	}
	
	Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // Message 1 carries the remaining milliseconds as a Long, shown in whole seconds
                // by integer division, so 59500 appears as "59秒". The value is also saved to the
                // static field so a reopened screen can resume.
                long v = (Long) msg.obj;
                sendCodeView.setText( v / 1000 + "秒");
                remainingCountdown = v;
                break;
            case -1:
                // Message -1 marks the end of the countdown: the send control is restored and the
                // saved time is reset, so restoreCountdown will not restart it.
                sendCodeView.setClickable(true);
                sendCodeView.setText(getResources().getString(R.string.sendVerificationCode));
                sendCodeView.setTextColor(getResources().getColor(R.color.red_color1));
                remainingCountdown = DEFAULT_COUNTDOWN_MS;
                countdownHintView.setVisibility(View.INVISIBLE);
                break;
            }
        }
    };

    Handler sendCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                sendValidateResult = (SendValidateCode) msg.obj;
                // A missing result object is handled like a network failure, code "102".
                if (sendValidateResult != null) {
                    showSendResult(sendValidateResult.getType());
                } else {
                    showSendResult("102");
                }
                break;
            case -1:
                showSendResult("102");
                break;
            case -2:
                // In showSendResult, "-2" matches no specific branch and ends in the system
                // exception toast.
                showSendResult("-2");
                break;
            }
        }
    };

    Handler verifyCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                matchVerificationResult = (MatchVerificationCode) msg.obj;
                if (matchVerificationResult != null) {
                	showVerifyResult(matchVerificationResult.getType());
                } else {
                	showVerifyResult("102");
                }
                break;
            case -1:
            	showVerifyResult("102");
                break;
            case -2:
            	// In showVerifyResult, "-2" matches no branch, so no toast is shown and the
            	// loading dialog stays open.
            	showVerifyResult("-2");
                break;
            }
        }
    };

	private void showSendResult(String type) {
		// The send control is re-enabled first; only a success with members disables it again for
		// the countdown.
		sendCodeView.setTextColor(getResources().getColor(R.color.red_color1));
        sendCodeView.setClickable(true);
		if (type.equals("102")) {
			ToastUtil.showToast(this, R.string.toast_error_web);
	    } else if (type.equals("9010100")) {
			// A success reply with zero member numbers opens the dialog offering a phone call
			// instead of starting a countdown.
			if (sendValidateResult.getMemberNumberCount() > 0) {
	            String text = String.format(getString(R.string.hasBeenSend), phoneNumber);
	            countdownHintView.setText(text);
                sendCodeView.setClickable(false);
                sendCodeView.setTextColor(getResources().getColor(R.color.gray_color2));
                countDownTimer = new CountdownTimer(DEFAULT_COUNTDOWN_MS, 1000, countdownHandler);
                countDownTimer.start();
                countdownHintView.setVisibility(View.VISIBLE);
                // Recorded so that a reopened screen prefills this number and resumes the
                // countdown.
                sentPhone = phoneNumber;
			} else {
				showNoMemberDialog();
			}
		} else if (type.equals("9010809")) {
		    ToastUtil.showToast(this, R.string.toast_input_phone_error);
        } else if (type.equals("9010808")) {
            ToastUtil.showToast(this, R.string.toast_input_phone_error);
        } else {
            ToastUtil.showToast(this, R.string.toast_systemException);
        }
	}
	private void showVerifyResult(String type) {
        if (type.equals("102")) {
        	dismissLoading();
            ToastUtil.showToast(this, R.string.toast_error_web);
        } else if (type.equals("9011100")) {
        	dismissLoading();
        	ArrayList<MatchVerificationCode.MemberNumberList> memberNumberList = matchVerificationResult.getMemberNumberList();
            // Both conditions together mean exactly one entry. A single member goes straight to
            // ResetPassword with its card number and CRM id; an empty or longer list goes to
            // ResetPasswordCrad.
            if (memberNumberList.size() > 0 && memberNumberList.size() == 1) {
                MatchVerificationCode.MemberNumberList model = memberNumberList.get(0);
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setClass(this, ResetPassword.class);
                intent.putExtra("cardNum", model.getMemberNumber());
                intent.putExtra("CRMMemberId",model.getMemberCrmId());
                intent.putExtra("MobileNum", phoneNumber);
                intent.putExtra("content", verificationCode);
                // onActivityResult ignores the request code and acts only on the result code.
                startActivityForResult(intent, 2);
                if (countDownTimer != null) {
                    countDownTimer.stop();
                }
                // Clearing sentPhone means a later visit starts with an empty phone field.
                sentPhone = "";
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setClass(this, ResetPasswordCrad.class);
                intent.putExtra("MobileNum", phoneNumber);
                intent.putExtra("content", verificationCode);
                startActivityForResult(intent, 2);
                if (countDownTimer != null) {
                    countDownTimer.stop();
                }
                sentPhone = "";
            }
        } else if (type.equals("9011804")) {
        	dismissLoading();
            ToastUtil.showToast(this, R.string.verification_code_error);
        } else if (type.equals("9011806")) {
        	dismissLoading();
            ToastUtil.showToast(this, R.string.verification_code_error);
        } else if (type.equals("9011805")) {
        	dismissLoading();
            ToastUtil.showToast(this, R.string.verification_code_timeout);
        } else if (!type.equals("-2")) {
        	dismissLoading();
            ToastUtil.showToast(this, R.string.verification_code_error);
        }
    }

	private void showNoMemberDialog() {
		final ChoiceDialog dialog = new ChoiceDialog(this,
				getString(R.string.find_password_failure1), getResources()
						.getString(R.string.view_resetpassword_client),
				getResources().getString(R.string.no_exit));
		dialog.setChoiceListener(new ChoiceDialog.ChoiceDialogListener() {

			@Override
			public void onChoice(String strChoice) {
				// "yes" opens the dialer prefilled with the number from resources through
				// ACTION_DIAL; either choice closes the dialog.
				if (strChoice.equals("yes")) {
					Intent intent = new Intent();
					Uri uri = Uri.parse("tel:"
							+ getResources().getString(R.string.phone));
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(uri);
					startActivity(intent);
					dialog.dismiss();
				} else {
					dialog.dismiss();
				}

			}

		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The inputs and the hint are cleared whatever the result; RESULT_OK also closes this
		// screen through exit, so a finished reset does not return here.
		phoneEdit.setText("");
		codeEdit.setText("");
		countdownHintView.setVisibility(View.INVISIBLE);
		switch (resultCode) {
		case RESULT_OK:
			exit();
			break;
		default:
			break;
		}
	}

	/**
	 * Each field gets its own instance, but every instance checks both fields, so the commit state
	 * stays right whichever field changes.
	 */
	class InputWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (StringUtils.isEmpty(phoneEdit.getText().toString())
					|| StringUtils.isEmpty(codeEdit.getText().toString())) {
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
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

    private void dismissLoading() {
        // The dialog is dismissed only while it is showing and the activity is not finishing; only
        // then is the field set to null, which lets the next commit create a new dialog and send
        // again.
        if (loadingDialog != null && loadingDialog.isShowing() && this != null
                && !this.isFinishing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

}
