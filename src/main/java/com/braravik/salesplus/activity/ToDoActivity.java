/*
 * Shows a paged to-do list fetched by POST from the to-do endpoint. Pull-down refresh and pull-up
 * load-more both drive the same request method. onRefresh and onLoadMore set the shared page and
 * loadMode fields before calling netGetData, which parses the JSON reply into the list shared with
 * the adapter and reports the outcome to finishLoading through isRefresh. Tapping a row opens a
 * detail screen chosen by the row's numeric table type. The activity registers with the app
 * EventBus in onCreate and unregisters in onDestroy, so an expired session can post ReLogin.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.braravik.salesplus.adapter.ToDoAdapter;
import com.braravik.salesplus.downrefresh.PullToRefreshLayout;
import com.braravik.salesplus.downrefresh.PullableListView;
import com.braravik.salesplus.entity.ToDoEntity;
import com.braravik.salesplus.events.ReLogin;
import com.braravik.salesplus.utils.CommonUtils;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.EventBus;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.URLUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/***
 * 
 * @描述: 待办事项
 *
 */
public class ToDoActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener,
		AdapterView.OnItemClickListener {

	private Context context;


	private LinearLayout ll_back;
	private TextView tv_title;

	private PullableListView lv_refresh; // ListView控件
	private PullToRefreshLayout ll_refresh; // 下拉刷新、上拉加载控件
	private ToDoAdapter adapter;
	private DialogTools dialogTools;
	private LinearLayout ll_noData; // 无数据时

	private int rows = 10;// 每页加载的条数
	private int page = 1;// 起始页
	private boolean isRefresh = true;// 上次请求是否成功
	private int loadMode = 0;// 0 普通加载, 1 下拉刷新, 2 上拉加载
	/**
	 * The adapter gets this same list object in initView and onSuccess appends to it, so changes
	 * here show in the list view after setData.
	 */
	private List<ToDoEntity> list = new ArrayList<ToDoEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_to_do);
		//注册页面
		EventBus.getInstance().register(this);
		// 页面初始化
		initView();
		// 点击监听
		setListener();
		
		ll_back.setVisibility(View.VISIBLE);
		tv_title.setText("待办事项");
		
		// The adapter is created in initView, so this must stay after that call; the first request
		// uses page 1 and loadMode 0, so finishLoading leaves the pull widget alone.
		lv_refresh.setAdapter(adapter);
		
		netGetData();
	}

	// 页面初始化
	private void initView() {
		context = this;
		dialogTools = new DialogTools();
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);

		lv_refresh = (PullableListView) findViewById(R.id.lv_refresh);
		ll_refresh = (PullToRefreshLayout) findViewById(R.id.ll_refresh);

		adapter = new ToDoAdapter(context, list);
		ll_noData = (LinearLayout) findViewById(R.id.ll_noData);
	}

	// 添加事件
	private void setListener() {
		ll_refresh.setOnRefreshListener(this);
		lv_refresh.setOnItemClickListener(this);
	}

	// 网络获取数据
	private void netGetData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("page", page + "");
		params.addQueryStringParameter("rows", rows + "");
		// The mode is copied and loadMode reset to 0 before the request runs, so the callback
		// finishes the gesture that started it and any later plain call counts as a normal load.
		final int mode = loadMode;
		loadMode = 0;

		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				if ( !isFinishing() ) {
				dialogTools.showDialog(context, "");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if ( !isFinishing() ) {
				dialogTools.dismissDialog();
				}

				PublicMethod.errorToast(context, error);
				// A failure sets isRefresh to false, so finishLoading rolls back the page
				// increment of a load-more.
				isRefresh = false;
				finishLoading(mode);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if ( !isFinishing() ) {
				dialogTools.dismissDialog();
				}
				if (null != responseInfo) {
					try {
						JSONObject oJsonObject = JSONObject
								.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							// 提示服务器返回信息
							if (!oJsonObject.getString("msg").equals("")) {
								Toast.makeText(context,
										oJsonObject.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}

							// On page 1 (first load or pull-down refresh) the old rows are
							// dropped, so the reply replaces the list; later pages append to it.
							if (page == 1) {
								list.clear();
								adapter.setData(list);
							}
							
							JSONArray ja = oJsonObject.getJSONArray("rows");
							if (null != ja && ja.size() > 0) {
								for (int i = 0; i < ja.size(); i++) {
									ToDoEntity mEntity =  ja.getObject(i, ToDoEntity.class);
									list.add(mEntity);
								}
								adapter.setData(list);
							} else {
								// An empty page after the first keeps the current rows on screen;
								// an empty first page hides the list and shows the no-data view.
								if (page != 1) {
									ll_refresh.setVisibility(View.VISIBLE);
									ll_noData.setVisibility(View.GONE);
								} else {
									ll_refresh.setVisibility(View.GONE);
									ll_noData.setVisibility(View.VISIBLE);
								}
							}
							isRefresh = true;
						} else {
							// 判断是否过期，1为过期需要重新登录
							if ("1".equals(oJsonObject.getString("scode"))) {
								// 调用重新登录
								EventBus.getInstance().post(new ReLogin());
							} else if (!"".equals(oJsonObject.getString("msg"))) {
								Toast.makeText(context,
										oJsonObject.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
							// A server-reported failure, including an expired session, counts as a
							// failed request for finishLoading.
							isRefresh = false;
						}
					} catch (Exception e) {
						// A reply that is not JSON or has no success field ends up here and is
						// treated as a failed request.
						e.printStackTrace();
						isRefresh = false;
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
					}

				} else {
					isRefresh = false;
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
				finishLoading(mode);
			}

		};
		// 获取数据
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST,
				URLUtil.todo(), params, mRequestCallBack);
	}

	// 请求结束后收起刷新或加载控件
	private void finishLoading(int mode) {
		// The pull widget gets result code 0 on success and 1 on failure; mode 0 needs no widget
		// update.
		if (mode == 1) {
			ll_refresh.refreshFinish(isRefresh ? 0 : 1);
		} else if (mode == 2) {
			if (!isRefresh) {
				// This undoes the increment from onLoadMore: a failed load of page 3 sets page
				// back to 2, so the next pull-up asks for page 3 again.
				page--;
			}
			ll_refresh.loadmoreFinish(isRefresh ? 0 : 1);
		}
	}

	// 下拉刷新
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// 网络判断
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			// Without a connection no request is sent, and the header closes with the failure
			// code; page is left unchanged.
			if (null != ll_refresh) {
				ll_refresh.refreshFinish(1);
			}
		} else {

			loadMode = 1;
			page = 1;
			netGetData();
		}

	}

	// 上拉加载更多
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

		// 网络判断
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (null != ll_refresh) {
				// page is not incremented on this path, so the next pull-up still asks for the
				// following page.
				ll_refresh.loadmoreFinish(1);
			}
		} else {
			// 分页请求数据
			loadMode = 2;
			page++;
			netGetData();
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i,
			long l) {
		ToDoEntity entity = list.get(i);
		String type = entity.getTable_type();
		String id = entity.getTable_id();
		Intent intent = null;
		// table_type is parsed as an integer to pick the detail screen. Types 1, 10, 9 and 3 pass
		// the row id under the key id_, and types 2, 6, 7, 8 and 5 pass it under id. Type 2 also
		// passes type "2". Any other type leaves intent null, so the tap does nothing.
		switch (Integer.parseInt(type)) {
		case 1://日程
			intent = new Intent(context, DetailScheduleActivity.class);
			intent.putExtra("id_", id);
			break;
		case 10:
			intent = new Intent(context, DetailWAMActivity.class);
			intent.putExtra("id_", id);
			break;
		case 9://审批
			intent = new Intent(context, DetailApproveActivity.class);
			intent.putExtra("id_", id);
			break;
		case 2://任务
			intent = new Intent(context, DetailTaskActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("type", "2");
			break;
		case 6://费用报销
			intent = new Intent(context, DetailShareEXPActivity.class);
			intent.putExtra("id", id);
			break;
		case 7://销售计划
			intent = new Intent(context, DetailSalePlanActivity.class);
			intent.putExtra("id", id);
			break;
		case 8://项目跟进
			intent = new Intent(context, DetailSaleProgressActivity.class);
			intent.putExtra("id", id);
			break;
		case 5://信息反馈
			intent = new Intent(context, DetailInfoActivity.class);
			intent.putExtra("id", id);
			break;
		case 3:
			intent = new Intent(context, DetailSignActivity.class);
			intent.putExtra("id_", id);
			break;
		default:
			break;
		}
		if(null != intent){
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session statistics start here and pause in onPause, so the two calls stay paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog helper is dropped only when the activity is really finishing, not when
		// Android destroys it for a configuration change.
		if (null != dialogTools && isFinishing()) {
			dialogTools = null;
		}
		// 取消页面注册
		EventBus.getInstance().unregister(this);
	}
}
