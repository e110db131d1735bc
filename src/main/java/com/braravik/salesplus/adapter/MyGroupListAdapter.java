/*
 * Backs a group chat list from MyGroupListEntity items. getCount and getItem read the list passed
 * to the constructor. getView inflates item_my_group_chat and collects its face, name, time and
 * message views into a holder stored as the row's tag, writing no entity data into them. There is
 * no setData, so the list reference is fixed at construction.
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
import com.braravik.salesplus.entity.MyGroupListEntity;

import java.util.List;

public class MyGroupListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Fixed at construction; a caller that changes this same list must call notifyDataSetChanged
	 * on the adapter for the view to pick up the change.
	 */
	private List<MyGroupListEntity> list;

	public MyGroupListAdapter(Context context, List<MyGroupListEntity> list) {
		super();
		this.context = context;
		this.list = list;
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
		// Position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		if (true) { // 每次都重新创建条目视图，不复用convertView
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_group_chat, parent, false);
			 vHolder.iv_group_face=(ImageView) convertView.findViewById(R.id.iv_group_face);
			 vHolder.tv_group_name=(TextView) convertView.findViewById(R.id.tv_group_name);
			 vHolder.tv_group_time=(TextView) convertView.findViewById(R.id.tv_group_time);
			 vHolder.tv_group_msg=(TextView) convertView.findViewById(R.id.tv_group_msg);
			// The tag keeps the holder with its row for later lookup of the four views.
			convertView.setTag(vHolder);
		} else {
				vHolder = (ViewHolder) convertView.getTag();
		}
		
		return convertView;
	}

	class ViewHolder {
		ImageView iv_group_face ;
		TextView tv_group_name ;
		TextView tv_group_time ;
		TextView tv_group_msg;
	}
}
