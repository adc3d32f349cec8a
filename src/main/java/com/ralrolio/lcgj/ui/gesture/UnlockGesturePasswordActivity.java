/*
 * Checks a drawn gesture against the one stored as a packed string in the private "gesture"
 * preferences under LockSetting.cardPasswordKey. onCreate decodes that string with
 * PatternChecker.stringToPattern and hands the result to the checker. Each finished stroke from
 * LockPatternView reaches patternListener, which opens CardActivity on a match. On a mismatch it
 * shows a red, shaking message and posts clearPatternTask to wipe the grid one second later.
 * Starting a new stroke or clearing the grid removes that pending task, so a delayed clear cannot
 * erase a pattern the user has begun drawing.
 */
package com.ralrolio.lcgj.ui.gesture;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.pattern.LockPatternView;
import com.ralrolio.lcgj.pattern.LockPatternView.DisplayMode;
import com.ralrolio.lcgj.pattern.LockPatternView.PatternCell;
import com.ralrolio.lcgj.pattern.LockPatternView.PatternListener;
import com.ralrolio.lcgj.pattern.PatternChecker;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.CardActivity;

import java.util.List;

/**
 * 解锁手势密码
 */
public class UnlockGesturePasswordActivity extends BaseActivity {
	private LockPatternView patternView;
	private TextView messageView;
	private Button backButton, modifyButton, forgetButton;
	private Animation shakeAnimation;
	private SharedPreferences preferences;
	/**
	 * Holds the decoded saved pattern and decides whether a drawn pattern matches it.
	 */
	private PatternChecker patternChecker;
	private int errorCount = 0;
	private CountDownTimer countDownTimer = null;
	private Handler retryHandler = new Handler();
	protected List<PatternCell> savedPattern = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesturepassword_unlock);

		backButton = (Button) findViewById(R.id.back);
		modifyButton = (Button) findViewById(R.id.gesture_modify_btn);
		forgetButton = (Button) findViewById(R.id.gesture_forget_btn);
		patternView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
		patternView.setOnPatternListener(patternListener);
		patternView.setTactileFeedbackEnabled(false);
		messageView = (TextView) findViewById(R.id.gesturepwd_unlock_text);
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		patternChecker = new PatternChecker(this);
		preferences = getSharedPreferences("gesture",
				Activity.MODE_PRIVATE);
		String packedPassword = preferences.getString(LockSetting.cardPasswordKey, null);
		// When nothing is stored, setSavedPattern is never called and savedPattern stays null.
		if(packedPassword != null){
			savedPattern = PatternChecker.stringToPattern(packedPassword);
			patternChecker.setSavedPattern(savedPattern);
		}

		backButton.setOnClickListener(clickListener);
		forgetButton.setOnClickListener(clickListener);
		modifyButton.setOnClickListener(clickListener);
	}

	/**
	 * Every branch except back also exits this screen after starting the next one, so the lock
	 * screen is not left in the back stack.
	 */
	ClickThrottleListener clickListener = new ClickThrottleListener() {

		@Override
		public void onThrottledClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.back:
				exit();
				overridePendingTransition(R.anim.to_static, R.anim.out_to_buttom);
				break;
			case R.id.gesture_modify_btn:
				intent.setClass(UnlockGesturePasswordActivity.this, CreateGesturePasswordActivity.class);
				// This boolean extra is the only difference from the plain launch of the same
				// screen in LockSetting, which sends no extras.
				intent.putExtra("MODIFYPASSWORD", true);
				startActivity(intent);
				exit();
				break;
			case R.id.gesture_forget_btn:
				intent.setClass(UnlockGesturePasswordActivity.this, ForgetGestureActivity.class);
				startActivity(intent);
				exit();
				break;
			}
		}
	};

	/**
	 * Posted on patternView after a wrong attempt and removed whenever a new stroke starts or the
	 * grid is cleared.
	 */
	private Runnable clearPatternTask = new Runnable() {
		@Override
		public void run() {
			patternView.clearPattern();
		}
	};

	protected PatternListener patternListener = new PatternListener() {

		@Override
		public void onPatternStart() {
			// Drops a clear still pending from the last wrong attempt, which would otherwise wipe
			// this new stroke part-way through.
			patternView.removeCallbacks(clearPatternTask);
			resetPattern();
		}

		@Override
		public void onPatternDetected(List<PatternCell> pattern) {
			if (pattern != null) {
				if (patternChecker.checkPattern(pattern)) {
					// On a match, the user goes to CardActivity and this screen closes with the
					// slide-down animation.
					patternView.setDisplayMode(DisplayMode.Correct);
					Intent intent = new Intent(UnlockGesturePasswordActivity.this, CardActivity.class);
					startActivity(intent);
					exit();
					overridePendingTransition(R.anim.to_static, R.anim.out_to_buttom);
				} else {
					patternView.setDisplayMode(DisplayMode.Wrong);
					// Wrong strokes of four or more cells count toward errorCount and show the
					// wrong-password text. Shorter ones show the too-short text without counting.
					// For example, a three-cell stroke leaves errorCount unchanged.
					if (pattern.size() >= 4) {
						errorCount++;
		                messageView
		                        .setText(getResources()
		                                .getString(
		                                        R.string.toast_lnput_password_error));
		                messageView.setTextColor(Color.RED);
		                messageView.startAnimation(shakeAnimation);
					} else {
						messageView
								.setText(getResources()
										.getString(
												R.string.lockpattern_recording_incorrect_too_short));
						messageView.setTextColor(Color.RED);
						messageView.startAnimation(shakeAnimation);
					}
					// The one-second delay keeps the Wrong display on screen before the grid is
					// cleared.
					patternView.postDelayed(clearPatternTask, 1000);
				}
			}
		}

		@Override
		public void onPatternCleared() {
			patternView.removeCallbacks(clearPatternTask);
		}

		@Override
		public void onPatternCellAdded(List<PatternCell> pattern) {

		}

		private void resetPattern() {

		}
	};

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
	protected void onDestroy() {
		super.onDestroy();
		// The timer is cancelled only if one was created, so its callbacks cannot run after the
		// activity is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	      if (keyCode == KeyEvent.KEYCODE_BACK) {
		      exit();
			  overridePendingTransition(R.anim.to_static, R.anim.out_to_buttom);
	      }

	      return false;
	  }
}
