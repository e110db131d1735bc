/*
 * Shows a paged list of information items for a category id taken from the Intent, with a list of
 * subcategories above it. The subcategories load once per category through netGetNext, keyed by
 * fid_. The items load through netGetData, keyed by information_type_id_ with page, rows and an
 * optional title filter. The fields id, page and str_search are shared state that each request
 * reads when it is built. Refresh, search and a subcategory tap set page to 1, and load more
 * raises it. pullState remembers which pull gesture is waiting, so finishPull can close it once
 * the reply arrives.
 */
package com.braravik.salesplus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.braravik.salesplus.adapter.InfoCenterAdapter;
import com.braravik.salesplus.adapter.InfoListAdapter;
import com.braravik.salesplus.downrefresh.PullToRefreshLayout;
import com.braravik.salesplus.downrefresh.PullableListView;
import com.braravik.salesplus.entity.InfoCenterEntity;
import com.braravik.salesplus.entity.InfoListEntity;
import com.braravik.salesplus.events.ReLogin;
import com.braravik.salesplus.utils.CommonUtils;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.ErrUtilLogin;
import com.braravik.salesplus.utils.EventBus;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.URLUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯中心列表页面
 */
public class InfoListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener, TextView.OnEditorActionListener {

	/**
	 * Assigned to this in initView, so it is null until initView runs; the adapters and every
	 * request callback use it.
	 */
	private Context context;
	private LinearLayout ll_back;//返回
	private TextView tv_title;//标题
	private EditText et_search;
	private LinearLayout ll_noData, ll_search, ly_dressing;
	private ListView lv_nextinfo;
	private PullableListView lv_refresh;
	private PullToRefreshLayout ll_refresh;
	private InputMethodManager inputMethodManager;

	private InfoListAdapter adapter;
	private InfoCenterAdapter nextAdapter;
	private List<InfoListEntity> list;
	private List<InfoCenterEntity> nextList;

	/**
	 * Replaced when a subcategory is tapped. It is sent as fid_ for subcategories and as
	 * information_type_id_ for items, and a missing extra is sent as the text null because of
	 * id+"".
	 */
	private String id;//页面上一个页面传过来的加载数据的id参数
	private String name;//页面上一个页面传过来的标题
	private DialogTools dialog;//加载提示框

	//查询的参数
	private String str_search = "";
	/**
	 * Page size sent with every list request. page is 1-based, so page 2 with rows 10 asks for the
	 * second batch of ten.
	 */
	private int rows = 10;
	private int page = 1;

	//记录刷新网络请求是否成功
	private boolean isRefresh = true;
	/**
	 * Handle of the latest list request, kept so the next netGetData call can cancel it.
	 */
	private HttpHandler listHandler;
	//Pending pull gesture: 0 none, 1 refresh, 2 load more
	private int pullState = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获取输入法管理器
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		setContentView(R.layout.activity_info_list);
		// Paired with unregister in onDestroy so the bus drops this activity once it is destroyed.
		EventBus.getInstance().register(this);

		//初始化上一个页面穿过来的值，返回按钮显示，底部更多按钮隐藏
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");

		// Must run before the adapter is built and before setListener, because it assigns context,
		// list and every view those steps use.
		initView();
		setListener();
		et_search.clearFocus();//清焦点
		ll_back.setVisibility(View.VISIBLE);
		ly_dressing.setVisibility(View.GONE);
		tv_title.setText(name+"列表");

		//初始化适配器
		adapter = new InfoListAdapter(context, list);
		// The adapter wraps the same list object that netGetData fills, so rows added later show
		// after adapter.setData.
		lv_refresh.setAdapter(adapter);

		// Both requests start at once and run independently, and each one shows and dismisses the
		// same loading dialog.
		netGetNext();

