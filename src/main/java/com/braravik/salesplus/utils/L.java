/*
 * Writes debug messages to Logcat under one fixed tag.
 */
package com.braravik.salesplus.utils;

import android.util.Log;

public class L {
	public static void d(String msg) {
		Log.d("salesplus", msg);
	}
}
