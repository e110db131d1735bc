/*
 * Shows a paged list of announcements fetched over HTTP. Pull-down refresh reloads page 1, and
 * pull-up load-more asks for the next page. Both gestures change the page counter and then call
 * netGetData. Its callback clears the shared list on page 1, appends the parsed rows and hands the
 * list to the adapter. A failed request steps the counter back, so a later load-more asks for the
 * same page again. Tapping a row opens a detail screen with that row's id, and the activity stays
 * registered on the event bus from onCreate until onDestroy.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.braravik.salesplus.adapter.GongGaoAdapter;
import com.braravik.salesplus.downrefresh.PullToRefreshLayout;
import com.braravik.salesplus.downrefresh.PullableListView;
import com.braravik.salesplus.entity.GongGaoEntity;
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

/**
 * 系统公告
 */
public class XiTongGongGaoActivity extends BaseActivity implements AdapterView.OnItemClickListener,PullToRefreshLayout.OnRefreshListener{
	private Context context;
	private DialogTools dialogTools;
	private PullableListView lv_refresh;
	private PullToRefreshLayout ll_refresh;
	private TextView tv_title;
	/**
	 * Backing list shared by reference with the adapter; netGetData changes it, and onItemClick
	 * indexes into it by row position.
	 */
	private List<GongGaoEntity> list;
	/**
	 * Page size, sent as the "rows" query parameter on every request.
	 */
	private int rows = 10;
	/**
	 * One-based page number: onRefresh resets it to 1, onLoadMore adds 1, and a failed request
	 * takes 1 away unless it is already 1.
	 */
	private int page = 1;
	private GongGaoAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xi_tong_gong_gao);
		EventBus.getInstance().register(this);
		
		// initView must run before setLisener and netGetData, since both use the views, list and
		// adapter it creates.
		initView();
		setLisener();
		tv_title.setText("系统公告");
		netGetData();
		// The adapter can be attached after the request starts because the callback fills the list
		// asynchronously and then calls adapter.setData.
		lv_refresh.setAdapter(adapter);
	}
	
	/**
	 * 初始化
	 */
	private void initView() {
		context = this;
		dialogTools = new DialogTools();
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		lv_refresh = (PullableListView) findViewById(R.id.lv_refresh);
		ll_refresh = (PullToRefreshLayout) findViewById(R.id.ll_refresh);
		
		list = new ArrayList<GongGaoEntity>();
		adapter = new GongGaoAdapter(context, list);
	}

	private void setLisener(){
		ll_refresh.setOnRefreshListener(this);
		lv_refresh.setOnItemClickListener(this);
	}
	
	/**
	 *关闭 上拉刷新和下拉加载的对话框
	 */
	private void onResoult(boolean flag) { //上拉下拉的头布局处理
		// Passes 0 to the layout's finish calls on success and 1 on failure; both header and
		// footer are finished, so whichever gesture started the request is closed.
		if(flag){
			ll_refresh.refreshFinish(0);
			ll_refresh.loadmoreFinish(0);
		}else{
			ll_refresh.refreshFinish(1);
			ll_refresh.loadmoreFinish(1);
		}
	}
	
	/**
	 * ListView的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent(context,DetailGongGaoActivity.class);
		// arg2 is the clicked row's position, used directly as an index into list.
		intent.putExtra("id", list.get(arg2).getId());
		startActivity(intent);
	}
	
	/**
	 * 请求网络获取数据
	 */
	private void netGetData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("page", page + "");
		params.addQueryStringParameter("rows", rows + "");
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

			@Override
			public void onStart() {
				if (!isFinishing()) {
					// The isFinishing guard keeps the dialog from being shown or dismissed on an
					// activity that is closing.
					dialogTools.showDialog(context, "");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (!isFinishing()) {
					dialogTools.dismissDialog();
				}
				PublicMethod.errorToast(context, error);
				// Undoes the increment made by onLoadMore, so a page-3 failure sets page back to
				// 2; page 1 is never decremented.
				if (page > 1) {
					page--;
				}
				onResoult(false);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!isFinishing()) {
					dialogTools.dismissDialog();
				}
				if(responseInfo!=null){
					JSONObject oJsonObject;
					try {
						oJsonObject = JSONObject.parseObject(responseInfo.result);
						// The pull headers are closed as successful as soon as the body parses,
						// even if the server then reports success as false.
						onResoult(true);
						if (oJsonObject.getBoolean("success")) {
							if(!oJsonObject.getString("msg").equals("")){
								Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
							// Page 1 replaces the list and later pages append to it, so with rows
							// at 10 a second page gives a list of up to 20 items.
							if (page == 1) // 如果是点击第一页访问网络
							{
								list.clear();
								adapter.setData(list);
							}
							JSONArray ja = oJsonObject.getJSONArray("rows");

							if (ja != null && ja.size() > 0)
							{
								for (int i = 0; i < ja.size(); i++) {
									list.add(ja.getObject(i, GongGaoEntity.class));
								}
								adapter.setData(list);
							}
						} else if ("1".equals(oJsonObject.getString("scode"))) {// scode为1时通知重新登录
							EventBus.getInstance().post(new ReLogin());
						} else {
							if(!"".equals(oJsonObject.getString("msg"))){
								Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						onResoult(false);
						e.printStackTrace();
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
					}
				}else{
					onResoult(false);
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.listnotice(), params,
				mRequestCallBack);
	}  
	
	/**
	 *刷新列表
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// With no network only the refresh header is closed, and page keeps its value.
		if(!CommonUtils.isNetWorkConnected(context)){
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if(ll_refresh !=null){
				ll_refresh.refreshFinish(1);
			}
			return;
		}else{
			page = 1;
			netGetData();	
		}
		
	}
	
	/**
	 *加载更多
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		if(!CommonUtils.isNetWorkConnected(context)){
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if(ll_refresh !=null){
				ll_refresh.loadmoreFinish(1);
			}
			return;
		}else{
			// page goes up before the request is sent; onFailure takes it back down.
			page++;
			netGetData();
		}
			
	}
	/**
     * 友盟统计分析
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    /**
     * 友盟统计分析
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// dialogTools is set to null once the finishing activity is destroyed.
		if (isFinishing()) {
			dialogTools = null;
		}
		EventBus.getInstance().unregister(this);
	}
}
