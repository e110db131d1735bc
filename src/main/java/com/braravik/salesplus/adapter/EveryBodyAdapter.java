/*
 * Feeds a list view from a list of EveryBodyEntity rows, writing each entry's name and type text
 * into a newly inflated item_detailapprove_activity row. The adapter holds the caller's list by
 * reference rather than copying it. setData swaps that reference and asks the view to redraw,
 * after which getCount, getItem and getView all read the new list.
 */
package com.braravik.salesplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braravik.salesplus.R;
import com.braravik.salesplus.entity.EveryBodyEntity;

import java.util.List;

public class EveryBodyAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Must be non-null before the view first asks for a count, since getCount calls size on it.
	 */
	private List<EveryBodyEntity> list;

	public EveryBodyAdapter(Context context, List<EveryBodyEntity> list) {
		super();
		this.context = context;
		this.list = list;
	}

	// 自定义添加数据方法
	public void setData(List<EveryBodyEntity> list) {
		// The list view reads getCount and getView again only after the notify call below, so the
		// two steps must stay together.
		this.list = list;
		// 通知系统刷新列表
		notifyDataSetChanged();
	}

	@Override
	public int getCount() { // 获取listview条目
		return list.size(); // 获取条目数
	}

	@Override
	public Object getItem(int position) { // 根据指定的索引值获取listview条目的指定数据
		return list.get(position);
	}

	@Override
	public long getItemId(int position) { // 根据指定的索引值获取条目ID
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) { // 获取指定条目索引对应的视图
		ViewHolder vHolder = null;
		if (true) { // 每次都重新创建条目视图，不复用convertView
			vHolder = new ViewHolder();
			// 获取条目需要的视图
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_detailapprove_activity, parent, false);

			vHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vHolder.tv_istatus = (TextView) convertView
					.findViewById(R.id.tv_istatus);
			vHolder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
			vHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		// Set on each new row, so every row gets the same selectable background drawable.
		convertView.setBackgroundResource(R.drawable.list_item_color_bg);
		EveryBodyEntity everyBodyEntity = list.get(position);
		// Name comes from getUname and the status view shows getItype of the entry at this
		// position.
		vHolder.tv_name.setText(list.get(position).getUname());
		vHolder.tv_istatus.setText(list.get(position).getItype());
		return convertView;
	}

	class ViewHolder {
		private TextView tv_name;
		private TextView tv_istatus;
		private TextView tv_info;
		private TextView tv_time;
	}
}
