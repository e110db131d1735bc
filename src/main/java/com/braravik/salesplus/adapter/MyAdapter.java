/*
 * First-level list of a filter popup over a String array, in which one row at a time can be
 * highlighted through selectedPosition.
 */
package com.braravik.salesplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braravik.salesplus.R;

/**
 * 筛选弹窗的一级列表，选中项高亮
 */
public class MyAdapter extends BaseAdapter {
	private Context context;
	private String[] foods;
	/**
	 * -1 matches no row, so nothing is highlighted until a position is set.
	 */
	private int selectedPosition = -1;

	public MyAdapter(Context context, String[] foods) {
		this.context = context;
		this.foods = foods;
	}

	/**
	 * Does not refresh the list; the new highlight shows only when rows are next bound, for
	 * example after notifyDataSetChanged.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return foods.length;
	}

	@Override
	public Object getItem(int position) {
		return foods[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mylist_item, parent, false);
		}
		TextView tv_food = (TextView) convertView.findViewById(R.id.tv_food);
		tv_food.setText(foods[position]);
		// 选中项使用白色背景，其余为灰色
		convertView.setBackgroundColor(context.getResources().getColor(
				position == selectedPosition ? R.color.dressing_selected : R.color.dressing_normal));
		return convertView;
	}
}
