/*
 * Encodes bitmaps as JPEG bytes and decodes image files scaled down by a power-of-two sample size.
 */
package com.braravik.salesplus.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 位图压缩
 */
public class BitComp {

	/**
	 * 位图转成JPEG字节（上传用）
	 */
	public static byte[] fromBmpToByte(Bitmap bmp) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, bos);
		return bos.toByteArray();
	}

	/**
	 * 按目标宽高缩小采样读取图片文件
	 */
	public static Bitmap getBitmapFromFile(File file, int width, int height) {
		if (file == null || !file.exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		int sample = 1;
		// Doubles the sample while halving again would keep both sides at or above the target. For
		// example, 4000x3000 with 800x800 gives 2: at a sample of 4, 4000/4=1000 but 3000/4=750
		// falls below 800.
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inSampleSize = sample;
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getPath(), opts);
	}
}
