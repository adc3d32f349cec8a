/*
 * Lists mileage recharge records, one row per ReleaseRechargeList. The constructor caches a
 * LayoutInflater and Resources from the context. getView inflates grad_recharge_item for new rows
 * and keeps six views in a holder tag. It fills them with airline alias, date, prepaid mileage,
 * airline icon, price and recharge status; the price and status are derived through MoneyUtil and
 * AirlineTables.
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
import com.ralrolio.lcgj.bean.ProtocolReleaseRecharge.ReleaseRechargeList;
import com.ralrolio.lcgj.utils.MoneyUtil;

import java.util.ArrayList;
import java.util.List;

public class RechargeAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private Resources resources;
	private List<ReleaseRechargeList> rechargeList = new ArrayList<ProtocolReleaseRecharge.ReleaseRechargeList>();
	@SuppressWarnings("unused")
	private int type;
	
	/**
	 * 充值记录
	 * @param mycontext 上下文
	 * @param rlist 充值记录实体
	 * @param t 充值类别
	 */
	public RechargeAdapter(Context mycontext,List<ReleaseRechargeList> rlist,int t) {
		context = mycontext;
		rechargeList = rlist;
		type = t;
		inflater = LayoutInflater.from(context);
		resources = context.getResources();
	}

	@Override
	public int getCount() {
		return rechargeList.size();
	}

	@Override
	public Object getItem(int position) {
		return rechargeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RechargeViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new RechargeViewHolder();
			// Reuses the inflater built once in the constructor.
			convertView = inflater.inflate(R.layout.grad_recharge_item, null);
			viewHolder.date = (TextView)convertView.findViewById(R.id.date);
			viewHolder.status = (TextView)convertView.findViewById(R.id.status);
			viewHolder.airLogo = (ImageView)convertView.findViewById(R.id.air_logo);
			viewHolder.price = (TextView)convertView.findViewById(R.id.price);
			viewHolder.airName = (TextView)convertView.findViewById(R.id.air_name);
			viewHolder.mileage = (TextView)convertView.findViewById(R.id.mileage);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (RechargeViewHolder) convertView.getTag();
		}
		// If any step throws, the exception is dropped, and the remaining views keep their
		// previous text.
		try {
			ReleaseRechargeList rl = rechargeList.get(position);
			viewHolder.airName.setText(rl.getAliasName());
			viewHolder.date.setText(rl.getCdt());
			// The mileage is turned into text before it is formatted into prepaid_number.
			viewHolder.mileage.setText(String.format(resources.getString(R.string.prepaid_number),rl.getMileage()+""));
			// Uses the small airline icon, where the ticket adapters use the banner.
			viewHolder.airLogo.setBackgroundResource(AirlineTables.getAirlineIconRes(rl.getAirId()));
			// The fee takes the record's own unit mileage as the third argument, where the ticket
			// adapters pass a fixed 100. The result goes through the one-argument formatTotal and
			// is prefixed with ￥.
			viewHolder.price.setText("￥"+MoneyUtil.formatTotal(MoneyUtil.calculateMileageFee(rl.getTopupPrice(), rl.getMileage(), rl.getUnitMileage())));
			viewHolder.status.setText(resources.getString(AirlineTables.getRechargeStatusRes(rl.getStatus())));
			
		} catch (Exception e) {
		}
		return convertView;
	}

    private final class RechargeViewHolder {
    	private ImageView airLogo;
    	private TextView airName;
    	private TextView date;
    	private TextView mileage;
    	private TextView price;
    	private TextView status;
    }
}
