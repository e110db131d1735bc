/*
 * Lists related videos, each row showing a thumbnail, a title and a play count. The thumbnail is
 * loaded by the shared image loader from the entity's picture URL; the title and play count come
 * from the same entity. setData swaps the held list and redraws.
 */
package com.braravik.salesplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.braravik.salesplus.R;
import com.braravik.salesplus.entity.AboutVideoEntity;

import java.util.List;

public class OtherVideoListAdapter extends BaseAdapter {
	private Context context;
	private List<AboutVideoEntity> list;
	/**
	 * One loader instance serves every row; the library requires it to be initialised before the
	 * first display call.
	 */
	private ImageLoader imageLoader;

	public OtherVideoListAdapter(Context context, List<AboutVideoEntity> list) {
		super();
		this.context = context;
		this.list = list;
		imageLoader = ImageLoader.getInstance();
	}

	// 自定义添加数据方法
	public void setData(List<AboutVideoEntity> list) {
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		if (true) { // 每次都重新创建条目视图，不复用convertView
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_othervideolist, parent, false);

			vHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			vHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			vHolder.tv_num = (TextView) convertView
					.findViewById(R.id.tv_num);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		// All three views are filled from this one entity.
		AboutVideoEntity aboutVideoEntity = list.get(position);
		// No options are passed, so the loader's default display options apply. The image is
		// loaded asynchronously and appears after getView returns.
		imageLoader
				.displayImage(aboutVideoEntity.getPic(), vHolder.iv_pic);
		vHolder.tv_title.setText(aboutVideoEntity.getTitle());
		// The play count is set as-is, with no formatting.
		vHolder.tv_num
				.setText(aboutVideoEntity.getPlays());
		return convertView;
	}

	class ViewHolder {
		private ImageView iv_pic;
		private TextView tv_title;
		private TextView tv_num;
	}
}
