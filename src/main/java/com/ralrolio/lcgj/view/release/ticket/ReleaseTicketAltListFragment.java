/*
 * Reuses the issued-ticket list with type 6 in the query and its own adapter; paging, parsing and
 * item clicks stay those of ReleaseTicketListFragment.
 */
package com.ralrolio.lcgj.view.release.ticket;

import android.widget.BaseAdapter;

import com.ralrolio.lcgj.view.adapter.ReleaseTicketListAdapter2;

/**
 * My released tickets that were refunded (tab 6).
 */
public class ReleaseTicketAltListFragment extends ReleaseTicketListFragment {

    @Override
    protected int type() {
        return 6;
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new ReleaseTicketListAdapter2(getActivity(), tickets);
    }
}
