/*
 * Keeps one static, shared list of Activity instances that any code in the app can add to or walk
 * through.
 */
package com.braravik.salesplus.getpic;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 看图页面的列表，上传成功后逐个关闭
 */
public class PublicWay {
	public static List<Activity> activityList = new ArrayList<Activity>();
}
