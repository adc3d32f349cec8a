/*
 * Shows mileage detail records as hu_accumulatel_detail_item rows, each with a departure date and
 * a route line built from the departure and arrival fields. getView inflates a row and keeps its
 * two text views in a holder stored as the view tag, or reuses a recycled row through that tag.
 * Binding has no try block, so an exception from a record reaches the list view's caller.
 */
package com.ralrolio.lcgj.view.adapter.mileage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolHUMileageDetail;

import java.util.ArrayList;
import java.util.List;

public class MileageDetailAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * The empty list is replaced in the constructor, so the adapter shows the caller's list.
	 */
	private List<ProtocolHUMileageDetail.MileageDetail> mileageDetails = new ArrayList<ProtocolHUMileageDetail.MileageDetail>();

	public MileageDetailAdapter(Context context, List<ProtocolHUMileageDetail.MileageDetail> mileageDetails) {
		this.mileageDetails = mileageDetails;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mileageDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return mileageDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MileageDetailViewHolder holder;
		if (convertView == null) {
			holder = new MileageDetailViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.hu_accumulatel_detail_item, null);
			holder.dateText = (TextView) convertView.findViewById(R.id.date);
			holder.placeText = (TextView) convertView.findViewById(R.id.place);
			convertView.setTag(holder);
		} else {
			holder = (MileageDetailViewHolder) convertView.getTag();
		}
		// A null entry here throws a NullPointerException on the next line.
		ProtocolHUMileageDetail.MileageDetail bill = mileageDetails.get(position);
		holder.dateText.setText(bill.getDepartDate());
		// The route is built by string concatenation: departure "X" and arrival "Y" give "X-Y",
		// and a null departure gives "null-Y".
		holder.placeText.setText(bill.getDep()+"-"+bill.getArr());
		return convertView;
	}


	class MileageDetailViewHolder {
		private TextView dateText;
		private TextView placeText;
	}
}
