package com.lidroid.xutils.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for xUtils 2's PreferencesCookieStore: keeps the servers' cookies (name=value per host)
 * in SharedPreferences. HttpUtils, once given the store by configCookieStore, sends them back in
 * the Cookie header and saves each reply's Set-Cookie headers here.
 */
public class PreferencesCookieStore {
	private final SharedPreferences prefs;

	public PreferencesCookieStore(Context context) {
		prefs = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
	}

	public void clear() {
		prefs.edit().clear().commit();
	}

	/** The Cookie header for host, or null when nothing is kept for it. */
	public String cookieHeader(String host) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
			if (e.getKey().startsWith(host + "|")) {
				if (sb.length() > 0) {
					sb.append("; ");
				}
				sb.append(e.getKey().substring(host.length() + 1)).append('=').append(e.getValue());
			}
		}
		return sb.length() == 0 ? null : sb.toString();
	}

	/** Keeps each "name=value; attr..." of a reply; Max-Age=0 drops the cookie. */
	public void save(String host, List<String> setCookieHeaders) {
		if (setCookieHeaders == null) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		for (String header : setCookieHeaders) {
			String[] parts = header.split(";");
			int eq = parts[0].indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String key = host + "|" + parts[0].substring(0, eq).trim();
			editor.putString(key, parts[0].substring(eq + 1).trim());
			for (int i = 1; i < parts.length; i++) {
				if (parts[i].replace(" ", "").equalsIgnoreCase("Max-Age=0")) {
					editor.remove(key);
				}
			}
		}
		editor.commit();
	}
}
