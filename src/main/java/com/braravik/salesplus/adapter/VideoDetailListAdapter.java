/*
 * Lists the chapters of one video, one row per ChaptersListEntity, showing its title and a time
 * string. setData replaces the list reference and triggers a redraw. getView then binds each
 * position against the current reference.
 */
package com.braravik.salesplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braravik.salesplus.R;
import com.braravik.salesplus.entity.ChaptersListEntity;

import java.util.List;

public class VideoDetailListAdapter extends BaseAdapter
{
	private List<ChaptersListEntity> list;
	private Context context;
	
	public VideoDetailListAdapter(Context context, List<ChaptersListEntity> list)
	{
		this.context = context;
		this.list = list;
	}

	public void setData(List<ChaptersListEntity> list)
	{
		this.list = list;
        notifyDataSetChanged();
	}
	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports the same id, 0, so ids give callers no way to tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vHolder = null;
		// 每次都重新创建行视图
		if (0 == 0)
		{
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_videodetailchapters, parent, false);
			vHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vHolder.tv_lTime = (TextView) convertView.findViewById(R.id.tv_lTime);
			convertView.setTag(vHolder);
		}
		else
			vHolder = (ViewHolder) convertView.getTag();
		
		// 这里没有直接设置背景色,而是通过设置背景选择器来实现
		convertView.setBackgroundResource(R.drawable.list_item_color_bg);
		// position indexes the current list directly, so it must stay below getCount; the widget
		// asks for the count before it requests rows.
		ChaptersListEntity entity = list.get(position);
		vHolder.tv_title.setText(entity.getTitle());
		vHolder.tv_lTime.setText(entity.getLtime());
		
		return convertView;
	}


	class ViewHolder
	{
		private TextView tv_title;
		private TextView tv_lTime;
	}
}
