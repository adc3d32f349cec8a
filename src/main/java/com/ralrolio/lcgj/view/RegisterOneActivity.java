/*
 * Registers a new account by phone: the user enters an 11-digit mobile, requests an SMS code, then
 * submits the mobile, a 6-digit code and a 6–12 character password. The throttled click listener
 * validates input and calls requestVerifyCode or submitRegister, which post forms asynchronously
 * tagged with this activity so onDestroy can cancel them. A successful code request stores the
 * returned vid and starts a 60-second timer, whose messages countDownHandler turns into button
 * text and clickability. A successful registration fills and saves the application's user state,
 * posts a CardEvent and offers a dialog to complete personal information.
 */
package com.ralrolio.lcgj.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolRegister;
import com.ralrolio.lcgj.bean.ProtocolVid;
import com.ralrolio.lcgj.database.UserDao;
import com.ralrolio.lcgj.event.CardEvent;
import com.ralrolio.lcgj.http.ErrorMessages;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.http.request.FormPost;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.CountDownThread;
import com.ralrolio.lcgj.utils.InputKeyListener;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.view.components.MyImageView;
import com.ralrolio.lcgj.view.user.PersonalInformationActivity;
import com.ralrolio.lcgj.widget.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 *
 * 注册界面
 *
 *
 */
