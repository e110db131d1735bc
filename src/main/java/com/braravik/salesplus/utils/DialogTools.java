/*
 * Holds at most one cancelable ProgressDialog per instance.
 */
package com.braravik.salesplus.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待对话框。
 */
public class DialogTools {
	private ProgressDialog dialog;

	public void showDialog(Context context, String msg) {
		// Closing any earlier dialog first keeps only one open. Dismiss errors are caught, and the
		// reference is always cleared.
		dismissDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCancelable(true);
		dialog.show();
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		dialog = null;
	}
}
