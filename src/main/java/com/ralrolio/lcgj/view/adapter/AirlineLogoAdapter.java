/*
 * Shows rows of the alertdialog_item layout, taking a name and a drawable resource id from the
 * same index of two parallel arrays. The row count comes from names alone, so logos must be at
 * least as long as names. Views are inflated once and then reused through a ViewHolder kept in the
 * view's tag.
 */
package com.ralrolio.lcgj.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;

public class AirlineLogoAdapter extends BaseAdapter {
    /**
     * Empty defaults that the constructor replaces; the arrays are kept as given, without a copy.
     */
    private String[] names = {};
    private int[] logos = {};
    private Context context = null;

    public AirlineLogoAdapter(Context context, String[] names, int[] logos) {
        this.context = context;
        this.logos = logos;
        this.names = names;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are cached in the holder, which saves a findViewById on each later call.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.alertdialog_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.alertdialog_title);
            holder.logo = (ImageView) convertView.findViewById(R.id.airline_logo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The title is set before the logo, so if the logo index is out of range the row shows the
        // new name with whatever background a recycled view already had.
        try {
            holder.title.setText(names[position]);
            holder.logo.setBackgroundResource(logos[position]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }


    class ViewHolder {
        TextView title;
        ImageView logo;
    }
}
