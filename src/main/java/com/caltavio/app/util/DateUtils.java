/*
 * Converts epoch times and date strings into relative "time ago" text or formatted strings, and
 * parses strings back into Date. Each long-taking method first treats values below 1000000000000
 * as seconds and scales them to milliseconds. A new SimpleDateFormat is made on every call, since
 * that class is not thread-safe, and all of them use the default locale and time zone.
 */
package com.caltavio.app.util;

import android.content.Context;

import com.caltavio.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	public static String toTimeAgo(Context context, long time) {
		// For example, 1500000000 seconds becomes 1500000000000 ms, while a value already at or
		// above 10^12 is kept as milliseconds.
		time = time < 1000000000000L ? time * 1000 : time;
		Calendar ago = Calendar.getInstance();
		ago.setTimeInMillis(time);
		// A gap under a minute, in the past or the future, shows the "just now" text.
		return Math.abs(System.currentTimeMillis() - ago.getTimeInMillis()) < android.text.format.DateUtils.MINUTE_IN_MILLIS ? context.getString(R.string.just_now) : String.valueOf(android.text.format.DateUtils.getRelativeTimeSpanString(ago.getTimeInMillis()));
	}
	/**
	 * Expects text like "yyyy-MM-dd HH:mm:ss"; text that fails to parse is returned unchanged
	 * rather than raising an error.
	 */
	public static String toTimeAgo(Context context, String time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			date = format.parse(time);
		} catch (ParseException e) {
			return time;
		}
		Calendar ago = Calendar.getInstance();
		ago.setTime(date);
		// This uses the same under-a-minute rule as the long overload, with the result stored back
		// into the parameter.
		time = Math.abs(System.currentTimeMillis() - ago.getTimeInMillis()) < android.text.format.DateUtils.MINUTE_IN_MILLIS ? context.getString(R.string.just_now) : String.valueOf(android.text.format.DateUtils.getRelativeTimeSpanString(ago.getTimeInMillis()));
		return time;
	}

	public static String format(String formatString, long time) {
		time = time < 1000000000000L ? time * 1000 : time;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		Date date = c.getTime();
		// This delegates to the Date overload, so both share one formatting path.
		return format(formatString, date);
	}

	public static String format(String formatString, Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(formatString);
		return dateFormat.format(date);
	}

	public static String timeFormat(long time) {
		time = time < 1000000000000L ? time * 1000 : time;
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		return format.format(new Date(time));
	}

	/**
	 * Returns null when the text does not parse, so callers must check the result.
	 */
	public static Date parse(String fromString, String date) {
		Date result = null;
		try {
			SimpleDateFormat format = new SimpleDateFormat(fromString);
			result = format.parse(date);
		} catch (ParseException e) {
		}
		return result;
	}
}
