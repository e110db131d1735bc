/*
 * ArrayAdapter over User objects that inflates the layout id passed in and shows each user's nick
 * in the view with id name.
 */
package com.braravik.salesplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.braravik.salesplus.R;
import com.braravik.salesplus.domain.User;

import java.util.List;

/**
 * 联系人列表：每行显示姓名
 */
public class ContactAdapter extends ArrayAdapter<User> {
	/**
	 * Kept here because ArrayAdapter's own resource field is private; the layout must contain a
	 * TextView with id name.
	 */
	private int res;

	public ContactAdapter(Context context, int resource, List<User> objects) {
		super(context, resource, objects);
		this.res = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(res, parent, false);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(getItem(position).getNick());
		return convertView;
	}
}
