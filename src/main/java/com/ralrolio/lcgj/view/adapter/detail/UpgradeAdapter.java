/*
 * Shows ProtocolUpgrade.Upgrade records as list rows, one per record, each with origin airport,
 * destination airport and flight date. When the list widget supplies a recycled row, getView takes
 * its UpgradeHolder from the tag. Otherwise it inflates the item layout, looks up the three text
 * views once and stores them in a new holder on the row. The record at the requested position is
 * then written into those views.
 */
package com.ralrolio.lcgj.view.adapter.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolUpgrade;

import java.util.ArrayList;
import java.util.List;

public class UpgradeAdapter extends BaseAdapter  {

    private List<ProtocolUpgrade.Upgrade> upgrades = new ArrayList<>();

    private Context context = null;

    public UpgradeAdapter(Context c, List<ProtocolUpgrade.Upgrade> upgrade) {

        this.context = c;
        // The caller's list is kept by reference, so it is not copied and must not be null for
        // getCount to work.
        this.upgrades = upgrade;
    }

    @Override
    public int getCount() {

        return upgrades.size();
    }

    @Override
    public Object getItem(int i) {

        return upgrades.get(i);
    }

    @Override
    public long getItemId(int i) {

        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        UpgradeHolder holder;
        if(view == null)
        {
            holder = new UpgradeHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.mileage_detail_upgrade_item,null);
            holder.originView = (TextView) view.findViewById(R.id.origination);
            holder.destinationView = (TextView) view.findViewById(R.id.destination);
            holder.dateView = (TextView) view.findViewById(R.id.date);
            view.setTag(holder);
        }
        else
        {
            holder = (UpgradeHolder) view.getTag();
        }
        ProtocolUpgrade.Upgrade detail = upgrades.get(i);
        holder.originView.setText(detail.getAirportFrom());
        holder.destinationView.setText(detail.getAirportTo());
        holder.dateView.setText(detail.getFlightDate());
        return view;
    }
    class UpgradeHolder{
        private TextView originView;
        private TextView destinationView;
        private TextView dateView;
    }
}
