/*
 * Shows a three-page swipeable guide and, from a button on the last page, records that it has been
 * seen and closes. All three pages are inflated once from the same layout and differ only in
 * background image. The adapter adds and removes these prebuilt views rather than creating new
 * ones. The button stores the version name under the "isfirst" preference, exits with the splash
 * transition and posts a GuideFinishEvent. The back key instead exits the whole app through the
 * tracked home activity.
 */
package com.ralrolio.lcgj.view;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.event.GuideFinishEvent;
import com.ralrolio.lcgj.utils.NetworkUtils;
import com.ralrolio.lcgj.utils.PrefsUtil;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NavigateActivity extends BaseActivity {

    private ViewPager pager;
    /**
     * Pages in display order; the adapter's count and positions index this list directly.
     */
    private List<View> pageViews = new ArrayList<View>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigate);
        pager = (ViewPager) findViewById(R.id.viewPager);
        LayoutInflater layout = LayoutInflater.from(this);
        View view1 = layout.inflate(R.layout.guide_view_page, null);
        View view2 = layout.inflate(R.layout.guide_view_page, null);
        View view3 = layout.inflate(R.layout.guide_view_page, null);
        pageViews.add(view1);
        pageViews.add(view2);
        pageViews.add(view3);
        view1.findViewById(R.id.guide_four).setBackgroundResource(R.mipmap.guide01);
        view2.findViewById(R.id.guide_four).setBackgroundResource(R.mipmap.guide02);
        view3.findViewById(R.id.guide_four).setBackgroundResource(R.mipmap.guide03);
        TextView mSplash = (TextView) view3.findViewById(R.id.splash);
        // Only the third page shows this view, so the button appears only once the user reaches
        // the last page.
        mSplash.setVisibility(View.VISIBLE);
        mSplash.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The preference is written before exit, and the finish event is posted after it.
                PrefsUtil.put(NavigateActivity.this, "isfirst", NetworkUtils.getVersionName(NavigateActivity.this));
                exit();
                overridePendingTransition(R.anim.splash_animation_in, R.anim.splash_animation_out);
                EventBus.getDefault().post(new GuideFinishEvent());

            }
        });
        pager.setOnPageChangeListener(new PageChangeListener());
        pager.setAdapter(new GuidePagerAdapter());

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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent arg1) {
        // Back exits the app rather than skipping the guide. Returning true for every key code
        // marks all key presses as handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            ActivityTracker.getInstance().getHomeActivity().exitApp();
        return true;
    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Removes the cached page view from the pager's parent, if the pager has one, then
            // adds it to the pager and returns the same object as the page key.
            ViewGroup parent = (ViewGroup) container.getParent();
            if (parent != null) {
                parent.removeView(pageViews.get(position));
            }
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
        }
    }
}
