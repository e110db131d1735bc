/*
 * Lists sent tasks, each row showing a title, a name, an importance label, a status label and an
 * unread-message badge. getView colours the importance label by matching its text against four
 * fixed labels and the status label against two, then sets both texts. It shows the badge only
 * when the message count parses to a number above zero. setData swaps the held list and redraws,
 * and item ids equal positions.
 */
package com.braravik.salesplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braravik.salesplus.R;
import com.braravik.salesplus.entity.TaskSendEntity;

import java.util.List;

public class MyTaskAdapter extends BaseAdapter {
	private Context context;
	private List<TaskSendEntity> list;

	public MyTaskAdapter(Context context, List<TaskSendEntity> list) {
		super();
		this.context = context;
		this.list = list;
	}

	// 自定义刷新数据列表方法
	public void setData(List<TaskSendEntity> list) {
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
		// Position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		if (true) { // 每次都重新创建条目视图，不复用convertView
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fragment_sendtasklist, parent, false);

			vHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			vHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			vHolder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);

			vHolder.tv_msgnum = (TextView) convertView
					.findViewById(R.id.tv_msgnum);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		TaskSendEntity taskSendEntity = list.get(position);
		vHolder.tv_title.setText(taskSendEntity.getTask_title());
		vHolder.tv_name.setText(taskSendEntity.getUname());

		// getMatter must not be null, since equals is called on it.
		String type = taskSendEntity.getMatter();
		// Matches are exact; any value outside the four labels keeps the text colour defined in
		// the layout.
		if (type.equals("不重要不紧急")) {
			vHolder.tv_type.setTextColor(context.getResources().getColor(
					R.color.item_type_bzybjj));
		} else if (type.equals("重要")) {
			vHolder.tv_type.setTextColor(context.getResources().getColor(
					R.color.item_type_zy));
		} else if (type.equals("紧急")) {
			vHolder.tv_type.setTextColor(context.getResources().getColor(
					R.color.item_type_jj));
		} else if (type.equals("重要紧急")) {
			vHolder.tv_type.setTextColor(context.getResources().getColor(
					R.color.item_type_zyjj));
		}

		// Only the two known status labels get a colour; any other status keeps the layout's
		// colour. A null status would throw on equals.
		String status = taskSendEntity.getIstatus();
		if (status.equals("已完成")) {
			vHolder.tv_status.setTextColor(context.getResources().getColor(
					R.color.item_finished));
		}else if(status.equals("未完成")){
			vHolder.tv_status.setTextColor(context.getResources().getColor(
					R.color.item_unfinished));
		}

		vHolder.tv_type.setText(taskSendEntity.getMatter());
		vHolder.tv_status.setText(taskSendEntity.getIstatus());
		// The badge is hidden first, so it appears only when the check below passes.
		vHolder.tv_msgnum.setVisibility(View.GONE);
		String msgnum = taskSendEntity.getMsgnum();
		// A count of "3" shows the badge, while "0" or null keeps it hidden. A non-numeric string
		// such as "" makes parseInt throw NumberFormatException.
		if (msgnum != null && Integer.parseInt(msgnum)>0) {
			vHolder.tv_msgnum.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		private TextView tv_title;
		private TextView tv_name;
		private TextView tv_type;
		private TextView tv_status;
		private TextView tv_msgnum;
	}
}
