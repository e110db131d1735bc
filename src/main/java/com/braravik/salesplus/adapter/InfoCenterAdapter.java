/*
 * Lists information categories, one text row per InfoCenterEntity showing its type name. setData
 * swaps the held list and redraws. Item ids equal positions, so they track list order.
 */
package com.braravik.salesplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braravik.salesplus.R;
import com.braravik.salesplus.entity.InfoCenterEntity;

import java.util.List;

public class InfoCenterAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference; getCount calls size on it, so it must not be null.
	 */
	private List<InfoCenterEntity> list;

	public InfoCenterAdapter(Context context, List<InfoCenterEntity> list) {
		super();
		this.context = context;
		this.list = list;
	}

	// 自定义添加数据方法
	public void setData(List<InfoCenterEntity> list) {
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
		// Position doubles as the id, so ids change when the list is reordered or replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		if (true) { // 每次都重新创建条目视图，不复用convertView
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_infocenter, parent, false);
			vHolder.tv_type = (TextView) convertView
					.findViewById(R.id.tv_type);
			// Stores the holder on the row view so the row's text view can be reached through
			// getTag.
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		InfoCenterEntity infoCenterEntity = list.get(position);
		// Only the type name is shown; other fields of the entity are not read here.
		vHolder.tv_type.setText(infoCenterEntity.getInformation_type_name());
		return convertView;
	}

	class ViewHolder {
		private TextView tv_type;
	}
}
