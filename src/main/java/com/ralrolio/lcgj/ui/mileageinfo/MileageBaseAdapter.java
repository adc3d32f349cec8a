/*
 * An expandable-list adapter used as a flat list, where every record is a group with no children.
 * It holds all records from the last setData and a shown subset that filter rebuilds whenever the
 * data or the tab type changes. setType and setData may come in either order, since each refilters
 * from the current state.
 */
package com.ralrolio.lcgj.ui.mileageinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ralrolio.lcgj.net.bean.mileageinfo.MileageDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * The records of one tab of MileageInfoActivity (type 1 CA accrual, 2 other accrual, 3 CA redemption, 4 other
 * redemption, 5 award, 6 upgrade, 7 adjustment): a row per record with its date, description and miles.
 */
public class MileageBaseAdapter extends BaseExpandableListAdapter {
	private final Context context;
	/**
	 * Starts at 0, which matches only records of type "0", so the intended tab shows nothing until
	 * a type is set.
	 */
	private int type;
	private List<MileageDetail.MileageRecord> all = new ArrayList<MileageDetail.MileageRecord>();
	private final List<MileageDetail.MileageRecord> shown = new ArrayList<MileageDetail.MileageRecord>();

	public MileageBaseAdapter(Context context) {
		this.context = context;
	}

	public void setType(int type) {
		this.type = type;
		// Neither setter calls notifyDataSetChanged, so the owning list has to be told to redraw
		// after either one.
		filter();
	}

	public void setData(MileageDetail detail) {
		// A null detail or null result list becomes an empty list, so filter never meets null;
		// otherwise the result list itself is kept, not copied.
		all = detail == null || detail.getResult() == null ? new ArrayList<MileageDetail.MileageRecord>() : detail.getResult();
		filter();
	}

	private void filter() {
		shown.clear();
		for (MileageDetail.MileageRecord r : all) {
			// recordType is a string, so the int type is compared as text: type 3 matches only
			// records whose recordType equals "3", and a null recordType never matches.
			if (String.valueOf(type).equals(r.getRecordType())) {
				shown.add(r);
			}
		}
	}

	@Override
	public int getGroupCount() {
		return shown.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// With zero children no group can expand, so the child methods below have no real rows to
		// serve.
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return shown.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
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
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		// text1 joins description and miles with two spaces; text2 carries the activity date.
		MileageDetail.MileageRecord r = shown.get(groupPosition);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(r.getDescription() + "  " + r.getMiles());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(r.getActivityDate());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
