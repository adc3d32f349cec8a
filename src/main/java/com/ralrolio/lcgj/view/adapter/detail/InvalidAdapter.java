/*
 * Displays ProtocolInvalid.Invalid records as list rows, one per record, each showing an activity
 * date and an expired mileage figure. getView reuses the row the list widget hands back when it
 * has one, reading its InvalidHolder from the tag. Otherwise it inflates the item layout and
 * caches its two text views in a new holder. Either way the row is then filled from the record at
 * the requested position.
 */
package com.ralrolio.lcgj.view.adapter.detail;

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

public class InvalidAdapter extends BaseAdapter {

    private List<ProtocolInvalid.Invalid> invalids = new ArrayList<>();

    private Context context = null;

    public InvalidAdapter(Context c, List<ProtocolInvalid.Invalid> invalid) {

        this.context = c;
        this.invalids = invalid;
    }

    @Override
    public int getCount() {

        return invalids.size();
    }

    @Override
    public Object getItem(int i) {

        return invalids.get(i);
    }

    @Override
    public long getItemId(int i) {

        // Ids equal positions, so they are only meaningful while the list is unchanged.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        InvalidHolder holder;
        if(view == null)
        {
            holder = new InvalidHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.mileage_detail_invalid_item,null);
            holder.dateView = (TextView) view.findViewById(R.id.nvalid_date);
            holder.mileageView = (TextView) view.findViewById(R.id.invalid_mileage_number);
            view.setTag(holder);
        }
        else
        {
            holder = (InvalidHolder) view.getTag();
        }
        ProtocolInvalid.Invalid detail = invalids.get(i);
        holder.dateView.setText(detail.getActivityDate());
        holder.mileageView.setText(detail.getExpiredMiles());
        return view;
    }
    class InvalidHolder{
        private TextView dateView;
        private TextView mileageView;
    }
}
