package com.ralrolio.lcgj.ui.UI_tools;

import android.content.Context;

import com.ralrolio.lcgj.R;

/**
 * The birthday card of the member's card brand and tier, with the year's flying.
 */
public class BirthdayCardDialog extends ImageDialog {
	public BirthdayCardDialog(Context context, int cardImageId, String userName, Object qualifiedMileage,
			String earthTurns, Object qualifiedSegment) {
		super(context, cardImageId, context.getString(R.string.ui_birthday_text, userName, qualifiedMileage, earthTurns,
				qualifiedSegment));
	}
}
