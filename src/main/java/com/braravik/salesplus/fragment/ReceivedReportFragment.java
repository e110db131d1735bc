/*
 * Shows a paged, pull-to-refresh list of received work reports, requested from the same report
 * list URL with list_type 2. onCreateView sets up the views and loads page 1. onRefresh and
 * onLoadMore set page and pendingAction and then call netGetData. The request callback fills the
 * shared reportEntities list and passes its result to finishPending. finishPending closes the
 * indicator named by pendingAction and resets it to 0. Tapping a row zeroes its message count and
 * opens the detail screen.
 */
package com.braravik.salesplus.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.braravik.salesplus.activity.DetailWAMActivity;
import com.braravik.salesplus.adapter.ReportAdapter;
import com.braravik.salesplus.downrefresh.PullToRefreshLayout;
import com.braravik.salesplus.downrefresh.PullToRefreshLayout.OnRefreshListener;
import com.braravik.salesplus.downrefresh.PullableListView;
import com.braravik.salesplus.entity.WorkReportEntity;
import com.braravik.salesplus.utils.CommonUtils;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.ErrUtilLogin;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.URLUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 收到的报告界面
 */
public class ReceivedReportFragment extends Fragment implements OnClickListener,
								OnItemClickListener,OnRefreshListener {
	private InputMethodManager inputMethodManager;
	private View view;// 根view
	private LinearLayout ll_search;// 搜索
	private LinearLayout ll_noData;// 无数据

	private PullableListView lv_refresh;
	private PullToRefreshLayout ll_refresh;// 刷新
	private ReportAdapter adapter;
	private List<WorkReportEntity> reportEntities;
	private Context context;
	private DialogTools dialogTools;
	
	/**
	 * Both go out as query parameters. page is 1-based: onRefresh sets it to 1, onLoadMore raises
	 * it, and finishPending lowers it after a failed load-more.
	 */
	private int rows = 10;// 每页显示行数
	private int page = 1;// 页码
	
	/**
	 * Holds the result of the latest reply. It is false after a success:false reply, a parse
	 * exception or a null response, and true after a success reply. onSuccess passes it to
	 * finishPending.
	 */
	private boolean isRefresh = true;// 标识是否刷新
	/**
	 * The refresh callbacks set this before each request. The first load from onCreateView leaves
	 * it at 0, so finishPending only resets it.
	 */
	private int pendingAction = 0;// 当前请求来源：0 初次加载 1 下拉刷新 2 上拉加载
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		view = inflater.inflate(R.layout.fragment_myclientmsg, null);
		initView();
		setListener();
		// The shared layout's search bar is not used here.
		ll_search.setVisibility(View.GONE);

		// The first load runs with page 1 and pendingAction 0.
		netGetData();

		return view;
	}

	private void initView() {
		context = getActivity();
		dialogTools = new DialogTools();
		ll_noData = (LinearLayout) view.findViewById(R.id.ll_noData);
		ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
		ll_refresh = (PullToRefreshLayout) view.findViewById(R.id.ll_refresh);
		lv_refresh = (PullableListView) view.findViewById(R.id.lv_refresh);
		reportEntities = new ArrayList<WorkReportEntity>();
		adapter = new ReportAdapter(context, reportEntities);
		lv_refresh.setAdapter(adapter);
	}

	private void setListener() {
		// listview条目的点击事件
		lv_refresh.setOnItemClickListener(this);
		ll_refresh.setOnRefreshListener(this);
	}


	/**
	 * 获取收到的报告数据
	 */
	private void netGetData() {
		RequestParams params = new RequestParams();
		// 2 asks the server for the received list. MyReportFragment sends 1 to the same URL.
		params.addQueryStringParameter("list_type", "2");
		params.addQueryStringParameter("page", page + "");
		params.addQueryStringParameter("rows", rows + "");
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// The progress dialog is shown for every request, including refresh and load-more.
				dialogTools.showDialog(context,"");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialogTools.dismissDialog();
				isRefresh = false;
				PublicMethod.errorToast(context, error);
				// A network or HTTP error always counts as a failure for finishPending.
				finishPending(false);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialogTools.dismissDialog();

				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject
								.parseObject(responseInfo.result);

						if (oJsonObject.getBoolean("success")) {
							// A page-1 success clears the list first, so a refresh shows only the
							// new first page. Later pages append to what is already shown.
							if (page == 1) {
								reportEntities.clear();
								adapter.setData(reportEntities);
							}
							
							JSONArray ja = oJsonObject.getJSONArray("rows");
							
							//判断服务器返回是否有数据
							if(ja != null && ja.size()>0)
							{
								for (int i = 0; i < ja.size(); i++) {
						
									// fastjson converts each element of the rows array into a
									// WorkReportEntity.
									reportEntities.add(ja.getObject(i,WorkReportEntity.class));
									
								}
								adapter.setData(reportEntities);
							}
							else
							{
								// An empty later page keeps the list visible and leaves page at
								// the number just requested. Because success is true,
								// finishPending does not lower it. An empty page 1 swaps the list
								// for the no-data view.
								if(page != 1)
								{
									ll_refresh.setVisibility(View.VISIBLE);
									ll_noData.setVisibility(View.GONE);
								}
								else
								{
									ll_refresh.setVisibility(View.GONE);
									ll_noData.setVisibility(View.VISIBLE);
								}
							}
							isRefresh = true;

						} else {
							// For a success:false reply, a new login starts only when isOvertime
							// reports it. The reply is still treated as a failure.
							ErrUtilLogin el = new ErrUtilLogin();
							if (el.isOvertime(context, oJsonObject)) {
								el.login();
							}
							isRefresh = false;
						}
					} catch (Exception e) {
						// Any exception while parsing the body or reading its fields counts as a
						// failure, with a short toast.
						e.printStackTrace();
						isRefresh = false;
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					isRefresh = false;
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
				// Each onSuccess path ends here, so the open indicator is always closed.
				finishPending(isRefresh);

			}

		};

		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST,
				URLUtil.reportList(), params, mRequestCallBack);

	}

	/**
	 * 请求结束后结束刷新或加载状态
	 */
	private void finishPending(boolean success) {
		// A refresh indicator closes with 0 on success and 1 otherwise. A failed load-more lowers
		// page so the same page is requested next time; for example, page 1 is raised to 2, the
		// request fails, and page goes back to 1. The page > 1 check keeps page from dropping
		// below 1.
		if (pendingAction == 1) {
			ll_refresh.refreshFinish(success ? 0 : 1);
		} else if (pendingAction == 2) {
			if (!success && page > 1) {
				page--;
			}
			ll_refresh.loadmoreFinish(success ? 0 : 1);
		}
		pendingAction = 0;
	}

	/**
	 * 下拉刷新 加载
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

		// Without a network the indicator is closed as failed and no request is made. page and
		// pendingAction keep their values.
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (ll_refresh != null) {
				ll_refresh.refreshFinish(1);
			}
		}else {

			page = 1;
			pendingAction = 1;
			netGetData();
		}

	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (ll_refresh != null) {
				ll_refresh.loadmoreFinish(1);
			}
		} else {

			// page is raised before the request. finishPending lowers it again if this load-more
			// fails.
			page++;
			pendingAction = 2;
			netGetData();
		}

	}

	/**
	 * View OnClick
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 搜索
		case R.id.ll_search:

			break;
		default:
			break;
		}
	}

	/**
	 * 软键盘
	 */
	void showSoftKeyboard() {
		// This hides the soft keyboard from the focused view unless the window's soft input mode
		// is SOFT_INPUT_STATE_HIDDEN. It needs a focused view to get a window token.
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getActivity()
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
			// The tapped position indexes reportEntities directly. The entry's message count is
			// set to "0" and the list is handed back to the adapter before the detail activity
			// starts with the id and type as strings.
			WorkReportEntity entity=reportEntities.get(position);
			//把该条目消息数置为0
			entity.setMsgnum("0");
			
			reportEntities.set(position, entity);
			adapter.setData(reportEntities);
		
			
			Intent intent=new Intent(getActivity(),DetailWAMActivity.class);
			intent.putExtra("id_", reportEntities.get(position).getId()+"");
			intent.putExtra("type", reportEntities.get(position).getType()+"");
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
