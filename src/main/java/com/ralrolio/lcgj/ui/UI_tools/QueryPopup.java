/*
 * A date range popup: each date field opens a picker that writes the picked date into it, and the
 * search button passes both field texts to the hosting BaseActivity and then closes the popup.
 */
package com.ralrolio.lcgj.ui.UI_tools;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ui.BaseActivity;

import java.util.Calendar;
import java.util.Locale;

/**
 * Drops down under a query button: a start and an end date ("MM/dd/yyyy", either may stay empty); "Search" hands
 * them to the screen's BaseActivity.query.
 */
public class QueryPopup extends PopupWindow {

	public QueryPopup(final Context context, View anchor) {
		// The last argument makes the popup focusable, so it takes touches and the back key while
		// it is shown.
		super(LayoutInflater.from(context).inflate(R.layout.ui_query_popup, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background, even a transparent one, is what lets a touch outside close the popup
		// together with setOutsideTouchable.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		View view = getContentView();
		final TextView start = (TextView) view.findViewById(R.id.ui_query_start);
		final TextView end = (TextView) view.findViewById(R.id.ui_query_end);
		start.setOnClickListener(pickDate(context, start));
		end.setOnClickListener(pickDate(context, end));
		view.findViewById(R.id.ui_query_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hosts that are not a BaseActivity get no query, but the popup still closes.
				if (context instanceof BaseActivity) {
					((BaseActivity) context).query(start.getText().toString(), end.getText().toString());
				}
				dismiss();
			}
		});
	}

	private static View.OnClickListener pickDate(final Context context, final TextView field) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker always opens on today, not on the date already in the field.
				Calendar c = Calendar.getInstance();
				new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker picker, int year, int month, int day) {
						// The picker's month counts from 0, so month 0, day 7 is written as
						// "01/07/" followed by the four-digit year; Locale.US keeps the digits
						// ASCII.
						field.setText(String.format(Locale.US, "%02d/%02d/%04d", month + 1, day, year));
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			}
		};
	}
}
