/*
 * Thin wrappers that pass requests and file downloads to the client returned by
 * XutilsHttpClient.getInstence for the given context.
 */
package com.braravik.salesplus.utils;

import android.content.Context;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

/**
 * 网络请求：都经过 XutilsHttpClient.getInstence 的同一个客户端，会话 cookie 随请求带上；回调在主线程。
 */
public class MHttpUtils {

	public static HttpHandler httpGetData(Context context, int timeout, HttpRequest.HttpMethod method,
			String url, RequestParams params, RequestCallBack<String> callBack) {
		// Returns the xUtils HttpHandler for the request; params and callBack go through
		// unchanged.
		return XutilsHttpClient.getInstence(context).send(method, url, params, callBack);
	}

	public static void httpDownloadFile(Context context, String url, String target, RequestCallBack<File> callBack,
			HttpHandler handler) {
		// target is the full destination file path, and callBack receives the saved File.
		XutilsHttpClient.getInstence(context).download(url, target, callBack);
	}
}
