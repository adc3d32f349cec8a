/*
 * Fills ImageDialog with a level picture and one text formatted from the level words and the
 * qualifying mileage.
 */
package com.ralrolio.lcgj.ui.UI_tools;

import android.content.Context;

import com.ralrolio.lcgj.R;

/**
 * The member's flight level (a picture and its words) with the qualifying mileage.
 */
public class FlightLevelDialog extends ImageDialog {
	public FlightLevelDialog(Context context, int imageId, String content, int qualifiedMileage) {
		super(context, imageId, context.getString(R.string.ui_flight_level_text, content, qualifiedMileage));
	}
}
