/*
 * Binds approval entries to rows showing the item name, the applicant's name and a status whose
 * text color depends on its value. A badge appears when the message count is positive. Each
 * getView also stores the td_id of the list's first entry in SPUtil under "td_id", so that stored
 * value follows the head of the current list whenever any row is drawn.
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
import com.braravik.salesplus.entity.ApproveListEntity;
import com.braravik.salesplus.utils.SPUtil;

import java.util.List;

public class ApproveAdapter extends BaseAdapter {
	private Context context;
	private List<ApproveListEntity> list;
	/**
	 * 构造函数
	 * @param context
	 */
	public ApproveAdapter(Context context,List<ApproveListEntity> list) {
		this.context = context;
		this.list = list;
	}
	
	/* 对List进行赋值 */
	public void setData(List<ApproveListEntity> list) {
		this.list = list;
		// Replaces the held list reference and redraws all visible rows.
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
		if (null == vHolder) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_approvelist, parent, false);
			vHolder.tv_iname = (TextView) convertView.findViewById(R.id.tv_iname);
			vHolder.tv_uname = (TextView) convertView.findViewById(R.id.tv_uname);
			vHolder.tv_istatus = (TextView) convertView.findViewById(R.id.tv_istatus);
			vHolder.iv_tag = (ImageView) convertView.findViewById(R.id.iv_tag);
			vHolder.tv_msgnum = (TextView) convertView.findViewById(R.id.tv_msgnum);
			convertView.setTag(vHolder);
		}else{
			vHolder = (ViewHolder) convertView.getTag();
		}
		convertView.setBackgroundResource(R.drawable.list_item_color_bg);
		
		ApproveListEntity entity = list.get(position);
		// Four fixed status strings pick a color: pending, agreed, disagreed and withdrawn. Any
		// other status keeps the text's current color, and a null status throws here.
		if(entity.getApproval_istatus().equals("待审批")){
			vHolder.tv_istatus.setTextColor(context.getResources().getColor(R.color.approve_wait));
		}
		if(entity.getApproval_istatus().equals("同意")){
			vHolder.tv_istatus.setTextColor(context.getResources().getColor(R.color.approve_ok));
		}
		if(entity.getApproval_istatus().equals("不同意")){
			vHolder.tv_istatus.setTextColor(context.getResources().getColor(R.color.approve_no));
		}
		if(entity.getApproval_istatus().equals("撤回")){
			vHolder.tv_istatus.setTextColor(context.getResources().getColor(R.color.approve_back));
		}
		
		// The badge is hidden first, so a row without a positive count shows none.
		vHolder.tv_msgnum.setVisibility(View.GONE);
		String msgnum = entity.getMsgnum();
		if(msgnum!=null){
			// msgnum must be a decimal integer string: "3" shows the badge, "0" leaves it hidden,
			// and a non-numeric value throws NumberFormatException.
			if(Integer.parseInt(msgnum)>0){
				vHolder.tv_msgnum.setVisibility(View.VISIBLE);
			}
		}
		
		vHolder.tv_iname.setText(entity.getIname());
		vHolder.tv_uname.setText(entity.getUname());
		vHolder.tv_istatus.setText(entity.getApproval_istatus());
		
		
		
		// Uses index 0, not position, so every row drawn writes the same value; getView runs only
		// for existing rows, so the list is non-empty here.
		SPUtil.set(context, "td_id", list.get(0).getTd_id());//保存列表第一条的td_id
		return convertView;
	}

	class ViewHolder {
		private TextView tv_iname;
		private TextView tv_uname;
		private TextView tv_istatus;//审批状态
		private ImageView iv_tag;
		private TextView tv_msgnum;
	}
}
