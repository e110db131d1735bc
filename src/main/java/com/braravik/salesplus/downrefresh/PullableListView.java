/*
 * Lets PullToRefreshLayout ask a ListView whether it sits at its top or bottom edge, with an empty
 * list counting as both.
 */
package com.braravik.salesplus.downrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的ListView
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		// 没有条目或已滚到顶部
		if (getCount() == 0) {
			return true;
		}
		// At the top only when the first item is visible and its top has not scrolled above the
		// list's top edge.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean canPullUp() {
		// 没有条目或已滚到底部
		if (getCount() == 0) {
			return true;
		}
		int last = getLastVisiblePosition();
		// At the bottom when the last item is visible and its bottom fits inside the measured
		// height.
		return last == getCount() - 1 && (getChildCount() == 0 || getChildAt(getChildCount() - 1).getBottom() <= getMeasuredHeight());
	}
}
