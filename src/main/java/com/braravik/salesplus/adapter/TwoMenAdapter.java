/*
 * Builds contact-style rows from a list of maps; each row shows an icon drawable plus name,
 * company and friend text. Unlike the entity-based adapters, the map keys carry the row index as a
 * suffix. Each map must therefore be built for the exact position it will occupy in the list.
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

import java.util.List;
import java.util.Map;

public class TwoMenAdapter extends BaseAdapter
{
	/**
	 * Each map holds the fields for one row, keyed by field name followed by that row's index.
	 */
	private List<Map<String, Object>> list;
	private Context context;
	
	public TwoMenAdapter(Context context, List<Map<String, Object>> list)
	{
		this.context = context;
		this.list = list;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_rencontent, parent, false);
			vHolder.iv_menicon = (ImageView) convertView.findViewById(R.id.iv_menicon);
			vHolder.tv_menname = (TextView) convertView.findViewById(R.id.tv_menname);
			vHolder.tv_company = (TextView) convertView.findViewById(R.id.tv_company);
			vHolder.tv_goodfriend = (TextView) convertView.findViewById(R.id.tv_goodfriend);
			
			convertView.setTag(vHolder);
		}
		else
			vHolder = (ViewHolder) convertView.getTag();
		
		// 这里没有直接设置背景色,而是通过设置背景选择器来实现
		convertView.setBackgroundResource(R.drawable.list_item_color_bg);
		
		// Row 2 reads the keys image2, name2, firm2 and friend2. The image value must be an
		// Integer drawable resource id. A missing key yields null, which throws
		// NullPointerException on unboxing or on toString.
		vHolder.iv_menicon.setBackgroundResource((Integer)list.get(position).get("image" + position));
		vHolder.tv_menname.setText(list.get(position).get("name" + position).toString());
		vHolder.tv_company.setText(list.get(position).get("firm" + position).toString());
		vHolder.tv_goodfriend.setText(list.get(position).get("friend" + position).toString());
		
		return convertView;
	}

	class ViewHolder
	{
		private ImageView iv_menicon;
		private TextView tv_menname;
		private TextView tv_company;
		private TextView tv_goodfriend;
	}
}
