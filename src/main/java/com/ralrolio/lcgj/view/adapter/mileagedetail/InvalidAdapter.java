/*
 * Lists expired mileage records, one row per record, showing the activity date and the number of
 * expired miles. getCount, getItem and getView all read the list passed to the constructor.
 * getView inflates a row only when no recycled view is given and otherwise takes the cached
 * ViewHolder from its tag.
 */
package com.ralrolio.lcgj.view.adapter.mileagedetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolInvalid;

import java.util.ArrayList;
import java.util.List;

public class InvalidAdapter extends BaseAdapter{
    private List<ProtocolInvalid.Invalid> invalid = new ArrayList<ProtocolInvalid.Invalid>();
    private Context context = null;

    public InvalidAdapter(Context contex,List<ProtocolInvalid.Invalid> invalid){
        this.context = contex;
        // Keeps the caller's list by reference, replacing the empty list made at the field.
        this.invalid = invalid;
    }

    @Override
    public int getCount() {
        return invalid.size();
    }

    @Override
    public Object getItem(int position) {
        return invalid.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Inflation and view lookup happen only for a new row; recycled rows skip straight to
        // binding.
        if (convertView==null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.mileage_detail_invalid_item,null);
            holder.mNvalidDate = (TextView) convertView.findViewById(R.id.nvalid_date);
            holder.mInvalidMileageNumber = (TextView) convertView.findViewById(R.id.invalid_mileage_number);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Both text fields are set on every bind, so nothing from a recycled row's previous record
        // stays.
        ProtocolInvalid.Invalid detail = this.invalid.get(position);
        holder.mNvalidDate.setText(detail.getActivityDate());
        holder.mInvalidMileageNumber.setText(detail.getExpiredMiles());

        return convertView;
    }

    class ViewHolder{
        private TextView mNvalidDate;//无效日期
        private TextView mInvalidMileageNumber;//非效点数数量
    }
}
