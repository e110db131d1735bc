package com.braravik.salesplus.application;

import android.app.Application;
import android.content.Context;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.braravik.salesplus.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 应用入口：初始化图片加载和定位。
 */
public class DemoApplication extends Application {
	private static DemoApplication instance;
	public static Context applicationContext;

	// 圆形头像、方形头像、附件图片的显示参数
	public DisplayImageOptions options_face_yuan;
	public DisplayImageOptions options_face_ju;
	public DisplayImageOptions options_file;

	// 定位
	public LocationClient mLocationClient;
	public TextView mLocationResult;

	private String userName;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		applicationContext = this;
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
}
