/*
 * Lists information categories fetched from the server and opens the item list for the tapped
 * category. onCreate builds the views and an adapter over an empty list, then sends a request with
 * fid_ set to "0". The success callback appends each parsed row to that same list and hands it
 * back to the adapter. Item taps read the id and type name from the list at the tapped position,
 * so list order must match what the adapter shows.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import com.braravik.salesplus.R;
import com.braravik.salesplus.adapter.InfoCenterAdapter;
import com.braravik.salesplus.entity.InfoCenterEntity;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.ErrUtilLogin;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.URLUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class InfoCenterActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	private Context context;
	private LinearLayout ll_back;
	private TextView tv_title;
	private ListView lv_info;
	/**对话框*/
	private DialogTools dialog;
	/**
	 * Backing list shared by the adapter, the success callback and onItemClick. Rows are only
	 * appended and nothing here clears it.
	 */
	private List<InfoCenterEntity> list;
	private InfoCenterAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_center);
		initView();
		setListener();
		
		ll_back.setVisibility(View.VISIBLE);
		tv_title.setText("信息中心");
		
		// The adapter is attached while the list is still empty; rows appear only after a
		// successful response.
		lv_info.setAdapter(adapter);
		
		netGetData();
	}

	private void initView() {
		context = this;
		dialog = new DialogTools();
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		lv_info = (ListView) findViewById(R.id.lv_info);
		
		list = new ArrayList<InfoCenterEntity>();
		adapter = new InfoCenterAdapter(context, list);
	}
	
	private void setListener() {
		lv_info.setOnItemClickListener(this);
	}

	private void netGetData() {
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("fid_", "0");
		
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// The dialog is shown or dismissed only while the activity is not finishing,
				// because the callback can arrive after the screen is closing.
				if (!isFinishing()) {						
					dialog.showDialog(context, "");
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				if (!isFinishing()) {						
					dialog.dismissDialog();
				}
				PublicMethod.errorToast(context, error);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!isFinishing()) {						
					dialog.dismissDialog();
				}
				if(null != responseInfo){
					try {
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						// success true with a non-empty rows array fills the list; an empty or
						// missing array leaves it untouched. success false goes to ErrUtilLogin,
						// which calls login when isOvertime returns true. A missing success field
						// unboxes null and throws into the catch, which shows the unknown-error
						// toast.
						if (oJsonObject.getBoolean("success")) {
							JSONArray ja = oJsonObject.getJSONArray("rows");
							if(null != ja && ja.size() > 0){
								for (int i = 0; i < ja.size(); i++) {
									list.add(ja.getObject(i, InfoCenterEntity.class));
								}
								// setData is given the same list object the adapter was built
								// with.
								adapter.setData(list);
							}
						}else {
							ErrUtilLogin el = new ErrUtilLogin();
							if(el.isOvertime(context, oJsonObject)){
								el.login();
							}
						}
					} catch (Exception e) {
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
					}
				}else{
					// A null responseInfo shows the server-error toast instead of parsing.
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		};
		// The helper is called with POST, and the params travel as query-string parameters with
		// the shared StaticValues timeout.
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.infotype(), params, mRequestCallBack);
	}

	@Override
	public void onClick(View v) {
		// Every view id falls to the default branch and returns.
		switch (v.getId()) {
		default:
			return;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(context, InfoListActivity.class);
		// The id is turned into a String by concatenating it with "", so InfoListActivity reads a
		// String extra "id" alongside the type name.
		intent.putExtra("id", "" + list.get(position).getId());
		intent.putExtra("name", list.get(position).getInformation_type_name());
		startActivity(intent);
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
		// The reference is cleared after super.onDestroy; the callbacks above touch it only while
		// the activity is not finishing.
		dialog = null;
	}
}
