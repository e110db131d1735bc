package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu map's OverlayOptions: the description BaiduMap.addOverlay makes an Overlay from.
 */
public abstract class OverlayOptions {
	abstract Overlay newOverlay();
}
