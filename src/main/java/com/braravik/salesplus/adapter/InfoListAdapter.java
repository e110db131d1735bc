/*
 * Lists information items, each row showing a title, a release time and a plain-text content
 * preview. setData swaps the held list and redraws. Item ids equal positions.
 */
package com.braravik.salesplus.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braravik.salesplus.R;
import com.braravik.salesplus.entity.InfoListEntity;

import java.util.List;

public class InfoListAdapter extends BaseAdapter {
	private Context context;
	private List<InfoListEntity> list;

	public InfoListAdapter(Context context, List<InfoListEntity> list) {
		super();
		this.context = context;
		this.list = list;
	}

	// 自定义添加数据方法
	public void setData(List<InfoListEntity> list) {
		// Replaces the reference only; the previous list object is left as it was.
		this.list = list;
		// 通知系统刷新列表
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
		// Position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		if (true) { // 每次都重新创建条目视图，不复用convertView
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_infolist, parent, false);
			vHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			vHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// All three views are filled from this one entity.
		InfoListEntity infoEntity = list.get(position);
		vHolder.tv_title.setText(infoEntity.getInformation_title());
		vHolder.tv_time.setText(infoEntity.getRelease_time());
		// Content arrives as HTML. fromHtml parses it and toString keeps only the text, so markup
		// tags are dropped and entities are decoded. For example, "<b>New</b> price &amp; terms"
		// shows as "New price & terms".
		vHolder.tv_content.setText(Html.fromHtml(
				infoEntity.getInformation_content()).toString());

		return convertView;
	}

	class ViewHolder {
		TextView tv_title;
		TextView tv_time;
		TextView tv_content;
	}

}
