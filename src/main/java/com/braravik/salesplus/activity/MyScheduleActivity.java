/*
 * Shows the user's schedule entries as a paged, pull-to-refresh list loaded from the schedule-list
 * endpoint, with an optional date filter. Each load goes through netGetData, which sends page,
 * rows and schedule_time_. Its callback either replaces the list (page 1) or appends to it, then
 * calls finishPull. Pull gestures and returns from the calendar and new-schedule screens change
 * page, pullState or schedule_time_ before calling netGetData. pullState hands the gesture type to
 * exactly one request, and finishPull uses isRefresh to close the matching indicator and to undo a
 * failed load-more page step.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.braravik.salesplus.R;
import com.braravik.salesplus.adapter.ScheduleAdapter;
import com.braravik.salesplus.downrefresh.PullToRefreshLayout;
import com.braravik.salesplus.downrefresh.PullableListView;
import com.braravik.salesplus.entity.ScheduleEntity;
import com.braravik.salesplus.utils.CommonUtils;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.ErrUtilLogin;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.URLUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyScheduleActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {
	private Context context;
	private TextView tv_title;
	private LinearLayout ll_back, ll_new;
	private ImageView iv_new;
	private DialogTools dialogTools;
	/**
	 * REQUESTCODE2 is both the calendar request code and the result code meaning a date was
	 * picked, while REQUESTCODE3 is the result code meaning the date filter was cleared.
	 */
	private static final int REQUESTCODE2 = 2;
	private static final int REQUESTCODE3 = 3;
	private LinearLayout ll_noData;
	private PullToRefreshLayout ll_refresh;
	private PullableListView lv_refresh;
	private ScheduleAdapter adapter;
	private List<ScheduleEntity> scheduleEntities;
	/**
	 * Page size sent as rows; page is 1-based and page 1 means the list is rebuilt from scratch.
	 */
	private int rows = 10;
	private int page = 1;
	/**
	 * Outcome of the latest request, true only when the server answered with success true;
	 * finishPull reads it.
	 */
	private boolean isRefresh = true;
	/**
	 * 0 none, 1 pull-to-refresh, 2 load-more; taken by the next request to finish the pull state.
	 */
	private int pullState = 0;
	// 日历
	private Button btn_calender;
	private SimpleDateFormat formatter;
	private String strDate;
	/**
	 * Date filter sent as schedule_time_ only when non-null and non-empty.
	 */
	private String schedule_time_;// 选择的时间
	private InputMethodManager inputMethodManager;
	/**
	 * Static, so the click count is shared by every instance of this screen in the process and is
	 * never reset here.
	 */
	private static int num = 0;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_schedule);
		initView();
		setListener();
		ll_back.setVisibility(View.VISIBLE);
		ll_new.setVisibility(View.VISIBLE);
		iv_new.setImageResource(R.drawable.icon_xie);
		tv_title.setText("我的日程");
	}

	private void initView () {
		context = this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ll_new = (LinearLayout) findViewById(R.id.ll_new);
		iv_new = (ImageView) findViewById(R.id.iv_new);
		dialogTools = new DialogTools();
		// 日历
		btn_calender = (Button) findViewById(R.id.btn_calender);
		ll_noData = (LinearLayout) findViewById(R.id.ll_noData);
		ll_refresh = (PullToRefreshLayout) findViewById(R.id.ll_refresh);
		lv_refresh = (PullableListView) findViewById(R.id.lv_refresh);
		scheduleEntities = new ArrayList<ScheduleEntity>();
		adapter = new ScheduleAdapter(context, scheduleEntities);
		lv_refresh.setAdapter(adapter);
		// 日历
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		strDate = formatter.format(curDate);
		// The first load starts here, before setListener has attached the refresh and click
		// listeners.
		netGetData();
	}

	private void setListener () {
		ll_new.setOnClickListener(this);
		ll_refresh.setOnRefreshListener(this);
		lv_refresh.setOnItemClickListener(this);
		btn_calender.setOnClickListener(this);
	}

	private void netGetData () {
		// Snapshots and clears pullState, so only the request started by a gesture finishes that
		// gesture's indicator; loads started by onActivityResult run with mode 0.
		final int mode = pullState;
		pullState = 0;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("page", page + "");
		params.addQueryStringParameter("rows", rows + "");
		if (schedule_time_ != null && !schedule_time_.equals("")) {
			params.addQueryStringParameter("schedule_time_", schedule_time_);
		}
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

			@Override
			public void onStart () {
				// dialogTools is nulled in onDestroy, so callbacks arriving after destruction skip
				// the dialog.
				if (!isFinishing() && dialogTools != null) {
					dialogTools.showDialog(context, "");
				}
			}

			@Override
			public void onFailure (HttpException error, String msg) {
				if (!isFinishing() && dialogTools != null) {
					dialogTools.dismissDialog();
				}
				// Failure counts as an unsuccessful load: finishPull reports state 1 and, for
				// load-more, steps page back.
				isRefresh = false;
				PublicMethod.errorToast(context, error);
				finishPull(mode);
			}

			@Override
			public void onSuccess (ResponseInfo<String> responseInfo) {
				if (!isFinishing() && dialogTools != null) {
					dialogTools.dismissDialog();
				}
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						// getBoolean returns a Boolean, so a response without success unboxes null
						// and ends in the catch with the unknown-error toast.
						if (oJsonObject.getBoolean("success")) {
							// Only page 1 replaces existing entries; later pages append to the
							// same list the adapter holds.
							if (page == 1) {
								scheduleEntities.clear();
								adapter.setData(scheduleEntities);
							}
							JSONArray jsonArray = oJsonObject.getJSONArray("rows");
							if (jsonArray != null && jsonArray.size() > 0) {
								for (int i = 0; i < jsonArray.size(); i++) {
									scheduleEntities.add(jsonArray.getObject(i, ScheduleEntity.class));
								}

								ll_refresh.setVisibility(View.VISIBLE);
								ll_noData.setVisibility(View.GONE);
								adapter.setData(scheduleEntities);
							} else if (page != 1) {
								ll_refresh.setVisibility(View.VISIBLE);
								ll_noData.setVisibility(View.GONE);
							} else {
								// An empty first page, for example with a date filter that matches
								// nothing, shows the no-data view.
								ll_refresh.setVisibility(View.GONE);
								ll_noData.setVisibility(View.VISIBLE);
							}

							isRefresh = true;
						} else {
							ErrUtilLogin el = new ErrUtilLogin();
							// When the failure reply marks the session as timed out, ErrUtilLogin
							// performs a fresh login.
							if (el.isOvertime(context, oJsonObject)) {
								el.login();
							}
							isRefresh = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						isRefresh = false;
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
					}
				} else {
					isRefresh = false;
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
				// Runs after every onSuccess outcome, including parse errors and a null response.
				finishPull(mode);

			}

		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.scheduleList(), params, mRequestCallBack);
	}

	@Override
	public void onClick (View view) {
		switch (view.getId()) {

			case R.id.ll_new :
				Intent intent = new Intent(context, NewScheduleActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.img_back :
				finish();
				break;
			case R.id.btn_calender :
				num++;
				Intent cal_intent = new Intent(context, MyScheduleCalendarActivity.class);
				// The first tap (num becomes 1) opens the calendar without a date; from the second
				// tap on, the current filter date is passed if one is set.
				if (num >= 2) {// 点了2次以上才传入日期
					if (schedule_time_ != null && !"".equals(schedule_time_)) {
						cal_intent.putExtra("date", schedule_time_);
					}
				}
				startActivityForResult(cal_intent, REQUESTCODE2);

				break;
			default :
				break;
		}
	}

	/**
	 * 返回刷新
	 */
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// NewScheduleActivity returning result 1 reloads the first page so the new entry appears.
		if (requestCode == 1 && resultCode == 1) {
			page = 1;
			netGetData();
		}
		if (requestCode == REQUESTCODE2 && resultCode == REQUESTCODE2) {
			// The picked date becomes the filter and the list restarts at page 1.
			schedule_time_ = data.getExtras().getString("date");
			page = 1;
			netGetData();

		}
		if (requestCode == REQUESTCODE2 && resultCode == REQUESTCODE3) {
			// Emptying the filter makes netGetData omit schedule_time_, so all dates are listed.
			schedule_time_ = "";
			page = 1;
			netGetData();
		}
	}

	@Override
	public void onItemClick (AdapterView<?> arg0, View arg1, int position, long arg3) {
		// 解决点击后红点消失
		ScheduleEntity entitys = scheduleEntities.get(position);
		// Zeroing msgnum and re-setting the adapter data clears the entry's unread badge before
		// the detail screen opens.
		entitys.setMsgnum("0");
		scheduleEntities.set(position, entitys);
		adapter.setData(scheduleEntities);

		
		Intent intent = new Intent(context, DetailScheduleActivity.class);
		intent.putExtra("id_", scheduleEntities.get(position).getId());
		startActivity(intent);	}

	// 结束状态: 0 成功, 1 失败
	@Override
	public void onRefresh (PullToRefreshLayout view) {
		// Offline, the indicator is closed as failed (1) without a request, and page is left
		// unchanged.
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (ll_refresh != null) {
				ll_refresh.refreshFinish(1);
			}
		} else {
			page = 1;
			pullState = 1;
			netGetData();
		}

	}

	@Override
	public void onLoadMore (PullToRefreshLayout view) {
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (ll_refresh != null) {
				ll_refresh.loadmoreFinish(1);
			}
		} else {
			// The page is advanced before the request; if it fails, finishPull moves it back, e.g.
			// 2 to 3, then back to 2.
			page = page + 1;
			pullState = 2;
			netGetData();
		}

	}

	private void finishPull (int mode) {
		// Mode 0 comes from loads not started by a gesture, and those leave both indicators
		// untouched.
		if (mode == 1) {
			ll_refresh.refreshFinish(isRefresh ? 0 : 1);
		} else if (mode == 2) {
			// The page > 1 guard keeps page at least 1 when a load-more fails.
			if (!isRefresh && page > 1) {
				page -= 1;
			}
			ll_refresh.loadmoreFinish(isRefresh ? 0 : 1);
		}
	}

	/**
	 * Hides the soft keyboard of the focused view unless the window's soft input mode equals
	 * SOFT_INPUT_STATE_HIDDEN; nothing happens when no view has focus.
	 */
	void showSoftKeyboard () {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onResume () {
		super.onResume();
		// Umeng analytics session tracking, paired with the onPause call.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause () {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy () {
		super.onDestroy();
		dialogTools = null;
	}

}
