/*
 * Decodes drawables at a reduced memory cost.
 */
package com.ralrolio.lcgj.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmaps of the older (ui) screens.
 */
public class BitmapUtil {

	/** A drawable as a bitmap in RGB_565 (half the memory of the default), or null when it cannot be decoded. */
	public static Bitmap decodeResource(Resources res, int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 keeps no alpha channel, so transparent parts of the drawable are not kept
		// transparent.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		try {
			return BitmapFactory.decodeResource(res, id, options);
		} catch (OutOfMemoryError e) {
			// Running out of memory gives null instead of ending the app, so callers must handle
			// null.
			return null;
		}
	}
}
