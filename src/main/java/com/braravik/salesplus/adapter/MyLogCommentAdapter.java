/*
 * Shows a log's comments from a list of maps whose keys are suffixed with the map's own index. For
 * row 2, getView reads "commenticon2" as a drawable resource id, and "commentname2" and
 * "commentcontent2" as text. So the map at index i must hold keys ending in i, and moving a map to
 * another index breaks the lookup. There is no setData; the list is fixed at construction.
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

public class MyLogCommentAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;

	public MyLogCommentAdapter(Context context, List<Map<String, Object>> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() { // 获取listview条目
		return list.size(); // 获取条目数
	}

	@Override
	public Object getItem(int position) { // 根据指定的索引值获取listview条目的指定数据
		return list.get(position);
	}

	@Override
	public long getItemId(int position) { // 根据指定的索引值获取条目ID
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) { // 获取指定条目索引对应的视图
		ViewHolder vHolder = null;
		if (true) { // 每次都重新创建条目视图，不复用convertView
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fragment_log_commentlist, parent, false);

			vHolder.iv_commenticon = (ImageView) convertView
					.findViewById(R.id.iv_commenticon);
			vHolder.tv_commentcontent = (TextView) convertView
					.findViewById(R.id.tv_commentcontent);
			vHolder.tv_commentname = (TextView) convertView
					.findViewById(R.id.tv_commentname);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		// Every row gets the same selectable background drawable.
		convertView.setBackgroundResource(R.drawable.list_item_color_bg);
		// The value must be an Integer resource id. A missing key yields null, and unboxing it
		// throws NullPointerException; any other type throws ClassCastException.
		vHolder.iv_commenticon.setBackgroundResource((Integer) list
				.get(position).get("commenticon" + position));
		// toString is called on the value, so each key must be present for its row or a
		// NullPointerException follows.
		vHolder.tv_commentcontent.setText(list.get(position)
				.get("commentcontent" + position).toString());
		vHolder.tv_commentname.setText(list.get(position)
				.get("commentname" + position).toString());
		return convertView;
	}

	class ViewHolder {
		private ImageView iv_commenticon;
		private TextView tv_commentcontent;
		private TextView tv_commentname;
	}
}
