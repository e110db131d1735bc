package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu map's BitmapDescriptor: a marker image, kept as its drawable resource id.
 */
public class BitmapDescriptor {
	int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public void recycle() {
		resourceId = 0;
	}
}
