package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Stand-in for Baidu map's GeoCoder (geocoding service): reverseGeoCode answers, through the
 * listener on the main looper, with an address made from the coordinates, e.g.
 * "纬度31.2304,经度121.4737附近".
 */
public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult("纬度" + plain(option.location.latitude)
				+ ",经度" + plain(option.location.longitude) + "附近");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}

	/** Five decimals at most (the caller passes floats), without trailing zeros. */
	private static String plain(double d) {
		return new BigDecimal(String.format(Locale.US, "%.5f", d)).stripTrailingZeros().toPlainString();
	}
}
