/*
 * Offers the user an app update in a dialog titled with the app name and showing the given release
 * notes. The positive button reports a confirm choice to StatUpdateAgent and starts an ApkDownLoad
 * task for the given URL. The negative button reports a later choice instead. Both buttons dismiss
 * the dialog and store "false" under "show_update" through SPUtil.
 */
package com.braravik.salesplus.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.baidu.kirin.KirinConfig;
import com.baidu.kirin.PostChoiceListener;
import com.baidu.kirin.StatUpdateAgent;
import com.braravik.salesplus.utils.ApkDownLoad;
import com.braravik.salesplus.utils.SPUtil;
import com.braravik.salesplus.utils.StaticValues;

public class UpdateDialog {
	private Context mContext = null;
	private String mAppName = null;
	/**
	 * The same listener is handed to both postUserChoice calls, so either answer reports back
	 * through it.
	 */
	private final PostChoiceListener mmPostChoiceListener;

	public UpdateDialog(Context context, String appName, PostChoiceListener _mPostUpdateChoiceListener) {
		mContext = context;
		mAppName = appName;
		mmPostChoiceListener = _mPostUpdateChoiceListener;
	}

	/**
	 * 处理升级的主流程

	 * */
	public void doUpdate(String download_url, String apk_notes){

		// The URL and notes are passed through without checks; the download only begins if the
		// user presses the positive button.
		showNewerVersionFoundDialog(download_url,apk_notes);
	}

	/**
	 * 显示有新版本的对话框
	 */
	private void showNewerVersionFoundDialog(final String download_url, String apk_notes) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mAppName);

		builder.setMessage(apk_notes);

		builder.setPositiveButton("现在升级",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The choice is reported before the download task is created and executed.
						StatUpdateAgent.postUserChoice(mContext, KirinConfig.CONFIRM_UPDATE, mmPostChoiceListener);
						Log.e("demodemo", "正在更新");
						ApkDownLoad download = new ApkDownLoad(mContext, download_url, "大麦佳", "版本升级");
						download.execute();
						dialog.dismiss();
						// Both buttons write the same value to the same key, so the stored flag
						// ends up identical whichever option is chosen.
						SPUtil.set(mContext, "show_update", "false");
					}
				});

		builder.setNegativeButton("暂不升级",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						StatUpdateAgent.postUserChoice(mContext, KirinConfig.LATER_UPDATE, mmPostChoiceListener);
						Log.e("demodemo", "postUserChoice LATER_UPDATE");
						dialog.dismiss();
						SPUtil.set(mContext, "show_update", "false");
					}
				});
		// The dialog is not kept in a field, so only its own button handlers dismiss it here.
		AlertDialog dialog = builder.create();
		dialog.show();
	}

}
