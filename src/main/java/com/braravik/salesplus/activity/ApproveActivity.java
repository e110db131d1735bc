/*
 * Shows two approval tabs, sent approvals and reply records, each as a fragment page in a
 * ViewPager. The screen reuses the client layout and relabels its tabs. Each tab has two clickable
 * views, plain and underscore-suffixed, and both views of a pair select the same page. Swiping
 * also updates the highlight through onPageSelected, so the tabs and the pager stay in step both
 * ways. The new button opens NewApproveActivity, and tapping the root layout hides the soft
 * keyboard.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravik.salesplus.R;
import com.braravik.salesplus.adapter.MyFragmentPagerAdapter;
import com.braravik.salesplus.fragment.ApproveRecordFragment;
import com.braravik.salesplus.fragment.SendApproveFragment;
import com.braravik.salesplus.utils.PublicMethod;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 审批
 *
 */
public class ApproveActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_new, ll_approveactivity;
	private TextView tv_myClient, tv_teamClient, tv_myClient_, tv_teamClient_;
	private ViewPager pager;
	private ArrayList<Fragment> fragmentList;
	private SendApproveFragment sendApproveFragment;
	private ApproveRecordFragment approveRecordFragment;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shares its layout with the client screen. initView replaces the two tab labels.
		setContentView(R.layout.activity_client);
		initView();
		initListener();
		// Insertion order fixes the page indexes, 0 for sent and 1 for records. onPageSelected and
		// onClick both rely on it.
		fragmentList = new ArrayList<Fragment>();
		sendApproveFragment = new SendApproveFragment();
		approveRecordFragment = new ApproveRecordFragment();
		fragmentList.add(sendApproveFragment);
		fragmentList.add(approveRecordFragment);
		pager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		// Keeps the tab highlight matching the page when the user swipes instead of tapping.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					selectFirst();
				} else if (position == 1) {
					selectSecond();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// The pager starts on page 0 without a page-selected callback, so the first tab is
		// highlighted here.
		selectFirst();
	}

	private void initView() {
		context = this;
		tv_myClient = (TextView) findViewById(R.id.tv_myClient);
		tv_myClient.setText("已发审批");
		tv_teamClient = (TextView) findViewById(R.id.tv_teamClient);
		tv_teamClient.setText("批复记录");
		tv_myClient_ = (TextView) findViewById(R.id.tv_myClient_);
		tv_teamClient_ = (TextView) findViewById(R.id.tv_teamClient_);
		ll_new = (LinearLayout) findViewById(R.id.ll_new);
		pager = (ViewPager) findViewById(R.id.pager2);
		ll_approveactivity = (LinearLayout) findViewById(R.id.ll_approveactivity);
	}

	private void initListener() {
		tv_myClient.setOnClickListener(this);
		tv_teamClient.setOnClickListener(this);
		tv_myClient_.setOnClickListener(this);
		tv_teamClient_.setOnClickListener(this);
		ll_new.setOnClickListener(this);
		ll_approveactivity.setOnClickListener(this);
	}

	private void selectFirst() {
		// Passes both views of each tab pair so that they change together.
		PublicMethod.selectFirst(tv_myClient, tv_myClient_, tv_teamClient, tv_teamClient_);
	}

	private void selectSecond() {
		PublicMethod.selectSecond(tv_myClient, tv_myClient_, tv_teamClient, tv_teamClient_);
	}

	// --------------------------------------事件监听---------------------------------
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_myClient:
			selectFirst();
			pager.setCurrentItem(0);
			break;
		case R.id.tv_teamClient:
			selectSecond();
			pager.setCurrentItem(1);
			break;
		case R.id.tv_myClient_:
			selectFirst();
			pager.setCurrentItem(0);
			break;
		case R.id.tv_teamClient_:
			selectSecond();
			pager.setCurrentItem(1);
			break;
		case R.id.ll_new:
			startActivity(new Intent(context, NewApproveActivity.class));
			break;
		case R.id.ll_approveactivity:
			// Uses the tapped view's window token to hide the keyboard. The case then falls into
			// default, which only breaks.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
		default:
			break;
		}
	}

	// --------------------------------------友盟---------------------------------------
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
