/*
 * Hosts six ticket lists as tabs over a pager, with a tab strip whose labels come from tabTitles
 * by page index. The child fragments are built once with this fragment and served by
 * TicketTabPagerAdapter in array order; each child loads its own data when it becomes visible
 * while empty.
 */
package com.ralrolio.lcgj.view.release.ticket;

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

public class TicketTabFragment extends BaseFragment {
  private View rootView;

  private MyViewPager viewPager;
  private TabLayout tabLayout;

  /**
   * Index i of tabTitles labels index i of fragments, so both arrays must keep the same length and
   * order.
   */
  int[] tabTitles = {R.string.have_release, R.string.pending_payment, R.string.wait_ticket, R.string.has_been_issued, R.string.completed, R.string.refund};
  Fragment[] fragments = {new HaveReleaseTicketFragment(), new ReleaseTicketStateTwoFragment(), new ReleaseTicketStateThreeFragment(), new ReleaseTicketListFragment(), new CompletedTicketFragment(), new ReleaseTicketAltListFragment()};

  private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated once and cached; the same view is detached from any old parent and reused on later
    // calls.
    if (getActivity() != null && rootView == null) {

      rootView = inflater.inflate(R.layout.ticket_tab_fragment, container, false);
      initViews(rootView);
      initState();
      setupViewPager();


    }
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
    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

  }

  private void initState() {
  }

  private void setupViewPager() {
    // Tab titles are read from the adapter's getPageTitle once the adapter is set below.
    tabLayout.setupWithViewPager(viewPager);

    for (int i = 0; i < fragments.length; i++) {
      fragmentList.add(fragments[i]);
    }

    TicketTabPagerAdapter fragmentPagerAdapter = new TicketTabPagerAdapter(getChildFragmentManager(), fragmentList);
    viewPager.setAdapter(fragmentPagerAdapter);
    viewPager.setCurrentItem(0, false);
    // Keeps one page on each side of the current tab alive; farther pages lose their views, while
    // each child's cached rootView restores them.
    viewPager.setOffscreenPageLimit(1);
  }

  private class TicketTabPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragmentList;
    private FragmentManager fragmentManager;

    public TicketTabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
      super(fm);
      fragmentManager = fm;
      fragmentList = fragments;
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
      // POSITION_NONE makes the pager rebuild every page whenever the adapter reports a data
      // change.
      return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      Object obj = super.instantiateItem(container, position);
      return obj;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // Uses the host activity's resources, so it relies on this fragment being attached when
      // titles are requested.
      return getActivity().getResources().getString(tabTitles[position]);
    }
  }
}
