/*
 * To-do list rows showing a type label, title, sender name and creation time; setData swaps the
 * list and refreshes.
 */
package com.braravik.salesplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braravik.salesplus.R;
import com.braravik.salesplus.entity.ToDoEntity;

import java.util.List;

/**
 * 待办事项列表：类型、标题、发起人和时间
 */
public class ToDoAdapter extends BaseAdapter {
	/**
	 * Indexed by the numeric table_type; entries 0 and 4 are empty strings, so those types show no
	 * label.
	 */
	private static final String[] TYPES = { "", "日程", "任务", "签到", "", "信息", "经验分享", "销售计划", "销售进度", "审批", "工作报告" };
	private Context context;
	private List<ToDoEntity> list;

	public ToDoAdapter(Context context, List<ToDoEntity> list) {
		this.context = context;
		this.list = list;
	}

	public void setData(List<ToDoEntity> list) {
		this.list = list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_todo, parent, false);
		}
		ToDoEntity entity = list.get(position);
		// table_type must be a decimal integer string, or parseInt throws NumberFormatException.
		// For example, "3" gives 3 and shows TYPES[3], 签到, while "12" is past the end of the array
		// and shows blank.
		int type = Integer.parseInt(entity.getTable_type());
		((TextView) convertView.findViewById(R.id.tv_type)).setText(type < TYPES.length ? TYPES[type] : "");
		((TextView) convertView.findViewById(R.id.tv_content)).setText(entity.getTitle());
		((TextView) convertView.findViewById(R.id.tv_name)).setText(entity.getUname());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(entity.getCreate_time());
		return convertView;
	}
}
