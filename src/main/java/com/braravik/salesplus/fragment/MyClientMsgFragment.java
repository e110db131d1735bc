/*
 * Shows a paged, searchable list of clients fetched from the server, and opens a client's detail
 * screen when a row is tapped. Every fetch goes through netGetData. It sends the current page,
 * page size and search text, and its callback replaces the list for page 1 or appends to it for
 * later pages. Search text, pull to refresh, load-more and each resume reset or advance the shared
 * page counter before calling netGetData. finishRequest then rolls the counter back on a failed
 * later page and closes whichever pull gesture started the request.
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
import com.braravik.salesplus.activity.DetailClientActivity;
import com.braravik.salesplus.adapter.MyClientMsgAdapter;
import com.braravik.salesplus.downrefresh.PullToRefreshLayout;
import com.braravik.salesplus.downrefresh.PullableListView;
import com.braravik.salesplus.entity.ClientEntity;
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

import java.util.ArrayList;
import java.util.List;

public class MyClientMsgFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener,
		TextView.OnEditorActionListener {

	private View view;
	private Context context;
	private LinearLayout ll_search;
	private DialogTools dialogTools;
	private LinearLayout ly_dressing;
	private EditText et_search;
	/**
	 * Search text sent as customer_name_; the empty string means no name filter, and it must not
	 * be null because netGetData calls equals on it.
	 */
	private String str_search = "";
	private PopupWindow mPopupwinow = null;
	private View dressing_pop;
	private LinearLayout ll_noData;
	private PullableListView lv_refresh;
	private PullToRefreshLayout ll_refresh;
	private List<ClientEntity> list;
	private MyClientMsgAdapter adapter;
	/**
	 * rows is the page size sent with every request; page is the 1-based page the next request
	 * asks for, shared by refresh, load-more, search, resume and finishRequest.
	 */
	private int rows = 10, page = 1;
	/**
	 * Outcome of the last reply, true only when the server reported success; finishRequest reads
	 * it to decide the rollback and the status passed to the refresh layout.
	 */
	private boolean isRefresh = true;
	/**
	 * Handle of the pending list request, kept so the next call to netGetData can cancel it.
	 */
	private HttpHandler listHandler;
	// 1 when the next request comes from a pull to refresh, 2 when it comes from a load-more.
	private int pullType = 0;
	private InputMethodManager inputMethodManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in a field, so a recreated fragment view reuses it and setup,
		// listener wiring and the first fetch run only once.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_myclientmsg, container,
					false);
			EventBus.getInstance().register(this);
			initView();
			setListener();
			ly_dressing.setVisibility(View.GONE);
			// The request is asynchronous, so the adapter created on the next lines exists before
			// the callback calls setData on it.
			netGetData();
			adapter = new MyClientMsgAdapter(context, list);
			lv_refresh.setAdapter(adapter);
			L.d("my客户创建了view");
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads from the first page; if onCreateView's fetch is still pending, this
		// call cancels it through listHandler.
		page = 1;
		netGetData();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initView() {
		context = getActivity();
		dialogTools = new DialogTools();

		ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
		ly_dressing = (LinearLayout) view.findViewById(R.id.ly_dressing);
		et_search = (EditText) view.findViewById(R.id.et_search);

		dressing_pop = LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_myclientdressing, null);
		ll_noData = (LinearLayout) view.findViewById(R.id.ll_noData);
		lv_refresh = (PullableListView) view.findViewById(R.id.lv_refresh);
		ll_refresh = (PullToRefreshLayout) view.findViewById(R.id.ll_refresh);
		list = new ArrayList<ClientEntity>();
	}

	private void setListener() {
		ll_search.setOnClickListener(this);
		ly_dressing.setOnClickListener(this);
		et_search.setOnEditorActionListener(this);
		et_search.addTextChangedListener(textWatcher);
		lv_refresh.setOnItemClickListener(this);
		ll_refresh.setOnRefreshListener(this);
	}

	private void netGetData() {
		// page and pullType are captured now because later gestures may change the fields before
		// the reply arrives; pullType is cleared so a later request from search or resume is not
		// treated as a gesture.
		final int reqPage = page;
		final int reqPull = pullType;
		pullType = 0;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("page", "" + page);
		params.addQueryStringParameter("rows", "" + rows);
		params.addQueryStringParameter("qt", "true");
		if (!str_search.equals("")) {
			params.addQueryStringParameter("customer_name_", "" + str_search);
		}
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				PublicMethod.errorToast(context, error);
				isRefresh = false;
				finishRequest(reqPage, reqPull);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject
								.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							// A first-page reply replaces rather than appends, so the list is
							// cleared first; later pages add to the existing rows.
							if (reqPage == 1) {
								list.clear();
								adapter.setData(list);
								ll_noData.setVisibility(View.GONE);
							}
							JSONArray ja = oJsonObject.getJSONArray("rows");
							if (ja != null && ja.size() > 0) {
								for (int i = 0; i < ja.size(); i++) {
									ClientEntity entity = ja.getObject(i,
											ClientEntity.class);
									list.add(entity);
									ll_refresh.setVisibility(View.VISIBLE);
									ll_noData.setVisibility(View.GONE);
								}
								adapter.setData(list);
							} else if (!(reqPage == 1)) {
								ll_refresh.setVisibility(View.VISIBLE);
								ll_noData.setVisibility(View.GONE);
							} else {
								ll_refresh.setVisibility(View.GONE);
								ll_noData.setVisibility(View.VISIBLE);
							}
							isRefresh = true;

						} else {
							// A reply without success may mean the login has expired; ErrUtilLogin
							// checks the reply and logs in again in that case, and the request
							// still counts as failed.
							ErrUtilLogin el = new ErrUtilLogin();
							if (el.isOvertime(context, oJsonObject)) {
								el.login();
							}
							isRefresh = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT)
								.show();
						isRefresh = false;
					}
				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
					isRefresh = false;
				}
				// finishRequest runs after every outcome of onSuccess, as it does in onFailure, so
				// the pull gesture that started the request is always closed.
				finishRequest(reqPage, reqPull);
			}
		};

		// A newer list request cancels the one still pending, so its late reply cannot replace newer rows.
		if (listHandler != null) {
			listHandler.cancel();
		}
		listHandler = MHttpUtils.httpGetData(getActivity(), StaticValues.TIMEOUT,
				HttpRequest.HttpMethod.POST, URLUtil.myClient(), params,
				mRequestCallBack);
	}

	/**
	 * Rolls the page counter back when a later page fails, but only if page still equals the
	 * requested page, so a newer request's advance is not undone. Example: load-more moves page
	 * from 2 to 3 and the reply fails; page is still 3, so it becomes 2 and the next load-more
	 * asks for 3 again. Page 1 is never rolled back. It then ends the refresh animation (pull 1)
	 * or the load-more animation (pull 2) with 0 for success and 1 for failure; pull 0 leaves the
	 * layout alone.
	 */
	private void finishRequest(int reqPage, int pull) {
		if (!isRefresh && reqPage > 1 && page == reqPage) {
			page = reqPage - 1;
		}
		if (pull == 1) {
			ll_refresh.refreshFinish(isRefresh ? 0 : 1);
		} else if (pull == 2) {
			ll_refresh.loadmoreFinish(isRefresh ? 0 : 1);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_search:
			showSoftKeyboard();
			break;
		case R.id.ly_dressing:
			showPopwindow();
			break;
		}
	}

	private void showPopwindow() {
		// The popup is built once on first use and is focusable; the transparent background
		// drawable lets touches outside it dismiss it.
		if (mPopupwinow == null) {
			mPopupwinow = new PopupWindow(dressing_pop,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopupwinow.setBackgroundDrawable(new ColorDrawable(0));
		}

		mPopupwinow.showAsDropDown(ly_dressing, 0, 0);
	}

	void showSoftKeyboard() {
		// Hides the soft keyboard from the focused view, and does so only when the window's soft
		// input mode is not SOFT_INPUT_STATE_HIDDEN and some view has focus.
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				&& getActivity().getCurrentFocus() != null)
			inputMethodManager.hideSoftInputFromWindow(getActivity()
					.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {
		Intent intent;
		intent = new Intent(context, DetailClientActivity.class);
		// The tapped client's fields go into the intent extras and into shared preferences under
		// client_ keys. uname, belong, type and status are concatenated with "" so they travel as
		// strings, while id and belong_user keep their own types.
		intent.putExtra("id", list.get(position).getId());
		intent.putExtra("uname", "" + list.get(position).getCustomer_name());
		intent.putExtra("belong", "" + list.get(position).getUname());
		intent.putExtra("type", "" + list.get(position).getCustomer_type());
		intent.putExtra("status", "" + list.get(position).getIstatus());
		intent.putExtra("belong_user", list.get(position).getBelong_user());
		SPUtil.set(context, "client_id", list.get(position).getId());
		SPUtil.set(context, "client_uname", list.get(position)
				.getCustomer_name());
		SPUtil.set(context, "client_belong", list.get(position).getUname());
		SPUtil.set(context, "client_type", list.get(position)
				.getCustomer_type());
		SPUtil.set(context, "client_status", list.get(position).getIstatus());
		SPUtil.set(context, "client_belong_user", list.get(position)
				.getBelong_user());
		// When the detail screen closes, onResume reloads the first page, so changes made there
		// show up in the list.
		startActivityForResult(intent, 1);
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
			// Every change to the text resets to page 1 and starts a new request; the cancel in
			// netGetData drops the request made for the previous keystroke.
			str_search = et_search.getText().toString();
			page = 1;
			netGetData();
		}
	};

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Both the keyboard's search action and the hardware search key hide the keyboard and
		// reload from page 1 with the current text, whether empty or not. Returning true consumes
		// every editor action, including ones that are not searches.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			str_search = et_search.getText().toString();
			if (TextUtils.isEmpty(str_search)) {
				page = 1;
				netGetData();
			} else {
				page = 1;
				netGetData();
			}
		}
		return true;
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Without a network connection no request is made, and the refresh is closed at once with
		// status 1, leaving page unchanged.
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (ll_refresh != null) {
				ll_refresh.refreshFinish(1);
			}
		} else {
			page = 1;
			pullType = 1;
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
			// page is advanced before the request; finishRequest moves it back if this page fails.
			page += 1;
			pullType = 2;
			netGetData();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Ends the EventBus registration made in onCreateView.
		EventBus.getInstance().unregister(this);
	}

}
