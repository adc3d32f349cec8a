/*
 * Parses and formats the server's dash-separated dates and times, checks query ranges and refresh
 * intervals, and hands a few conversions to DateUtil. Every string input goes through parse, which
 * tries three patterns from most to least precise. Every output goes through format with
 * Locale.CHINA. Unreadable input mostly comes back unchanged, while the checks give fixed answers
 * for it.
 */
package com.ralrolio.lcgj.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the forms and the server write them: "yyyy-MM-dd" and "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtils {

	private static final String DATE = "yyyy-MM-dd";
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	/** A card may be refreshed again this long after its last update. */
	private static final long REFRESH_INTERVAL = 30 * 60 * 1000L;
	/** Longest range of a mileage query, in months. */
	private static final int MAX_RANGE_MONTHS = 6;

	/** (2014, 3, 5) gives "2014-03-05"; the month counts from 1. */
	public static String formatDate(int year, int month, int day) {
		return DateUtil.dateConversionOne(year, month, day);
	}

	/** (2014, 3, 5) gives "20140305". */
	public static String formatDateCompact(int year, int month, int day) {
		return DateUtil.dateConversion(year, month, day);
	}

	/** "2014-10-15" gives "10/15/2014". */
	public static String toUsDate(String date) {
		return DateUtil.dateChangeToDateFive(date);
	}

	/** "19900307" gives "03/07/1990". */
	public static String toDisplayDate(String date) {
		return DateUtil.toServerDate(date);
	}

	/**
	 * A server time "yyyy-MM-dd HH:mm:ss" (or a date "yyyy-MM-dd") as "MM/dd", the form that a date of
	 * birth "MM/dd/yyyy" begins with; text in another form is returned as it is.
	 */
	public static String formatDate(String time) {
		// For example, "2014-03-05 10:20:30" gives "03/05"; the year and the time are dropped.
		Date d = parse(time);
		return d == null ? time : format(d, "MM/dd");
	}

	public static String getTodayString() {
		return format(new Date(), DATE);
	}

	public static String getCurrentDateTime() {
		return format(new Date(), DATE_TIME);
	}

	/** Today moved by the given number of months (negative for the past). */
	public static String getDateAfterMonths(int months) {
		// Calendar clamps to the month's last day: on March 31, -1 gives the last day of February.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, months);
		return format(c.getTime(), DATE);
	}

	/** "yyyy-MM-dd" moved by the given number of days; unreadable input is returned as it is. */
	public static String addDays(String date, int days) {
		Date d = parse(date);
		if (d == null) {
			return date;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.DAY_OF_MONTH, days);
		return format(c.getTime(), DATE);
	}

	/** A time in milliseconds as "yyyy-MM-dd HH:mm:ss" ("" for null). */
	public static String formatTimestamp(Long millis) {
		// Formatted in the device's default time zone.
		return millis == null ? "" : format(new Date(millis), DATE_TIME);
	}

	/** A flight time as "yyyy年MM月dd日". */
	public static String toChineseDateTime(String time) {
		Date d = parse(time);
		return d == null ? time : format(d, "yyyy年MM月dd日");
	}

	/** A flight time as "HH:mm". */
	public static String toTimeOfDay(String time) {
		Date d = parse(time);
		return d == null ? time : format(d, "HH:mm");
	}

	/**
	 * Checks a query range: 1 when the start is after the end, 2 when the range is longer than six
	 * months, 0 when it is valid.
	 */
	public static int compareDates(String start, String end) {
		Date s = parse(start);
		Date e = parse(end);
		// An unreadable start or end gives 0, the same answer as a valid range.
		if (s == null || e == null) {
			return 0;
		}
		if (s.after(e)) {
			return 1;
		}
		Calendar limit = Calendar.getInstance();
		limit.setTime(s);
		// The limit clamps to the month's end: from 2014-08-31 it is 2015-02-28, so an end of
		// 2015-03-01 gives 2. An end equal to the limit still gives 0.
		limit.add(Calendar.MONTH, MAX_RANGE_MONTHS);
		return e.after(limit.getTime()) ? 2 : 0;
	}

	/**
	 * Whether a card updated at lastUpdate may be refreshed at now: never updated, or updated at
	 * least 30 minutes before.
	 */
	public static boolean canRefresh(String now, String lastUpdate) {
		Date u = parse(lastUpdate);
		if (u == null) {
			return true;
		}
		Date n = parse(now);
		// An unreadable now falls back to the device clock. REFRESH_INTERVAL is 30 × 60 × 1000 =
		// 1,800,000 ms. An update at 10:00:00 checked at 10:29:59 is 1,799,000 ms old, so the
		// result is false. An update later than now gives a negative difference and also false.
		long current = n == null ? System.currentTimeMillis() : n.getTime();
		return current - u.getTime() >= REFRESH_INTERVAL;
	}

	/** True when then is on a day before now. */
	public static boolean isOverdue(String now, String then) {
		Date n = parse(now);
		Date t = parse(then);
		if (n == null || t == null) {
			// Unreadable input counts as overdue.
			return true;
		}
		// Zero-padded "yyyy-MM-dd" text sorts by day and ignores the time of day. So 00:00
		// compared with 23:00 of the same day is not overdue.
		return format(t, DATE).compareTo(format(n, DATE)) < 0;
	}

	private static String format(Date date, String pattern) {
		// Building a new SimpleDateFormat on each call lets these static methods run on any
		// thread, since instances of that class are not thread-safe.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** Reads "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; null when none fits. */
	private static Date parse(String text) {
		if (text == null) {
			return null;
		}
		// Most precise first: DateFormat.parse(String) accepts a matching prefix. Trying DATE
		// first would read "2014-03-05 10:20:30" as midnight and lose the time.
		String[] patterns = {DATE_TIME, "yyyy-MM-dd HH:mm", DATE};
		for (String p : patterns) {
			try {
				SimpleDateFormat f = new SimpleDateFormat(p, Locale.CHINA);
				// Non-lenient parsing turns "2014-02-30" into a failure instead of a date in
				// March.
				f.setLenient(false);
				return f.parse(text.trim());
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		return null;
	}
}
