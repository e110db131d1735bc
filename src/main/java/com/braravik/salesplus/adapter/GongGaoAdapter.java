/*
 * Shows notices in a list, each row carrying an entity's notice name as its title and its content
 * as its body. setData replaces the held list and triggers a redraw. getCount and getView then
 * index into that same list, so the positions they receive stay within its size.
 */
package com.braravik.salesplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braravik.salesplus.R;
import com.braravik.salesplus.entity.GongGaoEntity;

import java.util.List;

public class GongGaoAdapter extends BaseAdapter{
	private Context context;
	private List<GongGaoEntity> list;
	
	public GongGaoAdapter(Context context, List<GongGaoEntity> list) {
		super();
		this.context = context;
		this.list = list;
	}
	//自定义刷新数据列表方法
	public void setData(List<GongGaoEntity> list){
		this.list=list;
		// Without this call the list view keeps the old row count and does not rebuild its rows
		// from the new list.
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
		// All rows share id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder=null;
		if(true){ // 每次都重新创建条目视图，不复用convertView
			vHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_gonggao, parent,false);
			vHolder.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
			vHolder.tv_content=(TextView) convertView.findViewById(R.id.tv_content);
			// The holder rides on the row view as its tag, so a holder and its row stay paired.
			convertView.setTag(vHolder);
		}else {
			vHolder=(ViewHolder) convertView.getTag();
		}
		// The entity is read once and both text views are filled from it.
		GongGaoEntity gongGaoEntity = list.get(position);
		vHolder.tv_title.setText(gongGaoEntity.getNoticeName());
		vHolder.tv_content.setText(gongGaoEntity.getContent());
		return convertView;
	}

	class ViewHolder{
		private TextView tv_title;
		private TextView tv_content;
	}
}
