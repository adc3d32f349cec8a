/*
 * Binds recharge records to list rows: airline name, date, mileage, airline icon, computed price
 * and pending status. Rows are recycled through a ViewHolder kept in the row's tag. The price
 * shown comes from MoneyUtil, which is given the record's price, mileage and unit mileage.
 */
package com.ralrolio.lcgj.view.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.airline.AirlineTables;
import com.ralrolio.lcgj.bean.ProtocolReleaseRecharge;
import com.ralrolio.lcgj.utils.MoneyUtil;

import java.util.ArrayList;
import java.util.List;

/*
 * 冲账申请上架adapter
 */
public class RechargeAuditAdapter extends BaseAdapter {
	private Context context;
	private List<ProtocolReleaseRecharge.ReleaseRechargeList> records = new ArrayList<ProtocolReleaseRecharge.ReleaseRechargeList>();
	private LayoutInflater inflater;
	private Resources resources;
	private int type;
	
	/**
	 * Stores the caller's list reference, so later changes to it appear after a refresh.
	 */
	public RechargeAuditAdapter(Context context, List<ProtocolReleaseRecharge.ReleaseRechargeList> records,int type) {
		this.context = context;
		this.records = records;
		this.type = type;
		inflater    = LayoutInflater.from(context);
		resources   = context.getResources();
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are looked up only on first inflation; every call then reads the holder back from
		// the tag below.
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.releae_recharge_audit_item, null);	
			viewHolder.dateText = (TextView) convertView.findViewById(R.id.date);
			viewHolder.statusText = (TextView) convertView.findViewById(R.id.status);
			viewHolder.logoImage  = (ImageView) convertView.findViewById(R.id.air_logo);
			viewHolder.priceText  = (TextView) convertView.findViewById(R.id.price);
			viewHolder.airNameText  = (TextView) convertView.findViewById(R.id.air_name);
			viewHolder.mileageText  = (TextView) convertView.findViewById(R.id.mileage);				
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		// Exceptions are dropped silently, and a recycled row then keeps any fields from the
		// earlier record that had not yet been overwritten.
		try {
			ProtocolReleaseRecharge.ReleaseRechargeList rl = records.get(position);
			viewHolder.airNameText.setText(rl.getAliasName());
			viewHolder.dateText.setText(rl.getCdt());
			// The mileage is turned into a string before it is formatted into the prepaid_number
			// text.
			viewHolder.mileageText.setText(String.format(resources.getString(R.string.prepaid_number),rl.getMileage()+""));
			viewHolder.logoImage.setBackgroundResource(AirlineTables.getAirlineIconRes(rl.getAirId()));
			Long price;
			// The record's own price is used only when it is present and above zero; null or zero
			// falls back to the top-up price. For example, a price of 0 and a top-up price of 8
			// use 8.
			if(rl.getPrice()!=null&&rl.getPrice()>0){
				price = rl.getPrice();
			}else{
				price = rl.getTopupPrice();
			}
			// The fee is derived from the price, the mileage and the record's own unit mileage,
			// then formatted and shown after a yen sign.
			viewHolder.priceText.setText("￥"+MoneyUtil.formatTotal(MoneyUtil.calculateMileageFee(price, rl.getMileage(), rl.getUnitMileage())));	
			// The status code is mapped to a string resource through AirlineTables.
			viewHolder.statusText.setText(resources.getString(AirlineTables.getPendingStatusRes(rl.getStatus())));
		} catch (Exception e) {
		}
		return convertView;
	}

	private final class ViewHolder {
		private TextView dateText;
		private TextView statusText;
		private TextView airNameText;
		private TextView mileageText;
		private TextView priceText;
		private ImageView logoImage;
	}

}
