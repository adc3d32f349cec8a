/*
 * Lists issued ticket records in a ListView, one has_been_issued_item row per RecordList. getView
 * reuses recycled rows through a tagged holder. It fills each row with the receiving status,
 * flight date and shipping space, route, airline name with mileage, departure and arrival times of
 * day, airline banner and a total price. Lookups go through AirlineTables for string and drawable
 * resources, DateUtils for date text and MoneyUtil for the price. The rows match the ticket rows
 * of PendingTicketAdapter without the note and payment fields.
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

public class TicketRecordAdapter2 extends BaseAdapter {
	private List<RecordList> recordList = new ArrayList<RecordList>();
	private LayoutInflater inflater;
	private Context context;
	private Resources resources;

	/**
	 * Keeps the caller's list by reference and caches the inflater and Resources that getView uses
	 * on every call.
	 */
	public TicketRecordAdapter2(Context mycontext, List<RecordList> rlist) {
		super();
		context = mycontext;
		recordList = rlist;
		inflater = LayoutInflater.from(context);
		resources = this.context.getResources();
	}

	@Override
	public int getCount() {
		return recordList.size();
	}

	@Override
	public Object getItem(int position) {
		return recordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TicketRecordViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new TicketRecordViewHolder();
			convertView = inflater.inflate(R.layout.has_been_issued_item, null);
			viewHolder.flightDate = (TextView) convertView
					.findViewById(R.id.flight_date);
			viewHolder.origin = (TextView) convertView
					.findViewById(R.id.origination);
			viewHolder.destination = (TextView) convertView
					.findViewById(R.id.destination);
			viewHolder.price = (TextView) convertView.findViewById(R.id.price);
			viewHolder.status = (TextView) convertView.findViewById(R.id.status);
			viewHolder.airnameOrMileage = (TextView) convertView
					.findViewById(R.id.airname_or_mileage);
			viewHolder.departureDate = (TextView) convertView
					.findViewById(R.id.departure_date);
			viewHolder.airLogo = (ImageView) convertView
					.findViewById(R.id.air_logo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (TicketRecordViewHolder) convertView.getTag();
		}

		try {
			RecordList rl = recordList.get(position);
			viewHolder.status.setText(resources.getString(AirlineTables
					.getReceivingStatusRes(rl.getStatus())));
			// The flight line is the start time as a Chinese date-time, then four spaces, then the
			// shipping space in parentheses.
			viewHolder.flightDate.setText(DateUtils.toChineseDateTime(rl.getFlightStartTime())+"    ("+rl.getShippingSpace()+")");
			viewHolder.origin.setText(rl.getFromCity());
			viewHolder.destination.setText(rl.getToCity());
			// The airline name resource and the mileage are joined by a full-width colon.
			viewHolder.airnameOrMileage.setText(resources.getString(AirlineTables.getAirlineNameRes(rl.getAirId()))+"："+rl.getMileage());
			viewHolder.departureDate.setText(String.format(resources.getString(R.string.take_off_time),DateUtils.toTimeOfDay(rl.getFlightStartTime()),DateUtils.toTimeOfDay(rl.getFlightEndTime())));
			viewHolder.airLogo.setBackgroundResource(AirlineTables.getAirlineBannerRes(rl.getAirId()));
			// The mileage fee takes the mileage price and mileage, with 100 as the third argument;
			// formatTotal then combines it with the name price, construction fee and surcharge.
			String ticketPrice = MoneyUtil.formatTotal(MoneyUtil.calculateMileageFee(rl.getMileagePrice(), rl.getMileage(), 100),rl.getNamePrice(),rl.getAirConstruction(),rl.getAirSurcharge());
			viewHolder.price.setText("￥"+ticketPrice);
		} catch (Exception e) {
			// Exceptions are printed, and the row is returned with whatever was bound before the
			// failure.
			e.printStackTrace();
		}
		return convertView;
	}


	private final class TicketRecordViewHolder {
		private TextView flightDate;
		private TextView price;
		private TextView status;
		private TextView origin;
		private TextView destination;
		private TextView airnameOrMileage;
		private TextView departureDate;
		private ImageView airLogo;
	}
}
