/*
 * Shows a video in two pages of a ViewPager: a detail fragment and a chapter list fragment, with a
 * text tab above each. Tab clicks and page swipes both go through selectFirst or selectSecond.
 * These recolor the tabs via changeTVColor and swap their underline backgrounds, so the tabs
 * follow the pager whichever way the page changes. The intent's "id" and "title" are copied into
 * public static fields. Umeng analytics are started in onResume and stopped in onPause.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.braravik.salesplus.R;
import com.braravik.salesplus.adapter.MyFragmentPagerAdapter;
import com.braravik.salesplus.fragment.VideoDetailChaptersFragment;
import com.braravik.salesplus.fragment.VideoDetailFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class VideoDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_title,tv_detail,tv_list;
	private ViewPager pager;
	private Context context;
	private String videoname;
	/**
	 * The tab order here must match the fragment order in fragmentList: index 0 is detail and
	 * index 1 is the list.
	 */
	private List<TextView> list_tv;
	private ArrayList<Fragment> fragmentList;
	private VideoDetailFragment mDetailFragment;
	private VideoDetailChaptersFragment mUnitFragment;
	/**
	 * These are static, so each onCreate overwrites them with the latest launch's extras, or with
	 * null if an extra is absent.
	 */
	public static String title,id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_detail);
		initView();
		setLisener();
		id = getIntent().getStringExtra("id");
		title = getIntent().getStringExtra("title");
		tv_title.setText(title);
		mDetailFragment = new VideoDetailFragment();
		mUnitFragment = new VideoDetailChaptersFragment();
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(mDetailFragment);
		// The order in which fragments are added fixes the page indices 0 and 1 that the tabs are
		// matched against.
		fragmentList.add(mUnitFragment);

		pager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),
				fragmentList));

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			public void onPageScrollStateChanged(int arg0)
			{
			}

			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			// Only pages 0 and 1 exist, so one of the two branches always runs.
			public void onPageSelected(int pager)
			{
				if (pager==0) {
					selectFirst();
				} else if (pager==1) {
					selectSecond();
				}
			}

		});
		// Page 0 is the pager's default, so the first tab starts highlighted to match.
		selectFirst();

	}

	private void initView() {
		context = this;
		list_tv = new ArrayList<>();
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		tv_list = (TextView) findViewById(R.id.tv_list);
		list_tv.add(tv_detail);
		list_tv.add(tv_list);
		pager = (ViewPager) findViewById(R.id.vp);
		// This works only because list_tv and both tabs are filled in above; calling it any
		// earlier would hit nulls.
		selectFirst();
	}

	private void setLisener() {
		tv_detail.setOnClickListener(this);
		tv_list.setOnClickListener(this);
	}

	/**
	 * 改变字体颜色
	 */
	public void changeTVColor(int index) {
		// For example, index 1 gives tv_detail #596875 and tv_list #028be6. An index outside 0 to
		// 1 turns both tabs gray.
		for (int i = 0; i < list_tv.size(); i++) {
			if (i == index) {
				list_tv.get(i).setTextColor(Color.parseColor("#028be6"));
			} else {
				list_tv.get(i).setTextColor(Color.parseColor("#596875"));
			}
		}
	}

	private void selectFirst() {
		changeTVColor(0);
		// The pressed border marks the selected tab, and the other tab gets the plain border.
		tv_detail.setBackgroundResource(R.drawable.border_b_tv_pressed);
		tv_list.setBackgroundResource(R.drawable.border_b_tv);
	}

	private void selectSecond() {
		changeTVColor(1);
		tv_list.setBackgroundResource(R.drawable.border_b_tv_pressed);
		tv_detail.setBackgroundResource(R.drawable.border_b_tv);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_detail:
				selectFirst();
				// setCurrentItem also fires onPageSelected when the page actually changes, so the
				// selection is applied a second time with the same result.
				pager.setCurrentItem(0);
				break;
			case R.id.tv_list:
				selectSecond();
				pager.setCurrentItem(1);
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
