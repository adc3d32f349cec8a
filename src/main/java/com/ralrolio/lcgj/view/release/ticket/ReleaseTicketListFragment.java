/*
 * Lists the user's released tickets for one tab: type() picks the tab and goes into the query,
 * replies are parsed into ProtocolReleaseTicke pages, and a tap opens ReleaseTicketDetailsActivity
 * for that ticket. Subclasses change only type() and the adapter.
 */
package com.ralrolio.lcgj.view.release.ticket;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ralrolio.lcgj.bean.ProtocolReleaseTicke;
import com.ralrolio.lcgj.net.json.JsonParser;
import com.ralrolio.lcgj.view.adapter.ReleaseTicketItemAdapter;
import com.ralrolio.lcgj.view.release.ReleaseListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * My released tickets that have been issued (tab 4); a ticket opens its details.
 */
public class ReleaseTicketListFragment extends ReleaseListFragment {
    /**
     * Protected so that a subclass's adapter can wrap the same list.
     */
    protected final List<ProtocolReleaseTicke.ReleaseTickeList> tickets = new ArrayList<ProtocolReleaseTicke.ReleaseTickeList>();

    /**
     * Sent both as the query's type and as the details screen's "state" extra.
     */
    protected int type() {
        return 4;
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new ReleaseTicketItemAdapter(getActivity(), tickets);
    }

    @Override
    protected String action() {
        return "20009";
    }

    @Override
    protected String url(String auth) {
        return "http://api.example/orderlist/20009-mylist-" + auth;
    }

    @Override
    protected void putQuery(Map<String, String> query, int page) {
        query.put("sortField", "cdt");
        query.put("sortType", "desc");
        query.put("type", String.valueOf(type()));
        query.put("pageSize", "20");
        query.put("page", String.valueOf(page));
    }

    @Override
    protected boolean addPage(String json, boolean refresh) {
        ProtocolReleaseTicke page = JsonParser.parse(json, ProtocolReleaseTicke.class);
        // On a refresh the old pages are dropped; otherwise the page is appended, and nextPage
        // moves to the reply's next page for the following load more.
        if (refresh) {
            tickets.clear();
        }
        tickets.addAll(page.getList());
        nextPage = page.getNextPage();
        return page.isHasNextPage();
    }

    @Override
    protected int count() {
        return tickets.size();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position at or past the list size, such as a footer row, is ignored.
        if (position >= tickets.size()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("state", type());
        bundle.putString("id", tickets.get(position).getId());
        // Started with request code 2.
        showActivityForResult(getActivity(), ReleaseTicketDetailsActivity.class, bundle, 2);
    }
}
