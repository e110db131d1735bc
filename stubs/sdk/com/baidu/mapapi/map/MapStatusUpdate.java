package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu map's MapStatusUpdate: a change of status for BaiduMap.setMapStatus.
 */
public class MapStatusUpdate {
	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
