/*
 * Shows ticket entries from ProtocolReleaseTicke.ReleaseTickeList in the releae_ticket_audit_item
 * layout. Each row carries status text, the flight date with shipping space, the route, the
 * airline name and mileage, the time range, a banner and a price. The payment view in this adapter
 * is left as the layout sets it. The constructor caches the inflater and Resources. getView builds
 * a holder once per inflated view and reads it from the tag on every call before binding. The
 * displayed total comes from MoneyUtil, with a positive price as the base and the mileage price as
 * the fallback.
 */
package com.ralrolio.lcgj.view.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolReleaseTicke;
import com.ralrolio.lcgj.airline.AirlineTables;
import com.ralrolio.lcgj.utils.DateUtils;
import com.ralrolio.lcgj.utils.MoneyUtil;

import java.util.ArrayList;
import java.util.List;

public class ReleaseTicketPlainAdapter extends BaseAdapter {
    private   Context                                  context;
    private   LayoutInflater                           inflater;
    private   Resources                                resources;
    /**
     * Overwritten by the constructor, which stores the caller's list itself rather than copying
     * it.
     */
    private   List<ProtocolReleaseTicke.ReleaseTickeList> tickets = new ArrayList<ProtocolReleaseTicke.ReleaseTickeList>();

    /** 构造函数. */
    public ReleaseTicketPlainAdapter(Context context, List<ProtocolReleaseTicke.ReleaseTickeList> tickets){
        this.context = context;
        this.tickets = tickets;
        inflater = LayoutInflater.from(context);
        resources = this.context.getResources();
    }

    @Override
    public int getCount() { return tickets.size(); }

    @Override
    public Object getItem(int position) { return tickets.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        PlainViewHolder viewHolder;
        // Only views the ListView has not recycled are inflated and searched for their children.
        if (convertView == null) {
            viewHolder = new PlainViewHolder();
            convertView = inflater.inflate(R.layout.releae_ticket_audit_item, null);

            viewHolder.flightDate = (TextView) convertView.findViewById(R.id.flight_date);
            viewHolder.origination = (TextView) convertView.findViewById(R.id.origination);
            viewHolder.destination = (TextView) convertView.findViewById(R.id.destination);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status);
            viewHolder.airNameOrMileage = (TextView) convertView.findViewById(R.id.airname_or_mileage);
            viewHolder.departureDate = (TextView) convertView.findViewById(R.id.departure_date);
            // Cached but never written to in this adapter, so the layout decides what the payment
            // view shows.
            viewHolder.payment = (TextView) convertView.findViewById(R.id.payment);
            viewHolder.airLogo = (ImageView) convertView.findViewById(R.id.air_logo);

            convertView.setTag(viewHolder);
        }
        // Same holder whether the view was just built or recycled.
        viewHolder = (PlainViewHolder) convertView.getTag();
        // Failures anywhere in binding are swallowed; the row returns with the fields set before
        // the failing step.
        try {
            final ProtocolReleaseTicke.ReleaseTickeList rl = tickets.get(position);

            // The status and airline id go through AirlineTables to string or drawable resource
            // ids.
            viewHolder.status.setText(resources.getString(AirlineTables.getOrderStatusRes(rl.getStatus())));
            // Start date from DateUtils, four spaces, then the shipping space in parentheses.
            viewHolder.flightDate.setText(DateUtils.toChineseDateTime(rl.getFlightStartTime())
                    + "    (" + rl.getShippingSpace() + ")");
            viewHolder.origination.setText(rl.getFromCity());
            viewHolder.destination.setText(rl.getToCity());
            viewHolder.airNameOrMileage.setText(resources.getString(AirlineTables.getAirlineNameRes(rl.getAirId()))+"："+ rl.getMileage());
            // take_off_time receives the start time of day first and the end time of day second.
            viewHolder.departureDate.setText(String.format(resources.getString(R.string.take_off_time),
                    DateUtils.toTimeOfDay(rl.getFlightStartTime()), DateUtils.toTimeOfDay(rl.getFlightEndTime())));
            viewHolder.airLogo.setBackgroundResource(AirlineTables.getAirlineBannerRes(rl.getAirId()));

            // Example: price 1500 gives base 1500; a null or non-positive price makes the mileage
            // price the base instead.
            Long price = 0L;
            if (rl.getPrice() != null && rl.getPrice() > 0) {
                price = rl.getPrice();
            } else {
                price = rl.getMileagePrice();
            }
            // The base, mileage and 100 give a fee, and formatTotal adds name price,
            // getAirConstruction and getAirSurcharge to produce the text after ￥.
            String total=MoneyUtil.formatTotal(MoneyUtil.calculateMileageFee(price, rl.getMileage(), 100), rl.getNamePrice(), rl.getAirConstruction(), rl.getAirSurcharge());
            viewHolder.price.setText("￥" + total);

        } catch (Exception e) {
        }

        return convertView;
    }

    /**
     * Cached views of one row, kept as that row's tag.
     */
    private final class PlainViewHolder {
        private TextView  origination;
        private TextView  destination;
        private TextView  price;
        private TextView  status;
        private TextView  departureDate;
        private TextView  payment;
        private TextView  airNameOrMileage;
        private ImageView airLogo;
        private TextView flightDate;
    }
}
