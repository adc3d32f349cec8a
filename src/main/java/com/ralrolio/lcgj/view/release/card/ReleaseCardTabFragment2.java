/*
 * Shows six card lists as tabs of a pager and builds the tab pages only the first time this
 * fragment becomes visible to the user. onCreateView inflates and caches one root view, and
 * setUserVisibleHint calls loadTabs once. loadTabs creates one SellCardListFragment for each state
 * value from 1 to 6, links the tab strip to the pager and attaches an adapter over the shared
 * fragments list. Tab titles are looked up by position in titleResIds, so that array and the pages
 * must keep the same length and order. loadTabs uses the views set in initViews, so onCreateView
 * must have run before the first visible hint.
 */
package com.ralrolio.lcgj.view.release.card;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.view.base.BaseFragment;
import com.ralrolio.lcgj.view.components.MyViewPager;

import java.util.ArrayList;

public class ReleaseCardTabFragment2 extends BaseFragment {
    private View rootView;
    private MyViewPager viewPager;
    private TabLayout tabLayout;
    private Fragment[] pages;


    /**
     * Title for each tab by position: entry i labels the page created with state i+1, so position
     * 0 (state 1) shows have_release and position 5 (state 6) shows refund.
     */
    int[] titleResIds = {R.string.have_release, R.string.pending_payment,R.string.unshipped_out_card, R.string.pending_confirm,
            R.string.completed,R.string.refund};
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Set before loadTabs runs, so later visibility changes never add a second set of six pages to
     * fragments.
     */
    private boolean isLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is kept in rootView and reused on later calls, so initViews runs only once
        // per fragment instance.
        if (getActivity() != null && rootView == null) {
            rootView = inflater.inflate(R.layout.release_card_tab_fragment, container, false);
            initViews(rootView);
            setupPlaceholder();
        }
        // A reused root may still be attached to its old container, and adding a view that already
        // has a parent throws; detaching it first avoids that.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews(View view) {
        viewPager = (MyViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        viewPager.setScrollble(false);
        // Scrollable mode lets the six tabs extend past the screen width and scroll sideways.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    /**
     * fragment显示和隐藏的监听
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only the first visible hint builds the tabs; hiding the fragment or showing it again
        // later does nothing here.
        if (isVisibleToUser && !isLoaded) {
            isLoaded = true;
            loadTabs();
        }
        super.setUserVisibleHint(isVisibleToUser);
    };

    private void setupPlaceholder() {

    }


    private void loadTabs() {
        pages = new Fragment[6] ;
        pages[0] = SellCardListFragment.newInstance(1);
        pages[1] = SellCardListFragment.newInstance(2);
        pages[2] = SellCardListFragment.newInstance(3);
        pages[3] = SellCardListFragment.newInstance(4);
        pages[4] = SellCardListFragment.newInstance(5);
        pages[5] = SellCardListFragment.newInstance(6);
        tabLayout.setupWithViewPager(viewPager);

        // The adapter keeps this same list by reference, so the six pages added here are exactly
        // what it pages through.
        for (int i = 0; i < pages.length; i++) {
            fragments.add(pages[i]);
        }

        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than to the activity's.
        CardTabPagerAdapter fragmentPagerAdapter = new CardTabPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(fragmentPagerAdapter);
        viewPager.setCurrentItem(0, false);
        // Keeps one page on each side of the current one alive, so at most three list pages hold
        // views at once.
        viewPager.setOffscreenPageLimit(1);
    }

    /**
     * Serves pages from the shared fragments list, with count and items taken directly from it.
     */
    private class CardTabPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;
        private FragmentManager fragmentManager;

        public CardTabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragmentManager = fm;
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
            return FragmentPagerAdapter.POSITION_NONE; //子内容被修改，之后无需等待适配器增删(notifyDataSetChange())后更新
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            return obj;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Needs an attached activity to reach resources; a position of 6 or more would fall
            // outside titleResIds.
            return getActivity().getResources().getString(titleResIds[position]);
        }
    }

}
