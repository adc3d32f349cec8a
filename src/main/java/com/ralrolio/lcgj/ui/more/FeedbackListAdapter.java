/*
 * A plain two-line list adapter over feedback entries. setList swaps in the caller's list by
 * reference and redraws; until then the empty list keeps getCount at 0.
 */
package com.ralrolio.lcgj.ui.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.net.bean.FeedbackBean;

import java.util.ArrayList;
import java.util.List;

/**
 * My feedback: what I wrote and when, then the reply (or that none came yet).
 */
public class FeedbackListAdapter extends BaseAdapter {
	private final Context context;
	private List<FeedbackBean.UserFeedbackList> list = new ArrayList<FeedbackBean.UserFeedbackList>();

	public FeedbackListAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<FeedbackBean.UserFeedbackList> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
		// The first line is the creation time, two spaces, then the member's own text.
		FeedbackBean.UserFeedbackList f = list.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(f.getCreateTime() + "  " + f.getContent());
		// A null or empty reply shows the uib_no_reply text instead of the reply time and reply,
		// so an unanswered item never has a blank second line.
		String reply = f.getReplyContent();
		((TextView) convertView.findViewById(android.R.id.text2)).setText(reply == null || reply.length() == 0
				? context.getString(R.string.uib_no_reply) : f.getReplyTime() + "  " + reply);
		return convertView;
	}
}
