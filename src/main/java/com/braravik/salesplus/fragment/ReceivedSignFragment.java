/*
 * Shows a paged list of sign records fetched by POST from URLUtil.receivedSign(). Pull-down
 * rebuilds the list and pull-up extends it. onRefresh and onLoadMore set page and pendingFinish,
 * then call netGetData, whose callback fills signRecEntities. Every outcome of a sent request ends
 * in finishRequest, which records it, steps page back after a failed later page and closes the
 * waiting gesture. Tapping a row clears its message count and opens DetailSignActivity.
 */
package com.braravik.salesplus.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.braravik.salesplus.R;
import com.braravik.salesplus.activity.DetailSignActivity;
import com.braravik.salesplus.adapter.SignRecAdapter;
import com.braravik.salesplus.downrefresh.PullToRefreshLayout;
import com.braravik.salesplus.downrefresh.PullableListView;
import com.braravik.salesplus.entity.SignRecEntity;
import com.braravik.salesplus.utils.CommonUtils;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.ErrUtilLogin;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.URLUtil;

import java.util.ArrayList;
import java.util.List;

public class ReceivedSignFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener,PullToRefreshLayout.OnRefreshListener {
	private View view;
	private LinearLayout ll_search;
	private PullableListView lv_refresh;
	private PullToRefreshLayout ll_refresh;
	private LinearLayout ll_noData;
	/**
	 * Holds the same list instance as signRecEntities, so the callback mutates that list and then
	 * calls setData to redraw.
	 */
	private SignRecAdapter adapter;//签到记录的适配器
	private List<SignRecEntity> signRecEntities;//签到集合
	private DialogTools dialogTools;//加载对话框
	Context context;
	//软键盘
	private InputMethodManager inputMethodManager;
	//分页参数
	private int rows=10;
	/**
	 * 1-based page index read when a request is built and again when its response arrives; page 1
	 * means the list is replaced rather than extended.
	 */
	private int page=1;
	//下拉刷新结束标志
	private boolean isRefresh=true;
	//0 none, 1 refresh, 2 load more: the gesture waiting for the current request
	private int pendingFinish=0;


	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		//软键盘
		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		view = inflater.inflate(R.layout.fragment_myclientmsg, null);
		initView();
		setListener();
		// The layout also has a search bar, but no search parameter is sent here, so the bar is
		// hidden.
		ll_search.setVisibility(View.GONE);
		// The adapter must already exist, so this runs after initView.
		lv_refresh.setAdapter(adapter);
		//网络加载数据
		netGetData();
		return view;
	}


	private void initView() {
		context=getActivity();//初始化上下文
		dialogTools=new DialogTools();

		ll_search=(LinearLayout)view.findViewById(R.id.ll_search);
		ll_noData=(LinearLayout)view.findViewById(R.id.ll_noData);
		ll_refresh = (PullToRefreshLayout) view.findViewById(R.id.ll_refresh);
		lv_refresh=(PullableListView) view.findViewById(R.id.lv_refresh);

		signRecEntities=new ArrayList<SignRecEntity>();
		// The adapter is given the same list object the callback later clears and appends to.
		adapter=new SignRecAdapter(context,signRecEntities);
	}

	private void setListener() {
		lv_refresh.setOnItemClickListener(this);
		//刷新事件
		ll_refresh.setOnRefreshListener(this);
		
	}


	private void netGetData() {
		//签到记录网络请求
		RequestParams params = new RequestParams();
		// Both values are read at send time, so callers set page before calling netGetData.
		params.addQueryStringParameter("page",page+"");
		params.addQueryStringParameter("rows",rows+"");

		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// The dialog shown here is dismissed first on the failure path and on the success
				// path.
				dialogTools.showDialog(context,"");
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
						JSONObject object = JSONObject.parseObject(responseInfo.result);
						boolean success = object.getBoolean("success");
						if (success) {
							//下拉刷新清空数据
							if (page == 1) {
								signRecEntities.clear();
								adapter.setData(signRecEntities);
							}
							//封装数据
							JSONArray ja = object.getJSONArray("rows");
							if (ja != null && ja.size() > 0) {
								for (int i = 0; i < ja.size(); i++) {
									// fastjson maps each element of the "rows" array onto a
									// SignRecEntity, which is appended in server order.
									SignRecEntity signRecEntity=ja.getObject(i, SignRecEntity.class);
									signRecEntities.add(signRecEntity);
								}
								adapter.setData(signRecEntities);
							} else {
								// An empty later page keeps the current rows visible; an empty
								// first page swaps the list for the no-data view.
								if (page != 1) {
									ll_refresh.setVisibility(View.VISIBLE);
									ll_noData.setVisibility(View.GONE);
								}else{
									//没有数据
									ll_refresh.setVisibility(View.GONE);
									ll_noData.setVisibility(View.VISIBLE);
								}
							}
							// isRefresh is true only after a successful response, and every
							// failure path resets it to false. finishRequest sets it and picks the
							// finish code for a pending gesture.
							finishRequest(true);
						}else{
                            //登录超时则重新登录
                            ErrUtilLogin el = new ErrUtilLogin();
                            // When isOvertime judges the response to be a login timeout, login()
                            // is called; the request is still finished as a failure either way.
                            if (el.isOvertime(context, object)) {
                                el.login();
                            }
							finishRequest(false);
						}
					} catch (Exception e) {
						// Also reached when "success" is absent, because the null Boolean from
						// getBoolean is unboxed into a primitive.
						e.printStackTrace();
						finishRequest(false);
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
					}
				} else {
					// A null ResponseInfo is handled like a failed request.
					finishRequest(false);
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		};



		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.receivedSign(), params, mRequestCallBack);
	}

	/**
	 * Example: load more moves page from 2 to 3; if that request fails, page goes back to 2, so
	 * the next pull-up asks for page 3 again. A failed refresh leaves page at 1.
	 */
	private void finishRequest(boolean ok) {
		isRefresh=ok;
		if (!ok && page > 1) {
			page--;
		}
		if (pendingFinish == 1) {
			// The layout receives 0 on success and 1 on failure.
			ll_refresh.refreshFinish(ok ? 0 : 1);
		} else if (pendingFinish == 2) {
			ll_refresh.loadmoreFinish(ok ? 0 : 1);
		}
		// Cleared so that a later request started without a gesture does not close one.
		pendingFinish=0;
	}



	@Override
	public void onClick(View v) {
		// No view ids are matched; every click falls to default.
		switch (v.getId()) {
		
		default:
			break;
		}
	}


	// 隐藏软键盘
	void showSoftKeyboard() {
		// Hides the keyboard, not shows it, and only when the window's soft input mode is not
		// already hidden and some view has focus.
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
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
			// A refresh always restarts from page 1 and marks the refresh gesture as waiting.
			page=1;
			pendingFinish=1;
			netGetData();
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// 加载数据操作
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (ll_refresh != null) {
				ll_refresh.loadmoreFinish(1);
			}
		}else{
			// page is advanced before the request; finishRequest steps it back if the request
			// fails.
			page++;
			pendingFinish=2;
			netGetData();
		}
		
	}

	//条目点击事件
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The row position is used directly as the list index.
		SignRecEntity signRecEntity=signRecEntities.get(arg2);
		signRecEntity.setMsgnum("0");
		signRecEntities.set(arg2, signRecEntity);
		adapter.setData(signRecEntities);
		Intent intent = new Intent(getActivity(), DetailSignActivity.class);
		// The record id is passed as a string under the "id_" key.
		intent.putExtra("id_", signRecEntities.get(arg2).getId() + "");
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

	
}
