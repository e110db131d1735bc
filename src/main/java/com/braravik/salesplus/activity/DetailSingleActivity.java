/*
 * Chat detail screen with two switches, one to pin the chat and one for new-message notices.
 * onCheckedChanged tells them apart by identity and shows a toast for each switch's new state.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.braravik.salesplus.R;
import com.braravik.salesplus.view.SwitchButton;
import com.umeng.analytics.MobclickAgent;

/**
 * @Description 单聊详情
 */

public class DetailSingleActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
	
	private Context context;
	private TextView tv_title;
	private SwitchButton sb_top,sb_notice;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_single);
		initView();
		setLisener();
		tv_title.setText("聊天详情");
	}
	
	private void initView() {
		context = DetailSingleActivity.this;
		tv_title=(TextView) findViewById(R.id.tv_title);
		sb_top=(SwitchButton) findViewById(R.id.sb_top);
		sb_notice=(SwitchButton) findViewById(R.id.sb_notice);
	}
	
	private void setLisener() {
		sb_top.setOnCheckedChangeListener(this);
		sb_notice.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton btn, boolean arg1) {
		if(btn==sb_top){
			if(!sb_top.isChecked()){
				Toast.makeText(context, "置顶已取消", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(context, "已置顶该消息", Toast.LENGTH_SHORT).show();
			}
		}
		if(btn==sb_notice){
			if(!sb_notice.isChecked()){
				Toast.makeText(context, "新消息通知已关闭", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(context, "已开启新消息通知", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session for this screen, paired with MobclickAgent.onPause in
		// onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
