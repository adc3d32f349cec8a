/*
 * Fills ranking_top_item rows from a list of ranking entries, numbering each row by its place in
 * the list rather than by any value in the entry. getView inflates a row or reuses a recycled one
 * through the holder kept in the view tag. It then sets the rank label, nickname and R-code text,
 * picks a crown image for the first three places, and loads the avatar with Glide. Any exception
 * during binding is printed, and the row is still returned.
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
import com.ralrolio.lcgj.bean.ProtocolRanking;
import com.ralrolio.lcgj.view.components.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class RankingAdapter2 extends BaseAdapter {
	private Context context;
	/**
	 * The empty list is replaced by the constructor's argument, so the adapter shows the caller's
	 * list and not a copy.
	 */
	private List<ProtocolRanking.Ranking> rankings = new ArrayList<ProtocolRanking.Ranking>();
	public RankingAdapter2(Context context,List<ProtocolRanking.Ranking> rankings){
		this.context = context;
		this.rankings = rankings;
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
		RankingViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ranking_top_item, null);
			viewHolder = new RankingViewHolder();
			viewHolder.rankText = (TextView) convertView.findViewById(R.id.top_ranking);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.user_name);
			viewHolder.rcodeText = (TextView) convertView.findViewById(R.id.rcode_num);
			viewHolder.portraitView = (CircleImageView) convertView.findViewById(R.id.head_portrait_iamge);
			viewHolder.crownView = (ImageView) convertView.findViewById(R.id.crown);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (RankingViewHolder) convertView.getTag();
		}

		try {
			ProtocolRanking.Ranking ranking = rankings.get(position);
			// Ranks are 1-based: position 0 shows "No.1" and position 9 shows "No.10".
			viewHolder.rankText.setText("No." + (position + 1));
			viewHolder.nameText.setText(ranking.getNickName());
			viewHolder.rcodeText.setText(ranking.getRcodeNum());
			// Every branch sets visibility explicitly. Without the GONE branch, a row recycled
			// from position 0 and reused at position 5 would still show the gold crown.
			if(position==0){//第一名显示金主
				viewHolder.crownView.setBackgroundResource(R.mipmap.top_gold);
				viewHolder.crownView.setVisibility(View.VISIBLE);
			}else if(position==1){//第二名显示银主
				viewHolder.crownView.setBackgroundResource(R.mipmap.top_silver);
				viewHolder.crownView.setVisibility(View.VISIBLE);
			}else if(position==2){//第三名显示铜主
				viewHolder.crownView.setBackgroundResource(R.mipmap.top_copper);
				viewHolder.crownView.setVisibility(View.VISIBLE);
			}else{
				viewHolder.crownView.setVisibility(View.GONE);
			}
			// The avatar is loaded from the entry's head icon URL without a fade; logo14 shows
			// until the image is ready. Glide binds the request to the view, so a reused row gets
			// the new image.
			Glide.with(context).load(ranking.getHeadIcon()).dontAnimate().placeholder(R.mipmap.logo14).into(viewHolder.portraitView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private final class RankingViewHolder {
		//用户名称
		private TextView nameText;
		//排名
		private TextView rankText;
		//R码数值
		private TextView rcodeText;
		//用户头像
		private CircleImageView portraitView;
		//皇冠
		private ImageView crownView;
	}
}
