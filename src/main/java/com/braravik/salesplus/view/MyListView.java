/*
 * ListView subclass with only the XML-inflation constructor, so it behaves exactly as a ListView.
 */
package com.braravik.salesplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 筛选弹窗中的列表
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
