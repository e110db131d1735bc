/*
 * Reads a photo's EXIF rotation and saves a bitmap turned by that angle as a JPEG through
 * FileUtil.saveBitmap.
 */
package com.braravik.salesplus.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 照片旋转角度处理
 */
public class PictureUtil {

	/**
	 * 读取照片的旋转角度（0、90、180、270）
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// Flip orientations and a missing or unreadable EXIF block all fall through to 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 按角度转正位图，保存后返回文件路径
	 */
	public static String rotaingImageView(int angle, Bitmap bitmap) {
		Bitmap bmp = bitmap;
		if (angle != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			// The rotated copy is filtered. With angle 0, the input bitmap is saved as is under a
			// millisecond time-stamped name; a failed write returns null.
			bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		try {
			return FileUtil.saveBitmap(bmp, System.currentTimeMillis() + ".jpg");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
