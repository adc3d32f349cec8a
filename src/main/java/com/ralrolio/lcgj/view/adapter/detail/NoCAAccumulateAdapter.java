/*
 * Renders ProtocolNoCAAcumulate.NoCAAcumulate records as list rows, one per record, with supplier,
 * activity date, supplier miles and promotion miles. The list widget sizes the list through
 * getCount and asks getView for each visible position. A new row is inflated only when none is
 * offered for reuse. The four text views of each inflated row are stored once in a
 * NoCAAccumulateHolder set as the row's tag, so reused rows only receive new text.
 */
package com.ralrolio.lcgj.view.adapter.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolNoCAAcumulate;

import java.util.ArrayList;
import java.util.List;

public class NoCAAccumulateAdapter extends BaseAdapter{

    private List<ProtocolNoCAAcumulate.NoCAAcumulate> noCAAccumulates = new ArrayList<>();

    private Context context = null;

    public NoCAAccumulateAdapter(Context c, List<ProtocolNoCAAcumulate.NoCAAcumulate> noCAAcumulate) {

        this.context = c;
        // Keeps the given list itself, replacing the empty default, so records added to it later
        // are counted by getCount.
        this.noCAAccumulates = noCAAcumulate;
    }

    @Override
    public int getCount() {

        return noCAAccumulates.size();
    }

    @Override
    public Object getItem(int i) {

        return noCAAccumulates.get(i);
    }

    @Override
    public long getItemId(int i) {

        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        NoCAAccumulateHolder holder;
        if(view == null)
        {
            holder = new NoCAAccumulateHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.mileage_detail_nocaacumulate_item,null);
            holder.supplierView = (TextView) view.findViewById(R.id.partner_name);
            holder.dateView = (TextView) view.findViewById(R.id.activity_date);
            holder.mileageView = (TextView) view.findViewById(R.id.mileage_accrual);
            holder.promotionView = (TextView) view.findViewById(R.id.promotion_mileage);
            view.setTag(holder);
        }
        else
        {
            // The tag was set when this row was inflated by the branch above.
            holder = (NoCAAccumulateHolder) view.getTag();
        }
        ProtocolNoCAAcumulate.NoCAAcumulate detail = noCAAccumulates.get(i);
        holder.supplierView.setText(detail.getSupplier());
        holder.dateView.setText(detail.getActivityDate());
        holder.mileageView.setText(detail.getSupplierMiles());
        // Supplier miles and promotion miles go to separate views; nothing is summed.
        holder.promotionView.setText(detail.getPromotionMiles());
        return view;
    }
    class NoCAAccumulateHolder{
        private TextView supplierView;
        private TextView dateView;
        private TextView mileageView;
        private TextView promotionView;
    }
}
