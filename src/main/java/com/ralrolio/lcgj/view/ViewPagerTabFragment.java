/*
 * Shows three list fragments in a MyViewPager under a FlatTabGroup and keeps the selected tab and
 * the shown page in step. onCreateView builds the view tree only once, running initViews,
 * setupTabs and setupPager in that order, because the later two use the tabGroup and viewPager
 * fields that the first one fills. A tab check change and a page selection both go through
 * selectTab, which uses currentIndex to skip a move to the page already shown. The pager's adapter
 * uses the child fragment manager, so the pages live inside this fragment.
 */
package com.ralrolio.lcgj.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.view.base.BaseFragment;
import com.ralrolio.lcgj.view.components.MyViewPager;
import com.ralrolio.lcgj.view.release.CardTransactionsFragment;
import com.ralrolio.lcgj.view.release.MileageTicketListFragment;
import com.ralrolio.lcgj.view.release.RechargeListFragment;
import com.ralrolio.lcgj.widget.FlatTabGroup;

import java.util.ArrayList;

public class ViewPagerTabFragment extends BaseFragment implements View.OnClickListener {

  final int[]      tabTitles    = {R.string.mileage_tickets, R.string.card_transactions,R.string.recharge};
  /**
   * The three page fragments are created once per instance of this class, and their order here
   * fixes the page order: index 0, 1 and 2.
   */
  final Fragment[] tabFragments = {new MileageTicketListFragment(),new CardTransactionsFragment(),new RechargeListFragment()};
  private FlatTabGroup     tabGroup;
  private MyViewPager      viewPager;
  private View             rootView;
  private ArrayList<Fragment> fragments    = new ArrayList<Fragment>();
  /**
   * Starts at 0 to match tabGroup.check(0) and setCurrentItem(0), so the first real change of
   * selection is not skipped by selectTab.
   */
  private int                 currentIndex = 0;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The inflated root is cached, so later calls return the same views, listeners and adapter
    // instead of building them again.
    if (getActivity() != null && rootView == null) {
      rootView = inflater.inflate(R.layout.share_fragment, container, false);
      initViews(rootView);
      setupTabs();
      setupPager();
    }
    // A cached root can still be attached to the container from an earlier call, and a view may
    // have only one parent, so it is detached here before the framework adds it again.
    ViewGroup parent = (ViewGroup) rootView.getParent();
    if (parent != null) {
      parent.removeView(rootView);
    }
    return rootView;
  }

  private void initViews(View view) {
    tabGroup = (FlatTabGroup) view.findViewById(R.id.tabgroup);
    viewPager = (MyViewPager) view.findViewById(R.id.viewpager);
    viewPager.setScrollble(false);
  }

  private void setupTabs() {
    // The first tab is checked before the listener is set, so this initial selection does not
    // reach selectTab.
    tabGroup.check(0);
    tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is passed on unchanged and used as a page index.
        selectTab(checkedId);
      }
    });
  }

  /**
   * Trace: with page 0 shown, choosing index 2 sets currentIndex to 2 and moves the pager without
   * animation. The pager's onPageSelected(2) then calls back here and stops at the equality check,
   * so the tab and pager callbacks do not loop.
   */
  private void selectTab(int index) {
    if (currentIndex != index) {
      currentIndex = index;
      viewPager.setCurrentItem(currentIndex, false);
    }
  }

  private void setupPager() {
    for (int i = 0; i < tabFragments.length; i++) {
      fragments.add(tabFragments[i]);
    }
    TabPagerAdapter fragmentPagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments);

    viewPager.setAdapter(fragmentPagerAdapter);
    // The constructor has already set fragmentList, so this removes the list's fragments from the
    // child manager, runs that removal at once and then refreshes the pager.
    fragmentPagerAdapter.setFragments(fragments);
    viewPager.setOnPageChangeListener(new PageChangeListener());
    viewPager.setCurrentItem(0);
    // Keeps one page on each side of the current one alive.
    viewPager.setOffscreenPageLimit(1);
  }

  @Override
  public void onClick(View v) {
    // The clicked view must carry an Integer tag holding a page index; any other tag fails the
    // cast.
    int currentItem = (Integer) v.getTag();
    selectTab(currentItem);
    viewPager.setCurrentItem(currentItem, false);
  }

  private class PageChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
      selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}
  }

  private class TabPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragmentList;
    private FragmentManager     fragmentManager;

    public TabPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments) {
      super(fragmentManager);
      this.fragmentManager = fragmentManager;
      this.fragmentList = fragments;
    }

    @Override
    public int getCount() {
      return fragmentList.size();
    }

    @Override
    public Fragment getItem(int position) {
      return fragmentList.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
      // POSITION_NONE makes every notifyDataSetChanged drop and re-create all pages rather than
      // keep the existing ones.
      return POSITION_NONE;
    }

    /**
     * Old fragments are removed, and the removal runs synchronously, before the list is swapped,
     * so the pager cannot pick up stale fragments still held by the manager.
     */
    public void setFragments(ArrayList<Fragment> fragments) {
      if (this.fragmentList != null) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (Fragment f : fragmentList) {
          ft.remove(f);
        }
        ft.commit();
        fragmentManager.executePendingTransactions();
      }
      this.fragmentList = fragments;
      notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // FragmentPagerAdapter reuses a fragment that the manager already holds for this position
      // and calls getItem only when it finds none.
      Object obj = super.instantiateItem(container, position);
      return obj;
    }
  }

}
