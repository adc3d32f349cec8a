/*
 * Password check for a forgotten gesture: the confirm button sends the member ids from LoginState
 * with the typed password on a worker task, and verifyHandler reads the answer; a verified one
 * deletes the stored gesture and opens the gesture setup screen.
 */
package com.ralrolio.lcgj.ui.gesture;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.b.LoginState;
import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.net.bean.ResultMsg;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/** A forgotten gesture: the member's login password (checked by the server) lets a new gesture be set. */
public class ForgetGestureActivity extends BaseActivity {
	private final ApiService apiService = new ApiService();
	private EditText passwordEdit;

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views and start activities.
	 */
	private final Handler verifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any what other than 1 is treated as a network failure, the same as a null result.
			ResultMsg result = msg.what == 1 ? (ResultMsg) msg.obj : null;
			if (result == null) {
				ToastUtil.showToast(ForgetGestureActivity.this, R.string.toast_error_web);
			} else if ("90160".equals(result.getType())) {
				// Removing the old gesture first means none is stored if the user leaves the setup
				// screen early.
				getSharedPreferences("gesture", MODE_PRIVATE).edit().remove(LockSetting.cardPasswordKey).commit();
				startActivity(new Intent(ForgetGestureActivity.this, CreateGesturePasswordActivity.class));
				exit();
			} else {
				ToastUtil.showToast(ForgetGestureActivity.this, R.string.toast_lnput_password_error);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uia_gesture_forget);
		passwordEdit = (EditText) findViewById(R.id.uia_forget_password);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		findViewById(R.id.uia_forget_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verify(passwordEdit.getText().toString());
			}
		});
	}

	private void verify(String password) {
		if (StringUtils.isEmpty(password)) {
			ToastUtil.showToast(this, R.string.toast_input_fillIn_password);
			return;
		}
		LoginState session = LoginState.getInstance();
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("CRMMemberId", session.crmMemberId);
		params.put("MemberNumber", session.cardNumber);
		params.put("password", password);
		new ApiService.Task(verifyHandler) {
			@Override
			protected Object call() throws Exception {
				return apiService.verifyPassword(ForgetGestureActivity.this, params);
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the pending requests of this ApiService when the screen goes away.
		apiService.cancel();
	}
}
