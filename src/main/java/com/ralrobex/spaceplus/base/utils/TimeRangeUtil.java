/*
 * Computes local midnight today and the following midnight with Calendar, in the default time
 * zone.
 */
package com.ralrobex.spaceplus.base.utils;

import java.util.Calendar;

/**
 * Today's time range in local time, used to count clicks per day: from midnight (start) to the
 * next midnight (end).
 */
public class TimeRangeUtil {

	public static long getStartTime() {
		Calendar calendar = Calendar.getInstance();
		// HOUR_OF_DAY sets the 24-hour clock to zero, giving midnight whatever the AM/PM field
		// holds.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	public static long getEndTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(getStartTime());
		// Adds one calendar day rather than 86,400,000 ms, so the end stays at midnight on a 23-
		// or 25-hour daylight-saving day.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return calendar.getTimeInMillis();
	}
}
