/*
 * Feeds a PinnedSectionListView with a mix of section headers and ticket rows built from
 * TicketListItem objects. Each item's itemType picks the layout: 1 is a header showing the
 * passenger's first name, which the list pins while scrolling, and any other value is a ticket
 * row. For ticket rows, getView looks up status, airline name, banner and price through
 * AirlineTables, DateUtils and MoneyUtil. It shows either a countdown note or a payment label,
 * depending on whether the record's type is "no_ticket".
 */
package com.ralrolio.lcgj.view.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.airline.AirlineTables;
import com.ralrolio.lcgj.bean.ProtocoTicketRecord;
import com.ralrolio.lcgj.utils.DateUtils;
import com.ralrolio.lcgj.utils.MoneyUtil;
import com.ralrolio.lcgj.view.components.PinnedSectionListView;
import com.ralrolio.lcgj.view.user.share_mileage.TicketListItem;

import java.util.ArrayList;

public class PendingTicketAdapter extends ArrayAdapter implements
		PinnedSectionListView.PinnedSectionListener {

	private ArrayList<TicketListItem> items = new ArrayList<TicketListItem>();
	private Context context;
	private Resources resources;

	/**
	 * Overridden so that items come from the adapter's own list; the ArrayAdapter storage set up
	 * by super holds no objects.
	 */
	@Override
	public Object getItem(int i) {
		return getItemAt(i);
	}

	public PendingTicketAdapter(Context context, int resource,
			ArrayList<TicketListItem> items) {
		super(context, resource);

		this.context = context;
		this.items = items;
		resources = context.getResources();
	}

	/**
	 * Headers, with itemType 1, are the rows the list keeps pinned at the top.
	 */
	@Override
	public boolean isPinnedViewType(int viewType) {
		return viewType == 1;
	}

	@Override
	public int getViewTypeCount() {
		// ListView expects getItemViewType to return 0 or 1 when there are two types, so itemType
		// must stay in that range; a recycled view then has the same layout and holder fields as
		// the row it is reused for.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return (getItemAt(position)).itemType;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public TicketListItem getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		TicketListItem item = items.get(position);

		// Header items also carry a record, which is read below for the passenger name and the
		// type.
		final ProtocoTicketRecord.RecordList rl = item.getRecord();

		PendingTicketViewHolder viewHolder = null;
		if (view == null) {
			if (item.itemType == 1) {
				viewHolder = new PendingTicketViewHolder();
				view = View.inflate(context, R.layout.section_item, null);
				viewHolder.sectionText = (TextView) view
						.findViewById(R.id.section_text);
			} else {
				view = View.inflate(context, R.layout.pending_list_item, null);
				viewHolder = new PendingTicketViewHolder();
				viewHolder.flightDate = (TextView) view
						.findViewById(R.id.flight_date);
				viewHolder.origination = (TextView) view
						.findViewById(R.id.origination);
				viewHolder.destination = (TextView) view
						.findViewById(R.id.destination);
				viewHolder.price = (TextView) view.findViewById(R.id.price);
				viewHolder.status = (TextView) view.findViewById(R.id.status);
				viewHolder.airnameOrMileage = (TextView) view
						.findViewById(R.id.airname_or_mileage);
				viewHolder.departureDate = (TextView) view
						.findViewById(R.id.departure_date);
				viewHolder.note = (TextView) view.findViewById(R.id.note);
				viewHolder.payment = (TextView) view.findViewById(R.id.payment);
				viewHolder.airLogo = (ImageView) view
						.findViewById(R.id.air_logo);
			}
			view.setTag(viewHolder);
		} else {
			viewHolder = (PendingTicketViewHolder) view.getTag();
		}

		// Headers get the passenger's first name, and their background colour separates
		// "no_ticket" groups from the rest.
		if (item.itemType == 1) {
			viewHolder.sectionText.setText(item.getRecord()
					.getPassengerFirstName());

			if (rl.getType().equals("no_ticket")) {// 等待开票
				viewHolder.sectionText.setBackgroundColor(ContextCompat
						.getColor(context, R.color.cz_tab));
			} else {
				viewHolder.sectionText.setBackgroundColor(ContextCompat
						.getColor(context, R.color.text_orange));
			}
		} else {

			// If any step throws, the exception is dropped silently and binding stops at that
			// step, leaving the later views as they were.
			try {
				viewHolder.status.setText(resources
						.getString(AirlineTables
								.getReceivingStatusRes(rl.getStatus())));

				// Records of type "no_ticket" show the remaining-days countdown and hide the
				// payment label; other types show the payment label with the manually_add text.
				if (rl.getType().equals("no_ticket")) {
					viewHolder.note.setText(String.format(
							resources.getString(R.string.estimated_remaining_days),
							rl.getAssigneeCountDown()));
					viewHolder.payment.setVisibility(View.GONE);
				} else {
					viewHolder.payment.setVisibility(View.VISIBLE);
					viewHolder.payment.setText(resources
							.getString(R.string.manually_add));

				}

				// The text is the start time as a Chinese date-time, then four spaces, then the
				// shipping space in parentheses.
				viewHolder.flightDate.setText(DateUtils.toChineseDateTime(rl
						.getFlightStartTime())
						+ "    ("
						+ rl.getShippingSpace() + ")");
				viewHolder.origination.setText(rl.getFromCity());
				viewHolder.destination.setText(rl.getToCity());
				viewHolder
						.airnameOrMileage
						.setText(resources.getString(AirlineTables.getAirlineNameRes(rl.getAirId()))
								+ "：" + rl.getMileage());
				viewHolder.departureDate.setText(String.format(
						resources.getString(R.string.take_off_time),
						DateUtils.toTimeOfDay(rl.getFlightStartTime()),
						DateUtils.toTimeOfDay(rl.getFlightEndTime())));
				viewHolder.airLogo.setBackgroundResource(AirlineTables
						.getAirlineBannerRes(rl.getAirId()));
				// The mileage fee is computed from the mileage price and mileage, with 100 as the
				// last argument. formatTotal then combines it with the name price, construction
				// fee and surcharge into the text shown after the ￥ sign.
				String ticketPrice = MoneyUtil.formatTotal(
						MoneyUtil.calculateMileageFee(rl.getMileagePrice(),
								rl.getMileage(), 100), rl.getNamePrice(),
						rl.getAirConstruction(), rl.getAirSurcharge());
				viewHolder.price.setText("￥" + ticketPrice);
			} catch (Exception e) {
			}
		}
		return view;
	}

	class PendingTicketViewHolder {
		private TextView flightDate;
		private TextView price;
		private TextView status;
		private TextView origination;
		private TextView destination;
		private TextView airnameOrMileage;
		private TextView departureDate;
		private TextView sectionText;
		private TextView payment;
		private TextView note;
		private ImageView airLogo;
	}
}
