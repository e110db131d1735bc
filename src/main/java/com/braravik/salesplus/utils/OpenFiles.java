/*
 * Classifies attachments by file extension and opens files with a system viewer chosen by MIME
 * type.
 */
package com.braravik.salesplus.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 按扩展名判断附件类型并用系统应用打开
 */
public class OpenFiles {
	/**
	 * The first entry of each row is the category name, and the rest are lowercase extensions
	 * mapped to it. Rows are scanned in order.
	 */
	private static final String[][] TYPES = {
			{ "image", "jpg", "jpeg", "png", "gif", "bmp", "webp" },
			{ "audio", "mp3", "wav", "amr", "aac", "ogg", "m4a" },
			{ "video", "mp4", "3gp", "avi", "rmvb", "mkv", "wmv" },
			{ "apk", "apk" },
			{ "text", "txt", "log", "xml", "java", "c", "h" },
			{ "html", "htm", "html" },
			{ "pdf", "pdf" },
			{ "word", "doc", "docx" },
			{ "excel", "xls", "xlsx" },
			{ "ppt", "ppt", "pptx" },
			{ "chm", "chm" },
			{ "zip", "zip", "rar" } };

	/**
	 * 文件类型：image、audio、video、word等，认不出返回""
	 */
	public static String getTypeByFileName(Context context, String name) {
		String ext = getExt(name);
		for (String[] type : TYPES) {
			for (int i = 1; i < type.length; i++) {
				if (type[i].equals(ext)) {
					return type[0];
				}
			}
		}
		return "";
	}

	/**
	 * 用能打开该类型的应用打开文件
	 */
	public static void intentByPath(Context context, File file) {
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExt(file.getName()));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Without a known MIME type, the wildcard lets any app offer to open the file; if none
		// can, a toast is shown.
		intent.setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			T.showShort(context, "没有可以打开该文件的应用");
		}
	}

	private static String getExt(String name) {
		if (name == null || name.lastIndexOf('.') < 0) {
			return "";
		}
		// Lowercases the text after the last dot and cuts at '?', so "photo.JPG?x=1" gives "jpg".
		// A name with no dot gives "", which no row holds.
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		// 去掉地址里的参数
		int q = ext.indexOf('?');
		return q < 0 ? ext : ext.substring(0, q);
	}
}
