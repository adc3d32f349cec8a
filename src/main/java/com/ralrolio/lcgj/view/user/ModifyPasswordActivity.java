/*
 * Changes the account password. The user enters the old password and the new one twice; the click
 * handler validates these locally before posting aid, old and new password. On result code "1" the
 * new password is stored in the application object and passed with it to UserDao.replaceUser, and
 * a dialog closes the screen on confirm. Any other code only toasts the server message. The
 * loading indicator is shown just before the request and hidden in both callbacks, and onDestroy
 * cancels requests tagged with this activity.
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
import com.ralrolio.lcgj.database.UserDao;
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
 * 修改密码
 */
public class ModifyPasswordActivity extends BaseActivity {
	
	private HttpClient requestManager;
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private Button confirmButton;
	public static long timeoutMillis = 60*1000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password);
		// Fetched before the views are bound so submitPassword and onDestroy always find a client.
		requestManager = LCGJApplication.getInstance().getHttpClient();
		initTitleBar();
		// clickListener is a field initializer, so the title bar and confirm button get a non-null
		// listener here.
		bindViews();
		loadData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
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
		// Cancels the request queued in submitPassword with tag(this) when the screen is
		// destroyed.
		if(requestManager!=null)
			requestManager.cancelByTag(this);
	}
	
	private void bindViews(){
		oldPasswordEdit = (EditText) findViewById(R.id.old_password);
		newPasswordEdit = (EditText) findViewById(R.id.new_password);
		confirmPasswordEdit = (EditText) findViewById(R.id.confirm_password);
		confirmButton = (Button) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(clickListener);
		
	}
	
	private void initTitleBar() {
		ImageView mBtnLeft;
		TextView mTitleCenter;
		
		mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
		mTitleCenter = (TextView) findViewById(R.id.title_center_text);
		mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
		mTitleCenter.setText(getResources().getString(R.string.modify_password));
		mBtnLeft.setVisibility(View.VISIBLE);
		mTitleCenter.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(clickListener);
	}
	
	private void loadData(){
		
	}
	
	/**
	 * description:提交修改的新密码
	 * @param aid 用户ID
	 * @param oldPwd 旧密码
	 * @param newPwd 新密码
	 * @return void
	 */
	private void submitPassword(String aid, String oldPwd, final String newPwd){
		/*用户ID	String aid
		  旧密码	String oldPwd
		  新密码	String newPwd*/
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("aid", aid);
		params.put("oldPwd", oldPwd);
		params.put("newPwd", newPwd);
		((FormPost) requestManager.newFormPost().url("http://service.example/account/003.lcgj")).setParams(params).tag(this).enqueue2(new JsonResponseCallback<ProtocolResultMsg>() {
			@Override
			public void onSuccess(int statusCode,ProtocolResultMsg response) {
				dismissLoading();
				// A null response only hides the indicator, with no message.
				if(response!=null){
					if(response.getResultCode().equals("1")){
						LCGJApplication app = (LCGJApplication)getApplication();
						if(app!=null){
							// The cached password is replaced only after the server accepts the
							// change. It is set before replaceUser so the application object
							// handed over already holds the new value.
							app.setPassword(newPwd);
							UserDao.replaceUser(getApplicationContext(),app);
							PromptDialog prompt = new PromptDialog(ModifyPasswordActivity.this,
									getResources().getString(R.string.warm_prompt), 
									getResources().getString(R.string.password_modify_succeed), getResources().getString(R.string.confirm));
							prompt.setOnPromptClickListener(new PromptDialog.OnPromptClickListener() {
								@Override
								public void onConfirm() {
									exit();
								}
							});
							prompt.show();
						}
					}else{
						// Unlike success, which shows a dialog instead, a rejected change surfaces
						// only the server's message.
						ToastUtil.showToast(ModifyPasswordActivity.this, response.getResultMsg());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, String error_msg) {
				dismissLoading();
				// Only these three mapped values produce a toast; anything else ends silently.
				String errormsg = ErrorMessages.getErrorMessage(statusCode, error_msg);
				if (errormsg.equals("generic_error"))
					ToastUtil.showToast(ModifyPasswordActivity.this, R.string.network_error);
				if (errormsg.equals("no_internet"))
					ToastUtil.showToast(ModifyPasswordActivity.this, R.string.unnetwork_connection);
				if (errormsg.equals("generic_server_down"))
					ToastUtil.showToast(ModifyPasswordActivity.this, R.string.network_slow);
			}
		});
	}
	
	ClickThrottleListener clickListener = new ClickThrottleListener() {
		@Override
		public void onThrottledClick(View v) {
			switch (v.getId()) {
			case R.id.confirm:
				final String oldPassword  = oldPasswordEdit.getText().toString();
				final String newPassword  = newPasswordEdit.getText().toString();
				String confirmPassword  = confirmPasswordEdit.getText().toString();
				// Checks stop at the first failure: old password empty, new empty, confirmation
				// empty, mismatch, then length. Emptiness is reported before a mismatch, so a
				// blank confirmation gets its own message.
				if (StringUtils.isEmpty(oldPassword)) {
					ToastUtil.showToast(ModifyPasswordActivity.this, R.string.input_old_password);
					return;
				}
				if (StringUtils.isEmpty(newPassword)) {
					ToastUtil.showToast(ModifyPasswordActivity.this, R.string.input_new_password1);
					return;
				}
				if (StringUtils.isEmpty(confirmPassword)) {
					ToastUtil.showToast(ModifyPasswordActivity.this, R.string.input_confirm_new_password);
					return;
				}
				if(!newPassword.equals(confirmPassword)){
					ToastUtil.showToast(ModifyPasswordActivity.this, R.string.toast_lnput_password_confirm_error);
					return;
				}
				// confirmPassword equals newPassword at this point, so this bounds the new
				// password to 6 to 12 characters. For example, "abc12" (5) and a 13-character
				// entry are rejected, while "abc123" (6) passes.
				if(confirmPassword.length()<6||confirmPassword.length()>12){
					ToastUtil.showToast(ModifyPasswordActivity.this, R.string.input_correct_password);
					return;
				}
				LCGJApplication app = (LCGJApplication)getApplication();
				// The aid comes from the logged-in session. Without a session nothing is sent and
				// no loading indicator appears.
				if(app!=null&&app.isLogin()){
					showLoading();
					submitPassword(app.getAid(),oldPassword,newPassword);
				}
				break;
			case R.id.btn_left_img:
				exit();
				break;
			}

		}
	};
}
