package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Umeng's MobclickAgent (usage analytics): sends nothing, only counts in memory how
 * often each screen was resumed and paused.
 */
public class MobclickAgent {
	private static final Map<String, Integer> counts = new HashMap<String, Integer>();

	public static void onResume(Context context) {
		count("resume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		count("pause " + context.getClass().getName());
	}

	private static synchronized void count(String key) {
		Integer n = counts.get(key);
		counts.put(key, n == null ? 1 : n + 1);
	}
}
