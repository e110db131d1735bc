/*
 * Shows schedule entries as rows inflated from activity_schedulelist, each bound to one
 * ScheduleEntity. setData swaps the backing list and notifies the ListView to rebuild its rows.
 * Each row gets a round-style avatar or a last-character text avatar, a name, content, an unread
 * badge and the start time, which turns red depending on how it compares with the current moment.
 */
package com.braravik.salesplus.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.braravik.salesplus.R;
import com.braravik.salesplus.application.DemoApplication;
import com.braravik.salesplus.entity.ScheduleEntity;
import com.braravik.salesplus.utils.ToolDateTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ScheduleAdapter extends BaseAdapter {

	private Context context;
	private List<ScheduleEntity> list;
	private ImageLoader imageLoader;

	public ScheduleAdapter(Context context, List<ScheduleEntity> list) {
		this.context = context;
		this.list = list;
		imageLoader = ImageLoader.getInstance();
	}

	public void setData(List<ScheduleEntity> list) {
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		// A fresh row view is inflated for every position
		if (vHolder == null) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_schedulelist, parent, false);
			vHolder.iv_head = (ImageView) convertView
					.findViewById(R.id.iv_head);
			vHolder.tv_face = (TextView) convertView
					.findViewById(R.id.tv_face);
			vHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			vHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			vHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		convertView.setBackgroundResource(R.drawable.list_item_color_bg);
		ScheduleEntity rle = list.get(position);
		// Without a picture URL the image view is hidden and the last character of the name stands
		// in, so "abc" gives "c"; a null or empty name leaves the text avatar empty.
		if (rle.getUser_pic() != null && !rle.getUser_pic().equals("")) {
			imageLoader.displayImage(rle.getUser_pic(), vHolder.iv_head,
					DemoApplication.getInstance().options_face_yuan);
		} else {
			vHolder.iv_head.setVisibility(View.GONE);
			vHolder.tv_face.setVisibility(View.VISIBLE);
			String uname = rle.getUname();
			String tx = (uname == null || uname.length() == 0) ? "" : ""+uname.charAt(uname.length() - 1);
			vHolder.tv_face.setText(tx);
		}

		// The badge is looked up on every call rather than in the setup branch. It starts hidden
		// and is shown only for a count that parses above zero, while non-numeric text throws
		// NumberFormatException.
		vHolder.tv_msgnum = (TextView) convertView.findViewById(R.id.tv_msgnum);
		vHolder.tv_msgnum.setVisibility(View.GONE);
		String msgnum = rle.getMsgnum();
		if (msgnum != null && Integer.parseInt(msgnum) > 0) {
			vHolder.tv_msgnum.setVisibility(View.VISIBLE);
		}

		vHolder.tv_time.setText(rle.getStart_time());
		// The current time is formatted to text so that it and the start time both pass through
		// ToolDateTime.parseDate before being compared.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String nowString = formatter.format(curDate);
		boolean flag = ToolDateTime.compareDate(
				ToolDateTime.parseDate(rle.getStart_time()),
				ToolDateTime.parseDate(nowString));
		// When compareDate returns true for the start time against now, the time is shown in red.
		// Otherwise it keeps the layout's color, since each row is freshly inflated.
		if (flag) {
			vHolder.tv_time.setTextColor(Color.RED);
		}
		vHolder.tv_name.setText(rle.getUname());
		vHolder.tv_content.setText(rle.getContent());
		return convertView;
	}

	class ViewHolder {
		private ImageView iv_head;
		private TextView tv_face;
		private TextView tv_time;
		private TextView tv_name;
		private TextView tv_content;
		private TextView tv_msgnum;
	}

}
