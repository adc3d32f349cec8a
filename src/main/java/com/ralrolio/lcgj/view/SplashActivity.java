/*
 * Shows the launch screen and navigates once two conditions hold: the 3-second delay from
 * delayHandler has passed and checkVersion has succeeded. Each completion sets its own flag and
 * then calls navigateWhenReady, so whichever finishes last performs the navigation. If the current
 * version name differs from the one stored in preferences, NavigateActivity opens; otherwise a
 * startPush message and a NavigationDoneEvent go out on EventBus as the screen closes. A failed
 * check shows a retry button that posts a CardEvent and runs the check again.
 */
package com.ralrolio.lcgj.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolVersion;
import com.ralrolio.lcgj.event.CardEvent;
import com.ralrolio.lcgj.event.MessageEvent;
import com.ralrolio.lcgj.event.NavigationDoneEvent;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.http.request.FormPost;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.NetworkUtils;
import com.ralrolio.lcgj.utils.PrefsUtil;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SplashActivity extends BaseActivity{
	private String savedVersion = null;
	private String currentVersion;
	/**
	 * Set when the delay message arrives; navigateWhenReady needs both this and versionChecked.
	 */
	private boolean delayElapsed = false;
	private boolean versionChecked = false;
    private TextView netText;
    private Button retryButton;
    private HttpClient requestManager;
    private String version = "";
    private String name = "";
    private String code = "";
	Handler delayHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			delayElapsed = true;

			navigateWhenReady();
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_main);
        requestManager = LCGJApplication.getInstance().getHttpClient();
        netText=(TextView)findViewById(R.id.net_text);
        retryButton=(Button)findViewById(R.id.retry);
		loadVersions();
		checkVersion();
		// The 3000 ms minimum display time runs alongside the version request, and neither one
		// alone triggers navigation.
		delayHandler.sendEmptyMessageDelayed(0, 3000);
        retryButton.setOnClickListener(new ClickThrottleListener() {
            @Override
            public void onThrottledClick(View v) {
                netText.setText(getResources().getString(R.string.are_testing_network));
                retryButton.setVisibility(View.GONE);
				EventBus.getDefault().post(new CardEvent(4));
                checkVersion();
            }
        });
	}

	private void loadVersions() {
		currentVersion = NetworkUtils.getVersionName(this);
		// Read from the "isfirst" preference key, falling back to "0" when nothing is stored.
		savedVersion = (String) PrefsUtil.get(this, "isfirst", "0");
	}

	/**
	 * 页面跳转
	 */
	private void navigateWhenReady() {
		if (delayElapsed && versionChecked) {
			// A stored value unequal to the current version name, including the "0" fallback,
			// leads to NavigateActivity; an equal value goes straight on to the main flow.
			if (!savedVersion.equals(currentVersion)) {
				showActivity(this, NavigateActivity.class);
				exit();
			} else{
				EventBus.getDefault().post(new MessageEvent("startPush"));
				finishToMain();
			}
		}
	}

	/**
	 * 获取新增版本信息
	 */
	private void checkVersion() {        //获取新增版本信息
        Map<String, String> params = new HashMap<>();
		((FormPost) requestManager.newFormPost().url("http://api.example/common/004.lcgj")).setParams(params).tag(this).enqueue2(new JsonResponseCallback<ProtocolVersion>() {
			@Override
			public void onSuccess(int statusCode, ProtocolVersion response) {
				if (response != null) {
					if (response.getResultCode().equals("1")) {
						try {
							LCGJApplication ac =(LCGJApplication) getApplication();
							// The version result is saved on the application only when it has at
							// least one button entry; the catch lets versionChecked be set even if
							// this step throws.
							if (ac != null && response.getResult()!=null&&response.getResult().getButton().size()>0) {
								ac.setVersionResult(response.getResult());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						versionChecked = true;
						navigateWhenReady();
                    }else{
                        retryButton.setVisibility(View.VISIBLE);
                        netText.setText(SplashActivity.this.getResources().getString(R.string.toast_error_web));
                    }
                }else{
                    retryButton.setVisibility(View.VISIBLE);
                    netText.setText(SplashActivity.this.getResources().getString(R.string.toast_error_web));
                }
            }
            @Override
            public void onFailure(int statusCode, String error_msg) {
                retryButton.setVisibility(View.VISIBLE);
                netText.setText(SplashActivity.this.getResources().getString(R.string.toast_error_web));
            }
        });
	}

	private void finishToMain() {
		exit();
		// The transition animation is applied after exit as this screen closes.
		overridePendingTransition(R.anim.splash_animation_in, R.anim.splash_animation_out);
        EventBus.getDefault().post(new NavigationDoneEvent());
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the whole app through the tracked home activity instead of only leaving
            // the splash screen.
            ActivityTracker.getInstance().getHomeActivity().exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels any version request still tagged with this activity.
		if (requestManager != null) {
            requestManager.cancelByTag(SplashActivity.this);
        }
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


}
