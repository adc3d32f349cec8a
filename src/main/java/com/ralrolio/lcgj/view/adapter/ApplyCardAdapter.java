/*
 * Adapts a list of AirlinesList entries into list rows that each show a logo, a name and a tips
 * line. The constructor keeps the caller's list itself rather than a copy, so getCount, getItem
 * and getView all read that same list. getView inflates apply_card_item only when no recycled row
 * is offered, caches the child views in a ViewHolder stored as the row's tag, and binds the entry
 * at the given position.
 */
package com.ralrolio.lcgj.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolAirlinesList.AirlinesList;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请服务
 * 
 */
@SuppressLint("InflateParams")
public class ApplyCardAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The empty list is only a default: the constructor overwrites it, and a null argument would
     * make getCount throw a NullPointerException.
     */
    private List<AirlinesList> airlinesList = new ArrayList<AirlinesList>();

    public ApplyCardAdapter(Context mContext, List<AirlinesList> airlinesList) {
        super();
        this.mContext = mContext;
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
        // The id is just the position, so ids shift whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflating with a null parent drops the root layout params of apply_card_item; the
            // class-level SuppressLint silences the lint warning about this.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.apply_card_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mAirLogo = (ImageView) convertView.findViewById(R.id.air_logo);
            viewHolder.mAirName = (TextView) convertView.findViewById(R.id.air_name);
            viewHolder.mTips = (TextView) convertView.findViewById(R.id.tips);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries its holder, so no findViewById lookups are repeated
            // for it.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Any exception while binding, such as a position past the list's end, is printed and
        // swallowed, and a recycled row keeps what it showed before.
        try {
            AirlinesList air = airlinesList.get(position);
            viewHolder.mAirName.setText(air.getAirName());
            viewHolder.mTips.setText(air.getTips());
            // Glide shows default_logo until the image loads, then center-crops it and cross-fades
            // it in.
            Glide.with(mContext).load(air.getAirLogo()).centerCrop().placeholder(R.drawable.default_logo)
                    .crossFade().into(viewHolder.mAirLogo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private final class ViewHolder {
        private ImageView mAirLogo;
        private TextView mAirName, mTips;
    }
}
