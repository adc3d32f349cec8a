/*
 * Binds a list of campaign results to rows of the uib_image_item layout, one row per entry,
 * showing each title and loading each logo from the server with Glide. The caller hands the list
 * over through setItems, and getView reads it by position. A bitmap held in
 * ActivityHome.imageCache under "image_photo" fills the image until the logo arrives.
 */
package com.ralrolio.lcgj.ui.activityZone;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.net.UrlBuilder;
import com.ralrolio.lcgj.net.bean.ActivityHomeBean.ActivityHomeResult;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The campaign list of ActivityHome: logo and title of each campaign.
 */
public class ActivityListAdapter extends BaseAdapter {
	private final Context context;
	public List<ActivityHomeResult> items = new ArrayList<ActivityHomeResult>();

	public ActivityListAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<ActivityHomeResult> items) {
		// Keeps the passed list itself and swaps null for an empty list, so getCount and getView
		// never meet null. It does not notify the view, so the caller must refresh it.
		this.items = items == null ? new ArrayList<ActivityHomeResult>() : items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.uib_image_item, parent, false);
		}
		ActivityHomeResult item = items.get(position);
		((TextView) convertView.findViewById(R.id.uib_title)).setText(item.getTitle());
		ImageView image = (ImageView) convertView.findViewById(R.id.uib_image);
		SoftReference<Bitmap> placeholder = ActivityHome.imageCache.get("image_photo");
		if (placeholder != null && placeholder.get() != null) {
			image.setImageBitmap(placeholder.get());
		}
		// A null or empty logo path skips the load, leaving the placeholder or the recycled row's
		// earlier image in place.
		if (item.getLogoImg() != null && item.getLogoImg().length() > 0) {
			Glide.with(context).load(UrlBuilder.toServer(item.getLogoImg())).into(image);
		}
		return convertView;
	}
}
