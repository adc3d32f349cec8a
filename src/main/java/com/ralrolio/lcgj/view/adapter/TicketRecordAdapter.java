/*
 * Shows ticket records as share_list_item rows with the status, the flight date and cabin, the
 * cities, the airline name with mileage, the take-off and landing times, the airline banner and
 * the computed price. Strings and images for status codes and airline ids come from AirlineTables,
 * and dates come from DateUtils. The price comes from MoneyUtil: a mileage fee from the mileage
 * price and mileage, combined with the name price, construction fee and surcharge.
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
import com.ralrolio.lcgj.airline.AirlineTables;
import com.ralrolio.lcgj.bean.ProtocoTicketRecord;
import com.ralrolio.lcgj.utils.DateUtils;
import com.ralrolio.lcgj.utils.MoneyUtil;

import java.util.ArrayList;
import java.util.List;

public class TicketRecordAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Resources are fetched once in the constructor and used for every string lookup in getView.
     */
    private Resources resources;
    private List<ProtocoTicketRecord.RecordList> records = new ArrayList<ProtocoTicketRecord.RecordList>();

    public TicketRecordAdapter(Context context, List<ProtocoTicketRecord.RecordList> records) {
        this.context = context;
        this.records = records;
        resources = this.context.getResources();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // All nine views are looked up once for each new row and kept in the holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.share_list_item, null);

            viewHolder.flightDate = (TextView) convertView.findViewById(R.id.flight_date);
            viewHolder.origin = (TextView) convertView.findViewById(R.id.origination);
            viewHolder.destination = (TextView) convertView.findViewById(R.id.destination);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status);
            viewHolder.airNameOrMileage = (TextView) convertView.findViewById(R.id.airname_or_mileage);
            viewHolder.departureDate = (TextView) convertView.findViewById(R.id.departure_date);
            viewHolder.payment = (TextView) convertView.findViewById(R.id.payment);
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.air_logo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        try {
            ProtocoTicketRecord.RecordList rl = records.get(position);

            // The status code is mapped to a string resource id, which is then resolved to text.
            viewHolder.status.setText(resources.getString(AirlineTables.getReceivingStatusRes(rl.getStatus())));
            // The formatted start time is followed by four spaces and the cabin in parentheses,
            // e.g. the date then "    (Y)" for cabin Y.
            viewHolder.flightDate.setText(DateUtils.toChineseDateTime(rl.getFlightStartTime()) + "    (" + rl.getShippingSpace() + ")");
            viewHolder.origin.setText(rl.getFromCity());
            viewHolder.destination.setText(rl.getToCity());
            // The airline name and the mileage are joined by a full-width colon, e.g. the name
            // then "：1200".
            viewHolder.airNameOrMileage.setText(
                    resources.getString(AirlineTables.getAirlineNameRes(rl.getAirId())) + "：" + rl.getMileage());
            // The take_off_time string receives two arguments, start time then end time, so its
            // format needs two placeholders in that order.
            viewHolder.departureDate.setText(String.format(resources.getString(R.string.take_off_time)
                    , DateUtils.toTimeOfDay(rl.getFlightStartTime())
                    , DateUtils.toTimeOfDay(rl.getFlightEndTime())));
            // The banner drawable is chosen from the airline id and set as the logo background.
            viewHolder.logo.setBackgroundResource(AirlineTables.getAirlineBannerRes(rl.getAirId()));

            // calculateMileageFee receives the mileage price, the mileage and the value 100.
            // formatTotal then combines that fee with the name price, construction fee and
            // surcharge into one string.
            String ticketPrice = MoneyUtil.formatTotal(
                    MoneyUtil.calculateMileageFee(rl.getMileagePrice(), rl.getMileage(), 100), rl.getNamePrice(),
                    rl.getAirConstruction(), rl.getAirSurcharge());
            // The yuan sign is prefixed here, so formatTotal's result is the bare amount.
            viewHolder.price.setText("￥" + ticketPrice);
        } catch (Exception ex) {
        }
        // The catch above is empty, so a record that fails partway shows the fields set before the
        // failure, and nothing is logged.
        return convertView;
    }

    private final class ViewHolder {
        private TextView flightDate;
        private TextView origin;
        private TextView destination;
        private TextView price;
        private TextView status;
        private TextView airNameOrMileage;
        private ImageView logo;
        private TextView departureDate;
        private TextView payment;
    }

}
