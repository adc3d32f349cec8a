/*
 * Shows two tabs of saved items: title text views in a horizontal strip, a MyViewPager holding one
 * fragment per tab, and an image bar under the strip that follows the current page. onCreate reads
 * the screen width first, because initViews derives tabWidth from it and initTabs sizes each tab
 * cell from it. initTabs fills tabTitleViews, which selectTab needs, and attaches
 * TabPageChangeListener to the pager. That listener, onPageSelected and the tab clicks all move
 * the bar through the shared fields isSettling, lastOffset, currentPosition and indicatorOffset.
 */
package com.ralrolio.lcgj.view.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.DensityUtils;
import com.ralrolio.lcgj.view.base.BaseFragmentActivity;
import com.ralrolio.lcgj.view.components.MyViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CollectionFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {

    final int[] titleResIds = {R.string.ongoing, R.string.expired};// 标题
    /**
     * Matched to titleResIds by index: initTabs reads both arrays with the same i, so this array
     * must have at least as many entries as titleResIds.
     */
    final Fragment[] pageFragments = {new CollectionFragment2(), new CollectionFragment()};

    private boolean isSettling;//ViewPager切换的标志
    private int lastOffset;//指示条上一次的偏移量
    private int currentPosition;//当前位置

    private ImageView indicatorImage;//ViewPager滑动下方指示条
    private HorizontalScrollView tabScrollView;//标题栏的滑动组件
    private LinearLayout tabContainer;//标题栏的容器
    private int screenWidth;
    /**
     * Left x position in pixels where the indicator bar was last placed; it is the start point of
     * the next TranslateAnimation.
     */
    private int indicatorOffset;
    private int tabWidth;//每个标题的宽度
    private int selectedIndex;

    private TextView[] tabTitleViews;
    private MyViewPager viewPager;
    private ArrayList<Fragment> tabFragments = new ArrayList<Fragment>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        initTitleBar();
        initViews();
        // This order matters: initTabs needs the views from initViews, and selectTab(0) needs
        // tabTitleViews from initTabs. Because selectedIndex starts at 0, the first selectTab
        // clears tab 0 and then selects it again.
        initExtras();
        initTabs();
        selectTab(0);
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

   
    private void initTitleBar() {
        ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
        TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
        mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
        mTitleCenter.setText(getResources().getString(R.string.my_collection));
        mBtnLeft.setVisibility(View.VISIBLE);
        mTitleCenter.setVisibility(View.VISIBLE);
        mBtnLeft.setOnClickListener(backClickListener);
    }

    /**
     * Only the left title button has this listener, so the switch only closes the screen for that
     * id.
     */
    ClickThrottleListener backClickListener = new ClickThrottleListener() {

        @Override
        public void onThrottledClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left_img:
                    CollectionFragmentActivity.this.finish();
                    break;
            }
        }
    };

    private void initViews() {
        tabScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);
        tabContainer = (LinearLayout) findViewById(R.id.hsv_content);
        indicatorImage = (ImageView) findViewById(R.id.img1);
        viewPager = (MyViewPager) findViewById(R.id.viewpager);
        viewPager.setScrollble(false);
        // Half the screen width, rounded to the nearest pixel; for example 1081 px gives 540.5 +
        // 0.5 = 541. The indicator bar is set to the width of one tab.
        tabWidth = (int) (screenWidth / 2.0 + 0.5);
        ViewGroup.LayoutParams params = indicatorImage.getLayoutParams();
        params.width=tabWidth;
    }

    private void initExtras() {

    }
    
    /**
     * Clears the old tab and marks the new one. If an exception is thrown, for example for an
     * index outside tabTitleViews, it is only printed and selectedIndex keeps its old value.
     */
    private void selectTab(int index){
        try {
            tabTitleViews[selectedIndex].setSelected(false);
            tabTitleViews[index].setSelected(true);
            selectedIndex=index;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTabs() {
        tabFragments=new ArrayList<Fragment>();
        tabTitleViews = new TextView[titleResIds.length];
        for (int i = 0; i < titleResIds.length; i++) {
            // The item is inflated with no parent. A RelativeLayout wrapper then centers it inside
            // a cell 50 dp tall.
            View mTabsView = LayoutInflater.from(this).inflate(R.layout.otder_tab_item, null);
            TextView textView=(TextView) mTabsView.findViewById(R.id.name);
            textView.setText(titleResIds[i]);
            RelativeLayout layout=new RelativeLayout(this);
            tabTitleViews[i]=textView;
            RelativeLayout.LayoutParams childParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            childParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.addView(mTabsView, childParams);
            // The integer division happens before adding 0.5f, so 1081 px gives 540 + 0.5 = 540.5,
            // truncated to 540. This can be one pixel narrower than tabWidth (541).
            tabContainer.addView(layout, (int) (screenWidth / 2 + 0.5f), DensityUtils.dp2px(this, 50));
            layout.setOnClickListener(this);
            // The tag stores the tab index, and onClick reads it back to choose the page.
            layout.setTag(i);
            tabFragments.add(pageFragments[i]);
        }

        TabPagerAdapter fragmentPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabFragments);
        viewPager.setAdapter(fragmentPagerAdapter);
        // Removes any fragments in the list from the FragmentManager and then notifies the
        // adapter. Because getItemPosition always returns POSITION_NONE, the pager rebuilds every
        // page from the current list.
        fragmentPagerAdapter.updateFragments(tabFragments);
        viewPager.setOnPageChangeListener(new TabPageChangeListener());
        viewPager.setCurrentItem(0);
        // ViewPager treats limits below 1 as its default of 1, so the next page is still kept
        // alive.
        viewPager.setOffscreenPageLimit(0);
    }

    @Override
    public void onClick(View v) {
        // Jumps to the page without a smooth scroll; the pager's onPageSelected then moves the
        // indicator and highlights the title.
        viewPager.setCurrentItem(((Integer) v.getTag()).intValue(), false);
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;
        private ArrayList<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            fragmentManager = fm;
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * executePendingTransactions runs the removals right away, before notifyDataSetChanged
         * asks for new pages, so stale fragments are not reused.
         */
        public void updateFragments(ArrayList<Fragment> fragments) {
            if (this.fragments != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                for (Fragment f : this.fragments) {
                    ft.remove(f);
                }
                ft.commit();
                fragmentManager.executePendingTransactions();
            }
            this.fragments = fragments;
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            return obj;
        }
    }

    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // State 1 is dragging and state 2 is settling. While isSettling is true,
            // onPageScrolled stops moving the bar, and onPageSelected places it instead.
            if (state == 1) {//表示静止到滑动的过程
                isSettling = false;
            } else if (state == 2) {//viewpager被滑动到某个邻居Item的时候
                isSettling = true;
                // Resets the scroll base to the left edge of the current tab, so the next drag
                // starts there.
                lastOffset = currentPosition * tabWidth;//当前位置的实际值

                //当前页已是选中页时，把指示条直接移到当前位置
                if (viewPager.getCurrentItem() == currentPosition) {
                    indicatorImage.clearAnimation();
                    Animation mAnimation = new TranslateAnimation(indicatorOffset, currentPosition * tabWidth, 0, 0);
                    mAnimation.setFillAfter(true);
                    mAnimation.setDuration(1);
                    indicatorImage.startAnimation(mAnimation);
                    tabScrollView.invalidate();
                    indicatorOffset = currentPosition * tabWidth;
                }
            }
        }

        @Override
        public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
            if (!isSettling) {

                // Example with tabWidth 540 and currentPosition 0: dragging toward page 1 gives
                // position 0 and offset 0.25, so the bar moves to 0 + 135 = 135.
                if (currentPosition == position) {
                    indicatorOffset = tabWidth * currentPosition + (int) (tabWidth * positionOffset);//向左移时positionOffset的变化为0.x-->0
                }

                // Example with currentPosition 1: dragging back toward page 0 gives position 0 and
                // offset 0.75, so the bar moves to 540 - (int)(540 * 0.25) = 405.
                if (currentPosition == position + 1) {
                    indicatorOffset = tabWidth * currentPosition - (int) (tabWidth * (1 - positionOffset));//向右移时positionOffset的变化为0.X-->１
                }
                // A zero-length animation with fillAfter acts as an instant move that keeps its
                // end position. lastOffset then records that position as the start of the next
                // frame's move.
                Animation mAnimation = new TranslateAnimation(lastOffset, indicatorOffset, 0, 0);
                mAnimation.setFillAfter(true);
                mAnimation.setDuration(0);
                indicatorImage.startAnimation(mAnimation);
                tabScrollView.invalidate();
                lastOffset = indicatorOffset;
            }
        }

        @Override
        public void onPageSelected(int position) {

            selectTab(position);
            // The animation is built before currentPosition changes, so it starts from the bar's
            // last offset and ends at the selected tab.
            Animation mAnimation = new TranslateAnimation(indicatorOffset, tabWidth * position, 0, 0);
            lastOffset = tabWidth * position;
            currentPosition = position;
            if (mAnimation != null) {
                mAnimation.setFillAfter(true);
                mAnimation.setDuration(0);
                indicatorImage.startAnimation(mAnimation);//使用setFillAfter(true)方式执行这个动画，注意此种采用的不是clearAnimation()方式
                // Scrolls the title strip so the tab before the selected one is at the left edge.
                // For position 0 this asks for -tabWidth, which HorizontalScrollView clamps to 0.
                tabScrollView.smoothScrollTo((currentPosition - 1) * tabWidth, 0);//标题栏滚动
            }
        }

    }

}
