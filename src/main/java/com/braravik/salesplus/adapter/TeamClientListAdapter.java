/*
 * Shows client entries as rows inflated from fragment_myclientmsglist, one per ClientEntity, with
 * client name, status, customer type, user name and a new marker. setData swaps the backing list
 * and notifies the ListView so rows are rebuilt from it.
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
import com.braravik.salesplus.entity.ClientEntity;

import java.util.List;

public class TeamClientListAdapter extends BaseAdapter {
	private Context context;
	private List<ClientEntity> list;

	public TeamClientListAdapter(Context context, List<ClientEntity> list) {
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
		ViewHolder vHolder = null;
		// A fresh row view is inflated for every position
		if (vHolder == null) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fragment_myclientmsglist, parent, false);

			vHolder.tv_client_name = (TextView) convertView
					.findViewById(R.id.tv_client_name);
			vHolder.tv_meeting = (TextView) convertView
					.findViewById(R.id.tv_meeting);
			vHolder.tv_vip = (TextView) convertView.findViewById(R.id.tv_vip);
			vHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vHolder.iv_new = (ImageView) convertView.findViewById(R.id.iv_new);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		ClientEntity cle = list.get(position);
		vHolder.tv_client_name.setText(list.get(position).getCustomer_name());
		// The status value fills tv_meeting and the customer type fills tv_vip.
		vHolder.tv_meeting.setText(list.get(position).getIstatus());
		vHolder.tv_vip.setText(list.get(position).getCustomer_type());
		vHolder.tv_name.setText(list.get(position).getUname());
		// The new marker is made visible only when is_new is exactly "true". Any other value
		// leaves the layout's default visibility, which applies because each row is freshly
		// inflated. is_new must not be null, because equals is called on it.
		if (cle.getIs_new().equals("true")) {
			vHolder.iv_new.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public void setData(List<ClientEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		private TextView tv_client_name;
		private TextView tv_meeting;
		private TextView tv_vip;
		private TextView tv_name;
		private ImageView iv_new;
	}
}
