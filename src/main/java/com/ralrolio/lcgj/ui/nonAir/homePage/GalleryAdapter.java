/*
 * Banner adapter paired with LoadImagesTask, which fills the package-private bitmaps map keyed by
 * URL. getView only looks there and otherwise shows a default drawable, so pictures appear as the
 * map fills and the owner redraws.
 */
package com.ralrolio.lcgj.ui.nonAir.homePage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ralrolio.lcgj.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The banner of NonAirHomePage: endless over the banner URLs, the default picture until LoadImagesTask has put
 * a URL's bitmap into {@link #bitmaps}.
 */
public class GalleryAdapter extends BaseAdapter {
	private final Context context;
	private List<String> urls = new ArrayList<String>();
	final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public GalleryAdapter(Context context) {
		this.context = context;
	}

	public void setImageUrls(List<String> urls) {
		this.urls = urls;
	}

	/** Drops the downloaded pictures. */
	public void release() {
		bitmaps.clear();
	}

	@Override
	public int getCount() {
		// With two or more URLs the count is Integer.MAX_VALUE so the Gallery can scroll on
		// endlessly; one URL gives a single fixed item, and none gives an empty banner.
		return urls.size() > 1 ? Integer.MAX_VALUE : urls.size();
	}

	@Override
	public Object getItem(int position) {
		// Wraps the huge position back onto the real list: with 3 URLs, position 7 maps to index
		// 1.
		return urls.get(position % urls.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled view only when it is an ImageView.
		ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		// The lookup is by URL, so every position that wraps to the same URL shares one bitmap.
		Bitmap bitmap = bitmaps.get(getItem(position));
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else {
			image.setImageResource(R.drawable.default_movie_post);
		}
		return image;
	}
}
