/*
 * Shows mileage consumption records in list rows with a description, the activity date and the
 * miles consumed. getCount, getItem and getView all work from the list passed to the constructor.
 * getView reuses recycled rows through a ViewHolder stored in the row's tag, so views are looked
 * up only once per inflated row.
 */
package com.ralrolio.lcgj.view.adapter.mileagedetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolNoCAExchange;

import java.util.ArrayList;
import java.util.List;

public class NoCAExchangeAdapter extends BaseAdapter{
    private List<ProtocolNoCAExchange.NoCAExchange> noCAExchange = new ArrayList<ProtocolNoCAExchange.NoCAExchange>();
    private Context context = null;
    public NoCAExchangeAdapter(Context contex,List<ProtocolNoCAExchange.NoCAExchange> noCAExchange){
        this.context = contex;
        // Keeps the caller's list by reference, replacing the empty list from the field
        // initializer.
        this.noCAExchange = noCAExchange;
    }

    @Override
    public int getCount() {
        return noCAExchange.size();
    }

    @Override
    public Object getItem(int position) {
        return noCAExchange.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position stands in as the id, so ids change when records move within the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new row is inflated and its three text views are cached; a recycled row returns its
        // holder from the tag instead.
        if (convertView==null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.mileage_detail_nocaexchange_item,null);
            holder.mConsumptionContent = (TextView) convertView.findViewById(R.id.consumption_content);
            holder.mConsumptionDate = (TextView) convertView.findViewById(R.id.consumption_date);
            holder.mConsumptionMileage = (TextView) convertView.findViewById(R.id.consumption_mileage);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // The description, date and consumed miles are set on every call, so a recycled row shows
        // no leftover values from the record it showed before.
        ProtocolNoCAExchange.NoCAExchange detail = this.noCAExchange.get(position);
        holder.mConsumptionContent.setText(detail.getDesc());
        holder.mConsumptionDate.setText(detail.getActivityDate());
        holder.mConsumptionMileage.setText(detail.getConsumptionMiles());

        return convertView;
    }


    class ViewHolder{
        private TextView mConsumptionContent;//消费内容
        private TextView mConsumptionDate;//消费 日期
        private TextView mConsumptionMileage;//消费 里程
    }



}
