/*
 * A pass-through activity: it builds a geo URI from the stored coordinates and a search text,
 * hands it to whatever app handles ACTION_VIEW, and finishes at once.
 */
package com.ralrolio.lcgj.ui.nonAir.map;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.util.AppConfig;

/**
 * The merchants around the chosen city's centre (AppConfig), shown by the device's map app, as the app carries
 * no map of its own.
 */
public class StoreMapActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The values are joined as given, e.g. "39.9,116.4"; no parsing or range check happens
		// here.
		String at = AppConfig.latitude + "," + AppConfig.longitude;
		Uri geo = Uri.parse("geo:" + at + "?q=" + Uri.encode(getString(R.string.uib_map_query)));
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, geo));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.uib_no_map, Toast.LENGTH_SHORT).show();
		}
		// Runs whether or not a map app was found, so this screen never stays on the back stack.
		finish();
	}
}
