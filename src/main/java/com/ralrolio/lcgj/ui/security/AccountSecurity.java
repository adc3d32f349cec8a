/*
 * Lets a logged-in user set or replace a password-protection question and answer. The screen has
 * two modes, switched by customMode: picking one of presetQuestions into questionEdit, or typing a
 * question into customQuestionEdit. updateSubmitButton runs on every text change and mode switch,
 * and enables submit only when the active mode's question and answer are both non-empty. On
 * submit, if the cached userInfo already holds a question, the user must confirm the replacement
 * first. A LoadingDialog is then shown, and submitSecurityAnswer posts the pair on a worker thread
 * whose Handler passes a result code to onSubmitResult on the UI thread.
 */
package com.ralrolio.lcgj.ui.security;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ZYHApplication;
import com.ralrolio.lcgj.b.LoginState;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.net.bean.ResultMsg;
import com.ralrolio.lcgj.net.bean.UserinfoBean;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.ChoiceDialog;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Registered as the touch listener of the title and scroll views, so that touching either hides
 * the soft keyboard.
 */
public class AccountSecurity extends BaseActivity implements View.OnTouchListener{

	private LinearLayout titleLayout;
	private LinearLayout selectLayout;
	private LinearLayout customLayout;
	private ScrollView scrollView;
	
	private LinearLayout choiceProblemLayout;
	private LinearLayout customQuestionLayout;
	private ImageView choiceProblemImage;
	private ImageView customQuestionImage;
	private EditText questionEdit;
	private EditText answerEdit;

	private EditText customQuestionEdit;
	private EditText customAnswerEdit;
	
	private Button backButton;
	private InputMethodManager inputMethodManager;
	
	
	private Button submitButton;

	/**
	 * Filled from the active mode's edits when submit is tapped; confirmReplaceQuestion's callback
	 * and onSubmitResult read them afterwards, so they must be set before either runs.
	 */
	private String securityQuestion;
	private String securityAnswer;
	
	/**
	 * False shows selectLayout and makes submit read questionEdit/answerEdit; true shows
	 * customLayout and makes it read the custom edits.
	 */
	private boolean customMode = false;
	
	/**
	 * Set on the first window focus change, so measureLayout runs once per activity instance.
	 */
	private boolean layoutMeasured = false;
	private int layoutWidth;
	private int layoutHeight;
	
	/**
	 * The picker dialog returns an index into this array, so the shown text and the stored
	 * question always come from the same entry.
	 */
	private String[] presetQuestions = { "您小学班主任的名字是?",
			"您最熟悉的童年好友名字是?", "您的学号(或工号)是?", "您父亲的名字是?",
			"您母亲的名字是?", "您家乡的名字?", "您的电话号码是?" };
	
	private ResultMsg lastResult;
	private ApiService apiService = null;
	private LoginState appSettings;
	/**用户信息*/
	private UserinfoBean.UserinfoResult userInfo;

