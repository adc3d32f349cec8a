/*
 * Shows the given search history items as one-line rows. They come newest first because
 * PasswordEncoder.getAllHistory builds them in stored order, with the latest keyword at the front.
 * The list is held by reference and there is no setter, so a caller that changes it must call
 * notifyDataSetChanged itself.
 */
package com.ralrolio.lcgj.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The keywords searched before, newest first.
 */
public class HistoryAdapter extends BaseAdapter {
	private final Context context;
	private final List<SearchHistoryItem> items;

	public HistoryAdapter(Context context, List<SearchHistoryItem> items) {
		this.context = context;
		this.items = items;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(items.get(position).getContent());
		return convertView;
	}
}
