/*
 * Removes bitmaps from lists and recycles them, skipping null or already recycled entries.
 */
package com.braravik.salesplus.utils;

import android.graphics.Bitmap;

import java.util.List;

/**
 * 位图回收
 */
public class BitmapUtil {

	/**
	 * 从列表中移除第index张并回收
	 */
	public static void recycleBit(List<Bitmap> list, int index) {
		Bitmap bmp = list.remove(index);
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
	}

	/**
	 * 回收两个列表里的全部位图并清空
	 */
	public static void clearBitmapData(List<Bitmap> list1, List<Bitmap> list2) {
		while (list1.size() > 0) {
			// Always removes index 0 until the list is empty, so the loop ends even for null
			// entries.
			recycleBit(list1, 0);
		}
		while (list2.size() > 0) {
			recycleBit(list2, 0);
		}
	}
}
