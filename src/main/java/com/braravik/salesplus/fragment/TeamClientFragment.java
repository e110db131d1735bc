/*
 * Shows a supervisor's clients as a paged, searchable list. The list is fetched by POST from the
 * client-list endpoint and drawn through TeamClientListAdapter inside a pull-to-refresh layout.
 * Every reload path sets page and calls netGetData with the current getUnder id, so page,
 * str_search and getUnder are shared state that must be set before each call; these paths are text
 * edits, the search key, pull down, load more, the subordinate picker result and an Otto
 * SeachEven. netGetData cancels any pending list request, then its callback replaces or appends
 * rows, and finishPull settles the pull indicator from pullState and isRefresh. A reply with scode
 * "1" runs reLogin with the stored credentials, which saves the new session and repeats the
 * request.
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
import com.squareup.otto.Subscribe;
import com.braravik.salesplus.R;
import com.braravik.salesplus.activity.AllUnderActivity;
import com.braravik.salesplus.activity.DetailClientActivity;
import com.braravik.salesplus.activity.LoginActivity;
import com.braravik.salesplus.adapter.TeamClientListAdapter;
import com.braravik.salesplus.downrefresh.PullToRefreshLayout;
import com.braravik.salesplus.downrefresh.PullableListView;
import com.braravik.salesplus.entity.ClientEntity;
import com.braravik.salesplus.events.ReLogin;
import com.braravik.salesplus.events.SeachEven;
import com.braravik.salesplus.utils.CommonUtils;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.ErrUtilLogin;
import com.braravik.salesplus.utils.EventBus;
import com.braravik.salesplus.utils.L;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.SPUtil;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.URLUtil;
import com.braravik.salesplus.utils.VersionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 主管客户Fragment
 */
public class TeamClientFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener, TextView.OnEditorActionListener {
	private Context context;
	private View dressing_pop;
	private LinearLayout ll_allUnder, ll_noData, ll_search, ly_dressing;
	private EditText et_search;
	// 用于InputMethodManager控制软键盘的显示与隐藏
	private InputMethodManager inputMethodManager;
	/**
	 * Subordinate user id whose clients are listed; the empty string means the supervisor's own
	 * clients, and every reload passes this value to netGetData.
	 */
	String getUnder = "";// 点击所属销售
	private List<ClientEntity> list;
	private String str_search = "";// 搜索关键字
	private TeamClientListAdapter adapter;
	private PopupWindow mPopupwinow = null;
	private TextView tv_rank, sale_progress, people, new_play, new_record;
	/**
	 * Total count string from the last successful reply; on a click-triggered load, "0" shows a
	 * toast instead of opening the subordinate picker.
	 */
	private String total;
	private PullableListView lv_refresh;
	private PullToRefreshLayout ll_refresh;
	/**
	 * Page size sent as "rows"; page below is 1-based, and page 1 replaces the list while higher
	 * pages append to it.
	 */
	private int rows = 10;
	private int page = 1;
	/**
	 * Outcome of the last list request, read by finishPull: true reports code 0, false reports 1
	 * and rolls back a load-more page.
	 */
	private boolean isRefresh = true;
	/**
	 * Handle of the in-flight list request, kept so the next netGetData call can cancel it.
	 */
	private HttpHandler listHandler;
	private int pullState = 0;// 0 无，1 下拉刷新中，2 加载更多中
	/**
	 * Cleared, with the server message kept in strNoPerMisson, when the list request is refused
	 * for a reason other than an expired session.
	 */
	private boolean bHavePermisson = true;//有没有权限
	private String strNoPerMisson = "";
	private View view;
	private DialogTools dialogTools;
	private String sessionId, sessionPwd, id, pwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化获取InputMethodManager服务,切换输入法的时候会用到
		inputMethodManager = ((InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached, so a recreated fragment view reuses it and does not repeat
		// the initial load.
		if (view == null) {
			// 使用inflater来加载布局（加布局进容器）
			view = inflater.inflate(R.layout.fragment_myclientmsg, container,
					false);
			// initView must run first: it finds the views and creates the list that the adapter
			// below is built on.
			initView();
			setListener();
			ly_dressing.setVisibility(View.GONE);
			adapter = new TeamClientListAdapter(context, list);
			lv_refresh.setAdapter(adapter);
			ll_allUnder.setVisibility(View.VISIBLE);
			// Initial load: own clients (empty id), page 1, not triggered by a click.
			netGetData("", false);
			L.d("团队客户创建了view");
		}  
		// Registered on every onCreateView and unregistered in onDestroyView, so SeachEven events
		// are received only while the view exists.
		EventBus.getInstance().register(this);
		return view;
	}

	private void initView() {
		// 上下文从所在的Activity获取
		context = getActivity();
		dialogTools = new DialogTools();
		ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
		ly_dressing = (LinearLayout) view.findViewById(R.id.ly_dressing);
		et_search = (EditText) view.findViewById(R.id.et_search);
		// Popup content is inflated without a parent and kept for showPopwindow; its five entries
		// are looked up right after.
		dressing_pop = LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_teamclientdressing, null);
		tv_rank = (TextView) dressing_pop.findViewById(R.id.tv_rank);
		sale_progress = (TextView) dressing_pop
				.findViewById(R.id.sale_progress);
		people = (TextView) dressing_pop.findViewById(R.id.people);
		new_play = (TextView) dressing_pop.findViewById(R.id.new_play);
		new_record = (TextView) dressing_pop.findViewById(R.id.new_record);
		ll_allUnder = (LinearLayout) view.findViewById(R.id.ll_allUnder);
		ll_noData = (LinearLayout) view.findViewById(R.id.ll_noData);
		lv_refresh = (PullableListView) view.findViewById(R.id.lv_refresh);
		ll_refresh = (PullToRefreshLayout) view.findViewById(R.id.ll_refresh);
		// The single list instance shared by the adapter, the request callback and onItemClick.
		list = new ArrayList<ClientEntity>();
	}

