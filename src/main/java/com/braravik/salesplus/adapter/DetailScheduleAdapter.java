/*
 * Binds schedule entries to rows showing the author's avatar, name, content and start time. The
 * list comes from the constructor or from setData, which swaps the reference and redraws. Avatars
 * load asynchronously through the shared ImageLoader singleton into each row's ImageView.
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
import com.braravik.salesplus.entity.DetailScheduleEntity;

import java.util.List;

public class DetailScheduleAdapter extends BaseAdapter {
	private Context context;
	private List<DetailScheduleEntity> list;
	private ImageLoader imageLoader;
	
	public DetailScheduleAdapter(Context context, List<DetailScheduleEntity> list) {
		this.context = context;
		this.list = list;
		imageLoader = ImageLoader.getInstance();
	}
	
	public void setData(List<DetailScheduleEntity> list) {
		this.list = list;
		// Keeps the caller's list itself, so the adapter and caller share one list from here on.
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
		if (null == vHolder) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_detail_shedulelist, parent, false);
			vHolder.iv_face = (ImageView) convertView.findViewById(R.id.iv_face);
			vHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			vHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			// The holder is stored as the view's tag so the cast in the else branch can read it
			// back.
			convertView.setTag(vHolder);
		}else{
			vHolder = (ViewHolder) convertView.getTag();
		}
		convertView.setBackgroundResource(R.drawable.list_item_color_bg);
		
		DetailScheduleEntity entity = list.get(position);
		
		// user_pic goes to displayImage unchecked, so a null or empty value is left to the image
		// loader to handle.
		imageLoader.displayImage(entity.getUser_pic(), vHolder.iv_face);
		// The time column shows only the entry's start_time.
		vHolder.tv_time.setText(entity.getStart_time());
		vHolder.tv_name.setText(entity.getUname());
		vHolder.tv_content.setText(entity.getContent());
		
		return convertView;
	}


	class ViewHolder{
		private ImageView iv_face;//头像
		private TextView tv_name;
		private TextView tv_content;//内容
		private TextView tv_time;//时间
	}

}
