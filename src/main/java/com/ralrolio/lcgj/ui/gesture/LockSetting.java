/*
 * Shows the gesture-password guide screen, whose guide button opens CreateGesturePasswordActivity
 * and closes this one. The back button and the hardware back key both close it with the slide-down
 * animation.
 */
package com.ralrolio.lcgj.ui.gesture;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.ui.BaseActivity;

public class LockSetting  extends BaseActivity{
	/**
	 * Key under which UnlockGesturePasswordActivity reads the packed gesture string from the
	 * "gesture" preferences.
	 */
	public static String cardPasswordKey = "cardpassword";
	
	private Button backButton;
	private Button guideButton;
	
	/**
	 * One listener serves both buttons and tells them apart by view id; ids not listed in the
	 * switch do nothing.
	 */
	ClickThrottleListener clickListener = new ClickThrottleListener() {
		
		@Override
		public void onThrottledClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				exit();
				overridePendingTransition(R.anim.to_static, R.anim.out_to_buttom);
				break;
			case R.id.gesturepwd_guide_btn:
				Intent intent = new Intent(LockSetting.this, CreateGesturePasswordActivity.class);
				startActivity(intent);
				// The creation screen is started before this one exits, so the user moves straight
				// to it and does not pass back through this guide.
				exit();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesturepassword_guide);
		backButton = (Button) findViewById(R.id.back);
		guideButton = (Button) findViewById(R.id.gesturepwd_guide_btn);
		
		backButton.setOnClickListener(clickListener);
		guideButton.setOnClickListener(clickListener);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    ActivityTracker.onActivityResume(this);
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	    ActivityTracker.onActivityStop(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here, with the same exit and animation as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			overridePendingTransition(R.anim.to_static, R.anim.out_to_buttom);
		}
		return false;
	}
	
}
