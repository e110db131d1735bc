/*
 * Crops the image at the intent's data URI to a centered 300x300 bitmap, then saves it to a file
 * when the user confirms. Every way out, whether OK, cancel, the title back button or the back
 * key, goes through giveBack. The caller therefore always gets RESULT_OK plus "flag" and
 * "bitmap_path", and must read "flag" to tell a save from a cancel.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravik.salesplus.R;
import com.braravik.salesplus.utils.FileUtil;
import com.braravik.salesplus.utils.T;

import java.io.InputStream;

/**
 * 裁剪头像：把传入(data)的图片居中裁成300x300，保存后返回。
 * 返回的Intent总带"flag"（"1"为取消）和"bitmap_path"（保存的路径）
 */
public class CutAvatarActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private ImageView iv_avatar;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cut_avatar);
		context = this;
		((TextView) findViewById(R.id.tv_title)).setText("裁剪头像");
		((LinearLayout) findViewById(R.id.ll_back)).setVisibility(View.VISIBLE);
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		try {
			// If the URI cannot be opened or decoded, bitmap stays null, and only a toast tells
			// the user.
			InputStream in = getContentResolver().openInputStream(getIntent().getData());
			Bitmap src = BitmapFactory.decodeStream(in);
			in.close();
			// extractThumbnail scales the image and crops it around the center. For example, a
			// 600x900 source scales to 300x450, and then the middle 300 rows are kept.
			bitmap = ThumbnailUtils.extractThumbnail(src, 300, 300);
			iv_avatar.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			T.showShort(context, "图片读取失败");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			try {
				// The file name carries the current time in milliseconds, so each save gets a new
				// file.
				giveBack("0", FileUtil.saveBitmap(bitmap, "avatar_" + System.currentTimeMillis() + ".jpg"));
			} catch (Exception e) {
				T.showShort(context, "图片保存失败");
				// A failed save is reported the same way as a cancel: flag "1" and an empty path.
				giveBack("1", "");
			}
			break;
		case R.id.btn_cancel:
			giveBack("1", "");
			break;
		}
	}

	@Override
	public void back(View v) {
		giveBack("1", "");
	}

	@Override
	public void onBackPressed() {
		giveBack("1", "");
	}

	private void giveBack(String flag, String bitmap_path) {
		Intent data = new Intent();
		data.putExtra("flag", flag);
		data.putExtra("bitmap_path", bitmap_path);
		setResult(RESULT_OK, data);
		finish();
	}
}
