/*
 * CompoundButton made clickable at construction, so a tap toggles its checked state through
 * CompoundButton's own click handling.
 */
package com.braravik.salesplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：点击切换选中状态，样式由布局中的android:button选择器给出
 */
public class SwitchButton extends CompoundButton {

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}
}
