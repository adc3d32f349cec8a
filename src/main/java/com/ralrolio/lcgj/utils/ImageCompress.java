/*
 * Turns a Bitmap into PNG data, which is either written to a new file in an image folder under
 * FileStorage's root or returned as a byte array.
 */
package com.ralrolio.lcgj.utils;

import android.graphics.Bitmap;

import com.ralrolio.lcgj.storage.FileStorage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompress {
	public static String compressBitmap(Bitmap bitmap) {
		FileOutputStream fos = null;
		File file = null;
		try {
			String dir = new String(FileStorage.getStorageRoot() + "/lcgj/image/");
			// The file is named after the current time in milliseconds.
			file = new File(dir + System.currentTimeMillis() + "image.png");
			new File(dir).mkdirs();
			try {
				fos = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw e;
			}
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();

			if (bitmap != null) {
				// The bitmap is recycled after writing, so the caller must not draw or reuse it
				// afterwards; BitmapBytes, by contrast, leaves its argument usable.
				bitmap.recycle();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		// The path is returned even when writing failed with an IOException, so the file may be
		// missing or incomplete.
		return file.getAbsolutePath();
	}
/**
 * bitmap变成bytes
 * @param bm
 * @return
 */
	public static byte[] BitmapBytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}
