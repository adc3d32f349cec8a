/*
 * Shows a String array in a list, one row per element. Each row is a choose_dialog_item whose name
 * TextView displays that string.
 */
package com.ralrolio.lcgj.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrolio.lcgj.R;

public class ChooseDialogAdapter extends BaseAdapter {

    private Context context = null;
    private String[] items = new String[0];

    public ChooseDialogAdapter(Context context, String[] items) {
        this.context = context;
        // The array is stored as given. A null array replaces the empty default, so getCount and
        // getView would throw.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChooseDialogViewHolder viewHolder;
        // A new row inflates the layout and tags it with a holder caching the TextView. A recycled
        // row reads that holder back, avoiding another lookup.
        if (convertView == null) {
            viewHolder = new ChooseDialogViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.choose_dialog_item, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChooseDialogViewHolder) convertView.getTag();
        }
        // An out-of-range position or a missing name view is printed, and the row is returned
        // unchanged.
        try {
            viewHolder.nameView.setText(items[position]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ChooseDialogViewHolder {
        TextView nameView;
    }
}
