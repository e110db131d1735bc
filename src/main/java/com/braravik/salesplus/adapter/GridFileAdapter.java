/*
 * Fills a grid with images from a list of URL strings, using the shared Universal Image Loader
 * instance. Each cell inflates item_gv_file and passes its ImageView and the URL at that position
 * to displayImage. displayImage loads the picture asynchronously, using display options kept on
 * the application object. setData swaps the URL list and redraws the grid.
 */
package com.braravik.salesplus.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.braravik.salesplus.R;
import com.braravik.salesplus.application.DemoApplication;

import java.util.List;

public class GridFileAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;
	private Bitmap bmp_file;
	private ImageLoader imageLoader;

	public GridFileAdapter(Context context, List<String> list) {
		super();
		this.context = context;
		this.list = list;
		bmp_file = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ex_doc);
		// One loader instance serves every cell; the library requires it to be initialised with a
		// configuration before displayImage is called.
		imageLoader = ImageLoader.getInstance();
	}

	// 自定义添加数据方法
	public void setData(List<String> list) {
		this.list = list;
		// 通知系统刷新列表
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids follow list order and shift when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		if (true) { // 每次都重新创建条目视图，不复用convertView
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_gv_file, parent, false);
			vHolder.iv_file = (ImageView) convertView
					.findViewById(R.id.iv_file);

			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// Each list element is a URL handed to the loader unchanged.
		final String pic_url = list.get(position);
		// Display settings come from options_file on the application singleton and are shared by
		// all cells.
		imageLoader.displayImage(pic_url, vHolder.iv_file,
				DemoApplication.getInstance().options_file);
		return convertView;
	}

	class ViewHolder {
		ImageView iv_file;
	}

}
