/*
 * A screen with a back button and a recommend button, both handled by this activity's onClick;
 * ActivityTracker is told when the screen resumes and when it stops.
 */
package com.ralrolio.lcgj.ui.more;

import android.os.Bundle;
import android.view.View;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.b.LoginState;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.share.ShareHelper;
import com.ralrolio.lcgj.view.base.ActivityTracker;

/**
 * 推荐: the member recommends the app to friends by sharing its download link (the one the update dialog opens).
 */
public class RecommendActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.bt_recommend).setOnClickListener(this);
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
	public void onClick(View v) {
		// Only two views are registered, so any id other than back is the recommend button.
		if (v.getId() == R.id.back) {
			exit();
		} else {
			// The download URL is read from LoginState at click time, so it must be set before the
			// member taps. The title and message text are fixed here rather than taken from
			// resources.
			ShareHelper.share(this, null, "里程管家", "我在用里程管家管理航空会员卡和里程，推荐你也试试：", null, null,
					LoginState.appDownloadUrl, null);
		}
	}
}
