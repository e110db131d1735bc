/*
 * Feeds a grid or list widget with one row per TrainTypeEntity, showing its picture and name. The
 * adapter holds the caller's list by reference. setData swaps that reference and asks the widget
 * to redraw, and getView always reads from whichever list is current. The list must not be null
 * once the widget asks for a count.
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
import com.braravik.salesplus.application.DemoApplication;
import com.braravik.salesplus.entity.TrainTypeEntity;

import java.util.List;

public class TrainTypeAdapter extends BaseAdapter
{
	private List<TrainTypeEntity> list;
	private Context context;
	/**
	 * Process-wide loader instance, fetched once in the constructor and reused for every row's
	 * picture.
	 */
	private ImageLoader imageLoader;
	public TrainTypeAdapter(Context context, List<TrainTypeEntity> list)
	{
		this.context = context;
		this.list = list;
		
		imageLoader = ImageLoader.getInstance();
	}
	
	public void setData(List<TrainTypeEntity> list)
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
		// The row id is just the position, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vHolder = null;
		// 每次都重新创建行视图
		if (0 == 0)
		{
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_trainactivity, parent, false);
			vHolder.grid_icon = (ImageView) convertView.findViewById(R.id.grid_icon);
			vHolder.grid_name = (TextView) convertView.findViewById(R.id.grid_name);
		}
		else
			vHolder = (ViewHolder) convertView.getTag();
		
		// 这里没有直接设置背景色,而是通过设置背景选择器来实现
		convertView.setBackgroundResource(R.drawable.list_item_color_bg);
		TrainTypeEntity entity = list.get(position);
		// The picture URL is handed to the loader with the application's shared display options.
		// The call returns before the image arrives and fills the icon later.
		imageLoader.displayImage(entity.getPic(), vHolder.grid_icon, DemoApplication.getInstance().options_file);
		vHolder.grid_name.setText(entity.getIname());
		
		return convertView;
	}

	class ViewHolder
	{
		private ImageView grid_icon;
		private TextView grid_name;
	}
}
