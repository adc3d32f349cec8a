/*
 * An AsyncTask run once per URL. The background step reads cached bytes, or downloads and caches
 * them, then decodes; onPostExecute on the main thread stores the bitmap in the adapter and sends
 * message 0. The URL is kept in a field between the two steps.
 */
package com.ralrolio.lcgj.ui.nonAir.homePage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;

import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.utils.FileUtil;

/**
 * Fetches one banner picture (from the disk cache, else the network) into the GalleryAdapter, then asks the
 * handler (what 0) to redraw. A picture the adapter already holds is not fetched again.
 */
public class LoadImagesTask extends AsyncTask<String, Void, Bitmap> {
	private final Context context;
	private final GalleryAdapter adapter;
	private final Handler handler;
	private String url;

	public LoadImagesTask(Context context, GalleryAdapter adapter, Handler handler) {
		// Holding the application context keeps the task from holding on to an activity while it
		// runs.
		this.context = context.getApplicationContext();
		this.adapter = adapter;
		this.handler = handler;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		url = urls[0];
		if (url == null || adapter.bitmaps.containsKey(url)) {
			return null;
		}
		try {
			// The disk cache is keyed by the URL itself; a download is saved before decoding, so
			// the next run reads it from disk.
			byte[] b = FileUtil.exists(url) ? FileUtil.read(url) : null;
			if (b == null) {
				b = new ApiService().downloadBytes(context, url);
				FileUtil.saveFile(url, b);
			}
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			adapter.bitmaps.put(url, bitmap);
			handler.sendEmptyMessage(0);
		}
	}
}
