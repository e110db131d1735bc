/*
 * Shows work reports as list rows inflated from fragment_myreportlist, each filled from one
 * WorkReportEntity. setData swaps the backing list and notifies the ListView, which then calls
 * getCount and getView again against the new list. Each row shows either a loaded avatar image or
 * a one-character text avatar, plus name, title, summary, type, a type-specific heading and an
 * unread badge.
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
import com.braravik.salesplus.entity.WorkReportEntity;

import java.util.List;

public class ReportAdapter extends BaseAdapter {
	private Context context;
	private List<WorkReportEntity> list;
	/**
	 * ImageLoader singleton, fetched once in the constructor and used to load avatar URLs into the
	 * rows.
	 */
	private ImageLoader imageLoader;

	public ReportAdapter(Context context, List<WorkReportEntity> list) {
		this.context = context;
		this.list = list;
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Keeps the passed list reference rather than a copy, so later changes to that list appear in
	 * the rows on the next refresh.
	 */
	public void setData(List<WorkReportEntity> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		// A fresh row view is inflated for every position
		if (vHolder == null) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fragment_myreportlist, parent, false);
			vHolder.iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			vHolder.tv_icon = (TextView) convertView
					.findViewById(R.id.tv_icon);
			vHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			vHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			vHolder.tv_includeType = (TextView) convertView
					.findViewById(R.id.tv_includeType);
			// The tv_target holder field is bound to the tv_content view, which later receives the
			// summary.
			vHolder.tv_target = (TextView) convertView
					.findViewById(R.id.tv_content);
			vHolder.tv_type = (TextView) convertView
					.findViewById(R.id.tv_type);
			vHolder.tv_msgnum = (TextView) convertView
					.findViewById(R.id.tv_msgnum);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		convertView.setBackgroundResource(R.drawable.list_item_color_bg);
		WorkReportEntity rle = list.get(position);
		// A null or empty picture URL falls back to a text avatar: the image view is hidden and
		// the last character of the name is shown, so a name "abc" gives "c", and a null or empty
		// name gives an empty avatar.
		if (rle.getUser_pic() != null && !rle.getUser_pic().equals("")) {
			imageLoader.displayImage(rle.getUser_pic(),
					vHolder.iv_icon, DemoApplication.getInstance().options_face_ju);
		} else {
			vHolder.iv_icon.setVisibility(View.GONE);
			vHolder.tv_icon.setVisibility(View.VISIBLE);
			String uname = rle.getUname();
			String tx = (uname == null || uname.length() == 0) ? "" : ""+uname.charAt(uname.length() - 1);
			vHolder.tv_icon.setText(tx);
		}
		
		vHolder.tv_name.setText(rle.getUname());
		vHolder.tv_title.setText(rle.getTitle());
		// Only these three exact type values change the heading, and any other type leaves the
		// heading text from the layout. getType must not return null, because equals is called on
		// it.
		if (rle.getType().equals("日报")) {
			vHolder.tv_includeType.setText("本日工作总结:");
		}
		if (rle.getType().equals("周报")) {
			vHolder.tv_includeType.setText("本周工作总结:");
		}
		if (rle.getType().equals("月报")) {
			vHolder.tv_includeType.setText("本月工作总结:");
		}

		// The badge starts hidden and appears only when the count parses to a number above zero:
		// "0" keeps it hidden, "2" shows it, and non-numeric text makes Integer.parseInt throw
		// NumberFormatException.
		vHolder.tv_msgnum.setVisibility(View.GONE);
		String msgnum = rle.getMsgnum();
		if (msgnum != null
				&& Integer.parseInt(msgnum) > 0) {
			vHolder.tv_msgnum.setVisibility(View.VISIBLE);
		}
		vHolder.tv_target.setText(rle.getSummary());
		vHolder.tv_type.setText(rle.getType());
		return convertView;
	}

	class ViewHolder {
		private ImageView iv_icon;
		private TextView tv_icon;
		private TextView tv_name;
		private TextView tv_title;
		private TextView tv_includeType;
		private TextView tv_target;
		private TextView tv_type;
		private TextView tv_msgnum;
	}
}
