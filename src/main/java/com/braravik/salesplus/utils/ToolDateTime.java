/*
 * Parses and formats dates with SimpleDateFormat, and builds five week or month ranges centered on
 * today as display strings.
 */
package com.braravik.salesplus.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class ToolDateTime {

	// "yyyy-MM-dd HH:mm:ss" 转 Date，格式不对返回 null
	public static Date parseDate(String str) {
		try {
			// A new formatter is made per call, using the default time zone and locale.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	// a 早于 b 返回 true
	public static boolean compareDate(Date a, Date b) {
		return a.before(b);
	}

	public static String formatDateTime(Date date, String format) {
		return new SimpleDateFormat(format).format(date);
	}

	/**
	 * 本周及前后各两周，每项"周一~周日"(yyyy-MM-dd~yyyy-MM-dd)，本周在下标2
	 */
	public static String[] getWeekFive() {
		String[] weeks = new String[5];
		Calendar c = Calendar.getInstance();
		// Calendar numbers Sunday 1 to Saturday 7, so (day + 5) % 7 is the number of days since
		// Monday: Wednesday 4 gives 2, and Sunday 1 gives 6. The extra 14 steps back two weeks.
		c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7) - 14);
		for (int i = 0; i < 5; i++) {
			String start = formatDateTime(c.getTime(), "yyyy-MM-dd");
			// Six days from Monday reach Sunday; the extra day then moves on to the next Monday.
			c.add(Calendar.DATE, 6);
			weeks[i] = start + "~" + formatDateTime(c.getTime(), "yyyy-MM-dd");
			c.add(Calendar.DATE, 1);
		}
		return weeks;
	}

	/**
	 * 本月及前后各两个月，每项"月初~月末"(yyyy-MM-dd~yyyy-MM-dd)，本月在下标2
	 */
	public static String[] getMonthFive() {
		String[] months = new String[5];
		Calendar c = Calendar.getInstance();
		// Day 1 is set before moving back two months, so each loop starts on the first day of a
		// month.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, -2);
		for (int i = 0; i < 5; i++) {
			String start = formatDateTime(c.getTime(), "yyyy-MM-dd");
			c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
			months[i] = start + "~" + formatDateTime(c.getTime(), "yyyy-MM-dd");
			c.add(Calendar.DATE, 1);
		}
		return months;
	}
}
