/*
 * Lists the hot keywords of HotSearch results as one-line rows. The constructor and setData both
 * turn null into an empty list, so getCount never meets null, and setData also refreshes the view.
 */
package com.ralrolio.lcgj.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrolio.lcgj.net.bean.HotSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot keywords of the current city.
 */
public class HotSearchAdapter extends BaseAdapter {
	private final Context context;
	private List<HotSearch.HotSearchResult> items;

	public HotSearchAdapter(Context context, List<HotSearch.HotSearchResult> items) {
		this.context = context;
		this.items = items == null ? new ArrayList<HotSearch.HotSearchResult>() : items;
	}

	public void setData(List<HotSearch.HotSearchResult> items) {
		this.items = items == null ? new ArrayList<HotSearch.HotSearchResult>() : items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change whenever setData replaces the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(items.get(position).getHotValue());
		return convertView;
	}
}
