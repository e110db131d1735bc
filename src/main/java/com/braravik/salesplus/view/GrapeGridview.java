/*
 * GridView subclass that only forwards the two standard constructors, so all layout and item
 * behaviour comes from GridView itself.
 */
package com.braravik.salesplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 附件图片横排的网格（放在HorizontalScrollView里，宽度由调用方按张数设置）
 */
public class GrapeGridview extends GridView {

	public GrapeGridview(Context context) {
		super(context);
	}

	public GrapeGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
