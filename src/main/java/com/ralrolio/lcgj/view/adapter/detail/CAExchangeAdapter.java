/*
 * Lists ProtocolCAExchange.CAExchange records as rows, each giving origin airport, destination
 * airport and flight date in separate text views. The list widget gets the size from getCount and
 * requests each visible row from getView. getView reuses a recycled row when one is passed in and
 * otherwise inflates the item layout. Text view lookups happen once per new row and are cached in
 * a CAExchangeHolder set as the row's tag.
 */
package com.ralrolio.lcgj.view.adapter.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolCAExchange;

import java.util.ArrayList;
import java.util.List;

public class CAExchangeAdapter extends BaseAdapter{

    private List<ProtocolCAExchange.CAExchange> caExchanges = new ArrayList<>();

    private Context context = null;

    public CAExchangeAdapter(Context c, List<ProtocolCAExchange.CAExchange> cAExchange) {

        this.context = c;
        // The list is held by reference, not copied; a null list makes getCount throw when the
        // widget first asks for the size.
        this.caExchanges = cAExchange;
    }

    @Override
    public int getCount() {

        return caExchanges.size();
    }

    @Override
    public Object getItem(int i) {

        return caExchanges.get(i);
    }

    @Override
    public long getItemId(int i) {

        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CAExchangeHolder holder;
        if(view == null)
        {
            holder = new CAExchangeHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.mileage_detail_caexchange_item,null);
            holder.originView = (TextView) view.findViewById(R.id.origination);
            holder.destinationView = (TextView) view.findViewById(R.id.destination);
            holder.dateView = (TextView) view.findViewById(R.id.date);
            view.setTag(holder);
        }
        else
        {
            holder = (CAExchangeHolder) view.getTag();
        }
        ProtocolCAExchange.CAExchange detail = caExchanges.get(i);
        holder.originView.setText(detail.getAirportFrom());
        holder.destinationView.setText(detail.getAirportTo());
        holder.dateView.setText(detail.getFlightDate());
        return view;
    }
    class CAExchangeHolder{
        private TextView originView;
        private TextView destinationView;
        private TextView dateView;
    }
}
