/*
 * Builds list rows from ProtocolCAAccumulate.CAAccumulate records, one row per record, showing a
 * from-to airport pair, supplier miles and operation date. getView inflates a row only when the
 * list widget passes no recycled one, and caches its three text views in a CAAccumulateHolder kept
 * as the row's tag. It then writes the record at the requested position into those views. Row
 * count and item lookup come directly from the constructor's list.
 */
package com.ralrolio.lcgj.view.adapter.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolCAAccumulate;

import java.util.ArrayList;
import java.util.List;

public class CAAccumulateAdapter extends BaseAdapter {

    private List<ProtocolCAAccumulate.CAAccumulate> caAccumulates = new ArrayList<>();

    private Context context = null;

    public CAAccumulateAdapter(Context c, List<ProtocolCAAccumulate.CAAccumulate> cAAccumulate) {

        this.context = c;
        this.caAccumulates = cAAccumulate;
    }

    @Override
    public int getCount() {

        return caAccumulates.size();
    }

    @Override
    public Object getItem(int i) {

        return caAccumulates.get(i);
    }

    @Override
    public long getItemId(int i) {

        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CAAccumulateHolder holder;
        if(view == null)
        {
            holder = new CAAccumulateHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.mileage_detail_caaccumulate_item,null);
            holder.originView = (TextView) view.findViewById(R.id.origination);
            holder.supplierMilesView = (TextView) view.findViewById(R.id.supplier_miles);
            holder.dateView = (TextView) view.findViewById(R.id.date);
            view.setTag(holder);
        }
        else
        {
            holder = (CAAccumulateHolder) view.getTag();
        }
        ProtocolCAAccumulate.CAAccumulate detail = caAccumulates.get(i);
        // Joins both airport values with a hyphen into one text, so PEK and SHA show as PEK-SHA; a
        // null on either side appears as the word null.
        holder.originView.setText(detail.getAirportFrom()+ "-" + detail.getAirportTo());
        holder.supplierMilesView.setText(detail.getSupplierMiles());
        holder.dateView.setText(detail.getOperationDate());
        return view;
    }
    class CAAccumulateHolder{
        private TextView originView;
        private TextView supplierMilesView;
        private TextView dateView;
    }
}
