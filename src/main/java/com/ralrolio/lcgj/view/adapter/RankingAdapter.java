/*
 * Shows mileage ranking entries as air_ranking_item rows with the ranking text, the card text and
 * a round head image that Glide loads with logo14 as the placeholder. The first three list
 * positions get badge images logo105, logo106 and logo107, and other rows have their badge
 * cleared. Rows are reused through a ViewHolder stored in the view tag.
 */
package com.ralrolio.lcgj.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolMileageRanking;
import com.ralrolio.lcgj.view.components.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class RankingAdapter extends BaseAdapter {

    /**
     * Created once in the constructor from the given context and used for every new row.
     */
    LayoutInflater inflater;
    private Context context;
    /**
     * This empty list is replaced by the caller's list in the constructor.
     */
    private List<ProtocolMileageRanking.Ranking> rankings = new ArrayList<ProtocolMileageRanking.Ranking>();
    public RankingAdapter (Context context, List<ProtocolMileageRanking.Ranking> results1) {
        this.context = context;
        this.rankings = results1;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return rankings.size();
    }

    @Override
    public Object getItem(int position) {
        return rankings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Views are looked up only when a row is first inflated.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.air_ranking_item, null);
            viewHolder.headImage = (CircleImageView) convertView.findViewById(R.id.head_portrait_iamge);
            viewHolder.levelIcon = (ImageView) convertView.findViewById(R.id.level);
            viewHolder.rankingText = (TextView) convertView.findViewById(R.id.ranking);
            viewHolder.cardNoText = (TextView) convertView.findViewById(R.id.card_no);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            // The badge depends only on the list position, not on getRanking(), so the entries at
            // indexes 0, 1 and 2 get badges in that order.
            if (position==0){
                viewHolder.levelIcon.setBackgroundResource(R.mipmap.logo105);
            }else if (position==1){
                viewHolder.levelIcon.setBackgroundResource(R.mipmap.logo106);
            }else if (position==2){
                viewHolder.levelIcon.setBackgroundResource(R.mipmap.logo107);
            }else {
                // Resource 0 removes the background, so a recycled row that had a badge does not
                // keep it.
                viewHolder.levelIcon.setBackgroundResource(0);
            }
            ProtocolMileageRanking.Ranking ranking = rankings.get(position);
            viewHolder.rankingText.setText(ranking.getRanking());
            viewHolder.cardNoText.setText(ranking.getCard());
            // Glide shows logo14 until the head image loads, and the request replaces any earlier
            // one on this view.
            Glide.with(context).load(ranking.getHeadIcon()).centerCrop().placeholder(R.mipmap.logo14)
                    .crossFade().into(viewHolder.headImage);
        }catch (Exception e){
            // A failure is printed, and the row may still show content from its previous use.
            e.printStackTrace();
        }
        return convertView;
    }

    private final class ViewHolder{
        private CircleImageView headImage;
        private ImageView levelIcon;
        private TextView rankingText;
        private TextView cardNoText;
    }
}
