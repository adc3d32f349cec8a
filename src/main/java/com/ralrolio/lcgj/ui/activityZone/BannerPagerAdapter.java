/*
 * Adapter for a Gallery-style banner that shows one picture per URL and reports endlessly many
 * items so scrolling wraps. Pictures come from the public bitmaps map, which others fill; a
 * missing one falls back to the cached default picture.
 */
package com.ralrolio.lcgj.ui.activityZone;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The banner of ActivityHome: the pictures of the banner URLs, endless (positions wrap around the URLs), the
 * default picture until a URL's bitmap arrives in {@link #bitmaps}.
 */
public class BannerPagerAdapter extends BaseAdapter {
	private final Context context;
	private List<String> urls = new ArrayList<String>();
	/** Downloaded pictures by URL. */
	public final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public BannerPagerAdapter(Context context) {
		this.context = context;
	}

	public void setUrls(List<String> urls) {
		this.urls = urls;
	}

	@Override
	public int getCount() {
		// With two or more URLs the count is Integer.MAX_VALUE so the banner never reaches an end;
		// with one or none it is the real size.
		return urls.size() > 1 ? Integer.MAX_VALUE : urls.size();
	}

	@Override
	public Object getItem(int position) {
		// Wraps by remainder: with 3 URLs, position 7 shows URL 1.
		return urls.get(position % urls.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		Bitmap bitmap = bitmaps.get(getItem(position));
		if (bitmap == null) {
			// The default is held softly and may have been cleared, leaving the image empty.
			SoftReference<Bitmap> ref = ActivityHome.imageCache.get("defaultImage");
			bitmap = ref == null ? null : ref.get();
		}
		image.setImageBitmap(bitmap);
		return image;
	}
}
