package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu map's BaiduMap (the map a MapView shows): draws nothing, keeps its overlays,
 * its status and whether the own position layer is on.
 */
public class BaiduMap {
	final List<Overlay> overlays = new ArrayList<Overlay>();
	MapStatus status;
	boolean myLocationEnabled;

	BaiduMap() {
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlays.add(overlay);
		return overlay;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.status;
	}
}
