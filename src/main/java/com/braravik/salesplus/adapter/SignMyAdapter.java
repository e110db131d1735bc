/*
 * Shows sign-in records as rows inflated from fragment_sendsignlist, one per SignMyEntity. setData
 * swaps the backing list and notifies the ListView, which re-reads getCount and getView. Each row
 * gets an avatar or a text avatar, the sign-in text, a name, the recorded position and an unread
 * badge.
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
import com.braravik.salesplus.entity.SignMyEntity;

import java.util.List;

public class SignMyAdapter extends BaseAdapter {
	private Context context;
	private List<SignMyEntity> list;
	private ImageLoader imageLoader;

	public SignMyAdapter(Context context, List<SignMyEntity> list) {
		this.context = context;
		this.list = list;
		imageLoader = ImageLoader.getInstance();
	}

	public void setData(List<SignMyEntity> list) {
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
		// The position doubles as the row id, so ids stay stable only while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		// A fresh row view is inflated for every position
		if (vHolder == null) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fragment_sendsignlist, parent, false);
			vHolder.iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			vHolder.tv_icon = (TextView) convertView
					.findViewById(R.id.tv_icon);
			vHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			vHolder.tv_faqiren = (TextView) convertView
					.findViewById(R.id.tv_faqiren);
			vHolder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			vHolder.tv_msgnum = (TextView) convertView
					.findViewById(R.id.tv_msgnum);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		convertView.setBackgroundResource(R.drawable.list_item_color_bg);
		SignMyEntity rle = list.get(position);
		// A null or empty picture URL hides the image view and shows the last character of the
		// name instead, so "abc" gives "c", and an empty or null name gives empty text.
		if (rle.getUser_pic() != null && !rle.getUser_pic().equals("")) {
			imageLoader.displayImage(rle.getUser_pic(), vHolder.iv_icon,
					DemoApplication.getInstance().options_face_ju);
		} else {
			vHolder.iv_icon.setVisibility(View.GONE);
			vHolder.tv_icon.setVisibility(View.VISIBLE);
			String uname = rle.getUname();
			String tx = (uname == null || uname.length() == 0) ? "" : ""+uname.charAt(uname.length() - 1);
			vHolder.tv_icon.setText(tx);
		}


		// The badge is hidden first and shown only when msgnum parses to a value above zero. A
		// null count keeps it hidden, and text that is not an integer makes parseInt throw
		// NumberFormatException.
		vHolder.tv_msgnum.setVisibility(View.GONE);
		String msgnum = rle.getMsgnum();
		if (msgnum != null && Integer.parseInt(msgnum) > 0) {
			vHolder.tv_msgnum.setVisibility(View.VISIBLE);
		}

		vHolder.tv_content.setText(rle.getSign_context());
		vHolder.tv_faqiren.setText(rle.getUname());
		// The entity's position field, not the row index, fills the address view.
		vHolder.tv_address.setText(rle.getPosition() );
		return convertView;
	}

	class ViewHolder {
		private ImageView iv_icon;
		private TextView tv_content;
		private TextView tv_icon;
		private TextView tv_faqiren;
		private TextView tv_address;
		private TextView tv_msgnum;
	}
}
