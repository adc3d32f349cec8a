/*
 * Camera round trip: onCreate reserves a media store entry for the camera app to write to and
 * starts it; onActivityResult copies the picture, or the returned thumbnail, into a cache JPEG,
 * deletes the reserved entry, and finishes with the file path or RESULT_CANCELED. The reserved URI
 * survives recreation through the saved state.
 */
package com.ralrolio.lcgj.ui.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.ralrolio.lcgj.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a picture with the device's camera app and returns it as a JPEG file: RESULT_OK with the extra
 * "image_path".
 */
public class UseCameraActivity extends Activity {
	private static final int TAKE_PICTURE = 1;
	private Uri output;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity keeps waiting for the camera's result instead of starting the
		// camera a second time.
		if (savedInstanceState != null) {
			output = savedInstanceState.getParcelable("output");
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// The camera app writes the full picture here; without it only a thumbnail comes back.
			output = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		} catch (Exception e) {
			// Without a reserved entry the camera is started without EXTRA_OUTPUT, and only the
			// thumbnail can be used.
			output = null;
		}
		if (output != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		}
		try {
			startActivityForResult(intent, TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.ui_photo_failed, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("output", output);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != TAKE_PICTURE) {
			return;
		}
		// A timestamped name in the app's cache directory keeps earlier pictures from being
		// overwritten.
		File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
		boolean saved = false;
		if (resultCode == RESULT_OK) {
			try {
				Bitmap thumbnail = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
				// The reserved entry is read only when no thumbnail came back; a thumbnail, when
				// present, is used even if an entry was reserved.
				if (output != null && thumbnail == null) {
					InputStream in = getContentResolver().openInputStream(output);
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
					}
					in.close();
					out.close();
					// A copy of zero bytes counts as no picture.
					saved = file.length() > 0;
				} else if (thumbnail != null) {
					OutputStream out = new FileOutputStream(file);
					saved = thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The reserved entry is deleted on every outcome, cancel included.
		if (output != null) {
			try {
				getContentResolver().delete(output, null, null);
			} catch (Exception e) {
				// the gallery entry was only a place for the camera to write to
			}
		}
		if (saved) {
			setResult(RESULT_OK, new Intent().putExtra("image_path", file.getPath()));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
