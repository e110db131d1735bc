/*
 * Lists approval types with one row per entity showing its iname; setData swaps the whole backing
 * list and refreshes at once.
 */
package com.braravik.salesplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braravik.salesplus.R;
import com.braravik.salesplus.entity.ApproveTypeEntity;

import java.util.List;

/**
 * 审批类型列表
 */
public class ApproveTypeAdapter extends BaseAdapter {
	private Context context;
	private List<ApproveTypeEntity> list;

	public ApproveTypeAdapter(Context context, List<ApproveTypeEntity> list) {
		this.context = context;
		this.list = list;
	}

	/* 对List进行赋值 */
	public void setData(List<ApproveTypeEntity> list) {
		// Stores the caller's list reference, not a copy, so later changes to that list appear on
		// the next refresh.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// size is called directly, so the list, including any passed to setData, must not be null.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their layout, and only the text is rebound, so every bind must set
		// it.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_approvetype, parent, false);
		}
		TextView tv_iname = (TextView) convertView.findViewById(R.id.tv_iname);
		tv_iname.setText(list.get(position).getIname());
		return convertView;
	}
}
