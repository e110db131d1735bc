/*
 * Loads and shows the chapters of the video topic whose id is in VideoDetailActivity.id.
 * onCreateView inflates the layout, then calls initView, setLinstener and netGetData in that
 * order, because the later two use the list view, context and dialog helper that initView creates.
 * The server reply's "rows" are parsed into ChaptersListEntity objects and appended to
 * chaptersEntities, the same list the adapter was built on. Tapping a row copies that chapter's
 * fields into this class's public static fields and then starts PlayVideoActivity with an intent
 * that carries no extras.
 */
package com.braravik.salesplus.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.braravik.salesplus.activity.PlayVideoActivity;
import com.braravik.salesplus.activity.VideoDetailActivity;
import com.braravik.salesplus.adapter.VideoDetailListAdapter;
import com.braravik.salesplus.downrefresh.MyListener;
import com.braravik.salesplus.downrefresh.PullToRefreshLayout;
import com.braravik.salesplus.downrefresh.PullableListView;
import com.braravik.salesplus.entity.ChaptersListEntity;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.SPUtil;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.URLUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频详情的Demo
 */
public class VideoDetailChaptersFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Log tag used only by the onCreateView trace.
	 */
	private static final String TAG = "VideoDetailChaptersFragment";
	private View view;

	private String hello;
	private String defaultHello = "default value";

	private Context context;

	private DialogTools dialogTools;

	private TextView tv_total_chapters;

	/**
	 * These static fields belong to the class, not to one fragment. Each onItemClick overwrites
	 * all five with the tapped chapter's values.
	 */
	public static String id;//视频的ID
	public static String episode;
	public static String video_topic_id_;
	public static String obj;
	public static String videotitle;

	private PullableListView listView;
	private VideoDetailListAdapter adapter;
	private List<ChaptersListEntity> chaptersEntities;

	/**
	 * Stores s under the key "hello". onCreateView reads it back into the hello field.
	 */
	public static VideoDetailChaptersFragment newInstance(String s) {
		VideoDetailChaptersFragment newFragment = new VideoDetailChaptersFragment();
		Bundle bundle = new Bundle();
		bundle.putString("hello", s);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "VideoDetailChaptersFragment-----onCreateView");
		Bundle args = getArguments();
		// Arguments are null only when the fragment was built without newInstance; then
		// defaultHello is used.
		hello = args != null ? args.getString("hello") : defaultHello;
		view = inflater.inflate(R.layout.videodetail_commonlist, container, false);
		initView();
		setLinstener();
		// The request starts as soon as the view exists, so every new view sends one new request.
		netGetData();
		return view;
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		context = getActivity();
		dialogTools = new DialogTools();
		tv_total_chapters = (TextView) view.findViewById(R.id.tv_total_chapters);

		PullToRefreshLayout ptrl = ((PullToRefreshLayout) view.findViewById(R.id.ly_detailvideo));
		ptrl.setOnRefreshListener(new MyListener());
		listView = (PullableListView) view.findViewById(R.id.lv_detail);
		chaptersEntities = new ArrayList<ChaptersListEntity>();
		// The adapter shares chaptersEntities with netGetData, which appends rows to that same
		// list object.
		adapter = new VideoDetailListAdapter(getActivity(), chaptersEntities);
		listView.setAdapter(adapter);

	}

	/**
	 * 设置监听事件
	 */
	private void setLinstener() {
		listView.setOnItemClickListener(this);

	}

	/**
	 * 从服务器获取数据
	 */
	private void netGetData() {
		RequestParams params = new RequestParams();
		// Read from VideoDetailActivity's static field at request time, so it must be set before
		// this fragment's view is created.
		params.addQueryStringParameter("video_topic_id_", VideoDetailActivity.id);
		// VideoHotFragment.onItemClick writes this key when a topic is tapped.
		params.addQueryStringParameter("video_type_id_", SPUtil.get(context, "video_type_id"));
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// The loading dialog opened here is dismissed on every path in onFailure and
				// onSuccess.
				dialogTools.showDialog(context, "");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialogTools.dismissDialog();
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);// 实例化一个JsonObject对象
						// getBoolean returns a Boolean. If "success" is missing, unboxing it
						// throws NullPointerException, which the catch below turns into the "未知异常"
						// toast.
						if (oJsonObject.getBoolean("success")) {
							JSONArray jsonArray = oJsonObject.getJSONArray("rows");
							// With an empty "rows" array the list and adapter are left as they
							// were, but the total label below is still set.
							if (jsonArray.size() != 0) {// 判断是否有数据
								for (int i = 0; i < jsonArray.size(); i++) {
									// Each row is added after any rows already in the list;
									// earlier entries are not removed.
									chaptersEntities.add(jsonArray.getObject(i, ChaptersListEntity.class));
								}
								adapter.setData(chaptersEntities);

							}
							// For example, a "total" of "12" shows as "共12章".
							tv_total_chapters.setText("共" + oJsonObject.getString("total") + "章");
							dialogTools.dismissDialog();
						} else {
							dialogTools.dismissDialog();
						}
					} catch (Exception e) {
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
					dialogTools.dismissDialog();
				}
			}

		};
		// Sends a POST to URLUtil.vedioChapter(), with both ids added as query-string parameters.
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.vedioChapter(), params,
				mRequestCallBack);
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
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes chaptersEntities directly, since it is the list the adapter displays.
		Intent intent = new Intent(context, PlayVideoActivity.class);
		// These five static fields are the only chapter data this code hands to PlayVideoActivity,
		// because the intent gets no extras.
		VideoDetailChaptersFragment.id = chaptersEntities.get(position).getId();
		VideoDetailChaptersFragment.episode = chaptersEntities.get(position).getEpisode();
		VideoDetailChaptersFragment.video_topic_id_ = chaptersEntities.get(position).getVideo_topic_id();
		VideoDetailChaptersFragment.obj = chaptersEntities.get(position).getObj();
		VideoDetailChaptersFragment.videotitle = chaptersEntities.get(position).getVideotitle();
		startActivity(intent);
	}

}
