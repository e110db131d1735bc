/*
 * Reads and writes string values in one private preferences file shared by both methods.
 */
package com.braravik.salesplus.utils;

import android.content.Context;

/**
 * SharedPreferences 读写，所有值都是字符串；没有时返回""。
 */
public class SPUtil {
	private static final String NAME = "salesplus";

	public static String get(Context context, String key) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void set(Context context, String key, String value) {
		// commit writes synchronously, so the value is on disk when set returns.
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
