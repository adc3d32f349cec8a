/*
 * Shows airline entries as apply_card_item rows with name, tips text and a logo that Glide loads
 * from the entry's logo value. The adapter keeps the caller's list by reference, so the caller's
 * changes to the list appear once notifyDataSetChanged is called. Rows are reused through a
 * ViewHolder stored in the view tag, and each call to getView rebinds every field.
 */
package com.ralrolio.lcgj.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolAirlinesList;

import java.util.ArrayList;
import java.util.List;

public class AirlinesListAdapter extends BaseAdapter {

    private Context context;
    /**
     * This empty list is replaced in the constructor; getCount and getView read whatever list was
     * passed in.
     */
    private List<ProtocolAirlinesList.AirlinesList> airlinesList = new ArrayList<ProtocolAirlinesList.AirlinesList>();

    public AirlinesListAdapter(Context context, List<ProtocolAirlinesList.AirlinesList> airlinesList) {
        this.context = context;
        this.airlinesList = airlinesList;
    }

    @Override
    public int getCount() {
        return airlinesList.size();
    }

    @Override
    public Object getItem(int position) {
        return airlinesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // The views are looked up only when a new row is inflated. Recycled rows get their holder
        // back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.apply_card_item, null);
            viewHolder = new ViewHolder();

            viewHolder.logo = (ImageView) convertView.findViewById(R.id.air_logo);
            viewHolder.airName = (TextView) convertView.findViewById(R.id.air_name);
            viewHolder.tips = (TextView) convertView.findViewById(R.id.tips);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Sets the View content.
        try {

            // Any exception, such as an index past the end or a null entry, is caught and printed,
            // so one bad row does not stop the list from drawing.
            ProtocolAirlinesList.AirlinesList air = airlinesList.get(position);
            viewHolder.airName.setText(air.getAirName());
            viewHolder.tips.setText(air.getTips());
            // default_logo shows until the image arrives. Glide ties the request to this
            // ImageView, so a recycled row's earlier load gives way to the new one.
            Glide.with(context).load(air.getAirLogo()).centerCrop().placeholder(R.mipmap.default_logo)
                    .crossFade().into(viewHolder.logo);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private final class ViewHolder{
        private ImageView logo;
        private TextView airName;
        private TextView tips;

    }
}
