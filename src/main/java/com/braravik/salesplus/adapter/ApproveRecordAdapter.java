/*
 * Binds approval records to rows showing approver, status, content and time. Status and time come
 * from each record. The approver name and content text are read from SPUtil under "uname" and
 * "approval_content", so every row shows the same stored values for those two fields.
 */
package com.braravik.salesplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braravik.salesplus.R;
import com.braravik.salesplus.entity.ApproveRecordEntity;
import com.braravik.salesplus.utils.SPUtil;

import java.util.List;

public class ApproveRecordAdapter extends BaseAdapter {
	private Context context;
	private List<ApproveRecordEntity> list;
	/**
	 * 构造函数
	 * @param context
	 */
	public ApproveRecordAdapter(Context context,List<ApproveRecordEntity> list) {
		this.context = context;
		this.list = list;
	}
	
	/* 对List进行赋值 */
	public void setData(List<ApproveRecordEntity> list) {
		this.list = list;
		// Swaps in the new list reference and redraws the rows.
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
		// Row id is always 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		if (null == vHolder) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_detailapprove_activity, parent, false);
			vHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vHolder.tv_istatus = (TextView) convertView.findViewById(R.id.tv_istatus);
			vHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			vHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		}else{
			vHolder = (ViewHolder) convertView.getTag();
		}
		convertView.setBackgroundResource(R.drawable.list_item_color_bg);
		
		ApproveRecordEntity entity = list.get(position);
		
		
		// Read from stored preferences rather than from the record, so it shows whatever was last
		// saved under "uname".
		vHolder.tv_name.setText(SPUtil.get(context, "uname"));//审批人
		// list.get(position) returns the same record already held in entity.
		vHolder.tv_istatus.setText(list.get(position).getIstatus());
		vHolder.tv_content.setText(SPUtil.get(context, "approval_content"));
		vHolder.tv_time.setText(list.get(position).getApproval_time());
		
		return convertView;
	}

	class ViewHolder {
		private TextView tv_name;//审批人
		private TextView tv_istatus;//审批状态
		private TextView tv_content;//审批内容
		private TextView tv_time;//审批时间
	}
}
