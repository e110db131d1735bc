/*
 * Shows training categories in a grid. It first loads all of them by POST from the video-type
 * endpoint. When the keyboard's search action fires, the search endpoint's matches replace them.
 * Each request stamps itself with an incremented requestSeq, and only the latest one may write its
 * rows into trainEntities, the list shared with the adapter. Tapping a category opens
 * VideoListActivity with that category's id and name and stores the id through SPUtil. Every
 * response path closes the progress dialog opened in onStart.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.braravik.salesplus.adapter.TrainTypeAdapter;
import com.braravik.salesplus.entity.TrainTypeEntity;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.SPUtil;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.URLUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/***
 * @描述:培训界面
 *
 */
public class TrainingActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Context context;

	private LinearLayout ll_back;
	private LinearLayout ly_dressing; // 着装提醒
	private TextView tv_title;
	private LinearLayout ll_new;
	private ImageView iv_new;

	private LinearLayout ll_train; // 点击事件
	private LinearLayout ll_search; // 搜索布局
	private EditText et_search; // 搜索输入框
	private String str_search;
	private InputMethodManager inputMethodManager; // 软键盘管理

	private GridView gv_list; // 培训列表
	private TrainTypeAdapter adapter;
	private List<TrainTypeEntity> trainEntities;
	/**
	 * Each request increments this. A callback applies its rows only while its captured number
	 * still equals this field. Example: the first load takes 1 and a search takes 2, so a late
	 * reply for 1 is ignored and cannot mix into the search results.
	 */
	private int requestSeq; // 最近一次请求的序号

	private DialogTools dialogTools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_training);
		// Taken from the application context and used by showSoftKeyboard to hide the keyboard of
		// the focused view.
		inputMethodManager = (InputMethodManager) getApplicationContext()
				.getSystemService(INPUT_METHOD_SERVICE);
		// 页面初始化
		initView();
		// 事件监听
		setListener();
		// 网络获取数据
		netGetData();

		tv_title.setText("培训");
		ly_dressing.setVisibility(View.GONE);

	}

	// 页面初始化
	private void initView() {
		context = this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ll_new = (LinearLayout) findViewById(R.id.ll_new);
		iv_new = (ImageView) findViewById(R.id.iv_new);
		dialogTools = new DialogTools();

		ll_train = (LinearLayout) findViewById(R.id.ll_train);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		et_search = (EditText) findViewById(R.id.et_search);

		ly_dressing = (LinearLayout) findViewById(R.id.ly_dressing);
		gv_list = (GridView) findViewById(R.id.gv_list);

		trainEntities = new ArrayList<TrainTypeEntity>();
		// The adapter holds this same list object, so both request callbacks fill it in place and
		// then call setData.
		adapter = new TrainTypeAdapter(context, trainEntities);
		gv_list.setAdapter(adapter);
	}

	// 事件监听
	private void setListener() {

		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean isDone = false;

						// Only the search action is consumed by returning true; other editor
						// actions keep their default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							showSoftKeyboard();

							// The trimmed text is sent even when it is empty. The list is cleared
							// before the request, so results replace the grid instead of adding to
							// it.
							str_search = et_search.getText().toString().trim();

							trainEntities.clear();
							adapter.setData(trainEntities);
							netGetSearch(str_search);
							isDone = true;
						}
						return isDone;
					}
				});

		ll_train.setOnClickListener(this);
		gv_list.setOnItemClickListener(this);
	}

	// 培训列表数据获取
	private void netGetData() {

		RequestParams params = new RequestParams();
		// netGetData runs only from onCreate and does not clear the list, because the list is
		// still empty at that point.
		final int seq = ++requestSeq;

		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				if ( !isFinishing() ) {
				dialogTools.showDialog(context, "");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if ( !isFinishing() ) {
				dialogTools.dismissDialog();
				}

				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (null != responseInfo) {
					try {
						JSONObject oJsonObject = JSONObject
								.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							JSONArray jsonArray = oJsonObject
									.getJSONArray("rows");
							// Rows are added only when this is still the latest request and the
							// array is non-empty. A stale or empty reply leaves the grid unchanged
							// but still closes the dialog.
							if (seq == requestSeq && null != jsonArray && jsonArray.size() > 0) {
								for (int i = 0; i < jsonArray.size(); i++) {
									trainEntities.add(jsonArray.getObject(i,
											TrainTypeEntity.class));
								}
								adapter.setData(trainEntities);
							}
							if ( !isFinishing() ) {
							dialogTools.dismissDialog();
							}
						} else {
							// A reply with success false shows no message; only the dialog is
							// closed.
							if ( !isFinishing() ) {
							dialogTools.dismissDialog();
							}
						}
					} catch (Exception e) {
						// A reply that is not JSON or has no success field lands here.
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
						if ( !isFinishing() ) {
						dialogTools.dismissDialog();
						}
					}
				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
					if ( !isFinishing() ) {
					dialogTools.dismissDialog();
					}
				}
			}

		};
		// 获取数据
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST,
				URLUtil.vedioType(), params, mRequestCallBack);
	}
	//搜索
	private void netGetSearch(String str_search) {

		RequestParams params = new RequestParams();
		
		// The search term is sent as the iname_L query parameter.
		params.addQueryStringParameter("iname_L", str_search);
		final int seq = ++requestSeq;
		
		
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				if ( !isFinishing() ) {
				dialogTools.showDialog(context, "");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if ( !isFinishing() ) {
				dialogTools.dismissDialog();
				}

				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (null != responseInfo) {
					try {
						JSONObject oJsonObject = JSONObject
								.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							JSONArray jsonArray = oJsonObject
									.getJSONArray("rows");
							// Same check as the first load. If another search started in the
							// meantime, this reply is dropped, so after the clear in
							// onEditorAction only the newest term's rows appear.
							if (seq == requestSeq && null != jsonArray && jsonArray.size() > 0) {
								for (int i = 0; i < jsonArray.size(); i++) {
									trainEntities.add(jsonArray.getObject(i,
											TrainTypeEntity.class));
								}
								adapter.setData(trainEntities);
							}
							if ( !isFinishing() ) {
							dialogTools.dismissDialog();
							}
						} else {
							if ( !isFinishing() ) {
							dialogTools.dismissDialog();
							}
						}
					} catch (Exception e) {
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
						if ( !isFinishing() ) {
						dialogTools.dismissDialog();
						}
					}
				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
					if ( !isFinishing() ) {
					dialogTools.dismissDialog();
					}
				}
			}

		};
		// 获取数据
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST,
				URLUtil.vedioSearch(), params, mRequestCallBack);
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		// Tapping ll_train hides the keyboard, using the window token of the tapped view.
		switch (v.getId()) {
		case R.id.ll_search:
			showSoftKeyboard();
			break;
		case R.id.ll_train:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		default:
			break;
		}
	}

	// 收起当前焦点的软键盘
	void showSoftKeyboard() {
		// Nothing happens when the window's soft input mode is exactly the hidden state, or when
		// no view has focus to supply a window token. HIDE_NOT_ALWAYS asks the system to hide the
		// keyboard only if the user did not open it explicitly.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// 列表点击监听事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 跳转到列表界面
		Intent intent = new Intent(context, VideoListActivity.class);
		// position indexes trainEntities directly because the adapter shows that same list.
		intent.putExtra("id", trainEntities.get(position).getId());
		intent.putExtra("name", trainEntities.get(position).getIname());
		// The chosen category id is saved under train_type_id before the video list screen opens.
		SPUtil.set(context, "train_type_id", trainEntities.get(position).getId());
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session statistics are paired across onResume and onPause.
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
		// The dialog helper is released only when the activity is really finishing, not when
		// Android destroys it for a configuration change.
		if (null != dialogTools && isFinishing()) {
			dialogTools = null;
		}
		
	}
}
