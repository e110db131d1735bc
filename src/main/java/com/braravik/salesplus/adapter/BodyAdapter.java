/*
 * Rows for the people tied to a task, each showing the name from uname and a type label derived
 * from itype.
 */
package com.braravik.salesplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braravik.salesplus.R;
import com.braravik.salesplus.entity.DetailTaskBodyEntity;
import com.braravik.salesplus.utils.PublicMethod;

import java.util.List;

/**
 * 任务详情中相关人员弹框的列表：姓名和人员类型
 */
public class BodyAdapter extends BaseAdapter {
	private Context context;
	private List<DetailTaskBodyEntity> list;

	public BodyAdapter(Context context, List<DetailTaskBodyEntity> list) {
		super();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row view is inflated on every call and convertView is not used, so no text carries
		// over between rows.
		convertView = LayoutInflater.from(context).inflate(R.layout.item_body, parent, false);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_type = (TextView) convertView.findViewById(R.id.tv_type);
		DetailTaskBodyEntity entity = list.get(position);
		tv_name.setText(entity.getUname());
		// PublicMethod turns the itype code into display text; the adapter holds no mapping of its
		// own.
		tv_type.setText(PublicMethod.getTypeByIType(entity.getItype()));
		return convertView;
	}
}
