/*
 * Fills ReleaseListFragment's hooks for the list of cards on sale: the request action and address,
 * the paging query, parsing each JSON page into the shared cards list, and an adapter over that
 * list.
 */
package com.ralrolio.lcgj.view.release;

import android.widget.BaseAdapter;

import com.ralrolio.lcgj.bean.ProtocoSellCard;
import com.ralrolio.lcgj.net.json.JsonParser;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.view.adapter.CardTradingListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The airline cards that other members have on sale.
 */
public class CardTransactionsFragment extends ReleaseListFragment {
    private final List<ProtocoSellCard.SellCard> cards = new ArrayList<ProtocoSellCard.SellCard>();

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
        return "https://assignee.api.example/" + StringUtils.randomString(9) + "/loot/card/market/" + StringUtils.randomString(8);
    }

    @Override
    protected void putQuery(Map<String, String> query, int page) {
        // Newest first by cdt, twenty rows per page; page is the number the base class passes in.
        query.put("sortField", "cdt");
        query.put("sortType", "desc");
        query.put("pageSize", "20");
        query.put("page", String.valueOf(page));
    }

    @Override
    protected boolean addPage(String json, boolean refresh) {
        ProtocoSellCard page = JsonParser.parse(json, ProtocoSellCard.class);
        // A refresh drops the old rows so the first page replaces them; any other page is
        // appended.
        if (refresh) {
            cards.clear();
        }
        cards.addAll(page.getList());
        nextPage = page.getNextPage();
        // Tells the caller whether there is another page to fetch.
        return page.isHasNextPage();
    }

    @Override
    protected int count() {
        return cards.size();
    }

    @Override
    protected BaseAdapter createAdapter() {
        // The adapter holds this same list, so addPage changes what it shows.
        return new CardTradingListAdapter(getActivity(), cards);
    }
}
