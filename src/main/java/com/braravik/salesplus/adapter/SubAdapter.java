/*
 * Second-level filter list showing the strings in one row of a two-dimensional array, where the
 * row is chosen when the adapter is built.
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
 * 筛选弹窗的二级列表，显示cities[position]
 */
public class SubAdapter extends BaseAdapter {
	private Context context;
	private String[][] cities;
	/**
	 * Fixed at construction, so showing another first-level choice needs a new adapter; with
	 * position 2 the list shows cities[2][0] through the end of cities[2].
	 */
	private int position;

	public SubAdapter(Context context, String[][] cities, int position) {
		this.context = context;
		this.cities = cities;
		this.position = position;
	}

	@Override
	public int getCount() {
		// The count is the length of that one row, so rows of different lengths work.
		return cities[position].length;
	}

	@Override
	public Object getItem(int arg0) {
		return cities[position][arg0];
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.sublist_item, parent, false);
		}
		TextView tv_city = (TextView) convertView.findViewById(R.id.tv_city);
		tv_city.setText(cities[position][arg0]);
		return convertView;
	}
}
