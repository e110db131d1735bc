package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu map's BitmapDescriptorFactory: makes marker images from drawables.
 */
public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
