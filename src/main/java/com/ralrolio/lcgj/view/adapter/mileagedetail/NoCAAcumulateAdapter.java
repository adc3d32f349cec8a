/*
 * Shows partner mileage accrual records in list rows with the partner name, the activity date, the
 * accrued miles and the promotion miles. The constructor's list is read directly by getCount,
 * getItem and getView. getView builds a ViewHolder for each newly inflated row, stores it in the
 * row's tag and reads it back when the row is recycled.
 */
package com.ralrolio.lcgj.view.adapter.mileagedetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolNoCAAcumulate;

import java.util.ArrayList;
import java.util.List;

public class NoCAAcumulateAdapter extends BaseAdapter{
    private List<ProtocolNoCAAcumulate.NoCAAcumulate> noCAAcumulate = new ArrayList<ProtocolNoCAAcumulate.NoCAAcumulate>();
    private Context context = null;

    public NoCAAcumulateAdapter(Context contex,List<ProtocolNoCAAcumulate.NoCAAcumulate> noCAAcumulate){
        this.context = contex;
        // Uses the caller's list itself, not a copy, so later changes to it are shown the next
        // time rows are bound.
        this.noCAAcumulate = noCAAcumulate;
    }

    @Override
    public int getCount() {
        return noCAAcumulate.size();
    }

    @Override
    public Object getItem(int position) {
        return noCAAcumulate.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is returned as the id, so an id follows the slot rather than the record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Only when no recycled row is passed in is the layout inflated and its four text views
        // found and cached.
        if (convertView==null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.mileage_detail_nocaacumulate_item,null);
            holder.PartnerName = (TextView) convertView.findViewById(R.id.partner_name);
            holder.mActivityDate = (TextView) convertView.findViewById(R.id.activity_date);
            holder.mMileageAccrual = (TextView) convertView.findViewById(R.id.mileage_accrual);
            holder.mPromotionMileage = (TextView) convertView.findViewById(R.id.promotion_mileage);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // The supplier value goes into the partner name field; all four fields are rewritten on
        // every call, so a recycled row shows only this record.
        ProtocolNoCAAcumulate.NoCAAcumulate detail = this.noCAAcumulate.get(position);
        holder.PartnerName.setText(detail.getSupplier());
        holder.mActivityDate.setText(detail.getActivityDate());
        holder.mMileageAccrual.setText(detail.getSupplierMiles());
        holder.mPromotionMileage.setText(detail.getPromotionMiles());

        return convertView;
    }


    class ViewHolder{
        private TextView PartnerName;//合作伙伴名称
        private TextView mActivityDate;//活动日期
        private TextView mMileageAccrual;//里程积累
        private TextView mPromotionMileage;//推广里程
    }
}
