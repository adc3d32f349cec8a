/*
 * Fills activity list rows from ActivityList records: a poster image, title, extension text, click
 * count, a strip of airline logos and a collect button. getView recycles rows through a ViewHolder
 * stored in the row's tag and then binds the record at that position. loadAirLogos rebuilds the
 * logo strip on every bind. A tap on the collect button goes to the OnItemCollectListener set
 * through setOnItemCollectListener, and the row's position travels as the button's view id.
 */
package com.ralrolio.lcgj.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolActivityList;
import com.ralrolio.lcgj.bean.ProtocolActivityList.ActivityList;
import com.ralrolio.lcgj.bean.ProtocolActivityList.ActivityList.AirCompanyList;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityListAdapter extends BaseAdapter {
	private Context context;
	private List<ActivityList> activities = new ArrayList<ProtocolActivityList.ActivityList>();
	private OnItemCollectListener listener;

	/**
	 * Keeps the caller's list reference, so changes made to that list show up once the adapter is
	 * told to refresh.
	 */
	public ActivityListAdapter(Context context, List<ActivityList> activities) {
		this.context = context;
		this.activities = activities;
	}

	@Override
	public int getCount() {
		return activities.size();
	}

	@Override
	public Object getItem(int position) {
		return activities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are looked up only when a row is first inflated; recycled rows reuse the holder
		// from their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.logoImage = (ImageView) convertView.findViewById(R.id.activity_logo);
			viewHolder.collectionButton = (ImageView) convertView.findViewById(R.id.activity_collection);
			viewHolder.airLogoLayout = (LinearLayout) convertView.findViewById(R.id.airlogo_layout);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.activity_title);
			viewHolder.extensionText = (TextView) convertView.findViewById(R.id.activity_extension);
			viewHolder.clickNumText = (TextView) convertView.findViewById(R.id.activity_clickNum);
			viewHolder.airNameText = (TextView) convertView.findViewById(R.id.activity_airname);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Any exception while binding is printed, and the row is still returned with whatever
		// values were set before the failure.
		try {
			ActivityList air = activities.get(position);
			List<AirCompanyList> airCompanyList = air.getAirCompanyList();
			loadAirLogos(viewHolder.airLogoLayout,airCompanyList);
			// The airline name is shown only when there is exactly one company; with none or
			// several, only logos appear. For example, two companies give two logos and a hidden
			// name.
			if(airCompanyList.size() == 1){
				viewHolder.airNameText.setText(airCompanyList.get(0).getAirName());
				viewHolder.airNameText.setVisibility(View.VISIBLE);
			}else{
				viewHolder.airNameText.setVisibility(View.GONE);
			}
			viewHolder.titleText.setText(air.getTitle());
			viewHolder.extensionText.setText(air.getExtension());
			viewHolder.clickNumText.setText(air.getClickNum());
			Glide.with(context).load(air.getListImg()).centerCrop().placeholder(R.mipmap.default_logo1).crossFade().into(viewHolder.logoImage);			
			// The button's id is replaced by the position so the click handler can read it back.
			// After this the button can no longer be found by R.id.activity_collection, and the
			// holder is the only handle to it.
			viewHolder.collectionButton.setId(position);	
			// Only a status of 1 shows the button as selected. Every other value clears the
			// selection, which also resets recycled rows.
			if(air.getCollectStatus() == 1){
				viewHolder.collectionButton.setSelected(true);	
			}else{
				viewHolder.collectionButton.setSelected(false);
			}
			// Each bind replaces the previous listener with a new one, and a tap is ignored while
			// no listener has been set.
			viewHolder.collectionButton.setOnClickListener(new ClickThrottleListener() {
				
				@Override
				public void onThrottledClick(View v) {
					if (listener != null) {
						listener.onItemCollect(v.getId());
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	private final class ViewHolder {
		private ImageView logoImage;
		private ImageView collectionButton;
		private LinearLayout airLogoLayout;
		private TextView titleText;
		private TextView extensionText;
		private TextView clickNumText;
		private TextView airNameText;
	}
	
	private void  loadAirLogos(LinearLayout layout,List<AirCompanyList> cList){
		try {
			// Recycled rows still hold the previous record's logos, so the strip is cleared before
			// new logos are added.
			layout.removeAllViews();
			// One params object, 20dp square converted to pixels, is shared by every logo in the
			// strip.
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 20.0F), DensityUtils.dp2px(context, 20.0F));
			for (int i=0; i<cList.size(); i++) {
				ImageView img = new ImageView(context);
				Glide.with(context).load(cList.get(i).getAirLogo()).centerCrop().placeholder(R.mipmap.default_logo).crossFade().into(img);
				layout.addView(img,ll);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setOnItemCollectListener(OnItemCollectListener onClickListener) {
		this.listener = onClickListener;
	}

	/**
	 * Receives the position of the row whose collect button was tapped.
	 */
	public interface OnItemCollectListener {
		void onItemCollect(int position);
	}
}
