/*
 * Fills rows from ProtocolReleaseTicke.ReleaseTickeList entries with the same row layout and
 * bindings as the audit list, but leaves the payment view as the layout defines it. Inflater and
 * Resources are fetched once at construction. getView inflates and caches a holder only when no
 * view is recycled, reads the holder back from the tag, and binds the entry at the given position
 * inside a try block. The price is based on the entry's price when it is positive, otherwise on
 * its mileage price. MoneyUtil then turns that base, the mileage and the extra charges into the
 * displayed total.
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

public class ReleaseTicketListAdapter2 extends BaseAdapter {

    private final Context                               context;
    private final LayoutInflater                        inflater;
    private final Resources                             resources;
    private       List<ProtocolReleaseTicke.ReleaseTickeList> tickets;

    public ReleaseTicketListAdapter2(Context context, List<ProtocolReleaseTicke.ReleaseTickeList> tickets) {
        this.tickets = new ArrayList<ProtocolReleaseTicke.ReleaseTickeList>();
        this.context = context;
        // The adapter holds the caller's list by reference; getCount and getItem read it live.
        this.tickets = tickets;
        this.inflater = LayoutInflater.from(context);
        this.resources = context.getResources();
    }

    @Override
    public int getCount() {
        return tickets.size();
    }

    @Override
    public Object getItem(int position) {
        return tickets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ListViewHolder listViewHolder;
        // Inflation and the seven findViewById lookups run only for new rows; reused rows keep the
        // holder from their tag.
        if (convertView == null) {
            listViewHolder = new ListViewHolder();
            convertView = this.inflater.inflate(R.layout.releae_ticket_audit_item, null);

            listViewHolder.flightDate = (TextView) convertView.findViewById(R.id.flight_date);
            listViewHolder.origination = (TextView) convertView.findViewById(R.id.origination);
            listViewHolder.destination = (TextView) convertView.findViewById(R.id.destination);
            listViewHolder.price = (TextView) convertView.findViewById(R.id.price);
            listViewHolder.status = (TextView) convertView.findViewById(R.id.status);
            listViewHolder.airNameOrMileage = (TextView) convertView.findViewById(R.id.airname_or_mileage);
            listViewHolder.departureDate = (TextView) convertView.findViewById(R.id.departure_date);
            // The payment view is cached but neither its text nor its visibility is set here, so
            // it keeps the layout's own state.
            listViewHolder.payment = (TextView) convertView.findViewById(R.id.payment);
            listViewHolder.airLogo = (ImageView) convertView.findViewById(R.id.air_logo);
            convertView.setTag(listViewHolder);
        }
        // Taken from the tag for new and reused views alike.
        listViewHolder = (ListViewHolder) convertView.getTag();
        // An exception from any step ends binding there; the partly filled row is returned and the
        // error is discarded.
        try {
            final ProtocolReleaseTicke.ReleaseTickeList rl = tickets.get(position);

            // Status code and airline id are turned into resource ids by AirlineTables before
            // being resolved to text or a drawable.
            listViewHolder.status.setText(resources.getString(AirlineTables.getOrderStatusRes(rl.getStatus())));

            // Example shape: the DateUtils start date, four spaces, then the shipping space in
            // brackets such as (Y).
            listViewHolder.flightDate.setText(DateUtils.toChineseDateTime(rl.getFlightStartTime())
                    + "    (" + rl.getShippingSpace() + ")");

            listViewHolder.origination.setText(rl.getFromCity());
            listViewHolder.destination.setText(rl.getToCity());
            listViewHolder.airNameOrMileage.setText(resources.getString(AirlineTables.getAirlineNameRes(rl.getAirId()))+"："+ rl.getMileage());
            // Both times come from DateUtils.toTimeOfDay and fill take_off_time in start, end
            // order.
            listViewHolder.departureDate.setText(String.format(resources.getString(R.string.take_off_time),
                    DateUtils.toTimeOfDay(rl.getFlightStartTime()), DateUtils.toTimeOfDay(rl.getFlightEndTime())));
            listViewHolder.airLogo.setBackgroundResource(AirlineTables.getAirlineBannerRes(rl.getAirId()));

            // Case choice: a positive price wins; a null, zero or negative price falls back to the
            // mileage price, e.g. price 0 and mileage price 650 give 650.
            Long price = 0L;
            if (rl.getPrice() != null && rl.getPrice() > 0) {
                price = rl.getPrice();
            } else {
                price = rl.getMileagePrice();
            }
            // calculateMileageFee gets the base, the mileage and 100; formatTotal combines that
            // fee with name price, getAirConstruction and getAirSurcharge into the string after ￥.
            String total=MoneyUtil.formatTotal(MoneyUtil.calculateMileageFee(price, rl.getMileage(), 100), rl.getNamePrice(), rl.getAirConstruction(), rl.getAirSurcharge());
            listViewHolder.price.setText("￥" + total);

        } catch (final Exception e) {
        }
        return convertView;
    }

    /**
     * One per inflated row, stored as that row's tag.
     */
    private final class ListViewHolder {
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
