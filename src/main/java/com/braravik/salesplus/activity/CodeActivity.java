/*
 * Fetches one static HTML page from the server and shows it in a WebView titled 二维码扫描. onCreate
 * binds the views and wires the back button before it starts the request, so every field the
 * callback uses is set before any response arrives. A progress dialog covers the request. A
 * successful reply loads staticPage.content as HTML, scode "1" posts a ReLogin event, and other
 * failures show a toast. The EventBus registration made in onCreate is undone in onDestroy.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.braravik.salesplus.R;
import com.braravik.salesplus.events.ReLogin;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.EventBus;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.URLUtil;
import com.umeng.analytics.MobclickAgent;

public class CodeActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private DialogTools dialogTools;
	private LinearLayout ll_back;
	private TextView tv_title;
	private WebView wv_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code);
		// Each instance registers here, and onDestroy unregisters it, so the two calls stay
		// paired.
		EventBus.getInstance().register(this);
		initView();
		ll_back.setVisibility(View.VISIBLE);
		tv_title.setText("二维码扫描");
		setListener();
		netGetData();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// Kept as a field because inside the anonymous callback, this refers to the callback and
		// not the activity.
		context = this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);

		dialogTools = new DialogTools();
		wv_code = (WebView) findViewById(R.id.wv_code);
	}

	/**
	 * 监听
	 */
	private void setListener() {
		ll_back.setOnClickListener(this);
	}

	/**
	 * 联网请求数据的方法
	 */
	private void netGetData() {
		RequestParams params = new RequestParams();
		// 静态页面的类别，根据itype区分
		params.addQueryStringParameter("itype", "4");
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// Skips the dialog once the activity is finishing, as there is no screen left to
				// show it on.
				if (!isFinishing()) {
					dialogTools.showDialog(context, "");
				}
			}

			@Override
			public void onFailure(HttpException error, String arg1) {
				if (!isFinishing()) {
					dialogTools.dismissDialog();
				}
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!isFinishing()) {
					dialogTools.dismissDialog();
				}
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject
								.parseObject(responseInfo.result);
						// A body that isn't JSON, or one that lacks the success key (unboxing its
						// null Boolean throws), falls into the catch and its 未知异常 toast.
						if (oJsonObject.getBoolean("success")) {
							// The content field holds the HTML markup itself, not a location. With
							// a null base URL, the WebView resolves relative links against
							// about:blank.
							String path = oJsonObject.getJSONObject(
									"staticPage").getString("content");
							wv_code.loadDataWithBaseURL(null, path,
									"text/html", "utf-8", null);
						} else {
							// scode 1 is handled by posting ReLogin rather than by showing msg.
							if ("1".equals(oJsonObject.getString("scode"))) {
								EventBus.getInstance().post(new ReLogin());
							} else {
								// An empty msg is skipped, so no blank toast appears.
								if (!"".equals(oJsonObject.getString("msg"))) {
									Toast.makeText(context,
											oJsonObject.getString("msg"), Toast.LENGTH_SHORT)
											.show();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
						if (!isFinishing()) {
							dialogTools.dismissDialog();
						}
					}
				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
					if (!isFinishing()) {
						dialogTools.dismissDialog();
					}
				}
			}

		};
		// Sent as POST, with itype still carried as a query string parameter and
		// StaticValues.TIMEOUT passed as the timeout.
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST,
				URLUtil.staticPage(), params, mRequestCallBack);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 友盟用以统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 友盟用以统计
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A finishing activity drops dialogTools; the callbacks reach it only while isFinishing()
		// is false.
		if (isFinishing()) {
			dialogTools = null;
		}
		EventBus.getInstance().unregister(this);
	}

}
