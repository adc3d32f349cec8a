/*
 * Expandable list adapter for assignees: each group row shows one assignee's Latin and Chinese
 * names, and each child row one of their ID documents, with its type code turned into a name
 * through AppConfig's parallel code and name arrays.
 */
package com.ralrolio.lcgj.ui.alienee;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ralrolio.lcgj.net.bean.Alienee.AlieneeldCredentialList;
import com.ralrolio.lcgj.net.bean.Alienee.QueryAlieneeResult;
import com.ralrolio.lcgj.net.bean.Alienee.QueryAlienee;
import com.ralrolio.lcgj.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The assignee list: a group per assignee (name), its ID documents (type and number) as children.
 */
public class AlieneeAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private List<QueryAlieneeResult> assignees = new ArrayList<QueryAlieneeResult>();

	public AlieneeAdapter(Context context) {
		this.context = context;
	}

	public void setData(QueryAlienee data) {
		// Null data or a null result gives an empty list; otherwise the result list is kept by
		// reference, not copied.
		assignees = data == null || data.getResult() == null ? new ArrayList<QueryAlieneeResult>() : data.getResult();
	}

	@Override
	public int getGroupCount() {
		return assignees.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null credential list counts as no children, so the group still expands, empty.
		List<AlieneeldCredentialList> list = assignees.get(groupPosition).getCredentialList();
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return assignees.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Only called for positions under getChildrenCount, which keeps a null list out of reach.
		return assignees.get(groupPosition).getCredentialList().get(childPosition);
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
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
		}
		QueryAlieneeResult a = assignees.get(groupPosition);
		// Missing Chinese name parts become empty strings, e.g. a last name with a null first name
		// shows just the last name.
		String cn = (a.getCNLastName() == null ? "" : a.getCNLastName()) + (a.getCNFirstName() == null ? "" : a.getCNFirstName());
		((TextView) convertView.findViewById(android.R.id.text1)).setText(a.getLastName() + "/" + a.getFirstName());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(cn);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		AlieneeldCredentialList c = (AlieneeldCredentialList) getChild(groupPosition, childPosition);
		String type = c.getCredentialType();
		// The trimmed code is compared with each entry of CERTIFICATE_TYPE_CODES and replaced by
		// the name at the same index; the loop does not stop at a match, so a code listed twice
		// takes the last name.
		for (int i = 0; i < AppConfig.CERTIFICATE_TYPE_CODES.length; i++) {
			// A null type matches nothing and stays null, which the text view shows as empty; an
			// unknown code is shown as is.
			if (AppConfig.CERTIFICATE_TYPE_CODES[i].equals(type == null ? null : type.trim())) {
				type = AppConfig.CERTIFICATE_TYPE_NAMES[i];
			}
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(type);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(c.getCredentialNumber());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
