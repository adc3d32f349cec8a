/*
 * A full-screen black dialog with a single ImageView; the picture is set separately through
 * setImagePath after construction, and a tap anywhere on it dismisses the dialog.
 */
package com.ralrolio.lcgj.ui.mileagefill;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

/**
 * A photo shown full size; a tap closes it.
 */
public class LargePhotoDialog extends Dialog {
	private final ImageView imageView;

	public LargePhotoDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(imageView);
	}

	/** The JPEG or PNG file to show, scaled down by half to spare memory. */
	public void setImagePath(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inSampleSize 2 halves each side, so a 4000x3000 photo decodes as 2000x1500, a quarter of
		// the pixels. A file that cannot be decoded gives null, which leaves the view empty.
		options.inSampleSize = 2;
		imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
	}
}
