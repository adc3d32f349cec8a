/*
 * Turns a list of ProtocolAdjustMileage.AdjustMileage records into list rows, one per record,
 * showing its description, posted date, increase and reduce values. The list widget reads the row
 * total from getCount and calls getView for each position it displays. getView inflates a fresh
 * row only when no recycled row is passed in. The four text views are looked up once per inflated
 * row and kept in an AdjustMileageHolder set as the row's tag, so reused rows skip the lookups and
 * only get new text.
 */
package com.ralrolio.lcgj.view.adapter.detail;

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

public class AdjustMileageAdapter extends BaseAdapter{

    private List<ProtocolAdjustMileage.AdjustMileage> adjustMileages = new ArrayList<>();

    private Context context = null;

    public AdjustMileageAdapter(Context c, List<ProtocolAdjustMileage.AdjustMileage> adjustMileage) {

        this.context = c;
        // Stores the caller's list by reference, so the empty default is discarded and later
        // changes to that list are what getCount and getView read.
        this.adjustMileages = adjustMileage;
    }

    @Override
    public int getCount() {

        return adjustMileages.size();
    }

    @Override
    public Object getItem(int i) {

        return adjustMileages.get(i);
    }

    @Override
    public long getItemId(int i) {

        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AdjustMileageHolder holder;
        if(view == null)
        {
            holder = new AdjustMileageHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.mileage_detail_adjustmileage_item,null);
            holder.descriptionView = (TextView) view.findViewById(R.id.modification_description);
            holder.dateView = (TextView) view.findViewById(R.id.modification_date);
            holder.increaseView = (TextView) view.findViewById(R.id.mileage_increase);
            holder.reduceView = (TextView) view.findViewById(R.id.mileage_reduce);
            view.setTag(holder);

        }
        else
        {
            // A recycled row was inflated by the branch above, which stored its holder as the tag.
            holder = (AdjustMileageHolder) view.getTag();
        }
        ProtocolAdjustMileage.AdjustMileage detail = adjustMileages.get(i);
        holder.descriptionView.setText(detail.getDescription());
        holder.dateView.setText(detail.getDatePosted());
        holder.increaseView.setText(detail.getIncrease());
        holder.reduceView.setText(detail.getReduce());
        return view;
    }
    class AdjustMileageHolder{
        private TextView descriptionView;
        private TextView dateView;
        private TextView increaseView;
        private TextView reduceView;
    }
}