public class RegisterOneActivity extends BaseActivity implements
		View.OnTouchListener {
	
	/**
	 * Fetched once in onCreate and shared by onPause and onTouch, which both hide the soft
	 * keyboard.
	 */
	private InputMethodManager inputMethodManager;
	private EditText phoneInput;
	private EditText verifyCodeInput;
	private TextView sendSmsButton;
	private Button submitButton;
	private TextView agreementText;
	/**
	 * Replaced on every successful code request; the timer key is the send button id plus the
	 * class name, and submitRegister cancels with that same key.
	 */
	private CountDownThread countDownManager;
	private HttpClient httpClient;
	private ScrollView scrollView;
	private MyImageView bgImage;
	private EditText passwordInput;
	//短信验证码计时器剩余时间（毫秒）
	public static long countdownMillis = 60 * 1000;
	
	//短信验证码id
	public static String verifyVid;
	
	//手机号、验证码、密码
	private String mobile, verifyCode, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_one);
		// The client comes from the application, so it outlives this screen; requests are tied to
		// this activity only through tag(this).
		httpClient=LCGJApplication.getInstance().getHttpClient();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		//初始化上方标题栏
		initTitleBar();
		//初始化其他视图
		initViews();
		
		// 如果之前获取过短信验证码
		if (countdownMillis != 60 * 1000) {
			// countdownMillis is static, so it survives this activity; any value other than 60000
			// means a tick was recorded and the finish message (-1) has not reset it yet. The
			// timer restarts with a full 60000 ms duration and a 1000 ms interval.
			countDownManager = CountDownThread.newInstance();
			countDownManager.startTimer(
					sendSmsButton.getId() + getClass().toString(), 60 * 1000,
					1000, countDownHandler);
		}
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests enqueued with tag(this) in requestVerifyCode and submitRegister, so
        // their callbacks stop touching this screen's views after it is gone.
        if(httpClient!=null){
        	httpClient.cancelByTag(this);
        }
        
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(this);
		// getCurrentFocus() returns null when no view has focus; the resulting
		// NullPointerException is caught, so pausing never fails on it.
		try {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * 初始化上方标题栏 
	 */
	private void initTitleBar() {
		ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
		TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
		// 设置属性
		mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
		mTitleCenter.setText(getResources().getString(R.string.register));
		// 事件监听
		mBtnLeft.setOnClickListener(clickListener);
	}
	
	/***
	 * 初始化其他视图
	 */
	private void initViews(){
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		// 背景
		bgImage = (MyImageView) findViewById(R.id.tools_image_bg);
		// 手机号输入框
        phoneInput = (EditText) findViewById(R.id.user_phone);
        // 短信验证码输入框
        verifyCodeInput = (EditText) findViewById(R.id.verification_code);
        // 密码输入框
        passwordInput = (EditText) findViewById(R.id.password);
        // 服务协议
        agreementText = (TextView) findViewById(R.id.agreement);
        // 获取短信验证码按钮
        sendSmsButton = (TextView) findViewById(R.id.send_sms);
        // 提交按钮
        submitButton = (Button) findViewById(R.id.submit);
        // 设置背景
        bgImage.setBackgroundResource(R.mipmap.register_bj);
        String agreementString=getResources().getString(R.string.agree_agreement);
		SpannableStringBuilder builder = new SpannableStringBuilder(agreementString); 
		ForegroundColorSpan redSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_orange));
		// Colours from character index 2 to the end, so the first two characters keep the default
		// colour; a 10-character string gets orange on indices 2 to 9.
		builder.setSpan(redSpan, 2, agreementString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
        agreementText.setText(builder);
        // 设置输入规则
        phoneInput.setKeyListener(new InputKeyListener());
        // Phone and code fields share this key listener, while the password field keeps its
        // default input.
        verifyCodeInput.setKeyListener(new InputKeyListener());
        // 事件监听
        sendSmsButton.setOnClickListener(clickListener);
        agreementText.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        // Touching the scroll area calls onTouch, which hides the keyboard.
        scrollView.setOnTouchListener(this);
	}
	
	 @Override
	    public boolean onTouch(View v, MotionEvent event) {
	        // Returns true, which consumes the touch, only when the keyboard was actually hidden;
	        // otherwise false lets the ScrollView scroll normally.
	        boolean isHidden = false;
	        try {
	            isHidden = inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
	                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return isHidden;
	    }
	
	 /***
	   * 获取短信验证码的方法
	   */
	  private void requestVerifyCode(String mobile,String type) {
	    Map<String, String> params = new HashMap<String, String>();
	    // The only caller passes type "1".
	    params.put("mobile", mobile);
	    params.put("type", type);
	    FormPost post=(FormPost)httpClient.newFormPost().url("https://service.example/verify/002.lcgj");
	    // tag(this) is what lets onDestroy cancel this request.
	    post.setParams(params).tag(this).enqueue2(new JsonResponseCallback<ProtocolVid>() {

	      @Override
	      public void onSuccess(int statusCode, ProtocolVid response) {
	        if (null != response) {
	          // 数据解析获得的对象
	          ToastUtil.showToast(RegisterOneActivity.this, response.getResultMsg());
	          // Only result code "1" stores the vid and starts the timer; any other code makes the
	          // button clickable again so the user can retry.
	          if (response.getResultCode().equals("1")) {
	            // 获取到数据才开启倒计时
	            verifyVid = response.getVid();
	            // 开启 60秒后获取短信验证码按钮可点击
	            countDownManager = CountDownThread.newInstance();
	            countDownManager.startTimer(sendSmsButton.getId()
	                + RegisterOneActivity.this.getClass().toString(), 60 * 1000, 1000,
	                countDownHandler);
	          } else {
	            sendSmsButton.setClickable(true);
	          }
	        }
	        // The orange colour is restored after any response; during a countdown, tick messages
	        // keep the button unclickable.
	        sendSmsButton.setTextColor(ContextCompat.getColor(RegisterOneActivity.this,
		    	      R.color.text_orange));
	      }

	      @Override
	      public void onFailure(int statusCode, String error_msg) {
	        // 请求失败
	        sendSmsButton.setClickable(true);
	        sendSmsButton.setTextColor(ContextCompat.getColor(RegisterOneActivity.this,
	      	      R.color.text_orange));
	        // ErrorMessages maps the status and message to a key; only the three keys below
	        // produce a toast, so a null or any other key shows nothing.
	        String errormsg = ErrorMessages.getErrorMessage(statusCode,
	            error_msg);
	        // 请求失败显示失败信息
	        if (errormsg != null) {
	          if (errormsg.equals("generic_error")) {
	              ToastUtil.showToast(RegisterOneActivity.this, R.string.network_error);
	            }
	            if (errormsg.equals("no_internet")) {
	              ToastUtil.showToast(RegisterOneActivity.this, R.string.unnetwork_connection);
	            }
	            if (errormsg.equals("generic_server_down")) {
	              
	                ToastUtil.showToast(RegisterOneActivity.this, R.string.network_slow);
	              
	            }
	        }
	      }

	    });
	  }
	  
	/***
	 * 事件监听
	 */
	ClickThrottleListener clickListener = new ClickThrottleListener() {
		@Override
		public void onThrottledClick(View v) {
			// One listener serves the back button, the send-code button, the agreement text and
			// submit, dispatching by view id.
			switch (v.getId()) {
			case R.id.send_sms:// 获取短信验证码
				// 输入框
				mobile = phoneInput.getText().toString();
				// Only emptiness and a length of exactly 11 are checked here.
				if (StringUtils.isEmpty(mobile)) {
					ToastUtil.showToast(RegisterOneActivity.this, R.string.input_mobile);
				}else if (mobile.length() != 11) {
					ToastUtil
							.showToast(RegisterOneActivity.this, R.string.input_correct_phone);
				} else {
					// 先请求接口，如果返回数据正常则开启定时器
					sendSmsButton.setClickable(false);
					// Greyed and disabled before the request so repeated taps can't start a second
					// one; both callbacks restore the colour.
					sendSmsButton.setTextColor(ContextCompat.getColor(RegisterOneActivity.this, R.color.text_grey));
					// 接口请求
					requestVerifyCode(mobile,"1");
				}
				break;
			case R.id.agreement:// 查看服务协议
				Bundle bundle4 = new Bundle();
				// AgreementActivity receives the bundled asset page under the key "url".
				bundle4.putString("url", "file:///android_asset/service_agreement.html");
				showActivity(RegisterOneActivity.this, AgreementActivity.class, bundle4);
				break;
			case R.id.submit:// 提交注册
				// All three fields are reread on every submit, so edits after a failed check are
				// picked up.
				mobile = phoneInput.getText().toString();
				verifyCode = verifyCodeInput.getText().toString();
				password=passwordInput.getText().toString();
				// 输入框
				if (StringUtils.isEmpty(mobile)) {
					ToastUtil.showToast(RegisterOneActivity.this, R.string.input_mobile);
				}else if (mobile.length() != 11) {
					ToastUtil.showToast(RegisterOneActivity.this, R.string.input_correct_phone);
				}else if (StringUtils.isEmpty(verifyCode)) {
					ToastUtil.showToast(RegisterOneActivity.this, R.string.input_verification_code);
				}else if (StringUtils.isEmpty(password)) {
					ToastUtil.showToast(RegisterOneActivity.this, R.string.input_password);
				} else if (verifyCode.length() != 6) {
					ToastUtil.showToast(RegisterOneActivity.this, R.string.input_correct_verification_code);
				} else if (password.length() < 6|| password.length() > 12) {
					ToastUtil.showToast(RegisterOneActivity.this, R.string.input_correct_password);
				}  else {
					// Both callbacks of submitRegister dismiss this loading indicator. verifyVid
					// stays null until a code request has succeeded, and it is sent as it is.
					showLoading();
					//注册接口
					submitRegister(mobile,password,verifyVid,verifyCode);
				}
				break;
			case R.id.btn_left_img:
				exit();
				break;
			default:
				break;
			}
		}
	};
	/***
	   * 提交注册的方法
	   */
	  private void submitRegister(String mobile,String password,String vid,String vcode) {
	    Map<String, String> params = new HashMap<String, String>();
	    params.put("mobile", mobile);
	    params.put("password", password);
	    params.put("vid", vid);
	    params.put("vcode", vcode);
	    FormPost post=(FormPost)httpClient.newFormPost().url("https://service.example/account/002.lcgj"); 
	    post.setParams(params).tag(this).enqueue2(new JsonResponseCallback<ProtocolRegister>() {

	      @Override
	      public void onSuccess(int statusCode, ProtocolRegister response) {
	    	  // Dismissed before the response is inspected, so the indicator never stays up
	    	  // whatever the outcome.
	    	  dismissLoading();
	    	if(response != null){
	              ToastUtil.showToast(RegisterOneActivity.this, response.getResultMsg());

	              // Only result code "1" logs the user in; other codes just show the server
	              // message.
	              if (response.getResultCode().equals("1")){
	    			        	  // Null when no code was requested on this screen; otherwise the
	    			        	  // running countdown is stopped by its key.
	    			        	  if (countDownManager != null) {
	      		          countDownManager.cancel(sendSmsButton.getId() + RegisterOneActivity.this.getClass().toString());
	      		        }
		      			  LCGJApplication ac= (LCGJApplication) getApplication();
		      		        if (ac != null) {
		      		        	// Clears the previous user first, so no field from an earlier
		      		        	// account survives the assignments below.
		      		        	ac.resetUser();
		      		        	ac.setAccountType("1");
		      		        	ac.setMobile(mobile);
		      		        	ac.setPassword(password);
		      		        	ac.setNickName(response.getNickName());
		      		        	ac.setHeadIcon(response.getHeadIcon());
		      		        	ac.setInvite(response.getInvite());
		      		        	ac.setInviteTitle(response.getInviteTitle());
		      		        	ac.setInviteContent(response.getInviteContent());
		      		        	ac.setAid(response.getAid());
		      		        	ac.setSex(response.getSex());
		      		        	ac.setLogin(true);		      		      
		      		        	// Persists the filled application state, after which auto-login is
		      		        	// enabled and subscribers are notified with CardEvent(0).
		      		        	UserDao.saveUser(getApplicationContext(),ac);
			    				setAutoLogin(true);
			    				EventBus.getDefault().post(new CardEvent(0));
			    				// The dialog decides how this screen closes.
			    				showPerfectInfoDialog();
		      		        }
	    	    	    
	    	    }
	    	}
	      }

	      @Override
	      public void onFailure(int statusCode, String error_msg) {
	        // 请求失败
	    	  dismissLoading();;
	        String errormsg = ErrorMessages.getErrorMessage(statusCode,
	            error_msg);
	        // 请求失败显示失败信息
	        if (errormsg != null) {
	          if (errormsg.equals("generic_error")) {
	    	    	
	                ToastUtil.showToast(RegisterOneActivity.this, R.string.network_error);
	              
	            }
	            if (errormsg.equals("no_internet")) {
	                ToastUtil.showToast(RegisterOneActivity.this, R.string.unnetwork_connection);
	              
	            }
	            if (errormsg.equals("generic_server_down")) {
	              
	                ToastUtil.showToast(RegisterOneActivity.this, R.string.network_slow);
	              
	            }
	        }
	      }

	    });
	  }
	/***
	 * 定时器handler
	 */
	Handler countDownHandler = new Handler() {
		public void handleMessage(Message msg) {
			// what -1 means the timer finished; what 1 is a tick whose obj carries the remaining
			// milliseconds as a Long.
			switch (msg.what) {
			// 计时完毕时
			case -1:
				// 重置倒计时
				countdownMillis = 60 * 1000;
				// 获取短信验证码按钮重新设置为可点击
				sendSmsButton.setClickable(true);
				// The finish case resets the static countdown to 60000, which is the value
				// onCreate reads as "no countdown in progress".
				sendSmsButton.setTextColor(ContextCompat.getColor(RegisterOneActivity.this,
						R.color.text_orange));
				sendSmsButton.setText(getResources().getString(R.string.get_verification_code));
				break;
			// 计时过程中
			case 1:
				// obj must be a Long; for 42500 ms the text receives 42500 / 1000 = "42", and the
				// value is kept in countdownMillis for a later onCreate.
				long millisUntilFinished = (Long) msg.obj;
				// 获取短信验证码按钮的字符串改变为 xx秒后重新获取
				String text = String.format(
						getString(R.string.once_again_to_get), ""
								+ millisUntilFinished / 1000);
				// 重新赋值
				countdownMillis = millisUntilFinished;
				sendSmsButton.setText(text);
				// 当前按钮点击失效
				sendSmsButton.setClickable(false);
				break;
			default:
				break;
			}
		};
	};
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with request code 4 is handled: RESULT_OK is passed back to this screen's
		// caller and the screen closes.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 4:
				Intent intent=new Intent();
	    		setResult(RESULT_OK, intent);
	    		exit();
				break;
			}
			break;
		}			
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**注册成功后弹窗提示完善个人信息：跳过则关闭当前界面，否则进入完善个人信息界面*/
	private void showPerfectInfoDialog() {
		Resources resources = getResources();
    	// Arguments are the title, the message and the two button labels (skip, improve now).
    	ConfirmDialog cd = new ConfirmDialog(this, resources.getString(R.string.warm_prompt), resources.getString(R.string.perfect_information_hint), resources.getString(R.string.skip), resources.getString(R.string.improve_immediately));
		// Touching outside can't dismiss it, so one of the two buttons must be chosen.
		cd.setCancelOnOutsideTouch(false);
		cd.setClickListener(new ConfirmDialog.ButtonClickListener() {
			
			@Override
			public void onButtonClick(int position) {
				// Position 1 returns RESULT_OK and exits with a slide-down animation; any other
				// position closes LoginActivity, opens PersonalInformationActivity and exits.
				if (position == 1) {
					Intent intent=new Intent();
		    		setResult(RESULT_OK, intent);
					exit();
					// Called right after exit so this transition replaces the default one.
					overridePendingTransition(R.anim.to_static, R.anim.out_to_buttom);
				}else{
					LCGJApplication ac= (LCGJApplication) getApplication();
				        if (ac != null) {
				        	finishSingleActivityByClass(LoginActivity.class);
					          showActivity(RegisterOneActivity.this, PersonalInformationActivity.class);
					          exit();
				        }
				}
			}
		});
		cd.show();
	}

}
