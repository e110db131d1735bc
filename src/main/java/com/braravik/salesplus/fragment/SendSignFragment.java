/*
 * Shows a paged list of sign records, fetched by POST with page and rows parameters into
 * signMyEntities, which backs SignMyAdapter. onResume reloads from page 1. Pull-to-refresh resets
 * page to 1 and load-more advances it; each sets pendingMode before calling netGetData, so the
 * reply can close the matching gesture. netGetData captures mode and page when the request starts,
 * and its callback records the outcome in isRefresh before calling finishLoad. Tapping a row
 * clears its message count and opens DetailSignActivity with the row's id.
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
import com.braravik.salesplus.adapter.SignMyAdapter;
import com.braravik.salesplus.downrefresh.PullToRefreshLayout;
import com.braravik.salesplus.downrefresh.PullableListView;
import com.braravik.salesplus.entity.SignMyEntity;
import com.braravik.salesplus.utils.CommonUtils;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.ErrUtilLogin;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.URLUtil;

import java.util.ArrayList;
import java.util.List;

public class SendSignFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {
	private View view;
	private PullableListView lv_refresh;
	private LinearLayout ll_search,ll_noData;
	private PullToRefreshLayout ll_refresh;
	private SignMyAdapter adapter;
	private List<SignMyEntity> signMyEntities;
	private InputMethodManager inputMethodManager;
	/**
	 * Page size sent with every request, so each page holds up to 10 rows.
	 */
	private int rows = 10;
	/**
	 * One-based page number sent to the server; page 1 replaces the list contents, any higher page
	 * appends to them.
	 */
	private int page = 1;
	/**
	 * Outcome of the latest reply, written by every callback branch just before finishLoad reads
	 * it: true when the server reports success, false on a failed request, a failure flag, a parse
	 * exception or a null response.
	 */
	private boolean isRefresh=true;
	/** 0 for a plain load, 1 for a pull-to-refresh, 2 for a load-more; taken by the next netGetData. */
	private int pendingMode=0;
	private DialogTools dialogTools;
	Context context;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		view = inflater.inflate(R.layout.fragment_myclientmsg, null);
		initView();
		setListener();
		// The shared layout includes a search bar, and this list hides it.
		ll_search.setVisibility(View.GONE);
		return view;
	}

	private void initView() {
		context=getActivity();
		dialogTools = new DialogTools();
		ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
		ll_noData= (LinearLayout) view.findViewById(R.id.ll_noData);
		ll_refresh = (PullToRefreshLayout) view.findViewById(R.id.ll_refresh);
		lv_refresh = (PullableListView) view.findViewById(R.id.lv_refresh);
		signMyEntities = new ArrayList<SignMyEntity>();
		adapter = new SignMyAdapter(context, signMyEntities);
		lv_refresh.setAdapter(adapter);
	}

	private void setListener() {
		lv_refresh.setOnItemClickListener(this);
		ll_refresh.setOnRefreshListener(this);
	}
	private void netGetData(){

		// Mode and page are captured when the request starts, and the callback uses these copies
		// rather than the live fields, which a later gesture may change before the reply arrives.
		final int mode=pendingMode;
		final int reqPage=page;
		// Clearing the mode here means a later plain load, such as the one from onResume, reaches
		// finishLoad with mode 0 and does not close a gesture it never started.
		pendingMode=0;
		RequestParams params=new RequestParams();	
		params.addQueryStringParameter("page", page+"");
		params.addQueryStringParameter("rows", rows+"");
		RequestCallBack<String> mRequestCallBack=new RequestCallBack<String>() {

			@Override
			public void onStart() {

			};

			@Override
			public void onFailure(HttpException error, String msg) {
				isRefresh=false;
				PublicMethod.errorToast(context, error);
				finishLoad(mode, reqPage);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(responseInfo!=null){
					try {
						JSONObject oJsonObject=JSONObject.parseObject(responseInfo.result);
						// On success, page 1 first empties the list; an empty rows array then
						// shows the no-data view on page 1 but keeps the list visible on later
						// pages.
						if(oJsonObject.getBoolean("success")){
							if(page==1){
								signMyEntities.clear();
								adapter.setData(signMyEntities);
								ll_refresh.setVisibility(View.VISIBLE);
								ll_noData.setVisibility(View.GONE);
							}
							JSONArray ja=oJsonObject.getJSONArray("rows");
							if(ja!=null&&ja.size()>0){
								for(int i=0;i<ja.size();i++){
									// fastjson converts each element to a SignMyEntity, which is
									// appended in server order.
									signMyEntities.add(ja.getObject(i, SignMyEntity.class));
									ll_refresh.setVisibility(View.VISIBLE);
									ll_noData.setVisibility(View.GONE);
								}
								adapter.setData(signMyEntities);
							}else{
								if(page!=1){
									ll_refresh.setVisibility(View.VISIBLE);
									ll_noData.setVisibility(View.GONE);
								}else{
									ll_refresh.setVisibility(View.GONE);
									ll_noData.setVisibility(View.VISIBLE);
								}
							}
							isRefresh=true;
						}else{
							ErrUtilLogin el=new ErrUtilLogin();
							// When ErrUtilLogin judges the failure reply to be a session timeout,
							// login is run again.
							if(el.isOvertime(context, oJsonObject)){
								el.login();
							}
							isRefresh=false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						isRefresh=false;
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
					}

				}else{
					isRefresh=false;
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
				finishLoad(mode, reqPage);
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.sendSign(), params, mRequestCallBack);
	}

	/***
	 * 数据请求不成功，显示之前的页面
	 */
	private void finishLoad(int mode, int reqPage){
		// Mode 1 closes the refresh spinner with 0 for success or 1 for failure. Mode 2 closes
		// load-more, and after a failure it steps page back so the next load-more retries the same
		// page: a load-more from page 2 requests 3, fails, and page returns to 2. It does this
		// only if no other gesture has moved page since. Mode 0 does nothing.
		if(mode==1){
			ll_refresh.refreshFinish(isRefresh?0:1);
		}else if(mode==2){
			if(!isRefresh&&page==reqPage){
				page=reqPage-1;
			}
			ll_refresh.loadmoreFinish(isRefresh?0:1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_search:
			showSoftKeyboard();
			break;
		default:
			break;
		}
	}

	// 隐藏软键盘
	void showSoftKeyboard() {
		// Hides the keyboard only when the window's soft-input state is not already hidden and
		// some view has focus, whose window token is needed for the call.
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				&& getActivity().getCurrentFocus() != null)
			inputMethodManager.hideSoftInputFromWindow(getActivity()
					.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Without a network connection, the spinner closes with failure code 1 and page is left
		// unchanged.
		if(!CommonUtils.isNetWorkConnected(context)){	
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (ll_refresh != null)
				ll_refresh.refreshFinish(1);
			return;
		}
		page=1;
		pendingMode=1;
		netGetData();
}
	
	

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		if(!CommonUtils.isNetWorkConnected(context)){	
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (ll_refresh != null)
				ll_refresh.loadmoreFinish(1);
			return;
		}
		// On failure, finishLoad undoes this increment.
		page=page+1;
		pendingMode=2;
		netGetData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped row's message count is set to "0" and pushed back through the adapter, so its
		// badge clears before the detail screen opens; the id goes in the "id_" extra as a string.
		SignMyEntity signMyEntity=signMyEntities.get(position);
		signMyEntity.setMsgnum(0+"");
		signMyEntities.set(position, signMyEntity);
		adapter.setData(signMyEntities);
		Intent i = new Intent(getActivity(), DetailSignActivity.class);
		i.putExtra("id_", signMyEntities.get(position).getId() + "");
		startActivity(i);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads the first page. pendingMode is already 0 here, so no gesture is
		// closed.
		page=1;
		netGetData();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}
	
}
