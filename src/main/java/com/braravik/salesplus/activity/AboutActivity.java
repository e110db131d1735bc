/*
 * Fetches a static page from the server and shows its HTML in a WebView under a back button.
 * onCreate registers with EventBus, binds the views, then sends one request with itype set to 1.
 * While the request runs a loading dialog is shown. The reply either fills the WebView, posts
 * ReLogin when scode is "1", or toasts the server's message. Back finishes the screen, and
 * onDestroy drops the dialog helper and unregisters from EventBus.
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

/**
 * 关于
 * 
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_back;
	private TextView tv_title;
	private Context context;
	private WebView wv_about;
	private DialogTools dialogTools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Paired with the unregister in onDestroy.
		EventBus.getInstance().register(this);
		initView();
		ll_back.setVisibility(View.VISIBLE);
		tv_title.setText("关于");
		setListener();
		// Runs after initView because the callbacks use context, dialogTools and wv_about.
		netGetData();
	}

	private void initView() {
		context = this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		dialogTools = new DialogTools();
		wv_about = (WebView) findViewById(R.id.wv_about);
	}

	private void setListener() {
		ll_back.setOnClickListener(this);
	}

	/**
	 *
	 *Description: 关于
	 */
	private void netGetData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("itype", "1");
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// The isFinishing guard keeps the dialog from being shown on a screen that is
				// already closing.
				if (!isFinishing()) {
					dialogTools.showDialog(context,"");
				}
			}
			@Override
			public void onFailure(HttpException error, String arg1) {
				if(!isFinishing()){
					dialogTools.dismissDialog();
				}
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(!isFinishing()){
					dialogTools.dismissDialog();
				}
				if (responseInfo != null) {
					try {
						// Expected reply: a success flag, a staticPage object whose content field
						// holds the page, and scode and msg when success is false.
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						
						if (oJsonObject.getBoolean("success")) {
							JSONObject jo = oJsonObject.getJSONObject("staticPage");
							String path=jo.getString("content");
							// content is loaded as HTML text with no base or history URL, not
							// fetched as an address.
							wv_about.loadDataWithBaseURL(null, path, "text/html", "utf-8",null);
						}else {
							// Any other failure shows msg only when it is not empty.
							if ("1".equals(oJsonObject.getString("scode"))) {
								// 登陆过期
								EventBus.getInstance().post(new ReLogin());
							}else if (!"".equals(oJsonObject.getString("msg")))
								Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// A reply missing success or staticPage fails on unboxing or dereferencing
						// a null and ends here.
						e.printStackTrace();
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
						if (dialogTools != null) {
							dialogTools.dismissDialog();
						}
					}

				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
					dialogTools.dismissDialog();
				}
			}
		};
		// The request is sent as POST, with itype carried as a query string parameter.
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.staticPage(), params, mRequestCallBack);
	}

	// ----------------------------------事件监听------------------------------

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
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
		// Dropping the helper and unregistering undo what onCreate set up.
		dialogTools = null;
		EventBus.getInstance().unregister(this);
	}
}
