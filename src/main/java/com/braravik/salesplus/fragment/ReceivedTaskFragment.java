/*
 * Shows received tasks as a paged, searchable list filtered by status. Every query goes through
 * netGetData, which POSTs to URLUtil.tasklist() with page, size, an optional title and an optional
 * status. It snapshots page and the waiting gesture into the callback and keeps only the latest
 * request handle, cancelling the one before. Typing, pressing search, choosing a status in the
 * popup, pulling down and pulling up set page and filters first and then call netGetData.
 * onDestroy cancels the open request and empties the list.
 */
package com.braravik.salesplus.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.braravik.salesplus.R;
import com.braravik.salesplus.activity.DetailTaskActivity;
import com.braravik.salesplus.adapter.MyTaskAdapter;
import com.braravik.salesplus.downrefresh.PullToRefreshLayout;
import com.braravik.salesplus.downrefresh.PullableListView;
import com.braravik.salesplus.entity.TaskSendEntity;
import com.braravik.salesplus.utils.CommonUtils;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.ErrUtilLogin;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.URLUtil;
import com.braravik.salesplus.utils.XutilsHttpClient;

import java.util.ArrayList;
import java.util.List;

public class ReceivedTaskFragment extends Fragment implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener,
		TextView.OnEditorActionListener, PullToRefreshLayout.OnRefreshListener {
	private View view;
	// 控件
	private PullToRefreshLayout ll_refresh;
	/**任务列表*/
	private PullableListView lv_refresh;
	/**搜索栏*/
	private LinearLayout ll_search, ly_dressing, ll_noData;
	private MyTaskAdapter adapter;//任务集合适配器
	private List<TaskSendEntity> list;//任务集合

	/**弹出框控件*/
	private View dressing_pop;
	private LinearLayout ll_all, ll_finish,
			ll_noFinish;
	private EditText et_search;
	//搜索标志
	private String str_search = "";
	private InputMethodManager inputMethodManager;
	//状态以及状态选择集合标志
	private String str_dressing = "";
	// popUpWindow对象
	private PopupWindow mPopupwinow = null;
	private Context context;
	/**
	 * Handle of the most recent request only; netGetData cancels it before sending the next one.
	 */
	private HttpHandler handler;
	//分页参数
	private int rows=10;
	/**
	 * 1-based page index; netGetData captures its value at send time so the callback works with
	 * the page it asked for.
	 */
	private int page=1;
	//下拉刷新结束标志
	private boolean isRefresh=true;
	// Gesture the next request finishes: 0 none, 1 refresh, 2 load more.
	private int finishType=0;
	private DialogTools dialogTools;//加载框



	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		//软键盘
		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		view = inflater.inflate(R.layout.fragment_myclientmsg, null);
		initView();
		setListener();
		// Clears any initial focus on the search box before the first page-1 load.
		et_search.clearFocus();
		netGetData();
		
		return view;
	}


	private void initView() {
		context=getActivity();//初始化上下文
		dialogTools=new DialogTools();//加载框

		ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
		ly_dressing = (LinearLayout) view.findViewById(R.id.ly_dressing);
		ll_noData = (LinearLayout) view.findViewById(R.id.ll_noData);
		et_search = (EditText) view.findViewById(R.id.et_search);
		
		// 弹出框控件定义
		dressing_pop = (View) LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_mytask, null);
		ll_all = (LinearLayout) dressing_pop.findViewById(R.id.ll_all);
		ll_finish = (LinearLayout) dressing_pop.findViewById(R.id.ll_finish);
		ll_noFinish = (LinearLayout) dressing_pop
				.findViewById(R.id.ll_noFinish);

		lv_refresh = (PullableListView) view.findViewById(R.id.lv_refresh);
		ll_refresh = (PullToRefreshLayout) view.findViewById(R.id.ll_refresh);
		
		// 实例化数据集合并设置适配器
		list = new ArrayList<TaskSendEntity>();
		adapter = new MyTaskAdapter(context, list);
		// The adapter shares the list object that the callback clears and appends to.
		lv_refresh.setAdapter(adapter);

	}

	private void setListener() {
		// 添加监听
		ll_search.setOnClickListener(this);
		ly_dressing.setOnClickListener(this);

		lv_refresh.setOnItemClickListener(this);
		et_search.setOnEditorActionListener(this);
		et_search.addTextChangedListener(textWatcher);
		//刷新事件
		ll_refresh.setOnRefreshListener(this);
		//状态选择监听
		ll_all.setOnClickListener(this);
		ll_finish.setOnClickListener(this);
		ll_noFinish.setOnClickListener(this);

	}

	/**
	 * A field initializer, so it exists before setListener registers it.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs after every edit, so each keystroke restarts from page 1 with no status filter;
			// netGetData cancels the request still open from the previous keystroke.
			str_search = et_search.getText().toString();
			page=1;
			str_dressing="";
			netGetData();
		}
	};





	private void netGetData() {
		//任务集合网络请求
		final int reqPage = page;
		// Example: a pull-up sets finishType to 2 and page to 3; this request keeps reqPage 3 and
		// reqFinish 2, and finishType returns to 0 for the next caller.
		final int reqFinish = finishType;
		finishType = 0;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("list_type","2");
		params.addQueryStringParameter("page",page+"");
		params.addQueryStringParameter("rows",rows+"");
		if (!str_search.equals("")) {
			params.addQueryStringParameter("task_title_L", str_search+"");
		}
		if (!str_dressing.equals("")) {
			params.addQueryStringParameter("istatus_", str_dressing+"");
		}

		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				dialogTools.showDialog(context,"");
			}

			// Records the outcome, steps a failed later page back and ends the gesture that sent it.
			private void finishRequest(boolean ok) {
				isRefresh = ok;
				if (!ok && reqPage > 1 && page == reqPage) {
					page = reqPage - 1;
				}
				// Closes only the gesture captured when this request was sent, with 0 for success
				// and 1 for failure.
				if (reqFinish == 1) {
					ll_refresh.refreshFinish(ok ? 0 : 1);
				} else if (reqFinish == 2) {
					ll_refresh.loadmoreFinish(ok ? 0 : 1);
				}
			}

			@Override
			public void onCancelled() {
				// A cancelled request dismisses the dialog and ends its own gesture as failed.
				dialogTools.dismissDialog();
				finishRequest(false);
			}

			@Override
			public void onFailure(HttpException error,
								  String arg1) {
				//关闭dialog
				dialogTools.dismissDialog();
				finishRequest(false);
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				//关闭dialog
				dialogTools.dismissDialog();
				//接收数据
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						boolean success = oJsonObject.getBoolean("success");
						if (success) {
							//下拉刷新清空数据
							if (reqPage == 1) {
								list.clear();
								adapter.setData(list);
							}
							//封装数据
							JSONArray ja = oJsonObject.getJSONArray("rows");
							if (ja != null && ja.size() > 0) {
								for (int i = 0; i < ja.size(); i++) {
									TaskSendEntity entity = ja.getObject(i, TaskSendEntity.class);
									list.add(entity);
									// Any non-empty page shows the list and hides the no-data
									// view.
									ll_refresh.setVisibility(View.VISIBLE);
									ll_noData.setVisibility(View.GONE);
								}
								adapter.setData(list);
							} else {
								// An empty later page keeps the rows already shown; an empty first
								// page shows the no-data view instead.
								if (reqPage != 1) {
									ll_refresh.setVisibility(View.VISIBLE);
									ll_noData.setVisibility(View.GONE);
								}else{
									//没有数据
									ll_refresh.setVisibility(View.GONE);
									ll_noData.setVisibility(View.VISIBLE);
								}
                            }
							finishRequest(true);
						}else{
                            //登录超时则重新登录
                            ErrUtilLogin el = new ErrUtilLogin();
                            // When isOvertime judges the response to be a login timeout, login()
                            // is called; the request still ends as a failure.
                            if (el.isOvertime(context, oJsonObject)) {
                                el.login();
                            }
							finishRequest(false);
						}
					} catch (Exception e) {
						// Catches parse errors and a missing "success" field, since the null
						// Boolean would be unboxed.
						finishRequest(false);
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
					}
				} else {
					finishRequest(false);
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		};


		// Only this latest handle is kept, for cancelling in onDestroy; the previous one is cancelled first.
		if (handler!=null) {
			handler.cancel();
		}
		handler=MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.tasklist(), params, mRequestCallBack);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each status choice closes the popup, restarts from page 1 and keeps the current title
		// search.
		case R.id.ly_dressing:
			showPopwindow();
			break;
		case R.id.ll_all:
			str_dressing = "";
			mPopupwinow.dismiss();
			page=1;
			netGetData();
			break;
		case R.id.ll_finish:
			str_dressing = "2";
			mPopupwinow.dismiss();
			page=1;
			netGetData();
			break;
		case R.id.ll_noFinish:
			str_dressing = "1";
			mPopupwinow.dismiss();
			page=1;
			netGetData();
			break;
		case R.id.ll_search:
			// Hides the keyboard, then reaches default, which does nothing more.
			showSoftKeyboard();
		default:
			break;
		}
	}

	//popwindow的弹出
	private void showPopwindow() {
		if (mPopupwinow == null) {
			mPopupwinow = new PopupWindow(dressing_pop,300,LinearLayout.LayoutParams.WRAP_CONTENT, true);
			mPopupwinow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		// Shown directly under the filter bar with no offset.
		mPopupwinow.showAsDropDown(ly_dressing, 0, 0);
	}


	// 隐藏软键盘
	void showSoftKeyboard() {
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// 软键盘搜索键进行搜索操作
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Both branches below do the same thing: reset page and status filter, then reload with
		// the box's current text.
		if (actionId == 3
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
			((InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(((Activity) context)
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			str_search = et_search.getText().toString();
			if (TextUtils.isEmpty(str_search)) {
				page=1;
				str_dressing="";
				netGetData();
			} else {
				page=1;
				str_dressing="";
				netGetData();
			}
		}

		// Returns true for every action, so all editor actions count as handled here.
		return true;
	}


	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (ll_refresh != null) {
				ll_refresh.refreshFinish(1);
			}
		}else{
			// A refresh restarts at page 1 and marks itself as the gesture the next request
			// closes.
			page=1;
			finishType=1;
			netGetData();
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// 加载数据操作
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			// Offline, the gesture is closed as failed at once and page is left unchanged.
			if (ll_refresh != null) {
				ll_refresh.loadmoreFinish(1);
			}
		}else{
			// page is advanced before sending; a failed response steps it back if nothing else
			// changed it.
			page++;
			finishType=2;
			netGetData();
		}
		
	}

	//条目点击事件
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		TaskSendEntity entity = list.get(arg2);
		entity.setMsgnum("0");
		list.set(arg2, entity);
		adapter.setData(list);
		Intent intent = new Intent(getActivity(), DetailTaskActivity.class);
		// The row's id goes under "id" with type "2", matching the list_type sent in the request.
		intent.putExtra("id", list.get(arg2).getId() + "");
		intent.putExtra("type", "2");
		startActivity(intent);
		
	}



	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		if (handler!=null) {
			// Cancels any open request so its callback does not run after the view is gone.
			handler.cancel();
		}
		XutilsHttpClient.getInstence(context);
		// sHttpCache is static, so this clears the cache for every HttpUtils user in the process.
		HttpUtils.sHttpCache.clear();
		list.clear();
		adapter.setData(list);
		Log.e("WX","task>>receivedfragment");
		super.onDestroy();
	}



	
}
