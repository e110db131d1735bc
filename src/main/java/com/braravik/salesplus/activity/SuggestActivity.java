/*
 * Lets the user send feedback text. A tap on the send button checks the input in onClick, and
 * netGetData POSTs it with itype 1 to the suggest URL. The loading dialog appears when the request
 * starts and is dismissed on failure or after the response is handled. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy; a response with scode "1" posts ReLogin on
 * that bus.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.braravik.salesplus.utils.FormatTools;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.T;
import com.braravik.salesplus.utils.URLUtil;
import com.umeng.analytics.MobclickAgent;

public class SuggestActivity extends BaseActivity implements View.OnClickListener{
	
	private LinearLayout ll_back;
	private TextView tv_title;
	private Context context;
	private DialogTools dialogTools;
	private RelativeLayout ll_suggest;
	private EditText et_suggest;
	private Button btn_send;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window resizes for the soft keyboard, and the keyboard starts hidden instead of
		// opening for et_suggest.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		this.setContentView(R.layout.activity_suggest);
		EventBus.getInstance().register(this);
		initView();
		ll_back.setVisibility(View.VISIBLE);
		tv_title.setText("意见反馈");
		setListener();
	}

	
	private void initView() {
		context = this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		dialogTools = new DialogTools();
		ll_suggest = (RelativeLayout) findViewById(R.id.ll_suggest);
		et_suggest = (EditText) findViewById(R.id.et_suggest);
		btn_send = (Button) findViewById(R.id.btn_send);
	}

	
	private void setListener() {
		ll_suggest.setOnClickListener(this);
		et_suggest.setOnClickListener(this);
		btn_send.setOnClickListener(this);
	}


	private void netGetData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("itype", "1");
		// The content is sent untrimmed, even though validation checks the trimmed length.
		params.addQueryStringParameter("content", et_suggest.getText().toString());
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
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject
								.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							// The screen finishes only when the response carries a non-null msg. A
							// success without msg leaves it open.
							if (oJsonObject.getString("msg") != null) {
                                Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                finish();
                            }
						} else {
							if ("1".equals(oJsonObject.getString("scode"))){
								EventBus.getInstance().post(new ReLogin());
							}else if(!"".equals(oJsonObject.getString("msg"))){
								Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
				// Runs after every branch, including the catch. It is skipped while the activity
				// is finishing, for example after the finish() above.
				if(!isFinishing()){
					dialogTools.dismissDialog();
				}
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,
				HttpRequest.HttpMethod.POST, URLUtil.suggest(), params,
				mRequestCallBack);
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_send:
			// Checks run in order: empty after trim, then emoji, then trimmed length from 10 to
			// 400 inclusive. "  hello  " trims to 5 characters and gets the length message; 400
			// characters pass and 401 fail.
			if(et_suggest.getText().toString().trim().equals("")){
				T.showShort(context, "意见反馈不能为空");
			}else if (FormatTools.containsEmoji(et_suggest.getText().toString())) {
				T.showShort(context, "意见反馈不能输入表情");
            }else if(et_suggest.getText().toString().trim().length() < 10 || et_suggest.getText().toString().trim().length() > 400){
				T.showShort(context, "意见反馈10-400位字符");
			}else{
				netGetData();
			}
			break;
		// A tap on the background row hides the keyboard, using the tapped view's window token.
		case R.id.ll_suggest:
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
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
		// dialogTools is dropped only when the activity is really finishing, not when it is
		// recreated.
		if (isFinishing()) {
			dialogTools = null;
		}
		EventBus.getInstance().unregister(this);
	}

}
