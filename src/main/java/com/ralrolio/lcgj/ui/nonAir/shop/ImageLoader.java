/*
 * A process-wide singleton. loadImage tags the view with its path, serves cache hits at once, and
 * otherwise queues a decode on a fixed pool. The result goes into the LruCache and is posted to
 * the main thread, where the tag check drops it if the view has since been reused. The deque's
 * offer decides whether waiting requests run FIFO or LIFO.
 */
package com.ralrolio.lcgj.ui.nonAir.shop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.ralrolio.lcgj.net.UrlBuilder;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads pictures (a local file path or an http URL) into ImageViews off the main thread, keeping the decoded
 * bitmaps in a memory cache. With LIFO the newest request (the row just scrolled in) goes first.
 */
public class ImageLoader {
	public enum QueueType { FIFO, LIFO }

	private static ImageLoader instance;
	/**
	 * The cache is bounded in bytes at an eighth of the heap limit: a 256 MB limit gives 32 MB.
	 * The value is capped at Integer.MAX_VALUE because LruCache takes an int size.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final Handler main = new Handler(Looper.getMainLooper());
	private final ThreadPoolExecutor pool;

	private ImageLoader(int threads, final QueueType type) {
		LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<Runnable>() {
			@Override
			public boolean offer(Runnable r) {
				// ThreadPoolExecutor queues work through offer once all threads are busy, so
				// overriding it sets the order: offerFirst makes the newest task the next one
				// taken.
				return type == QueueType.LIFO ? offerFirst(r) : offerLast(r);
			}
		};
		// Core and maximum sizes are equal, so the pool never grows past threads; extra work waits
		// in the unbounded deque.
		pool = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS, queue);
	}

	/**
	 * Only the first call's threads and type take effect; later calls get the same instance
	 * whatever they pass.
	 */
	public static synchronized ImageLoader getInstance(int threads, QueueType type) {
		if (instance == null) {
			instance = new ImageLoader(threads, type);
		}
		return instance;
	}

	/** Shows the picture at path (file path or URL) in the view, unless the view was given another one since. */
	public void loadImage(final String path, final ImageView view) {
		// The tag is set first, so any earlier task still running for this view will see a
		// different tag and discard its result.
		view.setTag(path);
		Bitmap cached = path == null ? null : cache.get(path);
		// A null path clears the view and queues nothing.
		if (cached != null || path == null) {
			view.setImageBitmap(cached);
			return;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(path);
				if (bitmap != null) {
					cache.put(path, bitmap);
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						// A failed decode leaves whatever the view shows now. The check runs on
						// the main thread, the same thread that sets the tag.
						if (path.equals(view.getTag()) && bitmap != null) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap decode(String path) {
		try {
			if (!path.startsWith("http")) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Local files decode at a quarter of each side, one sixteenth of the pixels;
				// network pictures decode at full size.
				options.inSampleSize = 4;
				return BitmapFactory.decodeFile(path, options);
			}
			HttpURLConnection c = (HttpURLConnection) new URL(UrlBuilder.toServer(path)).openConnection();
			// Connect and read each wait up to 10 seconds; a timeout, like any other error, ends
			// in null.
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			InputStream in = c.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				c.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public void clearCache() {
		cache.evictAll();
	}

	/** Drops the cache and the requests still waiting. */
	public void release() {
		cache.evictAll();
		// Removes only the waiting requests; tasks already running still finish, cache their
		// bitmap and may set it on their view.
		pool.getQueue().clear();
	}
}
