/*
 * Task screen with two pages in a ViewPager: sent tasks at index 0 and received tasks at index 1.
 * It reuses the client layout with relabelled tab texts. Tapping a tab label or its underline
 * selects the page, and swiping calls the same selectFirst/selectSecond styling, so tab look and
 * page stay in step. The new button opens NewTaskActivity, and back empties the fragment list and
 * gives the pager a fresh adapter before finishing.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravik.salesplus.R;
import com.braravik.salesplus.adapter.MyFragmentPagerAdapter;
import com.braravik.salesplus.fragment.ReceivedTaskFragment;
import com.braravik.salesplus.fragment.SendTaskFragment;
import com.braravik.salesplus.utils.PublicMethod;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyTaskActivity extends BaseActivity implements View.OnClickListener {
	Context context;

	private ViewPager pager;
	/**
	 * Two label/underline pairs: the tv_myClient pair stands for page 0 and the tv_teamClient pair
	 * for page 1.
	 */
	private TextView tv_myClient, tv_teamClient, tv_myClient_, tv_teamClient_;

	private ReceivedTaskFragment receivedTaskFragment;
	private SendTaskFragment sendTaskFragment;
	private LinearLayout ll_new;
	private ArrayList<Fragment> fragmentList;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Borrows activity_client; initView overwrites the tab texts to fit tasks.
		setContentView(R.layout.activity_client);
		initView();
		initListener();

		fragmentList = new ArrayList<Fragment>();

		sendTaskFragment = new SendTaskFragment();
		receivedTaskFragment = new ReceivedTaskFragment();

		// Insertion order fixes the page indexes: sent at 0, received at 1, matching
		// onPageSelected and onClick.
		fragmentList.add(sendTaskFragment);
		fragmentList.add(receivedTaskFragment);
		pager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected (int position) {
				if (position == 0) {
					selectFirst();
				} else if (position == 1) {
					selectSecond();
				}
			}

			@Override
			public void onPageScrolled (int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged (int arg0) {

			}
		});

		// Styles the first tab to match the pager's starting page 0.
		selectFirst();
	}

	private void initView () {
		context = this;

		tv_myClient = (TextView) findViewById(R.id.tv_myClient);
		tv_myClient.setText("已发任务");
		tv_teamClient = (TextView) findViewById(R.id.tv_teamClient);
		tv_teamClient.setText("收到任务");
		tv_myClient_ = (TextView) findViewById(R.id.tv_myClient_);
		tv_teamClient_ = (TextView) findViewById(R.id.tv_teamClient_);
		ll_new = (LinearLayout) findViewById(R.id.ll_new);
		pager = (ViewPager) findViewById(R.id.pager2);
	}

	private void initListener () {
		tv_myClient.setOnClickListener(this);
		tv_teamClient.setOnClickListener(this);
		tv_myClient_.setOnClickListener(this);
		tv_teamClient_.setOnClickListener(this);
		ll_new.setOnClickListener(this);
	}

	private void selectFirst () {
		PublicMethod.selectFirst(tv_myClient, tv_myClient_, tv_teamClient, tv_teamClient_);
	}

	private void selectSecond () {
		PublicMethod.selectSecond(tv_myClient, tv_myClient_, tv_teamClient, tv_teamClient_);
	}

	@Override
	public void onClick (View v) {
		switch (v.getId()) {

			case R.id.tv_myClient :
				selectFirst();
				pager.setCurrentItem(0);
				break;
			// 下划线
			case R.id.tv_myClient_ :
				selectFirst();
				pager.setCurrentItem(0);
				break;

			case R.id.tv_teamClient :
				selectSecond();
				pager.setCurrentItem(1);
				break;
			// 下划线
			case R.id.tv_teamClient_ :
				selectSecond();
				pager.setCurrentItem(1);
				break;

			case R.id.ll_new :
				Intent intent = new Intent(context, NewTaskActivity.class);
				// Started without a result, so neither fragment is told to reload from here.
				startActivity(intent);
				break;

			default :
				break;
		}
	}

	@Override
	public void onResume () {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause () {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy () {
		Log.e("WX", "task>>fragmentlist-onDestory");
		super.onDestroy();
	}

	@Override
	public void back (View v) {
		// The list is emptied and a new adapter over it is installed, so the pager holds no task
		// pages when the activity finishes.
		fragmentList.clear();

		pager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		Log.e("WX", "task>>fragmentlist-back");
		finish();
	}

}
