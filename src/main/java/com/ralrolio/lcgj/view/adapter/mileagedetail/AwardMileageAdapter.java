/*
 * Shows bonus mileage records in list rows with the awarded amount, the activity date and the
 * reason. The list passed to the constructor backs getCount and getItem. getView binds one record
 * per row, reusing the ViewHolder cached in a recycled row's tag.
 */
package com.ralrolio.lcgj.view.adapter.mileagedetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolAwardMileage;

import java.util.ArrayList;
import java.util.List;

public class AwardMileageAdapter extends BaseAdapter{
    private List<ProtocolAwardMileage.BonusList> awardMileage = new ArrayList<ProtocolAwardMileage.BonusList>();
    private Context context = null;
    public AwardMileageAdapter(Context contex,List<ProtocolAwardMileage.BonusList> awardMileage){
        this.context = contex;
        // Stores the caller's list itself, not a copy, in place of the field's initial empty list.
        this.awardMileage = awardMileage;
    }
    @Override
    public int getCount() {
        return awardMileage.size();
    }

    @Override
    public Object getItem(int position) {
        return awardMileage.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // text views are looked up once.
        if (convertView==null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.mileage_detail_awardmileage_item,null);
            holder.mAwardMileage = (TextView) convertView.findViewById(R.id.award_mileage);
            holder.mAwardDate = (TextView) convertView.findViewById(R.id.award_date);
            holder.mRewardsCausation = (TextView) convertView.findViewById(R.id.rewards_causation);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Each of the three text fields is set on every call, so a recycled row shows only this
        // record's values.
        ProtocolAwardMileage.BonusList detail = this.awardMileage.get(position);
        holder.mAwardMileage.setText(detail.getBonusMiles());
        holder.mAwardDate.setText(detail.getActivityDate());
        holder.mRewardsCausation.setText(detail.getReason());

        return convertView;
    }


    class ViewHolder{
        private TextView mAwardMileage;//获得点数
        private TextView mAwardDate;//获得点数日期
        private TextView mRewardsCausation;//奖励原因
    }
}
