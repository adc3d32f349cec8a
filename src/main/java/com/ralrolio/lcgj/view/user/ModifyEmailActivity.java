/*
 * Lets a logged-in user change the account email. onCreate builds the title bar and views, then
 * pre-fills the email field from the application object. A confirm click checks the password and
 * email locally, shows the loading indicator and calls submitEmail with the session's aid; both
 * callbacks hide the indicator again. On result code "1" the new email is written back to the
 * application object, and a dialog closes the screen when confirmed. Requests carry this activity
 * as their tag so onDestroy can cancel them.
 */
package com.ralrolio.lcgj.view.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolResultMsg;
import com.ralrolio.lcgj.http.ErrorMessages;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.http.request.FormPost;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.widget.PromptDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改邮箱
 */
public class ModifyEmailActivity extends BaseActivity {
	
	private HttpClient requestManager;
	private EditText passwordEdit;
	private EditText emailEdit;
	private Button confirmButton;
		public static long timeoutMillis = 60*1000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_email);
		// The client is fetched before any submit can happen, since submitEmail and onDestroy both
		// rely on it.
		requestManager = LCGJApplication.getInstance().getHttpClient();
		initTitleBar();
		// This must run before loadEmail, which writes into emailEdit. clickListener is a field
		// initializer, so it is already set when this method and initTitleBar register it.
		bindViews();
		loadEmail();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking; the onResume and onPause calls must stay paired.
		MobclickAgent.onResume(this);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Cancels whatever was queued in submitEmail with tag(this), so no callback outlives the
		// screen.
		if(requestManager!=null)
			requestManager.cancelByTag(this);
	}
	
	private void bindViews(){
		passwordEdit = (EditText) findViewById(R.id.password);
		emailEdit = (EditText) findViewById(R.id.email);
		confirmButton = (Button) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(clickListener);
	}
	
	private void initTitleBar() {
		ImageView mBtnLeft;
		TextView mTitleCenter;
		
		mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
		mTitleCenter = (TextView) findViewById(R.id.title_center_text);
		mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
		mTitleCenter.setText(getResources().getString(R.string.modify_email));
		mBtnLeft.setVisibility(View.VISIBLE);
		mTitleCenter.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(clickListener);
	}
	
	private void loadEmail(){
		LCGJApplication app = (LCGJApplication)getApplication();
		// Without a logged-in session the field keeps whatever the layout gives it.
		if(app!=null&&app.isLogin()){
			emailEdit.setText(app.getEmail());
		}
	}
	
	
	/**
	 * description:提交新邮箱
	 * @param password 密码
	 * @return void
	 */
	private void submitEmail(String password, String aid, String email){
		/*密码	String password
		  用户ID	String aid
		  新邮箱	String email*/
		Map<String, String> params = new HashMap<String, String>();
		params.put("password", password);
		params.put("aid", aid);
		params.put("email", email);
		((FormPost) requestManager.newFormPost().url("http://service.example/account/006.lcgj")).setParams(params).tag(this).enqueue2(new JsonResponseCallback<ProtocolResultMsg>() {
			@Override
			public void onSuccess(int statusCode,ProtocolResultMsg response) {
				dismissLoading();
				// A null response only hides the indicator and shows nothing. For any other
				// response the server message is toasted, and only code "1" counts as success.
				if(response!=null){
					ToastUtil.showToast(ModifyEmailActivity.this, response.getResultMsg());
					if(response.getResultCode().equals("1")){
						LCGJApplication app = (LCGJApplication)getApplication();
						if(app!=null){
							// The cached email changes only after the server accepts it, so
							// loadEmail shows the new value the next time this screen opens.
							app.setEmail(email);
							PromptDialog prompt = new PromptDialog(ModifyEmailActivity.this,
									getResources().getString(R.string.warm_prompt), 
									getResources().getString(R.string.modify_succeed), getResources().getString(R.string.confirm));
							prompt.setOnPromptClickListener(new PromptDialog.OnPromptClickListener() {
								@Override
								public void onConfirm() {
									exit();
								}
							});
							prompt.show();
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, String error_msg) {
				dismissLoading();
				// Only these three mapped values produce a toast; any other value ends silently
				// once the indicator is hidden.
				String errormsg = ErrorMessages.getErrorMessage(statusCode, error_msg);
				if (errormsg.equals("generic_error"))
					ToastUtil.showToast(ModifyEmailActivity.this, R.string.network_error);
				if (errormsg.equals("no_internet"))
					ToastUtil.showToast(ModifyEmailActivity.this, R.string.unnetwork_connection);
				if (errormsg.equals("generic_server_down"))
					ToastUtil.showToast(ModifyEmailActivity.this, R.string.network_slow);
			}
		});
	}
	
	ClickThrottleListener clickListener = new ClickThrottleListener() {
		@Override
		public void onThrottledClick(View v) {
			switch (v.getId()) {
			case R.id.confirm:
				final String password  = passwordEdit.getText().toString();
				final String email  = emailEdit.getText().toString();
				if (StringUtils.isEmpty(password)) {
					ToastUtil.showToast(ModifyEmailActivity.this, R.string.input_password);
					return;
				}
				if (StringUtils.isEmpty(email)) {
					ToastUtil.showToast(ModifyEmailActivity.this, R.string.input_email);
					return;
				}
				if (StringUtils.containsSpace(email) || !StringUtils.isValidEmail(email)) {
					ToastUtil.showToast(ModifyEmailActivity.this, R.string.add_correct_email);
					return;
				}
				LCGJApplication app = (LCGJApplication)getApplication();
				// showLoading sits inside this branch, so without a session the click does nothing
				// and no indicator appears.
				if(app!=null&&app.isLogin()){
					showLoading();
					submitEmail(password,app.getAid(),email);
				}
				break;
			case R.id.btn_left_img:
				exit();
				break;
			}

		}
	};
}
