/*
 * Shows team totals and a paged list of subordinates, and lets the user pick one of them or all of
 * them as a search filter. onCreate first requests the three team counters, and only after that
 * call succeeds does it request the first page of rows. The list is one shared instance, cleared
 * on page 1 and appended to on later pages, and the adapter displays it. Pull-down resets page to
 * 1, and pull-up increments it before the request. Failed list requests step page back, except
 * when the server reports success as false. Picking a row posts SeachEven with that row's id, the
 * all button posts an empty one, and either way the screen closes.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.braravik.salesplus.adapter.AllUnderAdapter;
import com.braravik.salesplus.downrefresh.PullToRefreshLayout;
import com.braravik.salesplus.downrefresh.PullableListView;
import com.braravik.salesplus.entity.AllUnderEntity;
import com.braravik.salesplus.events.SeachEven;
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
 * 全部下属
 *
 */
public class AllUnderActivity extends BaseActivity implements View.OnClickListener,PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
	private LinearLayout ll_back;
	private TextView tv_title;
	// 总计
	private TextView tv_allNum;
	private TextView tv_newAdd;
	private TextView tv_successNum;
	private Button btn_all;
	private PullableListView lv_refresh;
	private PullToRefreshLayout ll_refresh;
	private AllUnderAdapter adapter;
	/**
	 * Created once in initView and handed to the adapter, then changed in place. onItemClick
	 * indexes it by position.
	 */
	private List<AllUnderEntity> list;
	private Context context;
	private DialogTools dialogTools;
	/**
	 * Page size sent with every list request.
	 */
	private int rows = 10; // 请求数据条数
	/**
	 * One-based page number. For example, after two load-more gestures it is 3.
	 */
	private int page = 1; // 当前页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_under);
		EventBus.getInstance().register(this);
		initView();
		setListener();
		ll_back.setVisibility(View.VISIBLE);
		tv_title.setText("全部下属");
		// The adapter starts with an empty list, so the first page appears once netGetList fills
		// it.
		lv_refresh.setAdapter(adapter);
		netGetData();
	}

	private void initView() {
		context = this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		dialogTools = new DialogTools();
		tv_allNum = (TextView) findViewById(R.id.tv_allNum);
		tv_newAdd = (TextView) findViewById(R.id.tv_newAdd);
		tv_successNum = (TextView) findViewById(R.id.tv_successNum);
		btn_all = (Button) findViewById(R.id.btn_all);

		lv_refresh = (PullableListView) findViewById(R.id.lv_refresh);
		ll_refresh = (PullToRefreshLayout) findViewById(R.id.ll_refresh);
		list = new ArrayList<AllUnderEntity>();
		adapter = new AllUnderAdapter(context, list);
	}

	private void setListener() {
		ll_refresh.setOnRefreshListener(this);
		lv_refresh.setOnItemClickListener(this);
		btn_all.setOnClickListener(this);
	}

	// ---------------------------------点击事件-------------------------------
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_all:
			// Result code 2 and an empty-id SeachEven mark the all choice. A row click posts an id
			// and sets no result.
			setResult(2);
			SeachEven seachEven = new SeachEven("");
			EventBus.getInstance().post(seachEven);
			finish();
			break;
		}
	}

	// ---------------------------------接口请求-------------------------------
	/**
	 *
	 *Description: 查看我的团队统计数的接口
	 */
	private void netGetData() {
		RequestParams params = new RequestParams();
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}
			@Override
			public void onFailure(HttpException error, String arg1) {
				// On failure only a toast is shown, and the list is never requested.
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							if (!oJsonObject.getString("msg").equals(""))
								Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							// The team object's customer_num, month_num and signed_num go straight
							// into the three counters.
							JSONObject jo = oJsonObject.getJSONObject("team");
							tv_allNum.setText(jo.getString("customer_num"));
							tv_newAdd.setText(jo.getString("month_num"));
							tv_successNum.setText(jo.getString("signed_num"));
							// Chained here, so the list loads only after the counts succeed.
							netGetList();
						} else {
							if ("1".equals(oJsonObject.getString("scode"))) {
								//登录过期 请重新登录
								Intent intent = new Intent(context, LoginActivity.class);
								startActivity(intent);
							}else if (!"".equals(oJsonObject.getString("msg")))
								Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context,"未知异常", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context,"服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,HttpRequest.HttpMethod.POST, URLUtil.lookymyteamcount(), params, mRequestCallBack);
	}

	/**
	 *
	 *Description: 查询下属的接口
	 */
	private void netGetList() {
		RequestParams params = new RequestParams();
		// page and rows are read when the request is built, so callers set page before calling.
		params.addQueryStringParameter("page", page+"");
		params.addQueryStringParameter("rows", rows+"");
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

			@Override
			public void onStart() {
				if(!isFinishing()){
					dialogTools.showDialog(context,"");
				}
			}
			@Override
			public void onFailure(HttpException error, String arg1) {
				if(!isFinishing()){
					dialogTools.dismissDialog();
				}
				PublicMethod.errorToast(context, error);
				// Undoes the increment made by onLoadMore, so the next pull-up asks for the same
				// page again. It never goes below 1: a failure on page 3 leaves 2, and one on page
				// 1 leaves 1.
				if (page > 1)
					page -= 1;
				onResoult(false);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(!isFinishing()){
					dialogTools.dismissDialog();
				}
				if (responseInfo != null) {
					try {
						// Ends the refresh or load-more animation before parsing. If parsing
						// throws, the catch reports failure again with onResoult(false).
						onResoult(true);
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						Log.i("wlh-netgetlist", responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							if (!oJsonObject.getString("msg").equals(""))
								Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							// Page 1 comes from the first load or a pull-down, so the old rows are
							// dropped. Later pages append: with rows at 10, a full page 2 brings
							// the list to 20 entries.
							if(page==1){
								list.clear();
								adapter.setData(list);
							}
							JSONArray ja= oJsonObject.getJSONArray("rows");
							// A missing or empty rows array leaves the list unchanged. After a
							// page-1 clear, that shows an empty list.
							if(ja!=null&&ja.size()>0){
								for (int i = 0; i < ja.size(); i++) {
									list.add(ja.getObject(i, AllUnderEntity.class));
								}
								adapter.setData(list);
							}

						} else {
							if (!oJsonObject.getString("msg").equals(""))
								Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						onResoult(false);
						e.printStackTrace();
						Toast.makeText(context,"未知异常", Toast.LENGTH_SHORT).show();
					}
				} else {
					if (page > 1)
						page -= 1;
					onResoult(false);
					Toast.makeText(context,"服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,HttpRequest.HttpMethod.POST, URLUtil.querysubordinates(), params, mRequestCallBack);
	}
	//---------------------------------下拉上拉------------------------------
	/**
	 * 上拉加载下拉刷新进度显示
	 *
	 * @param isSuccess
	 */
	private void onResoult(boolean isSuccess) {
		// Both finish calls get 0 on success and 1 on failure, since either gesture may have
		// started the request.
		if (isSuccess) {
			ll_refresh.refreshFinish(0);
			ll_refresh.loadmoreFinish(0);
		} else {
			ll_refresh.refreshFinish(1);
			ll_refresh.loadmoreFinish(1);
		}
	}

	// ---------------------------------界面跳转-------------------------------
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
	}
	// ------------------------------------上拉-下拉---------------------------
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Offline pull-down only stops the refresh animation and leaves page unchanged.
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (ll_refresh != null)
				ll_refresh.refreshFinish(1);
		} else {
			page = 1;
			netGetList();
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (ll_refresh != null)
				ll_refresh.loadmoreFinish(1);
		} else {
			// Incremented before the request. The failure paths in netGetList step it back.
			page += 1;
			netGetList();
		}
	}


	// --------------------------------------item点击---------------------------
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the clicked position and indexes list directly. The posted event carries that
		// entity's id.
		SeachEven seachEven = new SeachEven(list.get(arg2).getId());
		EventBus.getInstance().post(seachEven);
		finish();
	}

	// --------------------------------友盟-----------------------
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The helper is cleared only when the screen is really finishing.
		if (isFinishing()) {
			dialogTools = null;
		}
		EventBus.getInstance().unregister(this);
	}
}
