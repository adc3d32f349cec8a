/*
 * Lists ProtocoShopList.ShopList entries with the flight date and shipping space, the route, the
 * airline name and mileage, take-off and landing times, an airline banner and a price. The price
 * comes from the mileage price and the mileage. getView inflates share_list_item and tags a new
 * holder only when no view is recycled. Binding then fetches that holder from the tag inside a
 * try, so any failure leaves the row partly filled but still returned. The status view is cached
 * but not written.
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
import com.ralrolio.lcgj.bean.ProtocoShopList;
import com.ralrolio.lcgj.airline.AirlineTables;
import com.ralrolio.lcgj.utils.DateUtils;
import com.ralrolio.lcgj.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

// 里程共享列表
public class ShopListAdapter extends BaseAdapter {
    private   Context                                context;
    private   LayoutInflater                         inflater;
    private   Resources                              resources;
    private   List<ProtocoShopList.ShopList>         shopList = new ArrayList<ProtocoShopList.ShopList>();

    /** 构造函数. */
    public ShopListAdapter(Context context , List<ProtocoShopList.ShopList> shopList){
        this.context = context;
        // The adapter reads the caller's list directly, not a copy.
        this.shopList = shopList;
        this.inflater = LayoutInflater.from(context);
        this.resources = context.getResources();
    }

    @Override
    public int getCount() { return shopList.size(); }

    @Override
    public Object getItem(int position) { return shopList.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        if (convertView == null) {
            // The holder exists only as the tag; the binding below reads it back for new and
            // reused views alike.
            final ShopViewHolder shopViewHolder = new ShopViewHolder();
            convertView = inflater.inflate(R.layout.share_list_item, null);

            shopViewHolder.flightDate = (TextView) convertView.findViewById(R.id.flight_date);
            shopViewHolder.origination = (TextView) convertView.findViewById(R.id.origination);
            shopViewHolder.destination = (TextView) convertView.findViewById(R.id.destination);
            shopViewHolder.price = (TextView) convertView.findViewById(R.id.price);
            shopViewHolder.status = (TextView) convertView.findViewById(R.id.status);
            shopViewHolder.airNameOrMileage = (TextView) convertView.findViewById(R.id.airname_or_mileage);
            shopViewHolder.departureDate = (TextView) convertView.findViewById(R.id.departure_date);
            shopViewHolder.airLogo = (ImageView) convertView.findViewById(R.id.air_logo);
            convertView.setTag(shopViewHolder);
        }
        try {
            // Fetching the holder inside the try means a view without a ShopViewHolder tag is
            // caught rather than crashing the list.
            final ShopViewHolder shopViewHolder = (ShopViewHolder) convertView.getTag();
            final ProtocoShopList.ShopList rl = shopList.get(position);
            shopViewHolder.flightDate.setText(DateUtils.toChineseDateTime(rl.getFlightStartTime())
                    + "    (" + rl.getShippingSpace() + ")");
            shopViewHolder.origination.setText(rl.getFromCity());
            shopViewHolder.destination.setText(rl.getToCity());
            // Airline name text from AirlineTables, a full-width colon, then the mileage.
            shopViewHolder.airNameOrMileage.setText(context.getResources().getString(
                    AirlineTables.getAirlineNameRes(rl.getAirId()))
                    + "：" + rl.getMileage());
            // take_off_time is filled with the start and then the end time of day.
            shopViewHolder.departureDate.setText(String.format(context.getResources()
                    .getString(R.string.take_off_time),
                    DateUtils.toTimeOfDay(rl.getFlightStartTime()),
                    DateUtils.toTimeOfDay(rl.getFlightEndTime())));
            shopViewHolder.airLogo.setBackgroundResource(AirlineTables.getAirlineBannerRes(rl.getAirId()));

            // StringUtils.calculateMileageFee works from the mileage price and mileage only; there
            // is no fallback to another price field.
            final Double ticketPrice = Double.valueOf(StringUtils.calculateMileageFee(rl.getMileagePrice(), rl.getMileage()));
            // %.2f rounds to two decimals, e.g. 123.456 shows as ￥123.46.
            shopViewHolder.price.setText("￥" + String.format("%.2f", ticketPrice));
        } catch (final Exception e) {
        }

        return convertView;
    }

    /**
     * Cached views for one row, stored as its tag.
     */
    private final class ShopViewHolder {
        private TextView  origination;
        private TextView  destination;
        private TextView  price;
        private TextView  status;
        private TextView  departureDate;
        private TextView  airNameOrMileage;
        private ImageView airLogo;
        private TextView flightDate;
    }
}
