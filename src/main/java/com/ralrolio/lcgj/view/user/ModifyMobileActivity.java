/*
 * First step of changing the bound mobile number: the user re-enters the password, and it is
 * posted together with the mobile stored in the application object. When the server answers with
 * result code "1", NewMobileActivity opens for a result under request code 101. onActivityResult
 * closes this screen once that child returns RESULT_OK. The loading indicator shown before the
 * request is hidden in both callbacks, and onDestroy cancels requests tagged with this activity.
 */
package com.ralrolio.lcgj.view.user;

import android.content.Intent;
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
import com.ralrolio.lcgj.utils.InputKeyListener;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改手机
 */
public class ModifyMobileActivity extends BaseActivity {
	
	private HttpClient requestManager;
	private EditText passwordEdit;
	private Button nextButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_mobile);
		// Fetched before bindViews so the client exists before any click can reach submitMobile.
		requestManager = LCGJApplication.getInstance().getHttpClient();
		initTitleBar();
		// clickListener is initialized with the instance, so initTitleBar and bindViews both
		// register a non-null listener.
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
		// Cancels the request queued in submitMobile with tag(this) when the screen is destroyed.
		if(requestManager!=null)
			requestManager.cancelByTag(this);
	}
	
	private void bindViews(){
		passwordEdit = (EditText) findViewById(R.id.password);
		passwordEdit.setKeyListener(new InputKeyListener());
		nextButton = (Button) findViewById(R.id.next_step);
		nextButton.setOnClickListener(clickListener);
	}
	
	private void initTitleBar() {
		ImageView mBtnLeft;
		TextView mTitleCenter;
		
		mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
		mTitleCenter = (TextView) findViewById(R.id.title_center_text);
		mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
		mTitleCenter.setText(getResources().getString(R.string.modify_mobile));
		mBtnLeft.setVisibility(View.VISIBLE);
		mTitleCenter.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(clickListener);
	}
	
	private void loadData(){
	
	}
	
	/**
	 * description:提交手机号码及用户密码
	 * @param password 用户密码
	 * @param mobile 手机号码
	 * @return void
	 */
	private void submitMobile(String mobile,String password){
		/*手机号	String mobile
		  密码	String password*/
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("password", password);
		((FormPost) requestManager.newFormPost().url("http://service.example/account/001.lcgj")).setParams(params).tag(this).enqueue2(new JsonResponseCallback<ProtocolResultMsg>() {
			@Override
			public void onSuccess(int statusCode,ProtocolResultMsg response) {
				dismissLoading();
				if(response!=null){
					// The server message is toasted for every non-null response; code "1"
					// additionally moves on to NewMobileActivity.
					ToastUtil.showToast(ModifyMobileActivity.this, response.getResultMsg());
					if(response.getResultCode().equals("1")){
						// Request code 101 must match the check in onActivityResult, otherwise a
						// finished change would leave this screen open.
						showActivityForResult(ModifyMobileActivity.this, NewMobileActivity.class,101);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, String error_msg) {
				dismissLoading();
				// Values outside the three mapped ones end with no message.
				String errormsg = ErrorMessages.getErrorMessage(statusCode, error_msg);
				if (errormsg.equals("generic_error"))
					ToastUtil.showToast(ModifyMobileActivity.this, R.string.network_error);
				if (errormsg.equals("no_internet"))
					ToastUtil.showToast(ModifyMobileActivity.this, R.string.unnetwork_connection);
				if (errormsg.equals("generic_server_down"))
					ToastUtil.showToast(ModifyMobileActivity.this, R.string.network_slow);
			}
		});
	}
	
	ClickThrottleListener clickListener = new ClickThrottleListener() {
		@Override
		public void onThrottledClick(View v) {
			switch (v.getId()) {
			case R.id.next_step:
				String password = passwordEdit.getText().toString();
				if (StringUtils.isEmpty(password)) {
					ToastUtil.showToast(ModifyMobileActivity.this, R.string.input_password);
					return;
				}
				LCGJApplication app = (LCGJApplication)getApplication();
				// The number sent is the session's current mobile, not user input. Without a
				// session the click does nothing and no indicator is shown.
				if(app!=null&&app.isLogin()){
					showLoading();
					submitMobile(app.getMobile(),password);
				}
				break;
			case R.id.btn_left_img:
				exit();
				break;
			}

		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK together with request 101 closes this screen. A cancelled child leaves it
		// open, so the user can retry.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode ==101) {
				exit();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
