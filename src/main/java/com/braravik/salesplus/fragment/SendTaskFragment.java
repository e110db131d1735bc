/*
 * Shows a paged list of tasks, with an optional title search and a status filter chosen from a
 * drop-down popup. netGetData builds each request from the page, rows, str_search and str_dressing
 * fields and shows a progress dialog while the request runs. Before sending, it cancels the
 * previous request held in handler. Typing, the keyboard search action, filter choices and
 * onResume all restart at page 1. Pull gestures set pullState, and once a reply arrives finishPull
 * closes that gesture using isRefresh. onPause cancels the running request and closes any waiting
 * gesture as a failure.
 */
package com.braravik.salesplus.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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

import java.util.ArrayList;
import java.util.List;

public class SendTaskFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, TextView.OnEditorActionListener, PullToRefreshLayout.OnRefreshListener {
	private View view;
	private PullableListView lv_refresh;
	private MyTaskAdapter adapter;
	private List<TaskSendEntity> list;
	/** 自定义pop */
	private PopupWindow mPopupwinow;
	private View dressing_pop;
	private LinearLayout ll_all, ll_finish, ll_noFinish, ll_search, ly_dressing;
	private PullToRefreshLayout ll_refresh;
	private InputMethodManager inputMethodManager;
	private EditText et_search;
	/**
	 * Title search text, sent as task_title_L only when non-empty.
	 */
	private String str_search = "";
	/**
	 * Status filter, sent as istatus_ only when non-empty: "" comes from ll_all, "1" from
	 * ll_noFinish and "2" from ll_finish.
	 */
	private String str_dressing = "";
	private int rows = 10;
	private int page = 1;
	/**
	 * The running list request, kept so the next request or onPause can cancel it.
	 */
	private HttpHandler handler;
	private DialogTools dialogTools;
	/**数据为空*/
	private LinearLayout ll_noData;
	private Context context;
	private boolean isRefresh = true;
	/** 0: nothing waiting, 1: pull-to-refresh waiting, 2: load-more waiting for a result. */
	private int pullState = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		view = inflater.inflate(R.layout.fragment_myclientmsg, null);
		initView();
		initPopwindow();
		setListener();

		// Takes focus off the search box once the view is built.
		et_search.clearFocus();