	/**
	 * Non-null while a request is in flight. The direct submit path starts a request only when
	 * this is null, which stops a second tap from sending twice.
	 */
	private LoadingDialog loadingDialog;
	 
	
	 
	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_security);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Keeps the keyboard hidden on entry, and resizes the window when it opens so the scroll
		// view can keep the fields reachable.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		appSettings = LoginState.getInstance();
		// May be null; initViews and the submit branch both check before reading it.
		userInfo = ((ZYHApplication) this.getApplication()).getUserInfo();
		initViews();
		// Starts in preset mode, which also sets the submit button's initial state.
		showPresetQuestion();
		apiService=new ApiService();
		MobclickAgent.onEvent(this, "jrdx018");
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
    
	/**
	 * 初始化页面
	 */
	private void initViews() {
		titleLayout = (LinearLayout) findViewById(R.id.account_security_title);
		selectLayout = (LinearLayout) findViewById(R.id.account_security_selectLayout);
		customLayout = (LinearLayout) findViewById(R.id.account_security_customLayout);
		// 返回
		backButton = (Button) findViewById(R.id.account_security_back);
		scrollView = (ScrollView) findViewById(R.id.account_security_scrollView);
		
		choiceProblemLayout = (LinearLayout) findViewById(R.id.account_security_choice_problem);
		customQuestionLayout = (LinearLayout) findViewById(R.id.account_security_custom_question);
		choiceProblemImage = (ImageView) findViewById(R.id.account_security_choice_problemImage);
		customQuestionImage = (ImageView) findViewById(R.id.account_security_custom_questionImage);
		questionEdit = (EditText) findViewById(R.id.account_security_question_edit);
		answerEdit = (EditText) findViewById(R.id.account_security_answer_edit);

		customQuestionEdit = (EditText) findViewById(R.id.account_security_custom_question_edit);
		customAnswerEdit = (EditText) findViewById(R.id.account_security_custom_answer_edit);
		
		submitButton = (Button) findViewById(R.id.account_security_answer_submit);
		
		// Each of the four edits gets its own watcher, so a keystroke in either mode re-evaluates
		// the submit button.
		questionEdit.addTextChangedListener(new InputWatcher());
		customQuestionEdit.addTextChangedListener(new InputWatcher());
		answerEdit.addTextChangedListener(new InputWatcher());
		customAnswerEdit.addTextChangedListener(new InputWatcher());

		
		choiceProblemLayout.setOnClickListener(clickListener);
		customQuestionLayout.setOnClickListener(clickListener);
		questionEdit.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);

		submitButton.setOnClickListener(clickListener);
		
		// Stays unclickable until updateSubmitButton sees both fields of the active mode filled.
		submitButton.setClickable(false);
		titleLayout.setOnTouchListener(this);
		scrollView.setOnTouchListener(this);
		
		// Only the stored question is prefilled, and only when it is non-empty. Because
		// questionEdit then has text, the user only needs to type an answer to enable submit.
		if(userInfo!=null){
			String securityQuestion = userInfo.getSecurityQuestion();
			if (securityQuestion != null && !securityQuestion.equals("")) {
				questionEdit.setText(securityQuestion.trim());
			}
		}
	}
	
	/**
	 * Only onTextChanged does work; the other two callbacks are required by TextWatcher and are
	 * left empty.
	 */
	class InputWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			updateSubmitButton();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable arg0) {

		}

	}
	
	
	
	/**
	 * 点击事件
	 */
	ClickThrottleListener clickListener = new ClickThrottleListener() {
		// Dispatches on the view id; ids not listed here fall through to default and do nothing.
		@Override
		public void onThrottledClick(View v) {
			switch (v.getId()) {
			// 返回
			case R.id.account_security_back:
				exit();
				break;
			// 选择问题
			case R.id.account_security_choice_problem:
				// getCurrentFocus returns null when no view has focus. The resulting exception is
				// caught, so the mode switch below still happens.
				try {
					inputMethodManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
				answerEdit.clearFocus();
				customAnswerEdit.clearFocus();
				
				
				showPresetQuestion();
				break;
			// 自定义问题
			case R.id.account_security_custom_question:
				try {
					inputMethodManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Clears focus on all the preset-mode edits before hiding them, so the hidden
				// layout keeps no cursor.
				questionEdit.clearFocus();
				answerEdit.clearFocus();
				customAnswerEdit.clearFocus();
				
				showCustomQuestion();
				break;
			// 密保问题
			case R.id.account_security_question_edit:
				securityAnswer = customAnswerEdit.getText().toString();

				AlertDialog.Builder localBuilder = new AlertDialog.Builder(
						new ContextThemeWrapper(AccountSecurity.this,
								R.style.AlertDialogCustom));
				localBuilder.setIcon(R.drawable.ic_dialog_menu_generic);
				localBuilder.setTitle("请选择您的密码保护问题");
				// The same index sets both the field text and securityQuestion. Submit later
				// re-reads questionEdit, so the field text is what gets sent.
				localBuilder.setItems(presetQuestions,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialoginterface, int i) {
								questionEdit.setText(presetQuestions[i]);
								securityQuestion = presetQuestions[i];
							}
						});
				localBuilder.show();
				break;
			// 密保问题提交
			case R.id.account_security_answer_submit:
				// Reads only the visible mode's edits. Text left in the other mode's fields is
				// ignored.
				if(customMode){
					securityQuestion = customQuestionEdit.getText().toString();
					securityAnswer = customAnswerEdit.getText().toString();
				}else{
					securityQuestion = questionEdit.getText().toString();
					securityAnswer = answerEdit.getText().toString();
				}
				// A non-empty stored question means one already exists, so the user must confirm
				// the replacement. For example, a stored value of "" or null skips the
				// confirmation and submits directly.
				String securityQuestionTemp = userInfo != null ? userInfo.getSecurityQuestion() : null;
				if(securityQuestionTemp != null && !securityQuestionTemp.equals("")){
					confirmReplaceQuestion();
				}else{
					if(loadingDialog == null){
						loadingDialog = new LoadingDialog(AccountSecurity.this,"");
						loadingDialog.setOnKeyListener(new BackKeyListener());
						loadingDialog.init();
						// Cancelling closes the dialog, then cancels the request. A worker failure
						// whose message is "shutdown" then arrives as "-2", which onSubmitResult
						// passes over without a toast.
						loadingDialog.setCancelListener(new LoadingDialog.CancelListener() {
							@Override
							public void onCancel() {
								dismissLoading();
								apiService.cancel();
							}
						});
						loadingDialog.show();
						// The member id from LoginState is sent under the CRMMemberId key; the
						// parameter is named userName.
						submitSecurityAnswer(AccountSecurity.this, appSettings.crmMemberId,
								securityQuestion, securityAnswer);
					}
				}
				
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Both branches apply the same enabled or disabled look and clickability; only the pair of
	 * edits checked depends on customMode. Example: in custom mode, with the question "abc" and an
	 * empty answer, the button stays gray and unclickable.
	 */
	private void updateSubmitButton() {
		if (!customMode) {
			if (!StringUtils.isEmpty(questionEdit.getText().toString())
					&& !StringUtils.isEmpty(answerEdit.getText().toString())) {
				submitButton.setBackgroundResource(R.drawable.confirm_btn);
				submitButton.setShadowLayer(3, 1, 1,Color.parseColor("#000000"));
				submitButton.setTextColor(getResources().getColor(R.color.text_color));
				submitButton.setClickable(true);
			} else {
				submitButton.setBackgroundResource(R.drawable.confirm_disable);
				submitButton.setShadowLayer(0, 0, 0,Color.parseColor("#000000"));
				submitButton.setClickable(false);
				submitButton.setTextColor(getResources().getColor(R.color.gray_color3));
			}
		} else {
			if (!StringUtils.isEmpty(customQuestionEdit.getText().toString())
					&& !StringUtils.isEmpty(customAnswerEdit.getText().toString())) {
				submitButton.setBackgroundResource(R.drawable.confirm_btn);
				submitButton.setShadowLayer(3, 1, 1,Color.parseColor("#000000"));
				submitButton.setTextColor(getResources().getColor(R.color.text_color));
				submitButton.setClickable(true);
			} else {
				submitButton.setBackgroundResource(R.drawable.confirm_disable);
				submitButton.setShadowLayer(0, 0, 0,Color.parseColor("#000000"));
				submitButton.setClickable(false);
				submitButton.setTextColor(getResources().getColor(R.color.gray_color3));
			}
		}
	}

	
	/**
	 * Returns whether the keyboard was actually hidden. When that is false, including the caught
	 * case of no focused view, the touch is not reported as consumed.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent arg1) {
		boolean hideResult = false;
		try {
			hideResult = inputMethodManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hideResult;
	}

	
	/**
	 * Sends the new question and answer on a worker thread and reports the outcome through
	 * onSubmitResult on the UI thread. Message codes: 1 means a result arrived (a null result
	 * counts as "102"), -1 means any other failure ("102"), and -2 means the call was cancelled by
	 * apiService.cancel().
	 */
	private void submitSecurityAnswer(final Context context,final String userName,
			final String SecurityQuestion, final String SecurityAnswer) {
		// handler处理线程返回结果
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The Handler is created on the UI thread during the click, so it uses that
				// thread's looper, and this switch may update views and dialogs.
				switch (msg.what) {
				case 1:
					lastResult = (ResultMsg) msg.obj;
					if (lastResult != null) {
						onSubmitResult(lastResult.getType());
					} else {
						onSubmitResult("102");
					}
					break;
				case -1:
					onSubmitResult("102");
					break;
				case -2:
					onSubmitResult("-2");
					break;
				default:
					break;
				}
			}
		};

		// 启动线程查询
		new Thread() {
			@Override
			public void run() {
				// The same Message is filled on both the success path and the exception path, and
				// sent once at the end.
				Message loginMessage = new Message();
				ResultMsg loginResult = null;
				try {
					// The question and answer go with fixed values for the three other operation
					// fields, so one submitUserInfo call carries only the security change.
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("CRMMemberId", userName);
					map.put("SecurityAnswer", SecurityAnswer);
					map.put("SecurityQuestion", SecurityQuestion);
					map.put("EmailOperation", "4");
					map.put("AddressOperation", "4");
					map.put("PhoneOperation", "4");
					loginResult = apiService.submitUserInfo(context, map);
					loginMessage.obj = loginResult;
					loginMessage.what = 1;
				} catch (Exception er) {
					er.printStackTrace();
					String message = er.getMessage();
					// Only a message exactly equal to "shutdown" is treated as cancellation. A
					// null message or any other text becomes -1, which is shown as a network
					// error.
					if (message != null && message.equals("shutdown")) {
						loginMessage.what = -2;
					} else {
						loginMessage.what = -1;
					}
					loginMessage.obj = loginResult;
				}
				handler.sendMessage(loginMessage);
			}
		}.start();
	}
	
	/**
	 * Dismisses the loading dialog before any branch, so it closes whatever the outcome. A null or
	 * empty code shows the generic settings failure.
	 */
	private void onSubmitResult(String msg) {
		dismissLoading();
		if(msg==null||msg.equals("")){
			ToastUtil.showToast(this,
					 R.string.settings_failed);
			return;
		}
		// On success the cached question is updated, so the next submit goes through
		// confirmReplaceQuestion. Clearing all four edits triggers the watchers, which grays out
		// submit again.
		if(msg.equals("60000")){
			MobclickAgent.onEvent(this, "jrdx019");
			ToastUtil.showToast(this,
	        		 R.string.password_protection_succeed);
			if (userInfo != null) {
				userInfo.setSecurityQuestion(securityQuestion);
			}
			questionEdit.setText("");
			customQuestionEdit.setText("");
			answerEdit.setText("");
			customAnswerEdit.setText("");
		}else if(msg.equals("102")){
			ToastUtil.showToast(this,
					 R.string.toast_error_web);
		}else if(msg.equals("-2")){
			// 请求已被取消，不提示
		}else{
			ToastUtil.showToast(this,
					 R.string.settings_failed);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The flag is set right after the first pass, so this loop body runs at most once and
		// later focus changes skip it.
		while (!layoutMeasured){
			measureLayout();
			layoutMeasured = true;
		}
	}

	private void measureLayout() {
		 layoutWidth = customQuestionEdit.getWidth();
		 layoutHeight = customQuestionEdit.getHeight();
		 layoutWidth = 420;
	}

	/**
	 * customMode is set before updateSubmitButton, because that method reads it to choose which
	 * edits to check. INVISIBLE keeps the hidden layout's space.
	 */
	private void showPresetQuestion() {
		customMode = false;
		updateSubmitButton();
		choiceProblemImage.setBackgroundResource(R.drawable.question_down);
		customQuestionImage.setBackgroundResource(R.drawable.question_up);
		selectLayout.setVisibility(View.VISIBLE);
		customLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Mirror of showPresetQuestion: it sets the mode first, then swaps the arrow images and which
	 * layout is visible.
	 */
	private void showCustomQuestion() {
		customMode = true;
		updateSubmitButton();
		choiceProblemImage.setBackgroundResource(R.drawable.question_up);
		customQuestionImage.setBackgroundResource(R.drawable.question_down);
		selectLayout.setVisibility(View.INVISIBLE);
		customLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The "yes" branch always builds a new LoadingDialog, without the null check used by the
	 * direct path, and submits the securityQuestion and securityAnswer captured at tap time. Any
	 * other choice clears both answer fields, which disables submit through the watchers.
	 */
	private void confirmReplaceQuestion(){
		final ChoiceDialog choiceDialog = new ChoiceDialog(AccountSecurity.this,
				getString(R.string.replace_password_protection),
				getResources().getString(R.string.yes_exit),
				getResources().getString(R.string.no_exit));
		choiceDialog.setChoiceListener(new ChoiceDialog.ChoiceDialogListener() {
			@Override
			public void onChoice(String result) {

				// "yes"为是，其余为否
				if (result.equals("yes")) {
					choiceDialog.dismiss();
					loadingDialog = new LoadingDialog(AccountSecurity.this,"");
					loadingDialog.setOnKeyListener(new BackKeyListener());
					loadingDialog.setCancelListener(new LoadingDialog.CancelListener() {
						@Override
						public void onCancel() {
							dismissLoading();
							apiService.cancel();
						}
					});
					loadingDialog.show();
					submitSecurityAnswer(AccountSecurity.this, appSettings.crmMemberId,
							securityQuestion, securityAnswer);
				} else {
					answerEdit.setText("");
					customAnswerEdit.setText("");
					choiceDialog.dismiss();
				}
			}
		});
		choiceDialog.show();
	}

	/**
	 * Dismisses the dialog and clears the field only when it is showing and the activity is not
	 * finishing. Otherwise loadingDialog keeps its reference.
	 */
	private void dismissLoading() {
		if(loadingDialog!=null&&loadingDialog.isShowing()){
			if (AccountSecurity.this != null && !AccountSecurity.this.isFinishing())
			{
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}
	}
}
