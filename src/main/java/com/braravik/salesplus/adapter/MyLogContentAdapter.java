/*
 * Lists log content lines with their state, reading from a list of maps whose keys carry the row
 * index as a suffix. Row 0 reads "content0" and "content_state0", and row 3 reads "content3" and
 * "content_state3", so each map must be built for the index where it sits. Both values go through
 * toString, so any object type displays, but a missing key throws.
 */
package com.braravik.salesplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braravik.salesplus.R;

import java.util.List;
import java.util.Map;

public class MyLogContentAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Fixed at construction; there is no setter, so replacing data needs a new adapter or a notify
	 * call after changing this list.
	 */
	private List<Map<String, Object>> list;

	public MyLogContentAdapter(Context context, List<Map<String, Object>> list) {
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
					R.layout.fragment_mylog_details, parent, false);

			vHolder.log_content = (TextView) convertView
					.findViewById(R.id.log_content);
			vHolder.log_content_state = (TextView) convertView
					.findViewById(R.id.log_content_state);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		// Every row gets the same selectable background drawable.
		convertView.setBackgroundResource(R.drawable.list_item_color_bg);
		vHolder.log_content.setText(list.get(position).get("content" + position)
				.toString());
		// The state text is shown separately from the content, using the same index-suffixed key
		// scheme.
		vHolder.log_content_state.setText(list.get(position)
				.get("content_state" + position).toString());
		return convertView;
	}

	class ViewHolder {
		private TextView log_content, log_content_state;

	}
}
