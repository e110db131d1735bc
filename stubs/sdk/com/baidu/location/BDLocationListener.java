package com.baidu.location;

/**
 * Stand-in for Baidu location's BDLocationListener: told each fix by LocationClient, on the main
 * looper.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
