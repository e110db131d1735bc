/*
 * Sets up process-wide state at startup: a static self reference, the universal image loader,
 * three shared display option sets, and a Baidu LocationClient. The location listener writes the
 * latest coordinates into StaticValues. getContactList rebuilds a map of users from a serialized
 * contacts file in external storage on each call, with nothing cached between calls.
 */
package com.braravik.salesplus.application;

import android.app.Application;
import android.content.Context;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.braravik.salesplus.R;
import com.braravik.salesplus.utils.StaticValues;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 应用入口：初始化图片加载和定位。
 */
public class DemoApplication extends Application {
	private static DemoApplication instance;
	/**
	 * Assigned in onCreate, so it is null only before the application object has started.
	 */
	public static Context applicationContext;

	// 圆形头像、方形头像、附件图片的显示参数
	public DisplayImageOptions options_face_yuan;
	public DisplayImageOptions options_face_ju;
	public DisplayImageOptions options_file;

	// 定位
	public LocationClient mLocationClient;
	/**
	 * A screen assigns its TextView here to get a status message on each fix; the listener checks
	 * for null, so leaving it unset only skips the message.
	 */
	public TextView mLocationResult;

	private String userName;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		applicationContext = this;
		// The loader must be initialized before any display call, and Application.onCreate runs
		// before any activity does.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		options_face_yuan = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar)
				.cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(100)).build();
		options_face_ju = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar)
				.cacheInMemory(true).cacheOnDisk(true).build();
		options_file = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_file)
				.showImageForEmptyUri(R.drawable.default_file).showImageOnFail(R.drawable.default_file)
				.cacheInMemory(true).cacheOnDisk(true).build();
		// 百度定位：定位结果交给 MyLocationListener
		mLocationClient = new LocationClient(this);
		// Registering a listener does not start locating; the client must still be started
		// elsewhere before fixes arrive.
		mLocationClient.registerLocationListener(new MyLocationListener());
	}

	/**
	 * 定位回调：记下经纬度，再把签到页的位置改成"正在获取位置信息..."，签到页据此反查地址
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stored as strings through concatenation, so a latitude of 39.9 becomes "39.9".
			StaticValues.str_Latitude = location.getLatitude() + "";
			StaticValues.str_Longitude = location.getLongitude() + "";
			if (mLocationResult != null) {
				mLocationResult.setText("正在获取位置信息...");
			}
		}
	}

	public static DemoApplication getInstance() {
		return instance;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	// 通讯录（contacts文件）：用户id → User，昵称为姓名
	@SuppressWarnings("unchecked")
	public java.util.Map<String, com.braravik.salesplus.domain.User> getContactList() {
		// LinkedHashMap keeps the iteration order of the stored map.
		java.util.Map<String, com.braravik.salesplus.domain.User> list = new java.util.LinkedHashMap<String, com.braravik.salesplus.domain.User>();
		java.util.Map<String, java.util.Map<String, String>> users = (java.util.Map<String, java.util.Map<String, String>>) com.braravik.salesplus.utils.FileUtil
				.getObjectFromFile(android.os.Environment.getExternalStorageDirectory().toString(), "contacts");
		// A null result from the file read yields an empty map, never null.
		if (users != null) {
			for (java.util.Map.Entry<String, java.util.Map<String, String>> e : users.entrySet()) {
				com.braravik.salesplus.domain.User user = new com.braravik.salesplus.domain.User(e.getKey());
				// If an entry has no "uname" key, Map.get returns null and the nick stays null.
				user.setNick(e.getValue().get("uname"));
				list.put(e.getKey(), user);
			}
		}
		return list;
	}
}
