/*
 * Lets the user write a sales progress note for one customer and submits it to the server. It
 * reuses the plan screen's layout and its whole flow: the intent supplies the customer id, and
 * onClick checks for empty text, emoji and a length of 10 to 400 characters before calling
 * netGetData. Only the title, the messages and the endpoint from URLUtil.addsalesprogress differ.
 * The callback hides the dialog and re-enables the button; on success it sets result code 1 and
 * finishes, and on scode "1" it posts ReLogin. EventBus registration lasts from onCreate to
 * onDestroy.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class NewSaleProgressActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_title;
	private EditText et_content;
	private Button btn_send;
	
	/**
	 * Customer id from the intent extra "id", posted as customer_id without a null check.
	 */
	private String id;
	/**
	 * Created in initView and used by the request callbacks; set to null in onDestroy, hence the
	 * null checks before dismissing.
	 */
	private DialogTools dialogTools;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the same layout as the plan screen, so the view ids bound in initView must stay in
		// that layout.
		setContentView(R.layout.activity_new_sale_plan);
		EventBus.getInstance().register(this);
		id=getIntent().getStringExtra("id");
		// The views must be bound before the listener is set and the title is written.
		initView();
		setLisener();
		tv_title.setText("添加销售进度");
	}
	
	private void initView(){
		context=this;
		dialogTools=new DialogTools();
		tv_title=(TextView)findViewById(R.id.tv_title);
		et_content=(EditText)findViewById(R.id.et_content);
		btn_send=(Button)findViewById(R.id.btn_send);
	}
	
	private void setLisener(){
		btn_send.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_send:
			// An empty field is reported before the emoji and length checks run.
			if(et_content.getText().toString().length()==0){
				Toast.makeText(context, "销售进度不能为空", Toast.LENGTH_SHORT).show();
			}else if(FormatTools.containsEmoji(et_content.getText().toString())){
				T.showShort(context, "销售进度不能输入表情");
			}else{
				// Inclusive range: a 9-character note is refused, 10 through 400 are sent, and 401
				// is refused.
				if(et_content.getText().toString().length()<10||et_content.getText().toString().length()>400){
					T.showShort(context, "销售进度10-400位字符");
				}else{
					// Blocks repeat taps while a request is in flight, so the same note is not
					// posted twice; each callback enables the button again.
					btn_send.setClickable(false);
					netGetData();
				}
				
			}
			break;
		default:
			break;
		}
	}
	
	private void netGetData(){
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("customer_id", id);
		params.addQueryStringParameter("text", et_content.getText().toString());
		
		RequestCallBack<String> mRequestCallBack=new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// No dialog is shown once the activity is finishing.
				if(!isFinishing())
				dialogTools.showDialog(context,"");
			}

			@Override
			public void onFailure(HttpException error, String arg1) {
				if(!isFinishing() && dialogTools!=null)
				dialogTools.dismissDialog();
				PublicMethod.errorToast(context, error);
				btn_send.setClickable(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if(!isFinishing() && dialogTools!=null)
				dialogTools.dismissDialog();
				// Enabled again before parsing, so the button works on every kind of reply.
				btn_send.setClickable(true);
				if(arg0!=null){
					try {
						JSONObject oJsonObject = JSONObject.parseObject(arg0.result);
						if(oJsonObject.getBoolean("success")){
							if(!oJsonObject.getString("msg").equals(""))
								Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							// Result code 1 tells the caller that a progress entry was added.
							NewSaleProgressActivity.this.setResult(1);
							finish();
						}
						else {
							// The ReLogin event replaces any message when the server returns scode
							// "1".
							if("1".equals(oJsonObject.getString("scode"))){
								EventBus.getInstance().post(new ReLogin());
							}else{
								if(!"".equals(oJsonObject.getString("msg"))){
									Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
					}
					
				 }else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				} 
			}
		};
		
		// POST to the progress endpoint with the shared timeout.
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.addsalesprogress(), params, mRequestCallBack);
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
		
		// Makes the callbacks' dialogTools != null checks skip dismissal for replies that arrive
		// after destruction.
		dialogTools = null;
		EventBus.getInstance().unregister(this);
	}
	
	
}
