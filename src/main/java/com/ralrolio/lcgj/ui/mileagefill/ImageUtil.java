/*
 * A static helper that writes a bitmap into the shared media store under the title "receipt".
 */
package com.ralrolio.lcgj.ui.mileagefill;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/**
 * Keeps a copy of a receipt photo in the device's album.
 */
public class ImageUtil {

	/** Adds the picture to the album; false when the album refuses it. */
	public static boolean saveImage(Context context, Bitmap bitmap) {
		try {
			// insertImage returns the new entry's URI as a string, or null when it could not store
			// it; a thrown exception is printed and also reported as false.
			return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "receipt", null) != null;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
