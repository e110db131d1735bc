/*
 * Shows the technical-support page. onCreate requests the static page with itype 5, and the HTML
 * in the response's staticPage.content is rendered in a WebView. The back row finishes the
 * activity. The activity registers with EventBus in onCreate and unregisters in onDestroy, and a
 * response with scode "1" posts ReLogin.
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

public class TechnologySupportActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout ll_back;
	private TextView tv_title;
	private Context context;
	private DialogTools dialogTools;
	private WebView wv_ts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_technology_support);
		EventBus.getInstance().register(this);
		initView();
		ll_back.setVisibility(View.VISIBLE);
		tv_title.setText("技术支持");
		setListener();
		// The page is requested once per creation, after the views and listener are ready, because
		// the callback writes into wv_ts.
		netGetData();
	}

	private void initView() {
		context = this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		dialogTools = new DialogTools();
		wv_ts = (WebView) findViewById(R.id.wv_ts);
	}

	private void setListener() {
		ll_back.setOnClickListener(this);
	}

	private void netGetData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("itype", "5");
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				if(!isFinishing()){
					dialogTools.showDialog(context, "");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if(!isFinishing()){
					dialogTools.dismissDialog();
				}
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Dismissing first covers every branch below. The later dismiss calls in the catch
				// and else branches repeat it.
				if(!isFinishing()){
					dialogTools.dismissDialog();
				}
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject
								.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							// Despite its name, path holds HTML markup, not a location. With a
							// null base URL, relative links in the markup resolve against
							// about:blank.
							String path = oJsonObject.getJSONObject("staticPage").getString("content");
							wv_ts.loadDataWithBaseURL(null, path, "text/html", "utf-8", null);
						} else {
							// A scode of "1" posts ReLogin. Any other failure shows msg unless it
							// is exactly empty.
							if ("1".equals(oJsonObject.getString("scode"))){
								EventBus.getInstance().post(new ReLogin());
							}else if(!"".equals(oJsonObject.getString("msg"))){
								Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
						if(!isFinishing()){
							dialogTools.dismissDialog();
						}
					}
				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
					if(!isFinishing()){
						dialogTools.dismissDialog();
					}
				}
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,
				HttpRequest.HttpMethod.POST, URLUtil.staticPage(), params,
				mRequestCallBack);
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	    //友盟自定义页面统计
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
		// dialogTools is cleared only on a real finish. Unregistering always follows, so the bus
		// stops delivering to this instance.
		if (isFinishing()) {
			dialogTools = null;
		}
		EventBus.getInstance().unregister(this);
	}

}
