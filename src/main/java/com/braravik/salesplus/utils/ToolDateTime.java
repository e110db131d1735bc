package com.braravik.salesplus.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class ToolDateTime {

	// "yyyy-MM-dd HH:mm:ss" 转 Date，格式不对返回 null
	public static Date parseDate(String str) {
		try {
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
}
