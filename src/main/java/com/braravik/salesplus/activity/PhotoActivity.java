/*
 * Shows one attached picture with a "picture N" title, where N is the zero-based "ID" extra plus
 * one, and decodes the image from the file named by the "path" extra. While alive the activity
 * sits in PublicWay.activityList, so code holding that list can close it along with the others.
 */
package com.braravik.salesplus.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.braravik.salesplus.R;
import com.braravik.salesplus.getpic.PublicWay;
import com.braravik.salesplus.utils.BitComp;

import java.io.File;

/**
 * 附件图片页：调用方传第几张（"ID"）和该张保存的文件（"path"），显示序号和图片；上传成功后随PublicWay一起关闭
 */
public class PhotoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photo);
		PublicWay.activityList.add(this);
		// A missing "ID" extra gives 0, so the title reads 第1张图片.
		int id = getIntent().getIntExtra("ID", 0);
		((TextView) findViewById(R.id.tv_title)).setText("第" + (id + 1) + "张图片");
		((ImageView) findViewById(R.id.iv_photo)).setImageBitmap(
				BitComp.getBitmapFromFile(new File(getIntent().getStringExtra("path")), 800, 800));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PublicWay.activityList.remove(this);
	}
}
