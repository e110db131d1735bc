/*
 * Adapter for a grid of file icons, with one cell per entry in the list. Each cell is inflated
 * from the file-item layout, and its ImageView is kept in a ViewHolder stored as the view's tag.
 * setData replaces the list and redraws the grid; the cell count always equals the list size.
 */
package com.braravik.salesplus.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.braravik.salesplus.R;
import com.braravik.salesplus.entity.CanYuIconEntity;

import java.util.List;

public class CanYuIconAdapter extends BaseAdapter{
	private Context context;
	private List<CanYuIconEntity> list;
	private Bitmap bmp_file ;
	private ImageLoader imageLoader;
	
	
	public CanYuIconAdapter(Context context, List<CanYuIconEntity> list) {
		this.context = context;
		this.list = list;
		
		// Decodes the document icon from app resources once per adapter, in the constructor,
		// rather than once per cell.
		this.bmp_file=BitmapFactory.decodeResource(context.getResources(),R.drawable.ex_doc);
		// Shared process-wide ImageLoader singleton.
		imageLoader = ImageLoader.getInstance();
	}
	
	public void setData(List<CanYuIconEntity> list) {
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
		// Cell id equals its position in the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		if (null == vHolder) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_file, parent, false);
			vHolder.iv_file = (ImageView) convertView.findViewById(R.id.iv_file);
			convertView.setTag(vHolder);
		}else{
			vHolder = (ViewHolder) convertView.getTag();
		}
		
		return convertView;
	}
	
	class ViewHolder {
		ImageView iv_file;
	} 

}
