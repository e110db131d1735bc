/*
 * Downloads a file from a URL into the StaticValues.url_file directory and, on success, hands it
 * to the system installer; failures go to PublicMethod.errorToast. The constructor only stores the
 * four values, and execute starts the work.
 */
package com.braravik.salesplus.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * 下载新版本安装包到文件目录，下载完成后打开安装界面
 */
public class ApkDownLoad {
	private Context context;
	private String url;
	private String appName;
	private String title;

	public ApkDownLoad(Context context, String url, String appName, String title) {
		this.context = context;
		this.url = url;
		this.appName = appName;
		this.title = title;
	}

	public void execute() {
		// The target name is appName plus ".apk", so a second download with the same appName uses
		// the same path.
		String path = new File(StaticValues.url_file, appName + ".apk").getPath();
		MHttpUtils.httpDownloadFile(context, url, path, new RequestCallBack<File>() {
			@Override
			public void onStart() {
				T.showShort(context, title + "：正在下载" + appName);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				T.showShort(context, appName + "下载完成");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(responseInfo.result), "application/vnd.android.package-archive");
				// Needed when context is not an Activity, since starting an activity from another
				// context requires a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}, null);
	}
}
