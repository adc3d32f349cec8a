/*
 * Shows membership cards as rows with a formatted card number, the holder's English name and a
 * background image chosen from the airline id and card level. The constructor works out one card
 * size from the screen width and keeps it in a single shared LayoutParams, which every row then
 * applies to its level layout. setCardBackground is a fixed lookup from airline id and level id to
 * a mipmap resource.
 */
package com.ralrolio.lcgj.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolCard;
import com.ralrolio.lcgj.utils.DensityUtils;
import com.ralrolio.lcgj.utils.ScreenUtils;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.view.components.MyTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 航空公司卡列表适配器
 */
public class CardAdapter extends BaseAdapter {
    private Context context;
    private List<ProtocolCard> cards = new ArrayList<ProtocolCard>();

    /**
     * One instance is shared by all rows, so changing its size resizes every card.
     */
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    private int width = 400;
    private int height = 200;

    public CardAdapter(Context context, List<ProtocolCard> airlinesList) {
        this.context = context;
        cards = airlinesList;
        // The width is the screen width less 12dp. For example, a 1080px screen at density 3 gives
        // 1080 - 36 = 1044.
        width = ScreenUtils.getScreenWidth(context)- DensityUtils.dp2px(context,12.0F);
        // The height keeps a 619:389 ratio. Multiplying before dividing keeps the integer result
        // close: 1044 * 389 / 619 = 406116 / 619 = 656.
        height = width * 389/619;
        layoutParams.width = width;
        layoutParams.height = height;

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

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.crad_layout, null);
            viewHolder = new ViewHolder();

            viewHolder.levelLayout = (RelativeLayout) convertView.findViewById(R.id.home_card_level);
            viewHolder.cardImage = (ImageView) convertView.findViewById(R.id.card_image);
            viewHolder.cardNumber = (TextView) convertView.findViewById(R.id.card_cardNum);
            viewHolder.cardName = (MyTextView) convertView.findViewById(R.id.card_Name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Sets the View content.
        try {
            ProtocolCard card = cards.get(position);
            String name = "";
            // The name is the last name, three spaces, then the first name, each trimmed. For
            // example, "ZHANG " and "SAN" become "ZHANG   SAN". If only the first name is present,
            // it has no leading spaces. If both are empty, the text is "".
            if (!StringUtils.isEmpty(card.getLastNameEn())) {
                name = card.getLastNameEn().trim() + "   ";
            }
            if (!StringUtils.isEmpty(card.getFirstNameEn())) {
                name = name + card.getFirstNameEn().trim();
            }

            viewHolder.cardNumber.setText(StringUtils.formatWithSpaces(card.getCardNo()));
            viewHolder.cardName.setText(name);

            // A null airId throws here. The surrounding catch prints it, and the row keeps the
            // text already set above.
            setCardBackground(card.getAirId(), card.getCardLevelId(), viewHolder.cardImage);
            // The shared card size is applied on every bind, so recycled rows get it too.
            viewHolder.levelLayout.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * The id is compared as a string. For each of the ids "1" to "5", the final else gives a
     * default image for any other level. An airId outside these five sets no background, so a
     * recycled row keeps the previous card's image.
     */
    private void setCardBackground(String airId, int cardLevelId, ImageView image) {
        if (airId.equals("3")) { // 国航ca
            // Level 13 maps to card_ca0, and levels 11, 10, 9 and 8 map to card_ca2 through
            // card_ca5. Any other level falls through to card_ca1.
            if (cardLevelId == 13) {
                image.setBackgroundResource(R.mipmap.card_ca0);
            } else {
                if (cardLevelId == 11) {
                    image.setBackgroundResource(R.mipmap.card_ca2);
                } else if (cardLevelId == 10) {
                    image.setBackgroundResource(R.mipmap.card_ca3);
                } else if (cardLevelId == 9) {
                    image.setBackgroundResource(R.mipmap.card_ca4);
                } else if (cardLevelId == 8) {
                    image.setBackgroundResource(R.mipmap.card_ca5);
                } else {
                    image.setBackgroundResource(R.mipmap.card_ca1);
                }
            }
        } else if (airId.equals("1")) {
            // Level 3 maps to card_cz1, level 1 to card_cz3, and everything else to card_cz2.
            if (cardLevelId == 3) {
                image.setBackgroundResource(R.mipmap.card_cz1);
            } else if (cardLevelId == 1) {
                image.setBackgroundResource(R.mipmap.card_cz3);
            } else {
                image.setBackgroundResource(R.mipmap.card_cz2);
            }
        } else if (airId.equals("2")) {//东航
            // The order of the checks does not matter because each level appears only once. Level
            // 7 gives card_mu0, 14 gives card_mu4, 5 gives card_mu2 and 4 gives card_mu3, with
            // card_mu1 as the fallback.
            if (cardLevelId == 7) {
                image.setBackgroundResource(R.mipmap.card_mu0);
            } else if (cardLevelId == 14) {
                image.setBackgroundResource(R.mipmap.card_mu4);
            } else if (cardLevelId == 5) {
                image.setBackgroundResource(R.mipmap.card_mu2);
            } else if (cardLevelId == 4) {
                image.setBackgroundResource(R.mipmap.card_mu3);
            } else {
                image.setBackgroundResource(R.mipmap.card_mu1);
            }
        } else if (airId.equals("4")) {
            // Levels 16 to 19 map in order to card_hu1 through card_hu4. Any other level gives
            // card_hu0.
            if (cardLevelId == 16) {
                image.setBackgroundResource(R.mipmap.card_hu1);
            } else if (cardLevelId == 17) {
                image.setBackgroundResource(R.mipmap.card_hu2);
            } else if (cardLevelId == 18) {
                image.setBackgroundResource(R.mipmap.card_hu3);
            } else if (cardLevelId == 19) {
                image.setBackgroundResource(R.mipmap.card_hu4);
            } else {
                image.setBackgroundResource(R.mipmap.card_hu0);
            }
        } else if (airId.equals("5")) {
            // Level 23 gives card_mf0, 21 gives card_mf2 and 20 gives card_mf3, with card_mf1 for
            // anything else.
            if (cardLevelId == 23) {
                image.setBackgroundResource(R.mipmap.card_mf0);
            } else if (cardLevelId == 21) {
                image.setBackgroundResource(R.mipmap.card_mf2);
            } else if (cardLevelId == 20) {
                image.setBackgroundResource(R.mipmap.card_mf3);
            } else {
                image.setBackgroundResource(R.mipmap.card_mf1);
            }
        }
    }

    private final class ViewHolder {
        private RelativeLayout levelLayout;
        private ImageView cardImage;
        private TextView cardNumber;
        private MyTextView cardName;

    }
}
