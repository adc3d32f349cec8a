/*
 * Lists the entries of a bill as ListView rows, each showing a BillDetails' flight date and
 * carrier. getView inflates mu_bill_detail_item only when no recycled view is given and keeps its
 * two text views in a holder set as the tag. It rebinds them from the item at the position on
 * every call.
 */
package com.ralrolio.lcgj.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolMuBill;
import com.ralrolio.lcgj.bean.ProtocolMuBill.BillDetails;

import java.util.ArrayList;
import java.util.List;

public class MuBillAdapter extends BaseAdapter {
	private List<BillDetails> billDetails = new ArrayList<ProtocolMuBill.BillDetails>();
	private Context context = null;

	/**
	 * Holds the caller's list by reference; it must be non-null, because getCount, getItem and
	 * getView read it directly.
	 */
	public MuBillAdapter(Context mycontext, List<BillDetails> mlist) {
		super();
		billDetails = mlist;
		this.context = mycontext;
	}

	@Override
	public int getCount() {
		return billDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return billDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		MuBillViewHolder holder = null;
		if (convertView == null) {
			holder = new MuBillViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mu_bill_detail_item, null);
			holder.billDate = (TextView) convertView
					.findViewById(R.id.bill_date);
			holder.integralSource = (TextView) convertView
					.findViewById(R.id.integral_source);
			convertView.setTag(holder);
		} else {
			holder = (MuBillViewHolder) convertView.getTag();
		}
		// There is no try block here, so an exception while binding reaches the ListView.
		BillDetails bill = billDetails.get(position);
		holder.billDate.setText(bill.getFlightDate());
		holder.integralSource.setText(bill.getCarrier());
		return convertView;
	}

	class MuBillViewHolder {
		private TextView billDate;
		private TextView integralSource;

	}
}
