/*
 * Writes a Bitmap as a full-quality PNG into lcgj/image under the storage root, naming the file by
 * the current time in milliseconds, and returns its absolute path.
 */
package com.ralrolio.lcgj.utils;

import android.graphics.Bitmap;

import com.ralrolio.lcgj.storage.FileStorage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {

	public static String saveBitmap(Bitmap bitmap) {
		String pathStr = FileStorage.getStorageRoot() + "/lcgj/image/";
		File file = new File(pathStr + System.currentTimeMillis() + "image.png");
		FileOutputStream fos = null;
		try {

			try {
				fos = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			// The bitmap is recycled after writing, so callers must not draw or reuse it once this
			// returns.
			if (bitmap != null) {
				bitmap.recycle();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}

}
