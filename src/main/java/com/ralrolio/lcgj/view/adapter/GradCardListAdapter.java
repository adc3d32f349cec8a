/*
 * Binds one SellCard per row of grad_card_list_item. Each row shows the alias name, date,
 * remaining mileage, airline icon, a price computed from card price and mileage, and a status
 * text. A holder stored in the row's tag caches the child views, so recycled rows skip the
 * lookups. For air id "1" a first_card or second_card label is shown, and for other ids it is
 * hidden.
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
import com.ralrolio.lcgj.bean.ProtocoSellCard.SellCard;
import com.ralrolio.lcgj.utils.MoneyUtil;

import java.util.ArrayList;
import java.util.List;

public class GradCardListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<SellCard> cards = new ArrayList<>();
	private Resources resources;
	private int viewType;

	public GradCardListAdapter(Context context, List<SellCard> cards, int viewType) {
		super();
		this.context = context;
		// The list is kept by reference, and a null argument makes getCount throw.
		this.cards = cards;
		this.viewType = viewType;
		inflater = LayoutInflater.from(context);
		resources = context.getResources();
	}

	@Override
	public int getCount() {
		return cards.size();
	}

	@Override
	public Object getItem(int position) {
		return cards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GradCardViewHolder viewHolder;
		// A row is inflated only when none is offered for reuse. The holder then records each
		// child and is saved as the tag.
		if (convertView == null) {
			viewHolder = new GradCardViewHolder();
			convertView = inflater.inflate(R.layout.grad_card_list_item, null);
			viewHolder.stateView = (TextView) convertView.findViewById(R.id.state);
			viewHolder.airNameView = (TextView) convertView.findViewById(R.id.air_name);
			viewHolder.mileageView = (TextView) convertView.findViewById(R.id.mileage);
			viewHolder.priceView = (TextView) convertView.findViewById(R.id.price);
			viewHolder.dateView = (TextView) convertView.findViewById(R.id.date);
			viewHolder.firstTimeView = (TextView) convertView.findViewById(R.id.first_time);
			viewHolder.airLogoView = (ImageView) convertView.findViewById(R.id.air_logo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GradCardViewHolder) convertView.getTag();
		}
		// Exceptions anywhere in the binding are printed, and the partly updated row is still
		// returned.
		try {
			SellCard serverResponse = cards.get(position);
			viewHolder.airNameView.setText(serverResponse.getAliasName());
			viewHolder.dateView.setText(serverResponse.getCdt());
			// The mileage value is made a String and inserted into the mileage_surplus format.
			viewHolder.mileageView.setText(resources.getString(R.string.mileage_surplus, "" + serverResponse.getMileage()));
			// AirlineTables maps the air id to an icon resource, which is set as the background.
			viewHolder.airLogoView.setBackgroundResource(AirlineTables.getAirlineIconRes(serverResponse.getAirId()));
			// The price is calculateMileageFee over card price, mileage and unit mileage,
			// formatted by formatTotal and prefixed with ￥.
			String cardPrice = "￥" + MoneyUtil.formatTotal(MoneyUtil.calculateMileageFee(serverResponse.getCardPrice(), serverResponse.getMileage(), serverResponse.getUnitMileage()));
			viewHolder.priceView.setText(cardPrice);
			// equals on a null air id or card type throws into the catch, skipping the status
			// below. Setting GONE for other ids resets a label a recycled row may have shown.
			if (serverResponse.getAirId().equals("1")) {
				if (serverResponse.getCardType().equals("1")) {
					viewHolder.firstTimeView.setText(resources.getString(R.string.first_card));
				} else {
					viewHolder.firstTimeView.setText(resources.getString(R.string.second_card));
				}
				viewHolder.firstTimeView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.firstTimeView.setVisibility(View.GONE);
			}
			// The status code is mapped by AirlineTables to a string resource id, which is then
			// resolved to text.
			viewHolder.stateView.setText(resources.getString(AirlineTables.getTicketStatusRes(serverResponse.getStatus())));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private final class GradCardViewHolder {

		private TextView priceView;
		private TextView mileageView;
		private TextView dateView;
		private TextView firstTimeView;
		private ImageView airLogoView;
		private TextView airNameView;
		private TextView stateView;

	}
}