		return view;
	}

	private void initView() {
		context=getActivity();
		dialogTools=new DialogTools();
		lv_refresh = (PullableListView) view.findViewById(R.id.lv_refresh);
		ll_refresh = (PullToRefreshLayout) view.findViewById(R.id.ll_refresh);
		ll_noData= (LinearLayout) view.findViewById(R.id.ll_noData);
		ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
		ly_dressing = (LinearLayout) view.findViewById(R.id.ly_dressing);
		et_search = (EditText) view.findViewById(R.id.et_search);
		list = new ArrayList<TaskSendEntity>();
		adapter = new MyTaskAdapter(context, list);
		lv_refresh.setAdapter(adapter);
	}

	/**
	 * 初始化筛选图标pop
	 */
	private void initPopwindow() {
		// The popup's content is inflated once here; the PopupWindow itself is created on the
		// first showPopwindow call.
		dressing_pop = LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_mytask, null);
		ll_all = (LinearLayout) dressing_pop.findViewById(R.id.ll_all);
		ll_finish = (LinearLayout) dressing_pop.findViewById(R.id.ll_finish);
		ll_noFinish = (LinearLayout) dressing_pop
				.findViewById(R.id.ll_noFinish);
	}

	private void setListener() {
		ll_search.setOnClickListener(this);
		ly_dressing.setOnClickListener(this);
		et_search.setOnEditorActionListener(this);
		et_search.addTextChangedListener(textWatcher);

		ll_all.setOnClickListener(this);
		ll_finish.setOnClickListener(this);
		ll_noFinish.setOnClickListener(this);
		lv_refresh.setOnItemClickListener(this);
		ll_refresh.setOnRefreshListener(this);
	}
	private void netGetData(){
	
		RequestParams params=new RequestParams();
		// list_type 1, page and rows go with every request; the title and status filters are added
		// only when they are set.
		params.addQueryStringParameter("list_type", 1+"");
		params.addQueryStringParameter("page", page+"");
		params.addQueryStringParameter("rows", rows+"");
		if(!str_search.equals("")){
			params.addQueryStringParameter("task_title_L", str_search+"");
		}
		if(!str_dressing.equals("")){
			params.addQueryStringParameter("istatus_", str_dressing+"");
		}
		RequestCallBack<String> mRequestCallBack=new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// Each outcome branch below dismisses the dialog shown here.
				dialogTools.showDialog(context, "");
				
			};

			@Override
			public void onFailure(HttpException error, String msg) {
				dialogTools.dismissDialog();
				isRefresh=false;
				PublicMethod.errorToast(context, error);
				finishPull();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(responseInfo!=null){
					try {
						JSONObject oJsonObject=JSONObject.parseObject(responseInfo.result);
						if(oJsonObject.getBoolean("success")){
							// Page 1 empties the list before appending. An empty result then shows
							// the no-data view only on page 1 and keeps the list visible on later
							// pages.
							if(page==1){
						    	list.clear();
						    	adapter.setData(list);
								ll_refresh.setVisibility(View.VISIBLE);	
								ll_noData.setVisibility(View.GONE);
							}
							JSONArray ja=oJsonObject.getJSONArray("rows");
							if(ja!=null&&ja.size()>0){
								for(int i=0;i<ja.size();i++){
									list.add(ja.getObject(i, TaskSendEntity.class));
								}
								adapter.setData(list);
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
							dialogTools.dismissDialog();
						}else{
							ErrUtilLogin el=new ErrUtilLogin();
							// When ErrUtilLogin judges the failure reply to be a session timeout,
							// login is run again.
							if(el.isOvertime(context, oJsonObject)){
								el.login();
							}
							isRefresh=false;
							dialogTools.dismissDialog();
						}
					} catch (Exception e) {
						isRefresh=false;
						dialogTools.dismissDialog();
						e.printStackTrace();
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
					}

				}else{
					isRefresh=false;
					dialogTools.dismissDialog();
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
				// Runs after every success-path branch, so a waiting gesture is always closed.
				finishPull();
			}
		};
		// A newer list request cancels the one still pending, so its late reply cannot replace newer rows.
		if(handler!=null){
			handler.cancel();
		}
		handler=MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.tasklist(), params, mRequestCallBack);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The three filter options live inside the popup, so they can only be clicked after
		// showPopwindow has created mPopupwinow. Each one sets the status, dismisses the popup and
		// reloads from page 1.
		case R.id.ll_all:
			str_dressing = "";
			mPopupwinow.dismiss();
			page = 1;
			netGetData();
			break;
		case R.id.ll_search:
			showSoftKeyboard();
			break;
		case R.id.ll_finish:
			str_dressing = "2";
			mPopupwinow.dismiss();
			page = 1;
			netGetData();
			break;
		case R.id.ll_noFinish:
			str_dressing = "1";
			mPopupwinow.dismiss();
			page = 1;
			netGetData();
			break;
		case R.id.ly_dressing:
			showPopwindow();
			break;
		default:
			break;
		}
	}

	/**
	 * 展示筛选图标
	 */
	private void showPopwindow() {
		// Built once with a fixed width of 300 pixels and a focusable popup. The transparent
		// background drawable lets a touch outside or the back key dismiss it.
		if (mPopupwinow == null) {
			// 第2个参数是View的width，第3个参数是View的height
			mPopupwinow = new PopupWindow(dressing_pop,300,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopupwinow.setBackgroundDrawable(new ColorDrawable(0));
		}
		// 第1个参数是要依赖的View，第2、3个参数是X轴和Y轴的偏移
		mPopupwinow.showAsDropDown(ly_dressing, 0, 0);
	}

	// 隐藏软键盘
	void showSoftKeyboard() {
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				&& getActivity().getCurrentFocus() != null)
			inputMethodManager.hideSoftInputFromWindow(getActivity()
					.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped row's message count is set to "0" and pushed back through the adapter before
		// DetailTaskActivity opens with the row's id and type "1".
		TaskSendEntity taskSendEntity=list.get(position);
		taskSendEntity.setMsgnum(0+"");
		list.set(position, taskSendEntity);
		adapter.setData(list);
		Intent i = new Intent(getActivity(), DetailTaskActivity.class);
		i.putExtra("id", list.get(position).getId() + "");
		i.putExtra("type", "1");
		startActivity(i);
	}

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
			// Every edit, including clearing the box, restarts at page 1 without the status
			// filter. Each keystroke therefore sends a request, and each one cancels the one
			// before.
			str_search = et_search.getText().toString();
			page = 1;
			str_dressing = "";
			netGetData();
		}

	};

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the search action or the search key is handled. Both branches below do the same
		// thing, so empty text reloads the unfiltered list. The method returns true for every
		// editor action, consuming it.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// 隐藏软键盘
			imm.hideSoftInputFromWindow(
					((Activity) context).getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			str_search = et_search.getText().toString();
			if (!TextUtils.isEmpty(str_search)) {
				page = 1;
				str_dressing = "";
				netGetData();
			} else {
				page = 1;
				str_dressing = "";
				netGetData();
			}
		}
		return true;
	}



	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if(!CommonUtils.isNetWorkConnected(context)){	
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (ll_refresh != null)
				ll_refresh.refreshFinish(1);
			return;
		}
		// Marks a refresh as waiting, so finishPull closes the spinner when the page-1 reply
		// comes.
		page=1;
		pullState=1;
		netGetData();
}
	
	

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Without a network connection, the gesture closes with failure code 1 and page is left
		// unchanged.
		if(!CommonUtils.isNetWorkConnected(context)){	
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (ll_refresh != null)
				ll_refresh.loadmoreFinish(1);
			return;
		}
		// A failed reply makes finishPull undo this increment.
		page=page+1;
		pullState=2;
		netGetData();
	}

	/***
	 * Ends a waiting pull-to-refresh or load-more with the outcome of the request that finished.
	 * 数据请求不成功，显示之前的页面
	 */
	private void finishPull(){
		// Result code 0 means success and 1 failure. After a failed load-more, page steps back
		// unless it is already 1: a load-more from page 2 requests 3, fails, and page returns to
		// 2. pullState returns to 0 on every call, so plain loads from search, filter or onResume
		// close nothing.
		int result = isRefresh ? 0 : 1;
		if(pullState==1){
			ll_refresh.refreshFinish(result);
		}else if(pullState==2){
			if(!isRefresh&&page>1){
				page-=1;
			}
			ll_refresh.loadmoreFinish(result);
		}
		pullState=0;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		page=1;
		netGetData();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// handler is non-null once any request has started. Pausing cancels it, removes the dialog
		// and treats the request as failed, so a waiting gesture closes and a load-more page is
		// rolled back.
		if(handler!=null){
			handler.cancel();
			dialogTools.dismissDialog();
			isRefresh=false;
			finishPull();
		}
	}
	
	@Override
	public void onDestroy() {
		// The list is emptied and pushed to the adapter before the fragment is destroyed.
		list.clear();
		adapter.setData(list);
		Log.e("WX", "task>>sendfragment");
		super.onDestroy();
	}

}
