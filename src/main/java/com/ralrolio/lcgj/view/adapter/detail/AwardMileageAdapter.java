/*
 * Shows ProtocolAwardMileage.BonusList records as list rows, one per record, with the bonus miles,
 * activity date and reason of each. getCount and getItem read straight from the list given to the
 * constructor, and getView fills a row for a position from the record at that same index. A row's
 * three text views are found once when it is inflated and cached in an AwardMileageHolder attached
 * as its tag, which the reuse branch reads back.
 */
package com.ralrolio.lcgj.view.adapter.detail;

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

public class AwardMileageAdapter extends BaseAdapter {

    private List<ProtocolAwardMileage.BonusList> awardMileages = new ArrayList<>();

    private Context context = null;

    public AwardMileageAdapter(Context c, List<ProtocolAwardMileage.BonusList> awardMileage) {

        this.context = c;
        this.awardMileages = awardMileage;
    }

    @Override
    public int getCount() {

        return awardMileages.size();
    }

    @Override
    public Object getItem(int i) {

        return awardMileages.get(i);
    }

    @Override
    public long getItemId(int i) {

        // Returns the position as the id, so an id names a place in the list, not a particular
        // record.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AwardMileageHolder holder;
        if(view == null)
        {
            holder = new AwardMileageHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.mileage_detail_awardmileage_item,null);
            holder.bonusView = (TextView) view.findViewById(R.id.award_mileage);
            holder.dateView = (TextView) view.findViewById(R.id.award_date);
            holder.reasonView = (TextView) view.findViewById(R.id.rewards_causation);
            view.setTag(holder);
        }
        else
        {
            holder = (AwardMileageHolder) view.getTag();
        }
        ProtocolAwardMileage.BonusList detail = awardMileages.get(i);
        holder.bonusView.setText(detail.getBonusMiles());
        holder.dateView.setText(detail.getActivityDate());
        holder.reasonView.setText(detail.getReason());
        return view;
    }
    class AwardMileageHolder{
        private TextView bonusView;
        private TextView dateView;
        private TextView reasonView;
    }
}
