/*
 * Shows the user manual screen. onCreate registers with the app EventBus, shows the back row, sets
 * the title and requests a static page with itype "3" from URLUtil.staticPage(). On a successful
 * reply, the HTML in staticPage.content is rendered into the WebView. On a failed reply, the
 * screen either posts ReLogin or toasts the server's message. A DialogTools loading dialog covers
 * the request, and onDestroy undoes the EventBus registration.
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

public class UserBookActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout ll_back;
	private TextView tv_title;
	private Context context;
	private WebView wv_userBook;
	/**
	 * Shown in onStart, dismissed on every outcome, and dropped in onDestroy once the activity is
	 * finishing.
	 */
	private DialogTools dialogTools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_book);
		// Paired with the unregister call in onDestroy.
		EventBus.getInstance().register(this);
		initView();
		ll_back.setVisibility(View.VISIBLE);
		tv_title.setText("使用手册");
		setListener();
		netGetData();
	}

	private void initView() {
		context = this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		dialogTools=new DialogTools();
		wv_userBook = (WebView) findViewById(R.id.wv_userBook);

	}

	private void setListener() {
		ll_back.setOnClickListener(this);
	}

	/**
	 * 取数据
	 */
	private void netGetData() {
		RequestParams params = new RequestParams();
		// This is the only parameter sent with the request.
		params.addQueryStringParameter("itype", "3");

		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// The callback can arrive after finish(), so the dialog is only touched while the
				// activity is still alive.
				if(!isFinishing()) {
					dialogTools.showDialog(context,"");
				}
			}

			@Override
			public void onFailure(HttpException error, String arg1) {
				if(!isFinishing()) {
					dialogTools.dismissDialog();
				}
				// The error toast is shown even if the activity is finishing.
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(!isFinishing()) {
					dialogTools.dismissDialog();
				}
				if (responseInfo != null) {
					JSONObject oJsonObject;
					try {
						// Malformed JSON throws here. A missing "success" key makes getBoolean
						// return null, and unboxing that null throws too. Both cases land in the
						// catch block below.
						oJsonObject = JSONObject.parseObject(responseInfo.result);
						if(oJsonObject.getBoolean("success")) {
							JSONObject jsonObject = oJsonObject.getJSONObject("staticPage");
							String path=jsonObject.getString("content");
							// The content string is loaded as HTML text with a null base URL
							// rather than fetched as an address.
							wv_userBook.loadDataWithBaseURL(null, path, "text/html", "utf-8", null);
						} else {
							// An scode of "1" posts ReLogin instead of showing a message. A
							// missing msg is not equal to "", so it still reaches the toast.
							if("1".equals(oJsonObject.getString("scode"))) {
								EventBus.getInstance().post(new ReLogin());
							} else if(!"".equals(oJsonObject.getString("msg"))) {
								Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
						if(!isFinishing()) {
							dialogTools.dismissDialog();
						}
					}
				} else {
					// A null response is treated as a server error.
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
					if(!isFinishing()) {
						dialogTools.dismissDialog();
					}
				}
			}
		};
		// The request goes through MHttpUtils as POST with StaticValues.TIMEOUT, and the params
		// are carried as query-string values.
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.staticPage(), params, mRequestCallBack);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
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
		// isFinishing is false when the activity is destroyed for a configuration change, so the
		// helper is only cleared on a real exit.
		if (isFinishing()) {
			dialogTools = null;
		}
		EventBus.getInstance().unregister(this);
	}
}
