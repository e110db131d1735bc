/*
 * Binds a list of subordinate summaries to rows showing an avatar, a name and three counts: total
 * customers, new this month and closed deals. The caller supplies the list through the constructor
 * or setData, which swaps the reference and redraws. getView reads rows by position from that list
 * and loads avatars through the shared ImageLoader singleton.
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
import com.braravik.salesplus.entity.AllUnderEntity;

import java.util.List;

public class AllUnderAdapter extends BaseAdapter {
	private Context context;
	private List<AllUnderEntity> list;
	/**
	 * Process-wide ImageLoader instance, which has to be configured before displayImage is called.
	 */
	private ImageLoader imageLoader;
	
	/**
	 * 构造函数
	 * @param context
	 * @param list
	 */
	public AllUnderAdapter(Context context, List<AllUnderEntity> list) {
		this.context = context;
		this.list = list;
		imageLoader = ImageLoader.getInstance();
	}
	
	/** 对List进行赋值 */
	public void setData(List<AllUnderEntity> list) {
		// Keeps the caller's list itself rather than a copy, so later changes to that list appear
		// at the next notifyDataSetChanged.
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
		// Every row reports id 0, so row ids do not tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		if (null == vHolder) {
			// A new holder and row view are built here, and the holder is stored as the view's
			// tag.
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_allunder, parent, false);
			vHolder.iv_face = (ImageView) convertView.findViewById(R.id.iv_face);
			vHolder.tv_face = (TextView) convertView.findViewById(R.id.tv_face);
			vHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vHolder.tv_allNum = (TextView) convertView.findViewById(R.id.tv_allNum);
			vHolder.tv_newAdd = (TextView) convertView.findViewById(R.id.tv_newAdd);
			vHolder.tv_successNum = (TextView) convertView.findViewById(R.id.tv_successNum);
			convertView.setTag(vHolder);
		}else{
			vHolder = (ViewHolder) convertView.getTag();
		}
		// The background drawable is set on each row as it is bound.
		convertView.setBackgroundResource(R.drawable.list_item_color_bg);
		
		AllUnderEntity entity = list.get(position);
		// With no picture, the text avatar shows the last character of uname, so "abc" shows "c".
		// An empty uname leaves it blank.
		if(entity.getUser_pic()!=null && !entity.getUser_pic().equals("")){
			imageLoader.displayImage(entity.getUser_pic(), vHolder.iv_face);
		}else{
			vHolder.iv_face.setVisibility(View.GONE);
			vHolder.tv_face.setVisibility(View.VISIBLE);
			String uname = entity.getUname();
			String tx = (uname == null || uname.length() == 0) ? "" : uname.charAt(uname.length() - 1) + "";
			vHolder.tv_face.setText(tx);
		}
		
		vHolder.tv_name.setText(entity.getUname());
		vHolder.tv_allNum.setText(entity.getCustom_num());
		vHolder.tv_newAdd.setText(entity.getMonth_num());
		vHolder.tv_successNum.setText(entity.getSigned_num());
		
		return convertView;
	}

	class ViewHolder{
		private ImageView iv_face;//头像
		private TextView tv_name;
		private TextView tv_allNum;//客户总数
		private TextView tv_newAdd;//本月新增总数
		private TextView tv_successNum;//成交总数
		private TextView tv_face;
	}
	
}
