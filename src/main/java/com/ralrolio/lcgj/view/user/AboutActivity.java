/*
 * Shows an about screen with a back button in the title bar and a line giving the app name and
 * version. onCreate sets the layout first, then fills the title bar and the views. Both attach the
 * one shared click listener.
 */
package com.ralrolio.lcgj.view.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.NetworkUtils;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {
    private TextView versionView;
    private LinearLayout scoreLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        setupTitleBar();
        setupViews();
        setupExtras();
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

    private void setupViews() {
        versionView = (TextView) findViewById(R.id.app_version);
        scoreLayout = (LinearLayout) findViewById(R.id.app_score);
        scoreLayout.setOnClickListener(backListener);
        // Joins the app name, two spaces and the version name, e.g. version 2.0 reads as the app
        // name followed by "  2.0".
        versionView.setText(getResources().getString(R.string.app_name) + "  "
                + NetworkUtils.getVersionName(this));
    }

    /**
     * Field initialisers run before onCreate, so this listener already exists when setupViews and
     * setupTitleBar attach it. Only a click from btn_left_img matches a case and calls exit();
     * other views using it, such as the score row, match no case.
     */
    ClickThrottleListener backListener = new ClickThrottleListener() {

        @Override
        public void onThrottledClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left_img:
                    exit();
                    break;
            }
        }
    };

    private void setupTitleBar() {
        ImageView mBtnLeft = ((ImageView) findViewById(R.id.btn_left_img));//最左侧按钮
        TextView mTitleCenter = ((TextView) findViewById(R.id.title_center_text));//中间标题
        mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
        mTitleCenter.setText(getResources().getString(R.string.about));
        mBtnLeft.setVisibility(View.VISIBLE);
        mTitleCenter.setVisibility(View.VISIBLE);
        mBtnLeft.setOnClickListener(backListener);
    }

    private void setupExtras() {
    }
}
