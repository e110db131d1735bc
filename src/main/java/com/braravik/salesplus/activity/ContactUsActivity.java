/*
 * Loads the contact page HTML from the static-page endpoint and renders it in a WebView titled
 * 联系我们. onCreate binds the views and the back listener first and then calls netGetData, whose
 * callback relies on context, dialogTools and wv_contactUs being set. A progress dialog covers the
 * request. On success, the staticPage.content string is rendered as HTML. When success is false,
 * the callback posts ReLogin if scode is "1" and otherwise toasts the server's msg. Back closes
 * the screen, and the Umeng hooks in onResume and onPause track the visible period.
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

public class ContactUsActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private DialogTools dialogTools;
	private LinearLayout ll_back;
	private TextView tv_title;
	private WebView wv_contactUs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);
		// Matched by the unregister call at the end of onDestroy.
		EventBus.getInstance().register(this);
		initView();
		ll_back.setVisibility(View.VISIBLE);
		tv_title.setText("联系我们");
		setListener();
		netGetData();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// The callback reads this field because, inside it, this would be the RequestCallBack.
		context = this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);

		dialogTools = new DialogTools();
		wv_contactUs = (WebView) findViewById(R.id.wv_contactUs);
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
		params.addQueryStringParameter("itype", "6");
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

			@Override
			public void onStart() {
				if (!isFinishing()) {
					dialogTools.showDialog(context, "");
				}
			}

			@Override
			public void onFailure(HttpException error, String arg1) {
				// The dialog closes on failure too, and PublicMethod.errorToast then reports the
				// HttpException.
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
						// If parsing fails or the success key is absent, the parse error or null
						// unboxing lands in the catch, which shows 未知异常.
						if (oJsonObject.getBoolean("success")) {
							String path = oJsonObject.getJSONObject(
									"staticPage").getString("content");
							// Loaded as inline UTF-8 data rather than by URL, so content has to
							// carry the complete markup.
							wv_contactUs.loadDataWithBaseURL(null, path,
									"text/html", "utf-8", null);
						} else {
							if ("1".equals(oJsonObject.getString("scode"))) {
								EventBus.getInstance().post(new ReLogin());
							} else {
								// Any non-empty msg is shown as a short toast, whatever the scode
								// when it is not 1.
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
					// A null ResponseInfo is reported as a server error.
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
					if (!isFinishing()) {
						dialogTools.dismissDialog();
					}
				}
			}

		};
		// POST request to URLUtil.staticPage(), with itype appended as a query parameter.
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST,
				URLUtil.staticPage(), params, mRequestCallBack);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			// Only the back button is wired to this listener, so any other id falls to default and
			// does nothing.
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
		// A finishing activity drops dialogTools; the callbacks only touch it while isFinishing() is
		// false, so a screen destroyed to be recreated keeps it.
		if (isFinishing()) {
			dialogTools = null;
		}
		EventBus.getInstance().unregister(this);
	}

}
