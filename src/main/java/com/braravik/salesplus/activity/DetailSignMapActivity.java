/*
 * Shows a Baidu map centred on one sign-in location, which arrives as the "dou_la" and "dou_lon"
 * double extras, and marks it with icon_fqsign_map. onCreate must call initMapPopwindow before
 * initMap and before placing the marker, because both use the MapView and BaiduMap it looks up.
 * The map view is paused, resumed and destroyed along with the activity.
 */
package com.braravik.salesplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.braravik.salesplus.R;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.T;
import com.umeng.analytics.MobclickAgent;

/**
 * @Description 签到位置
 */

public class DetailSignMapActivity extends BaseActivity {
	/**
	 * Marker bitmap, created when the activity is constructed and recycled in onDestroy.
	 */
	private BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_fqsign_map);
	
	private TextView tv_title;
	private MapView mMapView;
	private LatLng loc = null;

	private BaiduMap mBaiduMap;

	private Double dou_la,dou_lon;

	private Marker mMarkerA;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_sign_map);
		if (StaticValues.username.equals("")) {
			T.showShort(DetailSignMapActivity.this, "您还没有登录");
			startActivity(new Intent(DetailSignMapActivity.this,
					SplashActivity.class));
			finish();
		}
		// getDoubleExtra returns a primitive that is boxed here, so a missing extra becomes 0
		// rather than null, and the marker is then placed at 0,0.
		dou_la=getIntent().getDoubleExtra("dou_la", 0);
		dou_lon=getIntent().getDoubleExtra("dou_lon", 0);
		initView();
		tv_title.setText("位置详情");
		initMapPopwindow();
		initMap();
		
        if(dou_la!=null){
        	loc= new LatLng(dou_la, dou_lon);
			// The marker sits above lower overlays with zIndex 3 and can be dragged. The map
			// status update that follows centres the view on loc.
			OverlayOptions ooA = new MarkerOptions().position(loc).icon(bdA)
					.zIndex(3).draggable(true);
			mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
			
			MapStatus mMapStatus = new MapStatus.Builder().target(loc).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);
        }
        
	}
	
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
	}


    @Override
	protected void onDestroy() {
		super.onDestroy();
		// The bitmap is released once the map that used it is gone.
		bdA.recycle();
		if (mMapView != null) {
			mMapView.onDestroy();
			// Cleared so later lifecycle code can test it for null.
			mMapView = null;
		}
	}

    private void initMapPopwindow() {
		mMapView = (MapView) findViewById(R.id.mapView);
		mBaiduMap = mMapView.getMap();
		mMapView.showZoomControls(true);
	}
	
	@SuppressWarnings("deprecation")
	private void initMap() {
		mBaiduMap.setMyLocationEnabled(true);
		// 隐藏比例尺
		mMapView.showScaleControl(false);
		// 隐藏百度logo和缩放按钮
		int count = mMapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ImageView) {
				child.setVisibility(View.INVISIBLE);
			}
			if (child instanceof ZoomControls) {
				child.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onPause() {
		// activity 暂停时同时暂停地图控件
		mMapView.onPause();
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// activity 恢复时同时恢复地图控件
		mMapView.onResume();
		MobclickAgent.onResume(this);
		super.onResume();
	}

}
