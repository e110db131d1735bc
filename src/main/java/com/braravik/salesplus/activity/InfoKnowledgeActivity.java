/*
 * Sets up the static knowledge-base screen: it shows the back button and title, hides the
 * ly_dressing bar, and registers this activity as the click listener on seven category tiles.
 * onClick has only a default branch that returns for every view id. onItemClick starts
 * InfoListActivity with no extras. Nothing is fetched from the network here.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravik.salesplus.R;
import com.umeng.analytics.MobclickAgent;

public class InfoKnowledgeActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	private Context context;
	
	private LinearLayout ll_back;
	private TextView tv_title;
	private LinearLayout ll_biaoshu,ll_price,ll_hetong,ll_qingbao;
	private LinearLayout ll_success,ll_chanpin,ll_commpany;
	private LinearLayout ly_dressing;
	private LinearLayout ll_search;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_knowledge);
		initView();
		setListener();

		ll_back.setVisibility(View.VISIBLE);
		tv_title.setText("知识库");
	}

	private void initView() {
		context = this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ly_dressing = (LinearLayout) findViewById(R.id.ly_dressing);
		// ly_dressing is hidden as soon as it is found, so the layout's own visibility for it
		// never shows.
		ly_dressing.setVisibility(View.GONE);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ll_biaoshu = (LinearLayout) findViewById(R.id.ll_biaoshu);
		ll_price = (LinearLayout) findViewById(R.id.ll_price);
		ll_hetong = (LinearLayout) findViewById(R.id.ll_hetong);
		ll_qingbao = (LinearLayout) findViewById(R.id.ll_qingbao);
		
		ll_success = (LinearLayout) findViewById(R.id.ll_success);
		ll_chanpin = (LinearLayout) findViewById(R.id.ll_chanpin);
		ll_commpany = (LinearLayout) findViewById(R.id.ll_commpany);
	}
	
	private void setListener() {
		// Only the seven category tiles get the listener; ll_search is looked up in initView but
		// not registered here.
		ll_biaoshu.setOnClickListener(this);
		ll_price.setOnClickListener(this);
		ll_hetong.setOnClickListener(this);
		ll_qingbao.setOnClickListener(this);
		ll_success.setOnClickListener(this);
		ll_chanpin.setOnClickListener(this);
		ll_commpany.setOnClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// InfoListActivity is started without the "id" and "name" extras that InfoCenterActivity
		// passes to it.
		Intent i = new Intent(context,InfoListActivity.class);
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// With only a default branch, every view id returns without further action.
		default:
			return;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Session resume and pause are reported to Umeng analytics, each onResume paired with the
		// onPause below.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
