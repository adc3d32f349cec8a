package com.ralrolio.lcgj.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralrolio.lcgj.view.base.ActivityStack;

/**
 * Base of the older (ui) screens: keeps them on the app's ActivityStack (keyed by the simple class name, see
 * toString) so that they can be closed together.
 */
public class BaseActivity extends Activity {
	private final ActivityStack activityStack = ActivityStack.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityStack.push(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityStack.remove(this);
	}

	/** Closes this screen. */
	public void exit() {
		activityStack.remove(this);
		finish();
	}

	/** Leaves a screen that has no signed-in member: closes the screens and opens the login. */
	public void out() {
		finishAllActivity();
		// By name, so that the base class builds without the screens.
		Intent intent = new Intent().setClassName(this, "com.ralrolio.lcgj.ui.login.LoginMain");
		intent.putExtra("automaticallyLogin", false);
		startActivity(intent);
	}

	/** Closes every screen: the app ends. */
	public void allExit() {
		activityStack.finishAllExcept(null);
	}

	public void finishAllActivity() {
		activityStack.finishAllExcept(null);
	}

	/** Closes every screen but the given one. */
	public void finishAllActivity(Activity activity) {
		activityStack.finishAllExcept(activity);
	}

	/** The date range picked in a QueryPopup ("MM/dd/yyyy"); screens with a query popup override it. */
	public void query(String startDate, String endDate) {
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
