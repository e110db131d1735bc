/*
 * Adapter over a list of detail-info entries, giving one row per entry inflated from the
 * detail-info layout. The list is set only in the constructor, since there is no setter. Count and
 * items come straight from it, and each row's id is its position.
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
import com.braravik.salesplus.entity.DetailInfoEntity;

import java.util.List;

public class DetailInfoAdapter extends BaseAdapter {
	private Context context;
	private List<DetailInfoEntity> list;

	public DetailInfoAdapter(Context context, List<DetailInfoEntity> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		if (null == vHolder) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_detail_info, parent, false);
			// The view id is iv_icon, while the holder field is named iv_con.
			vHolder.iv_con=(ImageView) convertView.findViewById(R.id.iv_icon);
			vHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		}else{
			vHolder = (ViewHolder) convertView.getTag();
		}
		
		// Reads the entry at this row's position; the position must be within the list's bounds.
		DetailInfoEntity entity = list.get(position);
		
		
		return convertView;
	}
	class ViewHolder{
		TextView tv_time; 			//时间
		TextView tv_content;		//内容
		ImageView iv_con;			//图标
		TextView tv_name;
	}

}
