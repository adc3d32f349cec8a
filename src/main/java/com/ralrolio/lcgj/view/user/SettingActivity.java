/*
 * Sets up the settings screen and routes the back, about and sign-out rows through one throttled
 * listener. Signing out resets the stored user, turns auto login off, posts events so that other
 * screens update, hides the home notice when the home screen exists, and closes this screen.
 */
package com.ralrolio.lcgj.view.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.event.CardEvent;
import com.ralrolio.lcgj.event.MessageEvent;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.view.HomeFragmentActivity;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;

import org.greenrobot.eventbus.EventBus;

/**
 * Settings of the personal centre: about, and signing out.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        ImageView back = (ImageView) findViewById(R.id.btn_left_img);
        back.setBackgroundResource(R.mipmap.back_grey);
        back.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_center_text)).setText(R.string.title_setting);
        back.setOnClickListener(clickListener);
        findViewById(R.id.rl_app_about).setOnClickListener(clickListener);
        View exitButton = findViewById(R.id.exit_app);
        exitButton.setOnClickListener(clickListener);
        // The sign-out row is shown only when a user is logged in as the screen is created; it is
        // not updated while the screen stays open.
        exitButton.setVisibility(LCGJApplication.getInstance().isLogin() ? View.VISIBLE : View.GONE);
    }

    /**
     * A field, so it exists before onCreate attaches it to three views; the switch picks the
     * action by view id.
     */
    ClickThrottleListener clickListener = new ClickThrottleListener() {
        @Override
        public void onThrottledClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left_img:
                    exit();
                    break;
                case R.id.rl_app_about:
                    showActivity(SettingActivity.this, AboutActivity.class);
                    break;
                case R.id.exit_app:
                    // the wallet shows its signed-out state, the push notices go
                    LCGJApplication.getInstance().resetUser();
                    // Auto login is turned off as well as the user being reset.
                    setAutoLogin(false);
                    EventBus.getDefault().post(new CardEvent(1));
                    EventBus.getDefault().post(new MessageEvent("clearPush"));
                    // The home activity may not be tracked any more, so a null result is skipped.
                    HomeFragmentActivity home = ActivityTracker.getInstance().getHomeActivity();
                    if (home != null) {
                        home.hideNotice();
                    }
                    // Closes this screen after sign-out, just as the back button does.
                    exit();
                    break;
            }
        }
    };
}
