/*
 * Turns each RecordList into a has_been_issued_item row showing receiving status, flight date with
 * shipping space, from and to cities, airline name with mileage, start and end times of day, an
 * airline banner and a computed price. A holder cached in the row's tag carries the child views
 * between binds. Any exception during a bind is printed, and the row is returned as far as it was
 * filled.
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
import com.ralrolio.lcgj.bean.ProtocoTicketRecord.RecordList;
import com.ralrolio.lcgj.utils.DateUtils;
import com.ralrolio.lcgj.utils.MoneyUtil;

import java.util.ArrayList;
import java.util.List;

public class HasBeenIssuedListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<RecordList> records = new ArrayList<>();
	private Resources resources;

	public HasBeenIssuedListAdapter(Context context, List<RecordList> records) {
		super();
		this.context = context;
		// The records list is not copied, so the caller's edits appear after notifyDataSetChanged.
		this.records = records;
		inflater = LayoutInflater.from(context);
		resources = this.context.getResources();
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
		// Only fresh rows are inflated and tagged. Afterwards the holder is always read back from
		// the tag, so new and recycled rows share one binding path.
		if (convertView == null) {
			HasBeenIssuedViewHolder viewHolder = new HasBeenIssuedViewHolder();
			convertView = inflater.inflate(R.layout.has_been_issued_item, null);
			viewHolder.flightDateView = (TextView) convertView.findViewById(R.id.flight_date);
			viewHolder.originationView = (TextView) convertView.findViewById(R.id.origination);
			viewHolder.destinationView = (TextView) convertView.findViewById(R.id.destination);
			viewHolder.priceView = (TextView) convertView.findViewById(R.id.price);
			viewHolder.statusView = (TextView) convertView.findViewById(R.id.status);
			viewHolder.airNameOrMileageView = (TextView) convertView.findViewById(R.id.airname_or_mileage);
			viewHolder.departureDateView = (TextView) convertView.findViewById(R.id.departure_date);
			viewHolder.airLogoView = (ImageView) convertView.findViewById(R.id.air_logo);
			convertView.setTag(viewHolder);
		}
		HasBeenIssuedViewHolder viewHolder = (HasBeenIssuedViewHolder) convertView.getTag();
		try {
			RecordList rl = records.get(position);
			// The status code becomes a string resource id through AirlineTables, then text
			// through Resources.
			viewHolder.statusView.setText(resources.getString(AirlineTables.getReceivingStatusRes(rl.getStatus())));
			// The result is the start time as a Chinese date-time, four spaces, then the shipping
			// space in parentheses.
			viewHolder.flightDateView.setText(DateUtils.toChineseDateTime(rl.getFlightStartTime()) + "    (" + rl.getShippingSpace()
			        + ")");
			viewHolder.originationView.setText(rl.getFromCity());
			viewHolder.destinationView.setText(rl.getToCity());
			// The airline name resource, a full-width colon, then the mileage number.
			viewHolder.airNameOrMileageView.setText(resources.getString(AirlineTables.getAirlineNameRes(rl.getAirId())) + "：" + rl.getMileage());
			// take_off_time is a format taking two arguments: the start and end times of day of
			// the flight.
			viewHolder.departureDateView.setText(String.format(resources.getString(R.string.take_off_time),
			        DateUtils.toTimeOfDay(rl.getFlightStartTime()), DateUtils.toTimeOfDay(rl.getFlightEndTime())));
			viewHolder.airLogoView.setBackgroundResource(AirlineTables.getAirlineBannerRes(rl.getAirId()));
			// calculateMileageFee gets the mileage price, the mileage and the fixed value 100. Its
			// result goes to formatTotal together with the name price, air construction and air
			// surcharge.
			String ticketPrice = MoneyUtil.formatTotal(MoneyUtil.calculateMileageFee(rl.getMileagePrice(), rl.getMileage(), 100),
			        rl.getNamePrice(), rl.getAirConstruction(), rl.getAirSurcharge());
			viewHolder.priceView.setText("￥" + ticketPrice);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private final class HasBeenIssuedViewHolder {
		private TextView originationView;
		private TextView destinationView;
		private TextView priceView;
		private TextView departureDateView;
		private TextView flightDateView;
		private TextView statusView;
		private TextView airNameOrMileageView;
		private ImageView airLogoView;
	}
}
