/*
 * Binds a list of store results to merchant rows, reusing one row layout per item. setResults
 * swaps the whole list and refreshes the view. getView fills the title and a two-line text of
 * discount and address, shows a placeholder logo, then starts the logo load through one
 * ImageLoader shared by all rows.
 */
package com.ralrolio.lcgj.ui.nonAir.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.net.bean.StoreList;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of merchants (store lists and search results): logo, name, offer and address.
 */
public class StoreAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * setResults turns null into an empty list, so getCount never meets null. Code that assigns
	 * this field directly skips that guard and the refresh.
	 */
	public List<StoreList.StoreResult> results = new ArrayList<StoreList.StoreResult>();
	/**
	 * Exposed through getImageLoader so the owning screen reaches the same loader instance that
	 * the rows use.
	 */
	private final ImageLoader imageLoader = ImageLoader.getInstance(3, ImageLoader.QueueType.LIFO);

	public StoreAdapter(Context context) {
		this.context = context;
	}

	public void setResults(List<StoreList.StoreResult> results) {
		this.results = results == null ? new ArrayList<StoreList.StoreResult>() : results;
		notifyDataSetChanged();
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across setResults.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.uib_image_item, parent, false);
		}
		StoreList.StoreResult store = results.get(position);
		((TextView) convertView.findViewById(R.id.uib_title)).setText(store.getName());
		((TextView) convertView.findViewById(R.id.uib_text)).setText(store.getDiscount() + "\n" + store.getAddress());
		ImageView logo = (ImageView) convertView.findViewById(R.id.uib_image);
		// Rows are recycled, so the placeholder is set first. Without it, a reused row would keep
		// the previous store's logo until the new one is loaded.
		logo.setImageResource(R.drawable.iamge_1_03);
		imageLoader.loadImage(store.getLogo(), logo);
		return convertView;
	}
}
