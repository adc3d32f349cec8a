/*
 * Feeds an expandable list of mileage statements: each statement is a group headed by its date,
 * with exactly one child row that shows its mile totals. setData swaps in the statement list, and
 * both view methods read the same entry by group position. A statement whose detail is still null
 * shows the loading text instead.
 */
package com.ralrolio.lcgj.ui.mileagebill;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.net.bean.mileagebill.ActMileage;
import com.ralrolio.lcgj.net.bean.mileagebill.MileageBill;

import java.util.ArrayList;
import java.util.List;

/**
 * The statements: a group per statement (its date); the one child shows the statement's miles once they are
 * loaded (opening, accrued, redeemed, expired, closing).
 */
public class MileageBillAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private List<MileageBill.MileageBillResult> bills = new ArrayList<MileageBill.MileageBillResult>();

	public MileageBillAdapter(Context context) {
		this.context = context;
	}

	public void setData(MileageBill data) {
		// A null container or a null result list becomes an empty list, which gives zero groups.
		bills = data == null || data.getResult() == null ? new ArrayList<MileageBill.MileageBillResult>() : data.getResult();
	}

	@Override
	public int getGroupCount() {
		return bills.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group reports one child even before its detail exists, so expanding a group never
		// shows it empty.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return bills.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return bills.get(groupPosition).getBillResult();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are bare positions, and these shift whenever setData replaces the list.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(bills.get(groupPosition).getStatementDate());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		// The detail can be null here. The five values go into uib_bill_detail in the order
		// opening, accrued, redeemed, expired, closing.
		ActMileage.BillResult b = bills.get(groupPosition).getBillResult();
		((TextView) convertView.findViewById(android.R.id.text1)).setText(b == null ? context.getString(R.string.loading)
				: context.getString(R.string.uib_bill_detail, b.getOpeningBalanceMiles(), b.getAccruedMiles(),
						b.getRedeemedMiles(), b.getExpiredMiles(), b.getClosingBalanceMiles()));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// The child row only displays totals and cannot be selected.
		return false;
	}
}
