/*
 * Manages one static ProgressDialog shared by every caller. The two-argument show builds a new,
 * non-cancelable dialog. The three-argument show routes to it on the main looper.
 */
package com.braravik.salesplus.getpic;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 上传时的等待框，可在任意线程调用
 */
public class ShowProgressDialog {
	public static ProgressDialog waitDialog;

	/**
	 * 显示等待框（主线程）
	 */
	public static void show(Context context, String msg) {
		waitDialog = new ProgressDialog(context);
		waitDialog.setMessage(msg);
		waitDialog.setCancelable(false);
		waitDialog.show();
	}

	/**
	 * 为上传线程显示等待框；不在主线程时转到主线程。
	 * 已经在显示就只换文字；线程已结束（结果已发出）就不再弹出。
	 */
	public static void show(final Context context, final String msg, final Thread thread) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.setMessage(msg);
				} else if (thread == null || thread.isAlive()) {
					show(context, msg);
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
