package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu map's Overlay: something BaiduMap.addOverlay put on the map.
 */
public class Overlay {
}
