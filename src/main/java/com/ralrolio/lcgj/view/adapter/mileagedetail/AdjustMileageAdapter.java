/*
 * Feeds mileage adjustment records into list rows that show a description, a posting date, and the
 * increase and reduce amounts. The list given to the constructor is read directly by getCount,
 * getItem and getView. getView reuses recycled rows through a ViewHolder kept in each row's tag.
 */
package com.ralrolio.lcgj.view.adapter.mileagedetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolAdjustMileage;

import java.util.ArrayList;
import java.util.List;

public class AdjustMileageAdapter extends BaseAdapter {
    private List<ProtocolAdjustMileage.AdjustMileage> adjustMileage = new ArrayList<ProtocolAdjustMileage.AdjustMileage>();
    private Context context = null;
    public AdjustMileageAdapter(Context contex,List<ProtocolAdjustMileage.AdjustMileage> adjustMileage){
        this.context = contex;
        // Keeps the caller's list by reference, replacing the empty list created at the field, so
        // changes made to it elsewhere are what the adapter shows.
        this.adjustMileage = adjustMileage;
    }

    @Override
    public int getCount() {
        return adjustMileage.size();
    }

    @Override
    public Object getItem(int position) {
        return adjustMileage.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever entries are inserted or removed
        // before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and searched for its four text views; a recycled row brings
        // its holder in the tag.
        if (convertView==null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.mileage_detail_adjustmileage_item,null);
            holder.mModificationDescription = (TextView) convertView.findViewById(R.id.modification_description);
            holder.mModificationDate = (TextView) convertView.findViewById(R.id.modification_date);
            holder.mMileageIncrease = (TextView) convertView.findViewById(R.id.mileage_increase);
            holder.mMileageReduce = (TextView) convertView.findViewById(R.id.mileage_reduce);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // All four text fields are overwritten on every bind, so no value from a recycled row's
        // previous record stays visible.
        ProtocolAdjustMileage.AdjustMileage detail = this.adjustMileage.get(position);
        holder.mModificationDescription.setText(detail.getDescription());
        holder.mModificationDate.setText(detail.getDatePosted());
        holder.mMileageIncrease.setText(detail.getIncrease());
        holder.mMileageReduce.setText(detail.getReduce());


        return convertView;
    }

    class ViewHolder{
        private TextView  mModificationDescription;//修改描述
        private TextView  mModificationDate;//修改 发布日期
        private TextView  mMileageIncrease;//增加
        private TextView  mMileageReduce;//  减少
    }
}
