/*
 * Lists the mileage recharges in one unpaged request: the base class sends the auth code as
 * "water", the url gets random path segments, and each reply replaces the whole list. Because
 * addPage always returns false, load more finishes after the first reply, and the page value
 * passed to putQuery is never used.
 */
package com.ralrolio.lcgj.view.release;

import android.widget.BaseAdapter;

import com.ralrolio.lcgj.bean.ProtocoRechargeList;
import com.ralrolio.lcgj.net.json.JsonParser;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.view.adapter.RechargeListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The mileage recharges that other members offer; one page holds them all.
 */
public class RechargeListFragment extends ReleaseListFragment {
    private final List<ProtocoRechargeList.RechargeList> recharges = new ArrayList<ProtocoRechargeList.RechargeList>();

    @Override
    protected String action() {
        return "20028";
    }

    @Override
    protected boolean withWater() {
        return true;
    }

    @Override
    protected String url(String auth) {
        // The auth argument is unused here because withWater sends it as a param instead; the two
        // random segments give a new url on every call.
        return "https://assignee.api.example/" + StringUtils.randomString(9) + "/loot/recharge/market/" + StringUtils.randomString(8);
    }

    @Override
    protected void putQuery(Map<String, String> query, int page) {
        query.put("sortField", "cdt");
        query.put("sortType", "desc");
    }

    @Override
    protected boolean addPage(String json, boolean refresh) {
        // The list is cleared even when refresh is false, so a load more call reloads the list
        // rather than appending to it.
        recharges.clear();
        recharges.addAll(JsonParser.parse(json, ProtocoRechargeList.class).getList());
        return false;
    }

    @Override
    protected int count() {
        return recharges.size();
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new RechargeListAdapter(getActivity(), recharges);
    }
}
