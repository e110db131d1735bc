/*
 * Shows video rows, one per VideoCommonEntity: a cover image loaded through the shared
 * ImageLoader, plus name, voice person, total and plays texts. setData swaps the backing list and
 * redraws, and getView binds each position against the current list. Unlike the other adapters
 * here, it applies no background selector to its rows.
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
import com.braravik.salesplus.entity.VideoCommonEntity;

import java.util.List;

public class VideoListAdapter extends BaseAdapter
{
	private List<VideoCommonEntity> list;
	private Context context;
	/**
	 * Singleton loader fetched once in the constructor; every row's cover goes through it
	 * asynchronously.
	 */
	private ImageLoader imageLoader;
	public VideoListAdapter(Context context, List<VideoCommonEntity> list)
	{
		this.context = context;
		this.list = list;
		imageLoader = ImageLoader.getInstance();
	}
	
	public void setData(List<VideoCommonEntity> list)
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_videoactivitylist, parent, false);
			vHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			vHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vHolder.tv_host = (TextView) convertView.findViewById(R.id.tv_host);
			vHolder.tv_jimun = (TextView) convertView.findViewById(R.id.tv_jimun);
			vHolder.tv_reqi = (TextView) convertView.findViewById(R.id.tv_reqi);
			convertView.setTag(vHolder);
		}
		else
			vHolder = (ViewHolder) convertView.getTag();
		
		VideoCommonEntity entity = list.get(position);
		// No display options are passed, so the loader's configured defaults apply.
		// TrainTypeAdapter, by contrast, passes the application's options.
		imageLoader.displayImage(entity.getPic(), vHolder.iv_icon);
		// The entity's getters are bound directly; a null result leaves that TextView empty
		// instead of failing.
		vHolder.tv_name.setText(entity.getIname());
		vHolder.tv_host.setText(entity.getVoice_person());
		vHolder.tv_jimun.setText(entity.getTotal());
		vHolder.tv_reqi.setText(entity.getPlays());
		
		return convertView;
	}


	class ViewHolder
	{
		private ImageView iv_icon;
		private TextView tv_name;
		private TextView tv_host;
		private TextView tv_jimun;
		private TextView tv_reqi;
	}
}
