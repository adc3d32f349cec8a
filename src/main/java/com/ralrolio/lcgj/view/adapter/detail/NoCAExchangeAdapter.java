/*
 * Maps ProtocolNoCAExchange.NoCAExchange records onto list rows, one per record, showing a
 * description, activity date and consumed miles. getCount, getItem and getView all index the same
 * list handed to the constructor, so position i in the list widget always means element i of that
 * list. getView recycles rows. A new row is inflated, and its text views are cached in a
 * NoCAExchangeHolder tag, only when the widget passes none.
 */
package com.ralrolio.lcgj.view.adapter.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolNoCAExchange;

import java.util.ArrayList;
import java.util.List;

public class NoCAExchangeAdapter extends BaseAdapter {

    private List<ProtocolNoCAExchange.NoCAExchange> noCAExchanges = new ArrayList<>();

    private Context context = null;

    public NoCAExchangeAdapter(Context c, List<ProtocolNoCAExchange.NoCAExchange> noCAExchange) {

        this.context = c;
        this.noCAExchanges = noCAExchange;
    }

    @Override
    public int getCount() {

        return noCAExchanges.size();
    }

    @Override
    public Object getItem(int i) {

        return noCAExchanges.get(i);
    }

    @Override
    public long getItemId(int i) {

        // The position is returned as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        NoCAExchangeHolder holder;
        if(view == null)
        {
            holder = new NoCAExchangeHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.mileage_detail_nocaexchange_item,null);
            holder.contentView = (TextView) view.findViewById(R.id.consumption_content);
            holder.dateView = (TextView) view.findViewById(R.id.consumption_date);
            holder.mileageView = (TextView) view.findViewById(R.id.consumption_mileage);
            view.setTag(holder);
        }
        else
        {
            holder = (NoCAExchangeHolder) view.getTag();
        }
        // Reads the record at the same index getItem uses, so the row and getItem agree on which
        // record position i is.
        ProtocolNoCAExchange.NoCAExchange detail = noCAExchanges.get(i);
        holder.contentView.setText(detail.getDesc());
        holder.dateView.setText(detail.getActivityDate());
        holder.mileageView.setText(detail.getConsumptionMiles());
        return view;
    }
    class NoCAExchangeHolder{
        private TextView contentView;
        private TextView dateView;
        private TextView mileageView;
    }
}
