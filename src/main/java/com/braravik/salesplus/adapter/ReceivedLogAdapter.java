/*
 * Feeds a list of string-keyed maps into rows inflated from item_receivedlog, one row per map.
 * getCount and getItem read the shared list directly, and getView copies four text values from the
 * map at the row's position into the row's TextViews.
 */
package com.braravik.salesplus.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braravik.salesplus.R;

import java.util.List;
import java.util.Map;

public class ReceivedLogAdapter extends BaseAdapter {
	/**
	 * Rows are looked up by index, and each map's keys carry that map's own index as a suffix, so
	 * the list order must match the indexes used when the keys were written.
	 */
	private List<Map<String, Object>> list;
	private Context context;
	private TextPaint paint;

	public ReceivedLogAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		// A fresh row view is inflated for every position
		if (vHolder == null) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_receivedlog, parent, false);
			vHolder.faqiren2 = (TextView) convertView
					.findViewById(R.id.faqiren2);
			vHolder.today_play = (TextView) convertView
					.findViewById(R.id.today_play);
			vHolder.today_play_ = (TextView) convertView
					.findViewById(R.id.today_play_);
			vHolder.tv_weekday3 = (TextView) convertView
					.findViewById(R.id.tv_weekday3);
			// The weekday text is drawn with a synthetic bold set on its paint, not with a bold
			// typeface.
			vHolder.tv_weekday3.getPaint().setFakeBoldText(true);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		convertView.setBackgroundResource(R.drawable.list_item_color_bg);
		// Keys are built from the position: for position 3 the row reads faqiren3, today_play3,
		// today_play_3 and tv_weekday3. Every map needs all four keys with non-null values,
		// because a missing key returns null and toString then throws NullPointerException.
		vHolder.faqiren2.setText(list.get(position).get(("faqiren" + position))
				.toString());
		vHolder.today_play.setText(list.get(position)
				.get(("today_play" + position)).toString());
		vHolder.today_play_.setText(list.get(position)
				.get(("today_play_" + position)).toString());
		vHolder.tv_weekday3.setText(list.get(position)
				.get(("tv_weekday" + position)).toString());
		return convertView;
	}

	class ViewHolder {
		private TextView faqiren2;
		private TextView today_play;
		private TextView today_play_;
		private TextView tv_weekday3;
	}
}
