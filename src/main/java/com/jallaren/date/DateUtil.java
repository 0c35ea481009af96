/*
 * Converts between Calendar values and text in the "yyyy-MM-dd HH:mm:ss" pattern. A new
 * SimpleDateFormat is created on each call, so no formatter is shared between threads.
 */
package com.jallaren.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtil {

	/**
	 * Local time as "yyyy-MM-dd HH:mm:ss" on a 24-hour clock.
	 */
	public static String format(Calendar calendar) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The output shows the time in the calendar's own zone, not the default zone.
		format.setTimeZone(calendar.getTimeZone());
		return format.format(calendar.getTime());
	}

	/**
	 * Reads a local time written by format back, as milliseconds since the epoch.
	 */
	public static long parse(String text) throws ParseException {
		// No zone is set on this formatter, so the text is read in the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
	}
}
