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
import com.braravik.salesplus.entity.SignRecEntity;

import java.util.List;

/**
 * Lists received sign-in records in the same row layout and binding as SignMyAdapter, backed by
 * SignRecEntity.
 */
public class SignRecAdapter extends BaseAdapter {
	private Context context;
	private List<SignRecEntity> list;
	private ImageLoader imageLoader;

	public SignRecAdapter(Context context, List<SignRecEntity> list) {
		this.context = context;
		this.list = list;
		imageLoader = ImageLoader.getInstance();
	}

	public void setData(List<SignRecEntity> list) {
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
		SignRecEntity rle = list.get(position);
		// With no picture URL, the avatar falls back to the last character of Uname, so that name
		// must be non-empty.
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


		// The marker stays hidden unless msgnum is a numeric string greater than zero.
		vHolder.tv_msgnum.setVisibility(View.GONE);
		String msgnum = rle.getMsgnum();
		if (msgnum != null && Integer.parseInt(msgnum) > 0) {
			vHolder.tv_msgnum.setVisibility(View.VISIBLE);
		}

		vHolder.tv_content.setText(rle.getSign_context());
		vHolder.tv_faqiren.setText(rle.getUname());
		// The address text comes from the entity's getPosition, which is unrelated to the list
		// position argument.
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
