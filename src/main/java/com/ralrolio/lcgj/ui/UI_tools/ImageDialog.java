/*
 * Base of the picture dialogs: the constructor fills a fixed layout with an image resource and a
 * text, and the close button dismisses the dialog.
 */
package com.ralrolio.lcgj.ui.UI_tools;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;

/**
 * A picture with a text and a close button (the birthday card, the flight level).
 */
class ImageDialog extends Dialog {
	ImageDialog(Context context, int imageId, CharSequence text) {
		super(context, R.style.dialog);
		setContentView(R.layout.ui_image_dialog);
		((ImageView) findViewById(R.id.ui_image_dialog_image)).setImageResource(imageId);
		((TextView) findViewById(R.id.ui_image_dialog_text)).setText(text);
		findViewById(R.id.ui_image_dialog_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void dismiss() {
		// A failure while dismissing, such as a window no longer attached to its screen, is
		// printed instead of thrown to the caller.
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
