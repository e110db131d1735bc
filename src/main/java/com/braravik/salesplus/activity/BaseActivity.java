/*
 * Base class for the app's screens. It leaves each lifecycle step to the platform and gives
 * layouts a shared back handler that closes the current screen.
 */
package com.braravik.salesplus.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * 所有界面的基类：不设置内容（子类在 super.onCreate 之后还会 requestWindowFeature）。
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// 标题栏返回（布局中 ll_back 的 android:onClick="back"）
	public void back(View view) {
		finish();
	}
}
