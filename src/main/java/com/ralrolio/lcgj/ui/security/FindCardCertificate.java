/*
 * Lets the user locate a membership card by certificate type and number and then have an SMS sent
 * about it. A commit tap checks both fields, shows a loading dialog and asks
 * CardQueryService.queryCard to look up cards, with the answer coming back to queryHandler.
 * handleQueryResult matches the returned member numbers against the card list passed in the
 * intent. Only a single match goes on to CardQueryService.findCard, whose answer reaches
 * smsHandler and handleSmsResult. The loadingDialog field is shared by both steps: it stays
 * visible from the query through the SMS request and is cleared by dismissLoading.
 */
package com.ralrolio.lcgj.ui.security;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import com.ralrolio.lcgj.util.AppConfig;
import com.ralrolio.lcgj.util.PhoneMasker;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.net.bean.QueryCard;
import com.ralrolio.lcgj.net.bean.ResultMsg;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.ChoiceDialog;
import com.ralrolio.lcgj.ui.UI_tools.ConfirmDialog;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.ui.login.CardQueryService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity listens to clicks on the back, type and commit views, and to touches on the title
 * bar and scroll view so it can hide the keyboard.
 */
public class FindCardCertificate extends BaseActivity implements OnClickListener, OnTouchListener {

	private RelativeLayout titleBar;
	private Button backButton;
	private ScrollView scrollView;
	private EditText typeEdit, codeEdit;
	private Button commitButton;
	private LoadingDialog loadingDialog;
	private CardQueryService cardQueryService;
	private InputMethodManager inputMethodManager;
	/**
	 * Phone number from the launching intent, passed to findCard and shown masked in the
	 * sent-confirmation dialog.
	 */
	private String phone;
	private String certificateCode;
	/**
	 * Holds the code from AppConfig.CERTIFICATE_TYPE_CODES at the same index as the name shown in
	 * typeEdit; the two arrays are read as parallel lists.
	 */
	private String certificateType;
	/**
	 * Kept in a field so handleQueryResult can read the card list of the last successful query.
	 */
	private QueryCard queryResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_card_certificate);
		this.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard starts hidden, and the window resizes rather than pans when it opens, so
		// the scroll view can still reach the commit button.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");
		// Replaces the empty list made at the field declaration; these are the card numbers that
		// query results are checked against.
		cardList = intent.getStringArrayListExtra("cardList");
		initViews();
		cardQueryService = new CardQueryService();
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
		titleBar = (RelativeLayout) findViewById(R.id.find_card_certifica_title);
		backButton = (Button) findViewById(R.id.find_card_certifica_back);
		scrollView = (ScrollView) findViewById(R.id.find_card_certifica_scrollView);
		typeEdit = (EditText) findViewById(R.id.find_card_certifica_type);
		codeEdit = (EditText) findViewById(R.id.find_card_certifica_code);
		commitButton = (Button) findViewById(R.id.find_card_certifica_commit);
		
		// Both fields share one watcher class, because the commit button depends on both of them
		// being non-empty.
		typeEdit.addTextChangedListener(new CardNumberWatcher());
		codeEdit.addTextChangedListener(new CardNumberWatcher());
		
		backButton.setOnClickListener(this);
		typeEdit.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		// This comes after setOnClickListener, which makes a view clickable, so the button starts
		// disabled until the watcher enables it.
		commitButton.setClickable(false);
		titleBar.setOnTouchListener(this);
		scrollView.setOnTouchListener(this);
		
		// Index 0 is the default, and the shown name and the stored code are set together so they
		// stay in step.
		typeEdit.setText(AppConfig.CERTIFICATE_TYPE_NAMES[0]);
		certificateType = AppConfig.CERTIFICATE_TYPE_CODES[0];
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean isHideKeyboard=false;
		//隐藏软键盘
		try{
			// If nothing has focus, getCurrentFocus returns null and the catch block leaves false.
			// Returning true consumes the touch, so a touch that closes the keyboard does not also
			// reach the scroll view.
			isHideKeyboard = inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}catch(Exception e){
			e.printStackTrace();
		}
		return isHideKeyboard;
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_card_certifica_back:
			exit();
			break;
		case R.id.find_card_certifica_type:
			// The picked row index selects the display name and the code from the two parallel
			// arrays.
			new AlertDialog.Builder(this)
			.setIcon(R.drawable.ic_dialog_menu_generic)
			.setTitle("证件类型")
			.setItems(AppConfig.CERTIFICATE_TYPE_NAMES,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							typeEdit.setText(AppConfig.CERTIFICATE_TYPE_NAMES[which]);
							certificateType = AppConfig.CERTIFICATE_TYPE_CODES[which];
						}
					}).show();
			break;
		case R.id.find_card_certifica_commit:
			certificateCode = codeEdit.getText().toString();
			if (StringUtils.isEmpty(typeEdit.getText().toString())) {

				ToastUtil.showToast(this,
						R.string.toast_register_fillIn_certificateType);
				return;
			}

			if (StringUtils.isEmpty(certificateCode)) {

				ToastUtil.showToast(this,
						R.string.toast_register_fillIn_certificateNumber);
				return;
			}
			// A non-null loadingDialog means a request is still in progress, so further commit
			// taps are ignored until dismissLoading clears the field.
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(this, null);
				loadingDialog.setOnKeyListener(new BackKeyListener());
				loadingDialog
						.setCancelListener(new LoadingDialog.CancelListener() {
							public void onCancel() {
								dismissLoading();
								// The dialog is dismissed before the service is cancelled, so the
								// screen is freed even if the cancel delivers no result.
								cardQueryService.cancel();
							}
						});
				loadingDialog.show();
				cardQueryService.queryCard(this, queryHandler, "", "", certificateType, certificateCode);
			}
			break;
		default:
			break;
		}

	}
	ArrayList<String> cardList = new ArrayList<String>();
	/**
	 * Turns service messages into type strings: what 1 carries a QueryCard, and a null object is
	 * handled like what -1 as "102"; -2 is passed on as "-2".
	 */
	Handler queryHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				queryResult = (QueryCard) msg.obj;
				if (null != queryResult) {

					handleQueryResult(queryResult.getType());

				} else {
					handleQueryResult("102");

				}
				break;

			case -1:
				handleQueryResult("102");

				break;
			case -2:
				handleQueryResult("-2");
				break;
			}
		}
	};
	
	

	
	/**
	 * "59970" is the only code that can lead to the SMS step. "-2" changes nothing on screen, and
	 * every other branch dismisses the loading dialog, some also showing a toast.
	 */
	private void handleQueryResult(String msg) {

		if (msg == null || msg.equals("")) {
			dismissLoading();
			ToastUtil.showToast(this, R.string.toast_systemException);
		} else if (msg.equals("59970")) {
			if(queryResult != null && queryResult.getResult().size()>0){
				List<QueryCard.Cards> listcard = queryResult.getResult();
				int num = 0;
				String cardnum = null;
			    // Counts each pair in which a returned member number equals a card from the
			    // intent. For example, cardList [A, B] against a result [B, C] gives num 1 and
			    // cardnum B, while [A, B] against [A, B] gives num 2.
			    for (int i = 0; i < cardList.size(); i++) {
					String s = cardList.get(i);
					for (int f = 0; f < listcard.size(); f++) {
						String card = listcard.get(f).getMemberNumber();
						if (card.equals(s)) {
							  num=num+1;
							  cardnum = card;
						}
					}
				}
			    // Only exactly one match continues; zero or several matches show the same
			    // customer-service dialog.
			    if(num==1){
			    	// The loading dialog is left open here; handleSmsResult dismisses it when
			    	// smsHandler delivers the reply.
			    	cardQueryService.findCard(this, smsHandler, phone, cardnum, "1");
			    	
			    }else if(num>1){
			    	dismissLoading();
			        showFailureDialog(getString(R.string.find_card_failure));
			    }else{
			    	dismissLoading();
			        showFailureDialog(getString(R.string.find_card_failure));
			    }
			    
			}else{
				dismissLoading();
		        showFailureDialog(getString(R.string.find_card_failure));
			}
			
		} else if (msg.equals("102")) {
			dismissLoading();
			ToastUtil.showToast(this, R.string.toast_error_web);

		} else if (msg.equals("5997-99")) {
			dismissLoading();
			ToastUtil.showToast(this, R.string.toast_systemException);
					
		}else if (msg.equals("5997104")) {
			dismissLoading();
			ToastUtil.showToast(this, R.string.toast_systemException);
					
		} else if (msg.equals("5997-2")) {
			dismissLoading();
			ToastUtil.showToast(this, R.string.no_corresponding);
			        
		} else if (msg.equals("59972")) {
			dismissLoading();
			ToastUtil.showToast(this, R.string.no_corresponding);
					
		} else if (msg.equals("-2")){
		} else if (msg.equals("101")){
			dismissLoading();
			ToastUtil.showToast(this, R.string.toast_systemException);
		} else if (msg.equals("5997101")){
			dismissLoading();
			ToastUtil.showToast(this, R.string.toast_systemException);
		}else {
			// Unrecognised codes only close the loading dialog, with no message to the user.
			dismissLoading();
		}
	}

	/**
	 * 发送短信交互结果
	 */
	Handler smsHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				ResultMsg resultMsg = (ResultMsg) msg.obj;
				if (null != resultMsg) {

					handleSmsResult(resultMsg.getType());

				} else {
					handleSmsResult("102");

				}
				break;
			case -1:
				handleSmsResult("102");
				break;
			case -2:
				handleSmsResult("-2");
				break;
			}
		}
	};
	
	/**
	 * The loading dialog is dismissed first, so every SMS outcome frees the screen; only "9009100"
	 * shows the sent dialog, and "-2" stays silent.
	 */
	private void handleSmsResult(String msg) {

		dismissLoading();
		if ("102".equals(msg)) {
			dismissLoading();
			ToastUtil.showToast(this, R.string.toast_error_web);
		} else if ("9009100".equals(msg)) {
			showSmsSent(phone);
		}  else if ("-2".equals(msg)){
		} else {
			ToastUtil.showToast(this, R.string.sms_send_failure);
		}
	}

	/**
	 * 验证码已发送
	 */
	private void showSmsSent(final String phone) {
		// Confirming the dialog returns RESULT_OK with an empty intent and closes the screen.
		MobclickAgent.onEvent(this, "jrdx003");
		// 号码隐藏处理
		String ph = PhoneMasker.mask(phone);
		
		String text = String.format(getString(R.string.hasBeenSendDialog), ph);
		final ConfirmDialog nd = new ConfirmDialog(this, text, getResources()
				.getString(R.string.confirm));
		nd.setConfirmListener(new ConfirmDialog.ConfirmDialogListener() {
			public void onConfirm() {
				nd.dismiss();
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				exit();
			}
		});
		nd.show();
	}

	/**
	 * 显示电话咨询客服的弹出框
	 */
	private void showFailureDialog(final String promptTitle) {
		
		//弹出客服电话框
		MobclickAgent.onEvent(this, "jrdx004");
		// The "yes" choice opens the dialer with the service number from resources; ACTION_DIAL
		// only fills in the number and places no call. Both choices close the dialog.
		final ChoiceDialog nd = new ChoiceDialog(this, promptTitle, getResources()
				.getString(R.string.view_resetpassword_client), getResources()
				.getString(R.string.no_exit));
		nd.setChoiceListener(new ChoiceDialog.ChoiceDialogListener() {
			public void onChoice(String result) {
				if (result.equals("yes")) {
					Intent intent = new Intent();
					Uri uri = Uri.parse("tel:" + getResources().getString(R.string.phone));
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(uri);
					startActivity(intent);
					nd.dismiss();
				} else {
					nd.dismiss();
				}
			}
		});
		nd.show();
	}

	/**
	 * The field is set back to null only when the dialog is showing and the activity is not
	 * finishing; that null is what lets the next commit start a new request.
	 */
	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()&& this != null && !this.isFinishing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	/**
	 * Enables the commit button only while both the type and the code fields hold text, and
	 * re-checks on every edit to either one.
	 */
	class CardNumberWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (StringUtils.isEmpty(typeEdit.getText().toString())
					|| StringUtils.isEmpty(codeEdit.getText().toString())) {
				commitButton.setBackgroundResource(R.drawable.do_not_click);
				commitButton.setClickable(false);
				commitButton.setTextColor(getResources().getColor(R.color.gray_color2));

			} else {
				commitButton.setBackgroundResource(R.drawable.login_button_btn);
				commitButton.setTextColor(getResources().getColor(R.color.red_color1));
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
}
