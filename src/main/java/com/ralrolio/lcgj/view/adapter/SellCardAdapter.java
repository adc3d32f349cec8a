/*
 * Lists cards put up for sale, one release_card_list_item row per record, showing the status,
 * airline alias, date, remaining mileage, a computed price, an airline logo, and an extra first or
 * second card label for one airline id. getView inflates a row and stores its seven views in a
 * holder kept as the view tag, or reuses a recycled row through that tag. The price comes from the
 * card's own price when that is positive, and from its card price otherwise. Any exception during
 * binding is printed, and the partly filled row is still returned.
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
import com.ralrolio.lcgj.bean.ProtocoSellCard;
import com.ralrolio.lcgj.utils.MoneyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 卖卡列表
 */
public class SellCardAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private int cardType;
    private Resources resources;
    private List<ProtocoSellCard.SellCard> sellCards = new ArrayList<>();

    public SellCardAdapter(Context context, List<ProtocoSellCard.SellCard> sellCards, int cardType) {
        this.context = context;
        this.sellCards = sellCards;
        this.cardType = cardType;
        inflater = LayoutInflater.from(context);
        // The Resources are cached once here and used for all string lookups in getView.
        resources = context.getResources();
    }

    @Override
    public int getCount() {
        return sellCards.size();
    }

    @Override
    public Object getItem(int position) {
        return sellCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SellCardViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new SellCardViewHolder();
            convertView = inflater.inflate(R.layout.release_card_list_item,null);
            viewHolder.stateText = (TextView)convertView.findViewById(R.id.state);
            viewHolder.airNameText = (TextView)convertView.findViewById(R.id.air_name);
            viewHolder.mileageText = (TextView)convertView.findViewById(R.id.mileage);
            viewHolder.priceText = (TextView)convertView.findViewById(R.id.price);
            viewHolder.dateText = (TextView)convertView.findViewById(R.id.date);
            viewHolder.firstTimeText = (TextView)convertView.findViewById(R.id.first_time);
            viewHolder.logoView = (ImageView)convertView.findViewById(R.id.air_logo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SellCardViewHolder) convertView.getTag();
        }
        try {
            ProtocoSellCard.SellCard sellCard = sellCards.get(position);
            viewHolder = (SellCardViewHolder) convertView.getTag();
            viewHolder.airNameText.setText(sellCard.getAliasName());
            viewHolder.dateText.setText(sellCard.getCdt());
            // The mileage is converted to a string and passed as the format argument of
            // mileage_surplus.
            viewHolder.mileageText.setText(resources.getString(R.string.mileage_surplus, sellCard.getMileage()+""));
            // The price field takes priority only when it is non-null and above zero. A null price
            // or a price of 0 falls back to getCardPrice: price 0 with card price 800 uses 800.
            Long cardPrice = (long) 0 ;
            if(sellCard.getPrice() != null && sellCard.getPrice() > 0L){
                cardPrice = sellCard.getPrice();
            }else{
                cardPrice = sellCard.getCardPrice();
            }
            // The chosen price goes into MoneyUtil.calculateMileageFee with the mileage and unit
            // mileage, and the single result is formatted and prefixed with "￥".
            viewHolder.priceText.setText("￥"+MoneyUtil.formatTotal(new Long[]{MoneyUtil.calculateMileageFee(cardPrice, sellCard.getMileage(), sellCard.getUnitMileage())}));
            // Only rows whose airline id equals "1" show the label. For those rows, card type "1"
            // picks first_card and any other card type picks second_card. Every other row sets the
            // label to GONE, which also clears it on recycled rows. A null airline id throws here,
            // so the logo and status of that row stay unset.
            if (sellCard.getAirId().equals("1")){
                if (sellCard.getCardType().equals("1")){
                    viewHolder.firstTimeText.setText(resources.getString(R.string.first_card));
                } else{
                    viewHolder.firstTimeText.setText(resources.getString(R.string.second_card));
                }
                viewHolder.firstTimeText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.firstTimeText.setVisibility(View.GONE);
            }
            viewHolder.logoView.setBackgroundResource(AirlineTables.getAirlineIconRes(sellCard.getAirId()));
            // AirlineTables turns the status into a string resource id, and that resource is
            // resolved to the shown text.
            viewHolder.stateText.setText(resources.getString(AirlineTables.getUnshippedStatusRes(sellCard.getStatus())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private final class SellCardViewHolder{
        private TextView stateText;
        private TextView airNameText;
        private TextView priceText;
        private TextView mileageText;
        private TextView dateText;
        private TextView firstTimeText;
        private ImageView logoView;
    }
}
