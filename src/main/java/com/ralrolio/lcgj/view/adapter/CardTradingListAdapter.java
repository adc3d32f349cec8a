/*
 * Fills a list widget with one row per SellCard from the constructor's list. Each row is inflated
 * from card_trading_list_item once, and its child views are cached in a holder stored as the row's
 * tag. For each position, getView sets the alias name, date, remaining-mileage text, a computed
 * price and the airline icon. A first_card or second_card label appears only when the air id is
 * "1".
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

public class CardTradingListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<SellCard> cards = new ArrayList<>();
	private Resources resources;

	public CardTradingListAdapter(Context context, List<SellCard> cards) {
		super();
		this.context = context;
		// The caller's list is kept by reference, not copied, so later edits show after
		// notifyDataSetChanged. A null argument replaces the empty default, and getCount then
		// throws.
		this.cards = cards;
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
		// The id is simply the position, so ids change when items are inserted or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CardTradingViewHolder viewHolder;
		// convertView is null only when there is no recycled row to reuse. The children are then
		// looked up once and the holder is tagged on the row, so a reused row skips findViewById.
		if (convertView == null) {
			viewHolder = new CardTradingViewHolder();
			// With a null parent, the inflated root's layout_* attributes are not resolved against
			// the list.
			convertView = inflater.inflate(R.layout.card_trading_list_item, null);
			viewHolder.stateView = (TextView) convertView.findViewById(R.id.state);
			viewHolder.airNameView = (TextView) convertView.findViewById(R.id.air_name);
			viewHolder.mileageView = (TextView) convertView.findViewById(R.id.mileage);
			viewHolder.priceView = (TextView) convertView.findViewById(R.id.price);
			viewHolder.dateView = (TextView) convertView.findViewById(R.id.date);
			viewHolder.firstTimeView = (TextView) convertView.findViewById(R.id.first_time);
			viewHolder.airLogoView = (ImageView) convertView.findViewById(R.id.air_logo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CardTradingViewHolder) convertView.getTag();
		}
		// Any exception while binding, such as a null field on the card, is discarded. The row is
		// still returned with whatever the steps before the failure had set.
		try {
			SellCard serverResponse = cards.get(position);
			viewHolder.airNameView.setText(serverResponse.getAliasName());
			viewHolder.dateView.setText(serverResponse.getCdt());
			// The mileage is concatenated to a String and substituted into the mileage_surplus
			// format resource.
			viewHolder.mileageView.setText(resources.getString(R.string.mileage_surplus, "" + serverResponse.getMileage()));

			// The card price, mileage and unit mileage go through MoneyUtil.calculateMileageFee,
			// then formatTotal, and the result is prefixed with ￥.
			String cardPrice = "￥" + MoneyUtil.formatTotal(MoneyUtil.calculateMileageFee(serverResponse.getCardPrice(), serverResponse.getMileage(), serverResponse.getUnitMileage()));
			viewHolder.priceView.setText(cardPrice);
			// The icon resource comes from AirlineTables by air id and is set as the background,
			// not the image source.
			viewHolder.airLogoView.setBackgroundResource(AirlineTables.getAirlineIconRes(serverResponse.getAirId()));

			// equals is called on the id itself, so a null id throws into the catch. Any id other
			// than "1" hides the label with GONE, which also clears a label left visible by a
			// recycled row.
			if (serverResponse.getAirId().equals("1")) {
				// Card type "1" selects first_card. Every other value selects second_card.
				if (serverResponse.getCardType().equals("1")) {
					viewHolder.firstTimeView.setText(resources.getString(R.string.first_card));
				} else {
					viewHolder.firstTimeView.setText(resources.getString(R.string.second_card));
				}
				viewHolder.firstTimeView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.firstTimeView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
		return convertView;
	}

	/**
	 * This holder is a plain bag of the row's child views, read and written directly by getView.
	 */
	private final class CardTradingViewHolder {

		private TextView priceView;
		private TextView mileageView;
		private TextView dateView;
		private TextView firstTimeView;
		private ImageView airLogoView;
		private TextView airNameView;
		private TextView stateView;

	}
}
