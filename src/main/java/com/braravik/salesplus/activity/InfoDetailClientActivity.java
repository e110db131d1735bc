/*
 * Shows one customer's details, loaded from the server by the id passed in the intent, and opens
 * an edit screen from the ll_new button. onCreate reads id and belong_user, binds the views,
 * registers with the app EventBus and requests the record. The success callback copies each
 * customer field into its TextView. When the edit screen returns result code 1 for request code 1,
 * the record is fetched again so the edits show. Registration in onCreate is paired with
 * unregistration in onDestroy.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.URLUtil;
import com.umeng.analytics.MobclickAgent;

public class InfoDetailClientActivity extends BaseActivity implements View.OnClickListener {
	
	private Context context;

	private LinearLayout ll_back;
	private TextView tv_title;
	private RelativeLayout rl_name,rl_quanName,rl_number,rl_addr,rl_webSite,rl_intruduce,rl_state,rl_rank,rl_remarks;
	private LinearLayout ll_new;
	private TextView	tv_name,tv_quanName,tv_number,tv_addr,tv_webSite,tv_intruduce,tv_state,tv_rank,tv_remarks;
	/**
	 * Customer id from the "id" extra. It is sent as id_ on every fetch and forwarded to the edit
	 * screen, and stays null if the extra is absent.
	 */
	private String id;
	/**
	 * Passed through unchanged to ModifyClientInfoActivity and not otherwise used here.
	 */
	private String belong_user;
	/**对话框*/
	private DialogTools dialogTools;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_detail_client);
		EventBus.getInstance().register(this);
		id = getIntent().getStringExtra("id");
		belong_user = getIntent().getStringExtra("belong_user");
		initView();
		setListener();
		
		ll_back.setVisibility(View.VISIBLE);
		tv_title.setText("客户详细资料");
		ll_new.setVisibility(View.VISIBLE);
		
		netGetData();
	}

	private void initView() {
		context = this;
		dialogTools = new DialogTools();
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ll_new = (LinearLayout) findViewById(R.id.ll_new);
		rl_name = (RelativeLayout) findViewById(R.id.rl_name);
		rl_quanName = (RelativeLayout) findViewById(R.id.rl_quanName);
		rl_number = (RelativeLayout) findViewById(R.id.rl_number);
		rl_addr = (RelativeLayout) findViewById(R.id.rl_addr);
		rl_webSite = (RelativeLayout) findViewById(R.id.rl_webSite);
		rl_intruduce = (RelativeLayout) findViewById(R.id.rl_intruduce);
		rl_state = (RelativeLayout) findViewById(R.id.rl_state);
		rl_rank = (RelativeLayout) findViewById(R.id.rl_rank);
		rl_remarks = (RelativeLayout) findViewById(R.id.rl_remarks);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_quanName = (TextView) findViewById(R.id.tv_quanName);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_addr = (TextView) findViewById(R.id.tv_addr);
		tv_webSite = (TextView) findViewById(R.id.tv_webSite);
		tv_intruduce = (TextView) findViewById(R.id.tv_intruduce);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_rank = (TextView) findViewById(R.id.tv_rank);
		tv_remarks = (TextView) findViewById(R.id.tv_remarks);
	}
	
	private void setListener() {
		// All eight rows from rl_name to rl_rank get this listener, but only ll_new has a case in
		// onClick. The rows fall to the default branch, and rl_remarks gets no listener.
		rl_name.setOnClickListener(this);
		rl_quanName.setOnClickListener(this);
		rl_number.setOnClickListener(this);
		rl_addr.setOnClickListener(this);
		rl_webSite.setOnClickListener(this);
		rl_intruduce.setOnClickListener(this);
		rl_state.setOnClickListener(this);
		rl_rank.setOnClickListener(this);
		ll_new.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_new:
			// Request code 1 links this launch to the refresh check in onActivityResult.
			startActivityForResult(new Intent(context, ModifyClientInfoActivity.class)
			.putExtra("id", id).putExtra("belong_user", belong_user),1);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 1. If the edit screen returns RESULT_OK (-1) or cancels (0), no
		// refresh happens and the old values stay on screen.
		if((resultCode==1)&&(requestCode==1)){
			netGetData();
		}
	}
	private void netGetData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id_", id);
		
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				if (!isFinishing()) {						
					dialogTools.showDialog(context, "");
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				if (!isFinishing()) {						
					dialogTools.dismissDialog();
				}
				PublicMethod.errorToast(context, error);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The dialog is dismissed only while the activity is not finishing, matching the
				// guard in onStart.
				if (!isFinishing()) {						
					dialogTools.dismissDialog();
				}
				if(null != responseInfo){
					try {
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						// There are three outcomes: success true fills the fields; otherwise scode
						// "1" posts ReLogin on the EventBus; otherwise a non-empty msg is shown as
						// a toast. A missing success flag unboxes null and throws into the catch.
						if (oJsonObject.getBoolean("success")) {
							// If the response lacks a customer object, jo is null and the first
							// getString throws, which ends in the unknown-error toast.
							JSONObject jo = oJsonObject.getJSONObject("customer") ;
							String customer_name ,full_name, number,address,website,brief,remarks,istatus,customer_type;
							customer_name = jo.getString("customer_name");
							full_name = jo.getString("full_name");
							number = jo.getString("number");
							address = jo.getString("address");
							website = jo.getString("website");
							brief = jo.getString("brief");
							remarks = jo.getString("remarks");
							istatus = jo.getString("istatus");
							customer_type = jo.getString("customer_type");
							
							// customer_name is set without the null-to-empty guard that every
							// other field below gets.
							tv_name.setText(customer_name);
							tv_quanName.setText(full_name==null?"":full_name);
							tv_number.setText(number==null?"":number);
							tv_addr.setText(address==null?"":address);
							tv_webSite.setText(website==null?"":website);
							tv_intruduce.setText(brief==null?"":brief);
							tv_state.setText(istatus==null?"":istatus);
							tv_rank.setText(customer_type==null?"":customer_type);
							tv_remarks.setText(remarks==null?"":remarks);
						}
						else if("1".equals(oJsonObject.getString("scode"))){
							EventBus.getInstance().post(new  ReLogin());
						}else if(!"".equals(oJsonObject.getString("msg"))){
							Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// Any parse or field failure prints its stack trace and shows the
						// unknown-error toast; the fields keep their earlier values.
						e.printStackTrace();
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
					}
				}else{
					// A null responseInfo shows the server-error toast and leaves the fields
					// unchanged.
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		};
		// The request is sent with POST to the customer lookup URL, with id_ as a query-string
		// parameter and the shared timeout.
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.lookcustomer(), params, mRequestCallBack);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Session resume and pause are reported to Umeng analytics in matching pairs.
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
		// The dialog helper is dropped when a finishing activity is destroyed. The callbacks above
		// use it only while the activity is not finishing.
		if (isFinishing()) {
			dialogTools = null;
		}
		// This unregister pairs with the register call in onCreate and runs whether or not the
		// activity is finishing.
		EventBus.getInstance().unregister(this);
	}
}
