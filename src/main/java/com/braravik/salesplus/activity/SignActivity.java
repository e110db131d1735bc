/*
 * Two-tab sign-in screen built on the client layout, with SendSignFragment on page 0 and
 * ReceivedSignFragment on page 1 of a ViewPager. The tab highlight is kept in step from two
 * directions. Tapping either of a tab's two text views sets the highlight and moves the pager.
 * Swiping fires onPageSelected, which sets the highlight from the new position. The "new" button
 * opens NewSignActivity.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravik.salesplus.R;
import com.braravik.salesplus.adapter.MyFragmentPagerAdapter;
import com.braravik.salesplus.fragment.ReceivedSignFragment;
import com.braravik.salesplus.fragment.SendSignFragment;
import com.braravik.salesplus.utils.PublicMethod;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 签到：第0页我发起的签到，第1页我收到的签到
 */
public class SignActivity extends BaseActivity implements View.OnClickListener {
	Context context;

	private ViewPager pager;
	private TextView tv_myClient, tv_teamClient, tv_myClient_, tv_teamClient_;
	private LinearLayout ll_new;
	private ArrayList<Fragment> fragmentList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is shared with the client screens; initView overwrites the two tab labels.
		setContentView(R.layout.activity_client);
		initView();

		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(new SendSignFragment());
		fragmentList.add(new ReceivedSignFragment());
		pager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		// Any position other than 0 counts as the second tab, which fits the two-fragment list.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					selectFirst();
				} else {
					selectSecond();
				}
			}
		});
		// The initial highlight is set by hand, since ViewPager does not call onPageSelected for
		// the page it starts on.
		selectFirst();
	}

	private void initView() {
		context = this;
		tv_myClient = (TextView) findViewById(R.id.tv_myClient);
		tv_myClient.setText("我发起的");
		tv_teamClient = (TextView) findViewById(R.id.tv_teamClient);
		tv_teamClient.setText("我收到的");
		tv_myClient_ = (TextView) findViewById(R.id.tv_myClient_);
		tv_teamClient_ = (TextView) findViewById(R.id.tv_teamClient_);
		ll_new = (LinearLayout) findViewById(R.id.ll_new);
		pager = (ViewPager) findViewById(R.id.pager2);
		tv_myClient.setOnClickListener(this);
		tv_teamClient.setOnClickListener(this);
		tv_myClient_.setOnClickListener(this);
		tv_teamClient_.setOnClickListener(this);
		ll_new.setOnClickListener(this);
	}

	private void selectFirst() {
		PublicMethod.selectFirst(tv_myClient, tv_myClient_, tv_teamClient, tv_teamClient_);
	}

	private void selectSecond() {
		PublicMethod.selectSecond(tv_myClient, tv_myClient_, tv_teamClient, tv_teamClient_);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_myClient:
		// Each tab has a paired underscore view, and a tap on either counts as the same tab.
		case R.id.tv_myClient_:
			selectFirst();
			// When the page actually changes, setCurrentItem also fires onPageSelected, which
			// applies the same highlight again.
			pager.setCurrentItem(0);
			break;
		case R.id.tv_teamClient:
		case R.id.tv_teamClient_:
			selectSecond();
			pager.setCurrentItem(1);
			break;
		case R.id.ll_new:// 发起签到
			startActivity(new Intent(context, NewSignActivity.class));
			break;
		default:
			break;
		}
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
