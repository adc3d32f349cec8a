/*
 * Encodes a bitmap to JPEG bytes, and decodes image files at a size near the screen's.
 */
package com.ralrolio.lcgj.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

	public static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG has no alpha channel, so transparency in the bitmap is lost.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Decodes the image file, scaled down by powers of two to about the screen's size; null if it can't be read.
	 */
	public static Bitmap loadBitmap(Context context, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled, and no pixels are
		// allocated.
		BitmapFactory.decodeFile(path, options);
		int max = Math.max(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
		int sample = 1;
		// Doubles the sample while half the sampled size still reaches the screen's longer side. A
		// 4000 px image on a 1920 px screen gives 2, decoding about 2000 px. The max > 0 test
		// keeps the loop from running forever when the screen size reads 0.
		while (max > 0 && Math.max(options.outWidth, options.outHeight) / (sample * 2) >= max) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
