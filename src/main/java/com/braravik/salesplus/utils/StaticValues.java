/*
 * Holds process-wide mutable state as plain static fields: server addresses, request timeout,
 * login and session data, version and device strings, share links, storage directories, location
 * and a contact map.
 */
package com.braravik.salesplus.utils;

import android.os.Environment;

import java.util.Map;

/**
 * 全局静态变量。字符串默认为""（调用处用 equals("") 判断）。
 */
public class StaticValues {
	// 服务器地址，必须以"/"结尾；默认指向本机，启动和测试时指向替身服务器
	public static String SERVER_PATH = "http://127.0.0.1:8080/";
	/**
	 * Image addresses use a separate base from SERVER_PATH, though both start equal.
	 */
	public static String SERVER_PATH_IMG = "http://127.0.0.1:8080/";
	// 网络请求超时（毫秒）
	public static int TIMEOUT = 10 * 1000;

	// 登录信息
	public static String username = "";
	public static String pwd = "";
	public static String uname = "";
	public static String sessionId = "";
	public static String sessionPwd = "";
	/**
	 * Flags start false and the strings start empty until other code assigns them.
	 */
	public static boolean IS_LOGIN = false;
	public static boolean IS_GETID = false;

	// 版本与设备
	public static String sVersion = "";
	public static String sVersionName = "";
	public static String sAskDevice = "";
	public static String apk_url = "";

	// 分享地址
	public static String SHAREURL = "";
	public static String SHAREURLPY = "";
	public static String SHAREURLTS = "";

	// 本地目录
	public static String url_pic = Environment.getExternalStorageDirectory() + "/salesplus/pic/";
	public static String url_file = Environment.getExternalStorageDirectory() + "/salesplus/file/";
	public static String url_comp = Environment.getExternalStorageDirectory() + "/salesplus/comp/";

	// 定位结果
	public static String str_Latitude = "";
	public static String str_Longitude = "";

	// 联系人（id -> uname, user_pic）
	public static Map<String, Map<String, String>> map;
}
