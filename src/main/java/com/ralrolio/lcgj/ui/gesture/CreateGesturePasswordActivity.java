/*
 * Gesture setup driven by onPatternDetected as a small state machine: oldPattern, when set, must
 * be matched first; then firstPattern records the first drawing, and the second must equal it as a
 * string before it is committed to preferences and the card screen opens.
 */
package com.ralrolio.lcgj.ui.gesture;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.pattern.LockPatternView;
import com.ralrolio.lcgj.pattern.LockPatternView.DisplayMode;
import com.ralrolio.lcgj.pattern.LockPatternView.PatternCell;
import com.ralrolio.lcgj.pattern.PatternChecker;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.CardActivity;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.base.ActivityTracker;

import java.util.List;

/**
 * Sets the card's gesture password: drawn twice (at least 4 dots), then saved in the "gesture" preferences under
 * LockSetting.cardPasswordKey and the card shows. With the extra MODIFYPASSWORD the current gesture is asked first.
 */
public class CreateGesturePasswordActivity extends BaseActivity implements LockPatternView.PatternListener {
	private LockPatternView patternView;
	private TextView messageView;
	/**
	 * Non-null only while the current gesture still has to be confirmed in modify mode.
	 */
	private PatternChecker oldPattern;
	/**
	 * The first valid drawing as a string; null means the next drawing is a first one.
	 */
	private String firstPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uia_gesture_create);
		messageView = (TextView) findViewById(R.id.uia_gesture_text);
		patternView = (LockPatternView) findViewById(R.id.uia_gesture_lockview);
		patternView.setOnPatternListener(this);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		String saved = getSharedPreferences("gesture", MODE_PRIVATE).getString(LockSetting.cardPasswordKey, null);
		// Modify mode without a saved gesture falls through to plain setup.
		if (getIntent().getBooleanExtra("MODIFYPASSWORD", false) && saved != null) {
			oldPattern = new PatternChecker(this);
			oldPattern.setSavedPattern(PatternChecker.stringToPattern(saved));
			show(R.string.uia_gesture_old, false);
		} else {
			show(R.string.uia_gesture_draw, false);
		}
	}

	private void show(int text, boolean error) {
		messageView.setText(text);
		messageView.setTextColor(error ? Color.RED : getResources().getColor(R.color.text_color));
	}

	@Override
	public void onPatternDetected(List<PatternCell> pattern) {
		// Each drawing is cleared as soon as it is read, so the next attempt starts on an empty
		// grid.
		patternView.clearPattern();
		if (oldPattern != null) {
			// A wrong old gesture can be retried without limit; a right one moves straight to
			// drawing the new one.
			if (oldPattern.checkPattern(pattern)) {
				oldPattern = null;
				show(R.string.uia_gesture_draw, false);
			} else {
				show(R.string.toast_lnput_password_error, true);
			}
		} else if (pattern.size() < 4) {
			show(R.string.lockpattern_recording_incorrect_too_short, true);
		} else if (firstPattern == null) {
			firstPattern = PatternChecker.patternToString(pattern);
			show(R.string.uia_gesture_again, false);
		} else if (!firstPattern.equals(PatternChecker.patternToString(pattern))) {
			// A mismatch starts over from the first drawing.
			firstPattern = null;
			patternView.setDisplayMode(DisplayMode.Wrong);
			show(R.string.uia_gesture_mismatch, true);
		} else {
			// commit writes synchronously, so the gesture is stored before the card screen opens.
			getSharedPreferences("gesture", MODE_PRIVATE).edit().putString(LockSetting.cardPasswordKey, firstPattern).commit();
			ToastUtil.showToast(this, R.string.uia_gesture_saved);
			startActivity(new Intent(this, CardActivity.class));
			exit();
		}
	}

	@Override
	public void onPatternStart() {
	}

	@Override
	public void onPatternCleared() {
	}

	@Override
	public void onPatternCellAdded(List<PatternCell> pattern) {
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
}
