/*
 * Shows a list of images in a swipeable ViewPager inside a Dialog. Local mode decodes file paths
 * through BitComp.getBitmapFromFile, and remote mode loads URLs with Universal Image Loader.
 * setUrl must run before showDialog for any page to appear, because the adapter reads the urls
 * field for its count and items.
 */
package com.braravik.salesplus.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.braravik.salesplus.application.DemoApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 看大图对话框，左右滑动切换；点图片关闭。
 * new PhotoDialog(context)：网络地址；new PhotoDialog(context, true)：本地文件路径
 */
public class PhotoDialog {
	private Context context;
	private boolean isLocal;
	private List<String> urls = new ArrayList<String>();

	public PhotoDialog(Context context) {
		this(context, false);
	}

	public PhotoDialog(Context context, boolean isLocal) {
		this.context = context;
		this.isLocal = isLocal;
	}

	public void setUrl(List<String> urls) {
		// Stores the caller's list reference itself rather than a copy.
		this.urls = urls;
	}

	/**
	 * 从第position张开始显示，height为对话框高度（-2即WRAP_CONTENT）
	 */
	public void showDialog(int position, int height) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewPager pager = new ViewPager(context);
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(context);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				if (isLocal) {
					// Each page decodes its file again when created, sampled down toward 800x800.
					iv.setImageBitmap(BitComp.getBitmapFromFile(new File(urls.get(position)), 800, 800));
				} else {
					ImageLoader.getInstance().displayImage(urls.get(position), iv, DemoApplication.getInstance().options_file);
				}
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removing the view pairs with addView above. isViewFromObject works because the
				// page object is the ImageView itself.
				container.removeView((View) object);
			}
		});
		// Set after the adapter so the requested page exists when the dialog opens.
		pager.setCurrentItem(position);
		// The pager is laid out at two thirds of the screen height, so 1280 px gives 853, while
		// height sets the window size.
		int h = context.getResources().getDisplayMetrics().heightPixels * 2 / 3;
		dialog.setContentView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
		dialog.show();
	}
}
