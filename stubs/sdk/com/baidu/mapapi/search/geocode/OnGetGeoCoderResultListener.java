package com.baidu.mapapi.search.geocode;

/**
 * Stand-in for Baidu map's OnGetGeoCoderResultListener: receives GeoCoder's answers.
 */
public interface OnGetGeoCoderResultListener {
	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
