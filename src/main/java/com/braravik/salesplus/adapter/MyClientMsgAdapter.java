/*
 * Lists client records, each row showing the customer name, status, customer type and owner name,
 * plus a "new" marker image. setData swaps the held list and redraws. getView reads the entity at
 * the given position and fills four text views from it. The marker is made visible only when the
 * entity's new flag equals the string "true"; otherwise it keeps the visibility set in the layout.
 */
package com.braravik.salesplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braravik.salesplus.R;
import com.braravik.salesplus.entity.ClientEntity;

import java.util.List;

public class MyClientMsgAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference; getCount and getView read whatever list setData last stored.
	 */
	private List<ClientEntity> list;

	public MyClientMsgAdapter(Context context, List<ClientEntity> list) {
		super();
		this.context = context;
		this.list = list;
	}

	// 自定义添加数据方法
	public void setData(List<ClientEntity> list) {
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) { // 获取指定条目索引对应的视图
		ViewHolder vHolder = null;
		if (true) { // 每次都重新创建条目视图，不复用convertView
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fragment_myclientmsglist, parent, false);

			vHolder.tv_client_name = (TextView) convertView
					.findViewById(R.id.tv_client_name);
			vHolder.tv_meeting = (TextView) convertView
					.findViewById(R.id.tv_meeting);
			vHolder.tv_vip = (TextView) convertView.findViewById(R.id.tv_vip);
			vHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vHolder.iv_new = (ImageView) convertView.findViewById(R.id.iv_new);
			// The holder is kept as the row's tag so its five views stay tied to that row.
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		ClientEntity clientEntity = list.get(position);
		vHolder.tv_client_name.setText(list.get(position).getCustomer_name());
		// The view named for meetings shows the entity's status text.
		vHolder.tv_meeting.setText(list.get(position).getIstatus());
		vHolder.tv_vip.setText(list.get(position).getCustomer_type());
		vHolder.tv_name.setText(list.get(position).getUname());
		// getIs_new must return non-null, because equals is called on the result.
		String is_new = clientEntity.getIs_new();
		// The match is exact and case-sensitive: "true" shows the marker, while "True" or "yes"
		// leave it as the layout sets it.
		if (is_new.equals("true")) {
			vHolder.iv_new.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		private TextView tv_client_name;
		private TextView tv_meeting;
		private TextView tv_vip;
		private TextView tv_name;
		private ImageView iv_new;
	}
}
