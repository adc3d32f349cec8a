/*
 * Receipt entry screen with back, camera and album buttons. The two photo buttons start
 * FillPhotoAdd for a result, and a RESULT_OK from it ends this screen as well, while a cancel
 * leaves the member here to try again.
 */
package com.ralrolio.lcgj.ui.mileagefill;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.utils.ClickThrottleListener;

/**
 * Mileage claims (personal centre, push type 4): a receipt photo from the camera or the album goes to
 * FillPhotoAdd, which uploads it; a done upload closes this page too.
 */
public class FillListActivity extends BaseActivity {
	private static final int UPLOAD = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uib_fill_list);
		findViewById(R.id.uib_fill_back).setOnClickListener(clickListener);
		findViewById(R.id.uib_fill_camera).setOnClickListener(clickListener);
		findViewById(R.id.uib_fill_album).setOnClickListener(clickListener);
	}

	/**
	 * Throttled so a quick double tap does not open two photo screens.
	 */
	private final ClickThrottleListener clickListener = new ClickThrottleListener() {
		@Override
		public void onThrottledClick(View v) {
			if (v.getId() == R.id.uib_fill_back) {
				exit();
				return;
			}
			// FillPhotoAdd: 103 takes a picture, 104 picks one from the album.
			Intent intent = new Intent(FillListActivity.this, FillPhotoAdd.class);
			// Any id other than the camera button, which here means the album button, selects 104.
			intent.putExtra("photo", v.getId() == R.id.uib_fill_camera ? 103 : 104);
			startActivityForResult(intent, UPLOAD);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK for this request code closes the page; cancelled uploads keep it open.
		if (requestCode == UPLOAD && resultCode == RESULT_OK) {
			exit();
		}
	}
}
