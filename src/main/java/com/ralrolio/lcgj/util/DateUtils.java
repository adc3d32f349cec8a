/*
 * Formats and shifts dates in the month-first pattern, always with Locale.US, so digits and order
 * do not depend on the device language.
 */
package com.ralrolio.lcgj.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates as the older (ui) screens send them to the server: "MM/dd/yyyy".
 */
public class DateUtils {
	private static final String US_DATE = "MM/dd/yyyy";

	/** Today, e.g. "03/05/2014". */
	public static String getToday() {
		return new SimpleDateFormat(US_DATE, Locale.US).format(Calendar.getInstance().getTime());
	}

	/** "MM/dd/yyyy" moved by the given number of days; unreadable input is returned as it is. */
	public static String addDays(String date, int days) {
		SimpleDateFormat f = new SimpleDateFormat(US_DATE, Locale.US);
		// Non-lenient parsing rejects impossible dates, so "02/30/2014" comes back unchanged
		// instead of rolling into March. For a valid date, "12/31/2014" plus 1 gives "01/01/2015".
		f.setLenient(false);
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(f.parse(date.trim()));
			c.add(Calendar.DAY_OF_MONTH, days);
			return f.format(c.getTime());
		} catch (ParseException e) {
			return date;
		} catch (NullPointerException e) {
			// A null date fails at trim() and lands here, so null comes back as null.
			return date;
		}
	}

	/** (2014, 3, 5) gives "03/05/2014"; the month counts from 1. */
	public static String formatParamDate(int year, int month, int day) {
		return String.format(Locale.US, "%02d/%02d/%04d", month, day, year);
	}
}
