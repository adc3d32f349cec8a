/*
 * Presets the shared photo dialog: whichever choice is made starts FillPhotoAdd by class name,
 * telling it camera or album and that the home page opened it.
 */
package com.ralrolio.lcgj.ui.UI_tools;

import android.content.Context;
import android.content.Intent;


/**
 * The "photo invoice" choice of the home page: camera or album, then the receipt upload (FillPhotoAdd).
 */
public class PhotoDialog extends com.ralrolio.lcgj.widget.PhotoDialog {

	public PhotoDialog(final Context context) {
		super(context);
		setOnChooseClickListener(new OnChooseClickListener() {
			@Override
			public void onChooseClick(int choice) {
				// Every choice other than 6000 is sent as 104, the album.
				Intent intent = new Intent().setClassName(context, "com.ralrolio.lcgj.ui.mileagefill.FillPhotoAdd");
				// FillPhotoAdd: 103 takes a picture, 104 picks one from the album.
				intent.putExtra("photo", choice == 6000 ? 103 : 104);
				intent.putExtra("isHomePage", true);
				context.startActivity(intent);
			}
		});
	}
}
