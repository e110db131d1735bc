/*
 * Shows a titled list of the user's group chats and opens the group detail screen when any row is
 * tapped. The list and its adapter are created once in onCreate over an empty ArrayList, and the
 * adapter shares that list instance.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.braravik.salesplus.R;
import com.braravik.salesplus.adapter.MyGroupListAdapter;
import com.braravik.salesplus.entity.MyGroupListEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的群聊
 * 
 */
public class MyGroupChatListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private Context context;
	private TextView tv_title;
	private ListView lv_group;
	private List<MyGroupListEntity> list;
	private MyGroupListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_group_chat_list);
		initView();
		setLisener();
		tv_title.setText("我的群聊");
		// The adapter holds this same list instance, so rows added to the list become visible once
		// the adapter is notified.
		list = new ArrayList<MyGroupListEntity>();
		adapter = new MyGroupListAdapter(context, list);
		lv_group.setAdapter(adapter);
	}

	private void initView() {
		context = this;
		tv_title = (TextView) findViewById(R.id.tv_title);
		lv_group = (ListView) findViewById(R.id.lv_mygroup);
	}

	private void setLisener() {
		lv_group.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Every row opens the same screen, and neither the position nor the row id is put into the
		// intent.
		Intent i = new Intent(context, DetailGroupActivity.class);
		startActivity(i);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
