/*
 * Fetches the details of one video topic and fills the header views: cover image, name, type,
 * voice person, status, total, plays and description text. onCreateView copies
 * VideoDetailActivity.id into the static id, then calls initView and netGetData in that order,
 * because the request callback uses the dialog, views and image loader that initView sets up. On
 * success it reads the "videotopic" object, binds its fields to the views, and saves the topic's
 * "id" and "video_type_id" in SPUtil.
 */
package com.braravik.salesplus.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braravik.salesplus.R;
import com.braravik.salesplus.activity.VideoDetailActivity;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.SPUtil;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.URLUtil;

/**
 * 视频详情的Demo
 */
public class VideoDetailFragment extends Fragment {
	private static final String TAG = "VideoDetailFragment";
	private View view;

	private String hello;
	private String defaultHello = "default value";

	private Context context;

	/**
	 * Static, so it is shared across instances. It is overwritten from VideoDetailActivity.id on
	 * every onCreateView.
	 */
	public static String id;
	private DialogTools dialogTools;

	private ImageView iv_pic;
	private TextView tv_name;
	private RatingBar rb_pingxing;
	private TextView tv_type;
	private TextView tv_yanbo;
	private TextView tv_state;
	private TextView tv_jinum;
	private TextView tv_reqi;
	private TextView tv_content;

	private String status = "up";
	private String str = "Android是一种基于Linux的自由及开放源代码的操作系统，主要使用于移动设备，如智能手机和平板电脑，由Google公司和开放手机联盟领导及开发。";
	private String str_show = "";
	private int maxlength = 50;
	private ImageLoader loader;

	/**
	 * Stores s under the key "hello". onCreateView reads it back, or uses defaultHello when there
	 * are no arguments.
	 */
	public static VideoDetailFragment newInstance(String s) {
		VideoDetailFragment newFragment = new VideoDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString("hello", s);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "VideoDetailFragment-----onCreateView");
		Bundle args = getArguments();
		hello = args != null ? args.getString("hello") : defaultHello;
		view = inflater.inflate(R.layout.fragment_videodetail, container, false);
		context = getActivity();
		// Must run before netGetData, which sends this value as "id_".
		id = VideoDetailActivity.id;

		initView();
		netGetData();
		return view;
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		context = getActivity();
		dialogTools = new DialogTools();

		iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		rb_pingxing = (RatingBar) view.findViewById(R.id.rb_pingxing);
		tv_type = (TextView) view.findViewById(R.id.tv_type);
		tv_yanbo = (TextView) view.findViewById(R.id.tv_yanbo);
		tv_state = (TextView) view.findViewById(R.id.tv_state);
		tv_jinum = (TextView) view.findViewById(R.id.tv_jinum);
		tv_reqi = (TextView) view.findViewById(R.id.tv_reqi);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		loader = ImageLoader.getInstance();

	}

	private void setLisener() {
	}

	private void netGetData() {
		RequestParams params = new RequestParams();
		// Concatenating with "" turns a null id into the text "null" rather than dropping the
		// parameter.
		params.addQueryStringParameter("id_", id + "");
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
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);// 实例化一个JsonObject对象
						// If "success" is missing, unboxing the null Boolean throws, and the catch
						// below shows "未知异常".
						if (oJsonObject.getBoolean("success")) {
							// If "videotopic" is absent, object is null and the first getString
							// throws, which also ends in the catch.
							JSONObject object = oJsonObject.getJSONObject("videotopic");

							// The stub drawable is shown in iv_pic while the image at "pic" loads.
							DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_px_bfy_sp)
									.build();
							// loader comes from ImageLoader.getInstance() in initView, so it uses
							// the app-wide Universal Image Loader setup.
							loader.displayImage(object.getString("pic"), iv_pic, options);

							tv_name.setText(object.getString("iname"));
							tv_type.setText(object.getString("typename"));
							tv_yanbo.setText(object.getString("voice_person"));
							tv_state.setText(object.getString("istatus"));
							tv_jinum.setText(object.getString("total"));
							tv_reqi.setText(object.getString("plays"));
							// The two ideographic spaces indent the first line of the description.
							tv_content.setText("　　" + object.getString("text"));
							// Saved under "detail_id" and "video_type_id1_", so code outside this
							// fragment can read the current topic's ids from SPUtil.
							SPUtil.set(context, "detail_id", object.getString("id"));
							SPUtil.set(context, "video_type_id1_", object.getString("video_type_id"));

							dialogTools.dismissDialog();
						} else {
							dialogTools.dismissDialog();
						}
					} catch (Exception e) {
						// 如果异常就显示“未知异常”；
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
					dialogTools.dismissDialog();
				}
			}

		};
		// Sends a POST to URLUtil.vedioDetail(), with "id_" as a query-string parameter.
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.vedioDetail(), params,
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

}
