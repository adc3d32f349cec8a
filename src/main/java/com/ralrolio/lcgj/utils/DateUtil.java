/*
 * Static helpers that reformat date strings between SimpleDateFormat patterns, format epoch millis
 * and the current date, zero-pad year-month-day numbers, and estimate an age in years from an
 * MM/dd/yyyy date.
 */
package com.ralrolio.lcgj.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil {

	/**
	 * 将类似2014-10-15这样的字符串转化为10/15/2014
	 * @param odate
	 * @return
	 */
	public static String dateChangeToDateFive(String odate) {

		return dateChangeToDate(odate,"yyyy-MM-dd","MM/dd/yyyy");
	}
	
	/**
	 * Example: "19900307" becomes "03/07/1990", the form the server takes.
	 */
	public static String toServerDate(String date) {
		return dateChangeToDate(date, "yyyyMMdd", "MM/dd/yyyy");
	}

	/**
	 * Example: "03/07/1990" becomes "0390".
	 */
	public static String dateChangeToMMYY(String date){
		return dateChangeToDate(date, "MM/dd/yyyy", "MMyy");
	}
	/**
	 * 
	 * @param odate	     值
	 * @param original   原格式
	 * @param requre 	      要转换的格式
	 */
	@SuppressLint("SimpleDateFormat")
	public static String dateChangeToDate(String odate,String original,String requre){
		SimpleDateFormat sf = new SimpleDateFormat(original);
		SimpleDateFormat sff = new SimpleDateFormat(requre);
		try {
			// On a ParseException the input string is returned unchanged; for example,
			// dateChangeToDateFive("abc") returns "abc".
			Date d = sf.parse(odate);
			String result = sff.format(d);
			odate = result;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return odate;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String transferToYYMMDD(long data) {
		// Formats in the device's default time zone, so the same millis can give different days on
		// devices set to different zones.
		Date date = new Date(data);
		SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(date);
		StringBuilder sb = new StringBuilder();
		sb.append(format.format(gc.getTime()));

		return sb.toString();
	}
	
	/**
	 * 获取当前日期
	 */
	public static String getCurrentDate() {
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH) + 1;
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		return dateConversionOne(mYear, mMonth, mDay);
		
	}
	public static String dateConversionOne(int year, int month, int day) {
		String m = String.valueOf(month);
		String d = String.valueOf(day);
		if (month < 10) {
			m = "0" + month;
		}
		if (day < 10) {
			d = "0" + day;
		}
		// Example: (2014, 3, 7) gives "2014-03-07".
		return year + "-" + m + "-" + d;
	}
	public static String dateConversion(int year, int month, int day) {
		String m = String.valueOf(month);
		String d = String.valueOf(day);
		if (month < 10) {
			m = "0" + month;
		}
		if (day < 10) {
			d = "0" + day;
		}
		// year is an int but m is already a String, so + concatenates rather than adds: (2014, 3,
		// 7) gives "20140307".
		return year + m + d;
	}
	
	
	public static float getAge(String oDate){
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sf = new SimpleDateFormat("MM/dd/yyyy");
		float result = 2;
		 try {
			Date oldDate = sf.parse(oDate);
			 Date nowDate = c.getTime();
			 // Whole seconds elapsed are divided by a 365-day year, and the result is clamped to
			 // between 2 and 12; 2 is also returned when parsing fails. Example: a date six months
			 // ago gives about 0.5, which is raised to 2.
			 long t = (nowDate.getTime() - oldDate.getTime())/1000;
			 result = (t/(365.0f*24*60*60));
			 if(result>=12){
				 result = 12;
			 }
			 if(result<2){
				 result = 2;
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