		netGetData();
	}

	private void initView(){
		context = this;
		dialog = new DialogTools();
		ll_back = (LinearLayout)findViewById(R.id.ll_back);
		tv_title = (TextView)findViewById(R.id.tv_title);
		ly_dressing = (LinearLayout)findViewById(R.id.ly_dressing);

		ll_search = (LinearLayout)findViewById(R.id.ll_search);
		et_search = (EditText)findViewById(R.id.et_search);
		ll_noData = (LinearLayout)findViewById(R.id.ll_noData);
		lv_refresh = (PullableListView)findViewById(R.id.lv_refresh);
		ll_refresh = (PullToRefreshLayout)findViewById(R.id.ll_refresh);
		list = new ArrayList<InfoListEntity>();

		lv_nextinfo = (ListView)findViewById(R.id.lv_nextinfo);
		nextList = new ArrayList<InfoCenterEntity>();
		nextAdapter = new InfoCenterAdapter(context, nextList);
		lv_nextinfo.setAdapter(nextAdapter);
	}

	private void setListener(){
		lv_refresh.setOnItemClickListener(this);
		et_search.setOnEditorActionListener(this);
		et_search.addTextChangedListener(textWatcher);
		ll_refresh.setOnRefreshListener(this);
		lv_nextinfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				// The qualified name is needed because the parameter id hides the field.
				InfoListActivity.this.id = nextList.get(position).getId();
				// A new category starts from its first page with both lists emptied, so rows from
				// the old category never mix with the new ones.
				page = 1;
				clerList();
				netGetNext();
				if(nextList.size()<=0){
					netGetData();
				}
			}
		});
	}

	/**
	 * 请求下一类别的资讯列表
	 */
	private void netGetNext() {
		RequestParams params = new RequestParams();
		//基本参数
		params.addQueryStringParameter("fid_", id+"");

		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				//开启加载提示框
				if (!InfoListActivity.this.isFinishing()) {
					dialog.showDialog(context, "");
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				//关闭加载提示框
				if (!InfoListActivity.this.isFinishing()) {
					dialog.dismissDialog();
				}
				//网络异常提示
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				//关闭加载提示框
				if (!InfoListActivity.this.isFinishing()) {
					dialog.dismissDialog();
				}
				//解析json
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						// If success is absent, unboxing the null Boolean throws, and the catch
						// below turns that into the unknown-error toast.
						if (oJsonObject.getBoolean("success")) {
							JSONArray ja = oJsonObject.getJSONArray("rows");
							if (ja != null && ja.size() > 0) {
								for (int i = 0; i < ja.size(); i++) {
									// Rows are appended, so the list holds only the new category's
									// subcategories only because clerList emptied it before this
									// request.
									nextList.add(ja.getObject(i, InfoCenterEntity.class));
								}
								nextAdapter.setData(nextList);
							} 
						}else{
							// On a failed reply, ErrUtilLogin decides whether the session has
							// expired and starts a login if it has.
							ErrUtilLogin el = new ErrUtilLogin();
							if (el.isOvertime(context, oJsonObject)) {
								el.login();
							}
						}
					} catch (Exception e) {
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.infotype(), params,mRequestCallBack);
	}

	/**
	 * 请求资讯列表数据
	 */
	private void netGetData() {
		RequestParams params = new RequestParams();
		//基本参数
		params.addQueryStringParameter("information_type_id_", id+"");
		// The title filter is sent only for non-empty search text, so clearing the box lists the
		// whole category again.
		if(!str_search.equals("")){
			params.addQueryStringParameter("information_title_L", str_search+"");
		}
		params.addQueryStringParameter("page", page+"");
		params.addQueryStringParameter("rows", rows+"");

		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				//开启加载提示框
				if (!InfoListActivity.this.isFinishing()) {
					dialog.showDialog(context, "");
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				//关闭加载提示框
				if (!InfoListActivity.this.isFinishing()) {
					dialog.dismissDialog();
				}

				//记录刷新失败
				isRefresh = false;
				// Undoes the raise made by onLoadMore, so the next load more asks for the same
				// page again. For example, a failed page 3 drops back to 2, and the next pull
				// requests 3 again.
				if (page > 1) {
					page -= 1;
				}
				// Reports failure to whichever gesture is waiting; for requests from search or a
				// tap, pullState is 0 and nothing happens.
				finishPull(1);
				//网络异常提示
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				//关闭加载提示框
				if (!InfoListActivity.this.isFinishing()) {
					dialog.dismissDialog();
				}
				//解析json
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);

						if (oJsonObject.getBoolean("success")) {
							// Page 1 replaces the list, while later pages append to it.
							if(page == 1){
								list.clear();
								adapter.setData(list);
							}

							JSONArray jsonArray = oJsonObject.getJSONArray("rows");
							if (jsonArray != null && jsonArray.size() > 0) {
								for (int i = 0; i < jsonArray.size(); i++) {
									list.add(jsonArray.getObject(i, InfoListEntity.class));
									ll_refresh.setVisibility(View.VISIBLE);
									ll_noData.setVisibility(View.GONE);
								}
								adapter.setData(list);
							} else {
								// An empty later page only means there are no more rows, so the
								// list stays shown. An empty first page shows the no-data view
								// instead.
								if(page!= 1){
									ll_refresh.setVisibility(View.VISIBLE);
									ll_noData.setVisibility(View.GONE);
								}else{
									ll_refresh.setVisibility(View.GONE);
									ll_noData.setVisibility(View.VISIBLE);
								}
							}
							if(!str_search.equals("")){
								et_search.clearFocus();//清焦点
							}
							isRefresh = true;
						}else{
							isRefresh = false;
							// scode "1" posts ReLogin on the shared bus, and any other error shows
							// the server's msg when it is not empty.
							if("1".equals(oJsonObject.getString("scode"))){
								EventBus.getInstance().post(new ReLogin());
							}else{
								if(!"".equals(oJsonObject.getString("msg"))){
									Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
						isRefresh = false;
					}
				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
					isRefresh = false;
				}
				// Maps the outcome onto the layout's result codes: 0 for success, 1 for failure.
				finishPull(isRefresh ? 0 : 1);
			}
		};
		// A newer list request cancels the one still pending, so its late reply cannot replace newer rows.
		if (listHandler != null) {
			listHandler.cancel();
		}
		listHandler = MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.information(), params,mRequestCallBack);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(context , DetailInfoActivity.class);
		// position indexes the same list the adapter shows, and the item's id is handed to the
		// detail page.
		i.putExtra("id", list.get(position).getId());
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// With no network, the gesture is closed at once with failure code 1 and page stays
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
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (ll_refresh != null) {
				ll_refresh.loadmoreFinish(1);
			}
		} else {
			// page is raised before the request is sent, and the failure handler lowers it again.
			page += 1;
			pullState = 2;
			netGetData();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Acts on the keyboard's search action or the hardware search key. Returning true consumes
		// every editor action, not only these.
		if (actionId == EditorInfo.IME_ACTION_SEARCH||(event != null && event.getKeyCode() ==  KeyEvent.KEYCODE_SEARCH)){ 
			//关闭软键盘
			((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity)context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			// Both branches reset to page 1 and reload; empty text drops the title filter because
			// netGetData skips it.
			str_search = et_search.getText().toString();
			if(TextUtils.isEmpty(str_search)){
				page = 1;
				netGetData();
			}else{
				page = 1;
				netGetData();
			}
		}
		return true;
	}

	//搜索输入框自动发现变化
	private TextWatcher textWatcher = new TextWatcher(){            
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}                
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}                
		@Override
		public void afterTextChanged(Editable s) {
			str_search = et_search.getText().toString();
			page = 1;
			netGetData();
		}
	};

	//当切换下一类别的时候清楚之前的列表
	private void clerList(){
		// Empties the subcategory list and the item list and pushes the empty lists to their
		// adapters before a category switch reloads.
		nextList.clear();
		nextAdapter.setData(nextList);
		list.clear();
		adapter.setData(list);
	}

	/**
	 * result is 0 for success or 1 for failure. Resetting pullState means a later request not
	 * started by a pull cannot close a gesture.
	 */
	private void finishPull(int result){
		if (pullState == 1) {
			ll_refresh.refreshFinish(result);
		} else if (pullState == 2) {
			ll_refresh.loadmoreFinish(result);
		}
		pullState = 0;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call below to mark the analytics session for this screen.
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
		// Once the activity is finishing, the callbacks skip the dialog through their isFinishing
		// checks, so clearing it here does not affect late replies.
		dialog = null;
		EventBus.getInstance().unregister(this);
	}
}