	private void setListener() {
		ll_search.setOnClickListener(this);
		ly_dressing.setOnClickListener(this);
		et_search.setOnEditorActionListener(this);
		// Every edit of the search box triggers a new page-1 request through textWatcher.
		et_search.addTextChangedListener(textWatcher);

		tv_rank.setOnClickListener(this);
		sale_progress.setOnClickListener(this);
		people.setOnClickListener(this);
		new_play.setOnClickListener(this);
		new_record.setOnClickListener(this);
		ll_allUnder.setOnClickListener(this);
		lv_refresh.setOnItemClickListener(this);
		ll_refresh.setOnRefreshListener(this);
	}

	/**
	 * @param userid 下属id，为空时查自己的客户
	 * @param isClick 是否被点击
	 */
	private void netGetData(String userid, final  boolean isClick) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("page",page+"");
		params.addQueryStringParameter("rows",rows+"");
		// The userid must be non-null. For example, userid "" sends only qt=false, while "42"
		// sends user_id=42 and qt=true.
		if (!userid.equals("")) {
			params.addQueryStringParameter("user_id",userid+ "");
			params.addQueryStringParameter("qt","true");
		} else{
			params.addQueryStringParameter("qt", "false");
		}
		// The keyword is sent only when non-empty, so clearing the box lists all clients again.
		if (!str_search.equals("")) {
			params.addQueryStringParameter("customer_name_", str_search+ "");
		}
		RequestCallBack<String> callBack = new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failure marks the request unsuccessful, so finishPull reports failure and
				// undoes a load-more page increment.
				PublicMethod.errorToast(context, error);
				isRefresh = false;
				finishPull();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo != null) {
					try {
						JSONObject jsonObject = JSONObject
								.parseObject(responseInfo.result);
						Log.i("xyz-netgetdata", responseInfo.result);
						// If the "success" key is missing, getBoolean returns null; unboxing it
						// throws, and the catch block below reports an unknown error.
						if (jsonObject.getBoolean("success")) {
							total = jsonObject.getString("total");
							bHavePermisson = true;
							// On page 1 the old rows are dropped before appending, so a refresh
							// replaces the list; for example, a page-2 reply of 10 rows grows the
							// list from 10 to 20.
							if (page == 1) {
								list.clear();
								adapter.setData(list);
								ll_noData.setVisibility(View.GONE);
							}
							JSONArray jsonArray = jsonObject
									.getJSONArray("rows");
							if (jsonArray != null && jsonArray.size() > 0) {
								for (int i = 0; i < jsonArray.size(); i++) {
									ClientEntity entity = jsonArray
											.getObject(i,
													ClientEntity.class);
									list.add(entity);
									ll_refresh.setVisibility(View.VISIBLE);
									ll_noData.setVisibility(View.GONE);
								}
								adapter.setData(list);
							} else {
								if (page != 1) {
									ll_refresh.setVisibility(View.VISIBLE);
									ll_noData.setVisibility(View.GONE);
								} else {
									ll_refresh.setVisibility(View.GONE);
									ll_noData.setVisibility(View.VISIBLE);
								}
							}
							isRefresh = true;
							finishPull();
							// isClick is true only for the ll_allUnder tap: after the reload,
							// AllUnderActivity opens with request code 1, and onActivityResult
							// handles its answer.
							if (isClick) {
								if (bHavePermisson) {
									if (total.equals("0")) {
										Toast.makeText(
												context, "您还没有设置下属信息",
												Toast.LENGTH_SHORT).show();
									} else {
										Intent intent = new Intent(context,
												AllUnderActivity.class);
										startActivityForResult(intent, 1);
									}
								} else {
									Toast.makeText(context, strNoPerMisson, Toast.LENGTH_SHORT)
											.show();
								}

							}
						}else {
							// This path does not call finishPull. pullState and page stay as they
							// are, so the request repeated after re-login closes the pull
							// indicator.
							if ("1".equals(jsonObject.getString("scode"))) { // 1 重新登陆
								reLogin(SPUtil.get(getActivity(), "username"),
										SPUtil.get(getActivity(), "pwd")); // 重新登入
							 }else{
							// Any other refusal hides the list, shows the no-data panel and keeps
							// the server message for later toasts.
							bHavePermisson = false;
							ll_refresh.setVisibility(View.GONE);
							ll_noData.setVisibility(View.VISIBLE);
							strNoPerMisson = jsonObject.getString("msg");
							ErrUtilLogin errUtilLogin = new ErrUtilLogin();
							if ("1".equals(jsonObject.getString("scode"))) {
								errUtilLogin.login();
							}
							if(isClick){
								Toast.makeText(context, strNoPerMisson, Toast.LENGTH_SHORT)
									.show();
							}
							isRefresh = false;
							finishPull();
						}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT)
								.show();
						isRefresh = false;
						finishPull();
					}
				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT)
							.show();
					isRefresh = false;
					finishPull();
				}
			}
		};
		// A newer list request cancels the one still pending, so its late reply cannot replace newer rows.
		if (listHandler != null) {
			listHandler.cancel();
		}
		listHandler = MHttpUtils.httpGetData(getActivity(), StaticValues.TIMEOUT,
				HttpRequest.HttpMethod.POST, URLUtil.myClient(), params,
				callBack);
	}

	private void finishPull() {
		// pullState 1 means a pull-down refresh is showing; refreshFinish takes 0 for success and
		// 1 for failure.
		if (pullState == 1)
			ll_refresh.refreshFinish(isRefresh ? 0 : 1);
		else if (pullState == 2) {
			// A failed load-more steps page back. For example, a failed request for page 3 leaves
			// page at 2, so the next onLoadMore asks for page 3 again.
			if (!isRefresh && page > 1)
				page -= 1;
			ll_refresh.loadmoreFinish(isRefresh ? 0 : 1);
		}
		// Reset so that later reloads not started by a pull leave the indicators alone.
		pullState = 0;
	}

	/**
	 * 重新登录
	 * 
	 * @param username
	 * @param pwd2
	 */
	private void reLogin(String username, String pwd2) {
		RequestParams params = new RequestParams();
		// The username goes in the query string and the password in the request body.
		params.addQueryStringParameter("username",username);
		params.addBodyParameter("pwd", pwd2);
		RequestCallBack<String> callBack = new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getActivity(), "登陆失败", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo != null) {
					try {
						JSONObject jsonObject = JSONObject
								.parseObject(responseInfo.result);

						// Session and user fields are written to SPUtil before initStaticValue
						// runs, because that method reads them back from SPUtil.
						if (jsonObject.getBoolean("success")) {
							JSONObject sessionJson = jsonObject
									.getJSONObject("session");
							sessionId = sessionJson.getString("sessionId");
							sessionPwd = sessionJson.getString("sessionPwd");
							SPUtil.set(getActivity(), "sessionId", sessionId);
							SPUtil.set(getActivity(), "sessionPwd", sessionPwd);
							JSONObject userJson = jsonObject
									.getJSONObject("user");
							id = userJson.getString("id");
							pwd = userJson.getString("password");
							SPUtil.set(getActivity(), "user_id", id);
							SPUtil.set(getActivity(), "username", username);
							SPUtil.set(getActivity(), "pwd", pwd2);
							SPUtil.set(getActivity(), "uname",
									userJson.getString("uname"));
							SPUtil.set(getActivity(), "user_pic",
									userJson.getString("user_pic"));
							SPUtil.set(getActivity(), "isFirst", "true");
							
							// 初始化静态值
							initStaticValue();
							// Binding is requested only while the static flag is false. The flag
							// is set right away, before the bind reply arrives, so later re-logins
							// skip the bind.
							if (!StaticValues.IS_GETID) { //是否绑定
								netGetBind();
								StaticValues.IS_GETID = true;
							}

							// Repeats the list request for the current subordinate and page now
							// that the session is renewed.
							netGetData(getUnder, false);

						} else {
							// A refused login, or a reply that cannot be parsed, sends the user to
							// LoginActivity.
							Intent intent = new Intent(context,
									LoginActivity.class);
							startActivity(intent);
						}
					} catch (Exception e) { // 登陆失败
						e.printStackTrace();
						Intent intent = new Intent(context,
								LoginActivity.class);
						startActivity(intent);
					}
				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT)
							.show();
				}
			}
		};

		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,
				HttpRequest.HttpMethod.POST, URLUtil.login(), params,
				callBack);
	}

	private void initStaticValue() {
		// Copies the freshly stored session and user values into the static fields used by other
		// requests, plus the app version code as a string.
		StaticValues.uname = SPUtil.get(getActivity(), "uname");
		StaticValues.username = SPUtil.get(getActivity(), "username");
		StaticValues.pwd = SPUtil.get(getActivity(), "pwd");
		StaticValues.sessionId = SPUtil.get(getActivity(), "sessionId");
		StaticValues.sessionPwd = SPUtil.get(getActivity(), "sessionPwd");
		StaticValues.sVersion = VersionUtil.getVersionCode(getActivity())
				+ "";
	}
	

	/**
	 * 网络请求百度推送
	 * 
	 */
	private void netGetBind() {
		RequestParams params = new RequestParams();
		// Sends the push identifiers stored in preferences under "baiduId" and "channelId".
		params.addQueryStringParameter("baiduId",SPUtil.get(context, "baiduId"));
		params.addQueryStringParameter("channelId", SPUtil.get(context, "channelId"));
		RequestCallBack<String> callBack = new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					if (responseInfo != null) {
						JSONObject jsonObject = JSONObject
								.parseObject(responseInfo.result);
						if (jsonObject.getBoolean("success")) {
							// A successful bind sets the static login flag.
							StaticValues.IS_LOGIN = true;
							Log.e("Login_baiduId-------", SPUtil.get(context, "baiduId"));
							Log.e("Login_channelId-------", SPUtil.get(context, "channelId"));
						} else {
							// An expired session here is not handled locally; a ReLogin event is
							// posted on the shared bus instead. Any exception in this callback is
							// swallowed.
							if ("1".equals(jsonObject.getString("scode"))) {
								// 重新登陆
								EventBus.getInstance().post(new ReLogin());
							}
						}
					}
				} catch (Exception e) {
				}
			}
		};

		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,
				HttpRequest.HttpMethod.POST, URLUtil.bind(), params, callBack);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The filter popup entries only change their own background; they trigger no request.
		case R.id.tv_rank:
			tv_rank.setBackgroundResource(R.drawable.list_item_color_bg);
			break;
		case R.id.ll_search:
			showSoftKeyboard();
			break;
		// Reloads page 1 with isClick true, so the subordinate picker opens only after this reload
		// succeeds.
		case R.id.ll_allUnder:
			page = 1;
			netGetData(getUnder, true);
			break;
		case R.id.sale_progress:
			sale_progress.setBackgroundResource(R.drawable.list_item_color_bg);
			break;
		case R.id.people:
			people.setBackgroundResource(R.drawable.list_item_color_bg);
			break;
		case R.id.new_play:
			new_play.setBackgroundResource(R.drawable.list_item_color_bg);
			break;
		case R.id.new_record:
			new_record.setBackgroundResource(R.drawable.list_item_color_bg);
			break;
		case R.id.ly_dressing:
			showPopwindow();
			break;
		}
	}

	private void showPopwindow() {
		// The popup is built once, focusable, with a transparent background drawable; PopupWindow
		// needs a background to dismiss on outside touches.
		if (mPopupwinow == null) {
			mPopupwinow = new PopupWindow(dressing_pop, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopupwinow.setBackgroundDrawable(new ColorDrawable(0));
		}
		mPopupwinow.showAsDropDown(ly_dressing, 0, 0);
	}
	
	/**
	 * 搜索框输入监听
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
			// Each edit resets to page 1 and reloads. Because netGetData cancels the pending
			// request, fast typing leaves only the last request's reply to update the list.
			str_search = et_search.getText().toString();
			page = 1;
			netGetData(getUnder, false);

		}
	};
	
	/**
	 * 软键盘未处于隐藏状态且有焦点时收起软键盘
	 */
	void showSoftKeyboard() {
		// The method name suggests showing, but it hides the keyboard, and only when the window's
		// soft input mode is not STATE_HIDDEN and a view has focus.
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getActivity()
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * 刷新和加载更多（0 成功，1 失败）
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Offline, the refresh indicator is closed as failed at once and no request is sent;
		// pullState is left unchanged.
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (ll_refresh != null)
				ll_refresh.refreshFinish(1);
		} else {
			// pullState 1 lets finishPull close the refresh indicator when the reply arrives.
			page = 1;
			pullState = 1;
			netGetData(getUnder, false);
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (ll_refresh != null)
				ll_refresh.loadmoreFinish(1);
		} else {
			// page is incremented before the request; finishPull decrements it again if the
			// request fails.
			page++;
			pullState = 2;
			netGetData(getUnder, false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(context, DetailClientActivity.class);
		// position indexes the shared list directly, the same list the adapter displays.
		intent.putExtra("id", list.get(position).getId());
		intent.putExtra("uname", "" + list.get(position).getCustomer_name());
		intent.putExtra("belong", "" + list.get(position).getUname());
		intent.putExtra("type", "" + list.get(position).getCustomer_type());
		intent.putExtra("status", "" + list.get(position).getIstatus());
		// 客户所属业务员账户
		intent.putExtra("belong_user", list.get(position).getBelong_user());

		// The same fields are also stored in preferences under "client_" keys.
		SPUtil.set(context, "client_id",list.get(position).getId());
		SPUtil.set(context, "client_uname", list.get(position)
				.getCustomer_name());
		SPUtil.set(context, "client_belong", list.get(position).getUname());
		SPUtil.set(context, "client_type", list.get(position)
				.getCustomer_type());
		SPUtil.set(context, "client_status", list.get(position).getIstatus());
		SPUtil.set(context, "client_belong_user", list.get(position)				.getBelong_user()); // 客户所属业务员账户

		// Request code 3; onActivityResult only acts on request code 1, so the detail screen's
		// result changes nothing here.
		startActivityForResult(intent, 3);
	}
	/**
	 * 点击搜索
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Responds to the keyboard's search action or a hardware search key; the keyboard is
		// hidden first.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);// 收起键盘
			imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			str_search = et_search.getText().toString();
			// Both branches reset to page 1 and reload; with empty text, netGetData simply sends
			// no keyword.
			if (TextUtils.isEmpty(str_search)) {
				page = 1;
				netGetData(getUnder, false);
			} else {
				page = 1;
				netGetData(getUnder, false);
			}
		}
		// Returns true for every editor action, so each one is consumed here.
		return true;
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("xyz", "onactivityresult------------");
		super.onActivityResult(requestCode, resultCode, data);

		// Only the subordinate picker's result (request code 1) is handled. Result 1 takes the
		// chosen "id" extra; results 2 and 3 both return to the supervisor's own clients.
		if (requestCode == 1) {
			if (resultCode == 1) {// 查某个下属的客户。
				page = 1;
				getUnder = data.getExtras().getString("id");
				netGetData(getUnder, false);
			} else if (resultCode == 2) {// 查管理员自己的客户。
				page = 1;
				getUnder = "";
				netGetData("", false);
			} else if (resultCode == 3) {
				page = 1;
				getUnder = "";
				netGetData("", false);
			}
		}

	}
	
	/**
	 * 接受选择所属销售id的事件
	 * @param even
	 */
	@Subscribe
	public void seachEven(SeachEven even) {
		// Another way to pick a subordinate: the event's id becomes getUnder, and the list reloads
		// from page 1.
		page = 1;
		getUnder = even.getStr_id();
		netGetData(getUnder, false);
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
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView.
		EventBus.getInstance().unregister(this);
	}
	
}
