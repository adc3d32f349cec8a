/*
 * Lists the mileage tickets on sale by giving ReleaseListFragment an action code, a list url
 * completed by the auth code, and a sorted, paged query. Each decrypted reply is folded into the
 * tickets list that the adapter shows. The base class calls putQuery before each request and
 * addPage when the reply arrives, and uses count and createAdapter around them.
 */
package com.ralrolio.lcgj.view.release;

import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralrolio.lcgj.bean.ProtocoShopList;
import com.ralrolio.lcgj.view.adapter.ShopListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The mileage tickets that other members have on sale.
 */
public class MileageTicketListFragment extends ReleaseListFragment {
    /**
     * The same list object is handed to ShopListAdapter, so changes made in addPage show once the
     * base class calls notifyDataSetChanged.
     */
    private final List<ProtocoShopList.ShopList> tickets = new ArrayList<ProtocoShopList.ShopList>();

    @Override
    protected String action() {
        return "20009";
    }

    @Override
    protected String url(String auth) {
        return "http://ticket-api.example/orderlist/20009-list-" + auth;
    }

    @Override
    protected void putQuery(Map<String, String> query, int page) {
        // Sorted newest first by cdt, 20 per page; page is 1 on a refresh, otherwise the base
        // class's nextPage.
        query.put("sortField", "cdt");
        query.put("sortType", "desc");
        query.put("pageSize", "20");
        query.put("page", String.valueOf(page));
    }

    @Override
    protected boolean addPage(String json, boolean refresh) {
        // The reply is parsed once as a JSONObject, converted to ProtocoShopList for its items,
        // and read again for the paging fields; a missing hasNextPage reads as false, which ends
        // load more.
        JSONObject page = JSON.parseObject(json);
        if (refresh) {
            tickets.clear();
        }
        tickets.addAll(page.toJavaObject(ProtocoShopList.class).getList());
        nextPage = page.getIntValue("nextPage");
        return page.getBooleanValue("hasNextPage");
    }

    @Override
    protected int count() {
        return tickets.size();
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new ShopListAdapter(getActivity(), tickets);
    }
}
