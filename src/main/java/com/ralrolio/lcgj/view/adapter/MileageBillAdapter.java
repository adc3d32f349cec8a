/*
 * Lists mileage statement periods in a ListView, one row per ProtocolMileagesEasonal in the list
 * passed to the constructor. getView reuses a recycled row through its tagged holder and fills its
 * one text view with the statement's begin and end, formatted into a string resource.
 */
package com.ralrolio.lcgj.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolMileagesEasonal;

import java.util.ArrayList;
import java.util.List;

public class MileageBillAdapter extends BaseAdapter {
	private List<ProtocolMileagesEasonal> easonalList = new ArrayList<ProtocolMileagesEasonal>();
	private Context context;

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to it appear once the
	 * list is redrawn; it must not be null, because getCount calls size on it.
	 */
	public MileageBillAdapter(Context c, List<ProtocolMileagesEasonal> enlist) {
		context = c;
		easonalList = enlist;
	}

	@Override
	public int getCount() {
		return easonalList.size();
	}

	@Override
	public Object getItem(int position) {
		return easonalList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MileageBillViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mileage_bill_item, null);
			viewHolder = new MileageBillViewHolder();
			viewHolder.billDate = (TextView) convertView
					.findViewById(R.id.bill_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MileageBillViewHolder) convertView.getTag();
		}
		// An exception while binding is printed, and the row is still returned.
		try {
			ProtocolMileagesEasonal easonal = easonalList.get(position);
			viewHolder.billDate.setText(String.format(
					context.getResources().getString(
							R.string.text_mileages_easonal_date),
					easonal.getStatementBegin(), easonal.getStatementEnd()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;

	}

	private final class MileageBillViewHolder {
		private TextView billDate;
	}
}
