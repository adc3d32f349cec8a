/*
 * Hands the store's position to an installed map app as a geo URI and closes itself at once,
 * showing a toast when no app can take it.
 */
package com.ralrolio.lcgj.ui.brandDetail;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ui.BaseActivity;

/**
 * The way to a store ("lat", "lon", "title", "address"): handed to the device's map app, as the app carries no
 * route map of its own.
 */
public class DrivingSearchActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		double lat = in.getDoubleExtra("lat", 0);
		double lon = in.getDoubleExtra("lon", 0);
		String label = in.getStringExtra("title");
		// The coordinates go in both the path and the query, which also carries the encoded label,
		// e.g. lat 1.5, lon 2.5, title "A B" gives "geo:1.5,2.5?q=1.5,2.5(A%20B)"; missing extras
		// give 0.
		Uri geo = Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon + "(" + Uri.encode(label == null ? "" : label) + ")");
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, geo));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.uib_no_map, Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}
