/*
 * A two-line list adapter over pushed messages. setData replaces the list by reference and
 * triggers a redraw, and rows are recycled through convertView.
 */
package com.ralrolio.lcgj.ui.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrolio.lcgj.net.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * My messages: title and time, then the text.
 */
public class MessageAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Starts empty, so getCount is 0 before any setData.
	 */
	private List<MessageBean.MessagePushList> messages = new ArrayList<MessageBean.MessagePushList>();

	public MessageAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<MessageBean.MessagePushList> messages) {
		this.messages = messages;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		// Title and creation time share the first line, separated by two spaces; the message body
		// fills the second line in full.
		MessageBean.MessagePushList m = messages.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(m.getTitle() + "  " + m.getCreateTime());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(m.getContent());
		return convertView;
	}
}
