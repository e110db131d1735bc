package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for Baidu map's MapView: a plain (empty) view group holding a BaiduMap; it draws no map,
 * zoom buttons or scale, and only keeps what it is told.
 */
public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap();
	boolean zoomControls;
	boolean scaleControl;
	boolean resumed;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
		zoomControls = show;
	}

	public void showScaleControl(boolean show) {
		scaleControl = show;
	}

	public void onResume() {
		resumed = true;
	}

	public void onPause() {
		resumed = false;
	}

	public void onDestroy() {
		map.overlays.clear();
	}
}
