/*
 * Shows a list of recharged cards, one recharge_list_item row per record, with the airline alias,
 * the mileage, the airline logo, a computed price and the release date. The inflater and Resources
 * are fetched once in the constructor and reused for every row. getView inflates a row and caches
 * its views in a holder kept as the view tag, or reuses a recycled row through that tag. Binding
 * is wrapped in a try block, so a failing record leaves part of its row unset, and the row is
 * still returned.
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
import com.ralrolio.lcgj.bean.ProtocoRechargeList;
import com.ralrolio.lcgj.utils.MoneyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 已充值卡列表
 */
public class RechargeListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private Resources resources;
    /**
     * The empty list starts out the field but is replaced by the constructor argument, so the
     * adapter works on the caller's list.
     */
    private List<ProtocoRechargeList.RechargeList> rechargeList = new ArrayList<>();

    public RechargeListAdapter(Context context, List<ProtocoRechargeList.RechargeList> rechargeList) {
        this.context = context;
        this.rechargeList = rechargeList;
        // Cached here so that getView does not look up the inflater and resources for each row.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        RechargeViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new RechargeViewHolder();
            convertView = inflater.inflate(R.layout.recharge_list_item, null);
            viewHolder.airNameText = (TextView) convertView.findViewById(R.id.air_name);
            viewHolder.mileageText = (TextView) convertView.findViewById(R.id.mileage);
            viewHolder.priceText = (TextView) convertView.findViewById(R.id.price);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.date);
            viewHolder.logoView = (ImageView) convertView.findViewById(R.id.air_logo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RechargeViewHolder) convertView.getTag();
        }
        try {
            ProtocoRechargeList.RechargeList rl = rechargeList.get(position);
            viewHolder.airNameText.setText(rl.getAliasName());
            // The mileage is turned into a string before it goes into the prepaid_number format;
            // for example, mileage 5000 becomes "5000" inserted into that string.
            viewHolder.mileageText.setText(String.format(context.getResources().getString(R.string.prepaid_number), rl.getMileage()+""));
            // AirlineTables maps the airline id to a drawable resource, which is set as the logo's
            // background.
            viewHolder.logoView.setBackgroundResource(AirlineTables.getAirlineIconRes(rl.getAirId()));
            // The fee comes from MoneyUtil.calculateMileageFee using the top-up price, the mileage
            // and the unit mileage. That single Long is wrapped in a one-element array for
            // formatTotal, and the result gets a "￥" prefix.
            viewHolder.priceText.setText("￥"+MoneyUtil.formatTotal(new Long[]{MoneyUtil.calculateMileageFee(rl.getTopupPrice(), rl.getMileage(), rl.getUnitMileage())}));
            viewHolder.dateText.setText(String.format(resources.getString(R.string.release_date), rl.getCdt()));

        } catch (Exception e){
            // The stack trace is printed, and binding stops at the field that failed.
            e.printStackTrace();
        }
        return convertView;
    }

    private final class RechargeViewHolder{
        private TextView airNameText;
        private TextView mileageText;
        private TextView priceText;
        private TextView dateText;
        private ImageView logoView;
    }
}
