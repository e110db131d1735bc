/*
 * Shows a video episode's cover and title with a list of related videos, and opens the player
 * activity when the cover or a related item is chosen. In onCreate, the chapter id, episode, topic
 * id, stream address and title are copied from static fields of VideoDetailChaptersFragment, so
 * that fragment must set them before this screen opens. netGetData posts those ids with the stored
 * user_id, appends each returned entry to videoEntities and rebuilds the related list through
 * updateList. Picking a related item overwrites the ids and the address, then refetches and plays
 * the new video.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braravik.salesplus.R;
import com.braravik.salesplus.adapter.OtherVideoListAdapter;
import com.braravik.salesplus.application.DemoApplication;
import com.braravik.salesplus.entity.AboutVideoEntity;
import com.braravik.salesplus.fragment.VideoDetailChaptersFragment;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.SPUtil;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.URLUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PlayVideoActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout ll_back;
	private ImageView img_back;
	private TextView tv_title;
	private DialogTools dialog;
	private Context context;
	private static final String TAG = "PlayVideoActivity";
	private ImageView iv_video;
	private TextView tv_info;
	private LinearLayout ll_otherList;// 其他视频列表
	/**
	 * Shared by the cover image, the adapter and updateList. It is cleared only when a related
	 * item is picked, so each response otherwise appends to what is already there.
	 */
	private List<AboutVideoEntity> videoEntities;
	private OtherVideoListAdapter adapter;
	private ImageLoader loader;
	private String id;//章节id
	private String episode;// 集id
	private String video_topic_id_;//把video_topic_id传进来
	/**
	 * Stream address handed to the player. When it is null or empty, playVideo uses a fixed
	 * address instead.
	 */
	private String obj;
	private String path;
	private String vid;
	@SuppressWarnings("unused")
	private WindowManager wm;
	private float ratio;

	/**
	 * True when the launching extras carry a non-empty path.
	 */
	boolean isLocal = false;// 是否有本地路径
	@SuppressWarnings("deprecation")
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_video);
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			path = bundle.getString("path");
			vid = bundle.getString("vid");
		}
		if (path != null && path.length() > 0) {
			isLocal = true;
		}
		wm = getWindowManager();
		ratio = 1.0f;
		ratio = 1.3333334f;
		// The static values are read once here. Later changes to them do not reach this screen,
		// while a related-item click replaces these copies.
		id=VideoDetailChaptersFragment.id;
		episode=VideoDetailChaptersFragment.episode;
		video_topic_id_=VideoDetailChaptersFragment.video_topic_id_;
		obj=VideoDetailChaptersFragment.obj;
		// initView must come before setListener and the setText calls, which use the views it
		// finds, and before netGetData, which needs the context, the dialog and the list.
		initView();
		setListener();
		ll_back.setVisibility(View.VISIBLE);
		tv_title.setText(VideoDetailChaptersFragment.videotitle);
		tv_info.setText(VideoDetailChaptersFragment.videotitle);
		
		netGetData();
	}

	private void initView() {

		context = this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		dialog = new DialogTools();
		iv_video = (ImageView) findViewById(R.id.iv_video);
		tv_info=(TextView)findViewById(R.id.tv_info);
		ll_otherList=(LinearLayout)findViewById(R.id.ll_otherList);
		videoEntities = new ArrayList<AboutVideoEntity>();
		adapter = new OtherVideoListAdapter(context, videoEntities);
		loader = ImageLoader.getInstance();
	}

	private void setListener() {
		img_back.setOnClickListener(this);
		iv_video.setOnClickListener(this);
	}
	
	private void netGetData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id_", id);//章节id
		params.addQueryStringParameter("episode",episode );//episode集id 
		params.addQueryStringParameter("video_topic_id_", video_topic_id_);
		// The stored user id is sent alongside the three video ids.
		params.addQueryStringParameter("userid", SPUtil.get(context, "user_id"));
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

			@Override
			public void onStart() {
				if (!isFinishing()) {
					dialog.showDialog(context, "");
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (!isFinishing()) {
					dialog.dismissDialog();
				}
				PublicMethod.errorToast(context, arg0);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {


				if (!isFinishing()) {
					dialog.dismissDialog();
				}
				if (arg0 != null) {
					try {
						JSONObject oJsonObject = JSONObject.parseObject(arg0.result);
						if (oJsonObject.getBoolean("success")) {


							JSONArray ja = oJsonObject.getJSONArray("videolist");
							if (ja != null && ja.size() > 0) {
								for (int i = 0; i < ja.size(); i++) {
									// Entries are appended, so element 0 is the first entry of the
									// first response since the last clear, and its picture becomes
									// the large cover.
									videoEntities.add(ja.getObject(i, AboutVideoEntity.class));

								}
								loader.displayImage(videoEntities.get(0).getPic(), iv_video,DemoApplication.getInstance().options_face_ju);

								Log.e("aaa", videoEntities.size()+"");
								adapter.setData(videoEntities);
							}
						
							// 更新视频列表
							updateList();

						}
						else{
							// A reply without a msg key gets null here, and the equals call
							// throws, which the catch below reports as 未知异常.
							if(!oJsonObject.getString("msg").equals("")){
								Toast.makeText(context,	oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
						if (!isFinishing()) {
							dialog.dismissDialog();
						}
					}

				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
					if (!isFinishing()) {
						dialog.dismissDialog();
					}

				}

			}

		};

		MHttpUtils.httpGetData(context,StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.vedioAndOther(), params, mRequestCallBack);
	}
	private void updateList() {
		// Rows are rebuilt from scratch each time; without removing the old views, every refresh
		// would add duplicate rows.
		ll_otherList.removeAllViews();
		if(videoEntities.size()==0){
			ll_otherList.setVisibility(View.GONE);
		}else{
			ll_otherList.setVisibility(View.VISIBLE);
			for (int i = 0; i < videoEntities.size(); i++) {
				final AboutVideoEntity entity=videoEntities.get(i);
				LinearLayout layout=(LinearLayout)getLayoutInflater().inflate(R.layout.item_othervideolist, null);
				ImageView iv_pic=(ImageView)layout.findViewById(R.id.iv_pic);
				TextView tv_title_=(TextView)layout.findViewById(R.id.tv_title);
				TextView tv_num=(TextView)layout.findViewById(R.id.tv_num);
				// Rows without a picture hide the image view instead of leaving an empty slot.
				if(entity.getPic()!=null&&!entity.getPic().equals("")){
					loader.displayImage(entity.getPic(), iv_pic,DemoApplication.getInstance().options_face_ju);
				}else{
					iv_pic.setVisibility(View.GONE);
				}
				tv_title_.setText(entity.getTitle().toString());
				tv_num.setText(entity.getPlays());

				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Copies the entry's ids and address into the fields that netGetData and
						// playVideo read. The title is updated before playVideo, because playVideo
						// passes tv_title's text to the player. videoEntities is cleared so the
						// new response does not append to the old entries. The old rows stay on
						// screen until that response calls updateList.
						obj=entity.getObj();
						id=entity.getId();
						episode=entity.getEpisode();
						video_topic_id_=entity.getVideo_topic_id();
						tv_title.setText(""+entity.getTitle());
						tv_info.setText(""+entity.getTitle());
						videoEntities.clear();
						adapter.setData(videoEntities);
						netGetData();
						// The player starts at once with the new address, without waiting for the
						// refetch to finish.
						playVideo();
					}
				});
				ll_otherList.addView(layout);
			}
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_video:
			playVideo();
			break;
			
		case R.id.img_back:
			finish();
			break;
		}
	}
	private void playVideo(){
		if(obj!=null&&!obj.equals("")){
			Intent intent = new Intent(PlayVideoActivity.this,VideoViewPlayingActivity.class);
			intent.putExtra("title",tv_title.getText().toString());
			Uri uri = Uri.parse(obj);
			intent.setDataAndType(uri, "video/*");
			startActivity(intent);
		}else{
			//测试播放
			Intent intent = new Intent(PlayVideoActivity.this,VideoViewPlayingActivity.class);
			Uri uri = Uri.parse("http://media.example/sample-01.mp4");
			intent.setData(uri);
			startActivity(intent);

		}
	}
	
	/**
	 * 设置listview 高度
	 * 
	 * @param listView
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Sums the height of every row and then adds the dividers between rows, so that the
		// ListView can be sized to show all rows without scrolling.
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Only count - 1 dividers sit between rows. For example, three rows of 100 px with a 2
			// px divider give 300 + 2 × 2 = 304 px.
			params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Late callbacks check isFinishing() before using dialog, so it is only cleared when that is true.
		if (isFinishing()) {
			dialog = null;
		}
	}
}
