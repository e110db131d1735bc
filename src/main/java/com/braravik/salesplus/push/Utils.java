/*
 * Reads one string value from the application's manifest meta-data.
 */
package com.braravik.salesplus.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {
	// 读取 AndroidManifest 中 application 的 meta-data
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Returns null when the application has no meta-data bundle or the key is absent; a
			// missing package also yields null.
			return ai.metaData == null ? null : ai.metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
