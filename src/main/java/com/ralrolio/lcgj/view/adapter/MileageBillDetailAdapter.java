/*
 * Shows the activity entries of one mileage bill in a ListView, one row per Detail. The
 * constructor stores the given list and context. getView inflates mileage_bill_detail_item only
 * for a new row and caches its six text views in a holder stored as the view's tag. On every call
 * it copies six Detail fields into those views.
 */
package com.ralrolio.lcgj.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolMileageBillDetail;
import com.ralrolio.lcgj.bean.ProtocolMileageBillDetail.Detail;

import java.util.ArrayList;
import java.util.List;

public class MileageBillDetailAdapter extends BaseAdapter {
	private List<Detail> detailList = new ArrayList<ProtocolMileageBillDetail.Detail>();
	private Context context = null;

	public MileageBillDetailAdapter(Context mycontext, List<Detail> mlist) {

		this.context = mycontext;
		this.detailList = mlist;
	}

	@Override
	public int getCount() {
		return detailList.size();
	}

	@Override
	public Object getItem(int position) {
		return detailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it identifies a row only until the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		MileageBillDetailViewHolder holder = null;
		// A holder is created only with a fresh inflate; a recycled view already carries one in
		// its tag, which avoids repeating findViewById on every scroll.
		if (convertView == null) {
			holder = new MileageBillDetailViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mileage_bill_detail_item, null);
			holder.activityDate = (TextView) convertView
					.findViewById(R.id.activity_date);
			holder.activityContent = (TextView) convertView
					.findViewById(R.id.activity_content);
			holder.availableMiles = (TextView) convertView
					.findViewById(R.id.accrual_availble_miles);
			holder.clibMiles = (TextView) convertView
					.findViewById(R.id.accrual_clib_miles);
			holder.clibSegments = (TextView) convertView
					.findViewById(R.id.accrual_clib_segments);
			holder.consumptionMileage = (TextView) convertView
					.findViewById(R.id.consumption_mileage);
			convertView.setTag(holder);
		} else {
			holder = (MileageBillDetailViewHolder) convertView.getTag();
		}
		// Every field is rebound on each call, because a recycled row still shows the values of
		// the item it held before.
		Detail detail = detailList.get(position);
		holder.activityDate.setText(detail.getTime());
		holder.activityContent.setText(detail.getActivityRecord());
		holder.availableMiles.setText(detail.getUserMile());
		holder.clibMiles.setText(detail.getGradMile());
		holder.clibSegments.setText(detail.getGradLeg());
		holder.consumptionMileage.setText(detail.getConsumption());
		return convertView;
	}

	class MileageBillDetailViewHolder {
		private TextView activityDate;
		private TextView activityContent;
		private TextView availableMiles;
		private TextView clibMiles;
		private TextView clibSegments;
		private TextView consumptionMileage;
	}
}
