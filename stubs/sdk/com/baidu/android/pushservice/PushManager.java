package com.baidu.android.pushservice;

import android.content.Context;

/**
 * Stand-in for Baidu push's PushManager: no push service here; it only remembers, per process,
 * whether push was started (startWork/resumeWork) or stopped (stopWork), and isPushEnabled answers
 * from that.
 */
public class PushManager {
	private static boolean enabled;
	private static String apiKey;

	public static void startWork(Context context, int loginType, String apiKey) {
		PushManager.apiKey = apiKey;
		enabled = true;
	}

	public static void stopWork(Context context) {
		enabled = false;
	}

	public static void resumeWork(Context context) {
		enabled = true;
	}

	public static boolean isPushEnabled(Context context) {
		return enabled;
	}
}
