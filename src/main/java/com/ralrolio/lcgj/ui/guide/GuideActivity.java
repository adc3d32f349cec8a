/*
 * Shows swipeable guide pages held in a ScrollLayout. When the start button is pressed, it stores
 * the app's version name in the default shared preferences and moves on to LoginMain. The card
 * number and password from the launching intent are not used here. They are only passed on to the
 * login screen together with a Login extra of "AppStart". An analytics session is opened in
 * onResume and closed in onPause.
 */
package com.ralrolio.lcgj.ui.guide;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.utils.NetworkUtils;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.ScrollLayout;
import com.ralrolio.lcgj.ui.login.LoginMain;
import com.umeng.analytics.MobclickAgent;

public class GuideActivity extends BaseActivity {
	
	private Button startButton;
	private ScrollLayout scrollLayout;
	
	private SharedPreferences preferences;
	private String version;
	
	private int pageCount;
	private int currentPage;
	
	/**
	 * Either value is null when the launching intent did not carry that extra, and is then
	 * forwarded as null.
	 */
	private String cardNum = null;// 登录时的用户卡号
	private String password = null;// 登录时的用户密码
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.guide);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		loadVersion();
		initViews();
		
		Intent intent = getIntent();
		cardNum = intent.getStringExtra("cardNum");
		password = intent.getStringExtra("password");
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
		ActivityTracker.onActivityResume(this);
	}	
	
	@Override
	protected void onStop() {
	    super.onStop();
	    ActivityTracker.onActivityStop(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void initViews() {
		scrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayout);
		startButton = (Button) findViewById(R.id.guide_starteXperience);
		// The page count is read once at setup, so it covers only the pages already inflated from
		// the layout.
		pageCount = scrollLayout.getChildCount();
		scrollLayout.setOnItemTabChangedListener(new ScrollLayout.OnItemTabChangedListener(){
			@Override
			public void onItemTabChanged(int Item) {
				// The listener reports item numbers that start at one, and the subtraction turns
				// them into indexes that start at zero; item 1 becomes page 0.
				onPageChanged(Item -1); 
			}
		});
		
		startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The version is saved before leaving, so it is recorded only once the user
				// finishes the guide through the start button.
				saveVersion();
				goToLogin();
			}
		});
	}
	
	private void loadVersion() {
		version = NetworkUtils.getVersionName(this);
	}
	
	private void saveVersion() {
		// commit writes synchronously, so the value is stored before the login screen starts.
		preferences.edit().putString("version", version).commit();
	}
	
	private void onPageChanged(int page) {
		// In effect, currentPage changes only for an in-range index different from the current
		// one. With four pages, an index of 4 or -1 is ignored.
		if (currentPage != page || page != pageCount - 1) {
			if (page >= 0 && page <= pageCount - 1 && currentPage != page) {
				currentPage = page;
			}
		}
	}

	private void goToLogin(){
		Intent intent = new Intent();
		intent.setClass(this, LoginMain.class);
		intent.putExtra("Login", "AppStart");
		intent.putExtra("cardNum", cardNum);
		intent.putExtra("password", password);
		startActivity(intent);
		exit();
	}

}
