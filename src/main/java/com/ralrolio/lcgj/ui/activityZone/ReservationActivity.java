/*
 * Opens the booking page in BrowserActivity.
 */
package com.ralrolio.lcgj.ui.activityZone;

import android.os.Bundle;

/**
 * "Book now" on the home page: the airline's booking page in the in-app browser.
 */
public class ReservationActivity extends BrowserActivity {
	static final String BOOKING_URL = "http://client.example/reservation.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Filled in before super.onCreate so the extras are present when the base class starts; a
		// caller's own url wins, and the share icon is turned off.
		if (getIntent().getStringExtra("url") == null) {
			getIntent().putExtra("url", BOOKING_URL);
			getIntent().putExtra("shareIcon", false);
		}
		super.onCreate(savedInstanceState);
	}
}
