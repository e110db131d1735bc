/*
 * Lists video topics for the type id stored in SPUtil under "train_type_id", sending itype 3 with
 * each request. onCreateView calls initView first because it sets the context that the SPUtil read
 * and the request need. Parsed "rows" are appended to videoEntities, which the VideoListAdapter
 * shares. Tapping a topic saves its video type id in SPUtil under "video_type_id", which
 * VideoDetailChaptersFragment later sends. It then opens VideoDetailActivity with the topic's "id"
 * and "title" as intent extras.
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
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.braravik.salesplus.R;
import com.braravik.salesplus.activity.VideoDetailActivity;
import com.braravik.salesplus.adapter.VideoListAdapter;
import com.braravik.salesplus.downrefresh.MyListener;
import com.braravik.salesplus.downrefresh.PullToRefreshLayout;
import com.braravik.salesplus.downrefresh.PullableListView;
import com.braravik.salesplus.entity.VideoCommonEntity;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.SPUtil;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.URLUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoHotFragment extends Fragment implements AdapterView.OnItemClickListener{
	private static final String TAG = "VideoHotFragment";
	private View view;

	private String hello;
	private String defaultHello = "default value";

	private Context context;
	
	private DialogTools dialogTools; 
	
	private PullableListView listView;
	private VideoListAdapter adapter;
	private List<VideoCommonEntity> videoEntities;
	private String video_type_id;
	/**
	 * Holds the train type id for the request until a tap replaces it with the tapped topic's id.
	 */
	private String id;
	private String title;

	/**
	 * Puts s in the arguments under "hello". onCreateView reads it back, or uses defaultHello when
	 * there are no arguments.
	 */
	public static VideoHotFragment newInstance(String s) {
		VideoHotFragment newFragment = new VideoHotFragment();
		Bundle bundle = new Bundle();
		bundle.putString("hello", s);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		Log.d(TAG, "VideoHotFragment-----onCreateView");
		Bundle args = getArguments();
		hello = args != null ? args.getString("hello") : defaultHello;
		view = inflater.inflate(R.layout.video_commonlist, container, false);

		initView();
		setListener();
		// Placed after initView because context is only assigned there.
		id = SPUtil.get(context, "train_type_id");
		netGetData();
		return view;
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		context = getActivity();		
		dialogTools = new DialogTools();
		
		PullToRefreshLayout ptrl = ((PullToRefreshLayout) view.findViewById(R.id.ly_video));
		ptrl.setOnRefreshListener(new MyListener());
		listView = (PullableListView)view.findViewById(R.id.lv);
		videoEntities = new ArrayList<VideoCommonEntity>();
		adapter = new VideoListAdapter(context, videoEntities);
		listView.setAdapter(adapter);
		
		
	}
	
	/**
	 * 设置监听事件
	 */
	private void setListener() {
		listView.setOnItemClickListener(this);
		
	}
	
	/**
	 * 从服务器获取数据
	 */
	private void netGetData() {
		RequestParams params = new RequestParams();
		// Concatenating with "" sends the text "null" when the stored value is null.
		params.addQueryStringParameter("video_type_id_", id + "");
		// The fixed value 3 is sent as "itype" on every request.
		params.addQueryStringParameter("itype", 3+"");
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// Every path in onFailure and onSuccess dismisses this dialog.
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
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);//实例化一个JsonObject对象
						// A missing "success" gives a null Boolean. Unboxing it throws, and the
						// catch shows "未知异常".
						if(oJsonObject.getBoolean("success")){						
							JSONArray jsonArray = oJsonObject.getJSONArray("rows");		
							// An empty array leaves the existing list unchanged; only the dialog
							// is dismissed.
							if (jsonArray.size() != 0) {//判断是否有数据
								for (int i = 0; i < jsonArray.size(); i++) {									
									// Each parsed topic is added after any entries already in
									// videoEntities.
									videoEntities.add(jsonArray.getObject(i, VideoCommonEntity.class));
								}
								adapter.setData(videoEntities);

							}
							dialogTools.dismissDialog();
						}else {
							dialogTools.dismissDialog();
						}
					} catch (Exception e) {
						//如果异常就显示“未知异常”；
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
					dialogTools.dismissDialog();
				}
			}
			
		};
		// Sends a POST to URLUtil.vedioTopic(), with both values as query-string parameters.
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.vedioTopic(),
				params, mRequestCallBack);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		
		 Intent intent = new Intent(context, VideoDetailActivity.class);
		 // Replaces the train type id held in this field with the tapped topic's id, which is
		 // passed on as the "id" extra.
		 this.id=videoEntities.get(position).getId(); 
		 this.video_type_id=videoEntities.get(position).getVideo_type_id();
		 title = videoEntities.get(position).getIname();
		 // VideoDetailChaptersFragment reads this key when it requests the chapter list.
		 SPUtil.set(context, "video_type_id", video_type_id);
		 intent.putExtra("id", this.id);
		 intent.putExtra("title", this.title);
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
