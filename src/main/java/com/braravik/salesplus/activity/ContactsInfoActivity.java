/*
 * Lists the contacts of the customer whose id comes in the "id" extra. It loads them from the
 * server into a list that backs the adapter and shows a no-data panel when the list is empty.
 * Adding a contact or opening one for detail launches another screen for a result, and the list is
 * fetched again when that screen returns. A server reply with scode "1" posts ReLogin on the event
 * bus.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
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
import com.braravik.salesplus.entity.ClientContactsEntity;
import com.braravik.salesplus.events.ReLogin;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.EventBus;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.URLUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户的联系人列表：新建联系人，点一行看联系人详情
 */
public class ContactsInfoActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private Context context;
	private DialogTools dialogTools;
	private TextView tv_title;
	private LinearLayout ll_new, ll_noData;
	private ListView lv_contacts;
	/**
	 * The adapter is built on this list, so netGetData refills it in place and then notifies.
	 */
	private List<ClientContactsEntity> list = new ArrayList<ClientContactsEntity>();
	private ArrayAdapter<ClientContactsEntity> adapter;
	private String id;// 客户id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_info);
		EventBus.getInstance().register(this);
		id = getIntent().getStringExtra("id");
		context = this;
		dialogTools = new DialogTools();
		tv_title = (TextView) findViewById(R.id.tv_title);
		ll_new = (LinearLayout) findViewById(R.id.ll_new);
		ll_noData = (LinearLayout) findViewById(R.id.ll_noData);
		lv_contacts = (ListView) findViewById(R.id.lv_contacts);
		tv_title.setText("联系人");
		((ImageView) findViewById(R.id.iv_new)).setImageResource(R.drawable.icon_news_add);
		// 每行显示姓名和手机号
		adapter = new ArrayAdapter<ClientContactsEntity>(context, 0, list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_client_contacts, parent, false);
				}
				((TextView) convertView.findViewById(R.id.tv_name)).setText(getItem(position).getName());
				((TextView) convertView.findViewById(R.id.tv_phone)).setText(getItem(position).getPhone());
				return convertView;
			}
		};
		lv_contacts.setAdapter(adapter);
		ll_new.setOnClickListener(this);
		lv_contacts.setOnItemClickListener(this);
		netGetData();
	}

	// 获取客户的联系人列表
	private void netGetData() {
		// The customer id is sent as a query parameter even though the method is POST.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("customer_id_", id);
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// Every dialog call checks isFinishing, which keeps late callbacks away from the
				// dialog that onDestroy clears.
				if (!isFinishing()) {
					dialogTools.showDialog(context, "");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (!isFinishing()) {
					dialogTools.dismissDialog();
				}
				// On a network failure the list keeps its previous rows.
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!isFinishing()) {
					dialogTools.dismissDialog();
				}
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						// Any reply with "success" true replaces the rows, even when "rows" is
						// absent, which leaves the list empty and shows the no-data panel.
						if (oJsonObject.getBoolean("success")) {
							list.clear();
							JSONArray ja = oJsonObject.getJSONArray("rows");
							for (int i = 0; ja != null && i < ja.size(); i++) {
								list.add(ja.getObject(i, ClientContactsEntity.class));
							}
							adapter.notifyDataSetChanged();
							ll_noData.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
						} else if ("1".equals(oJsonObject.getString("scode"))) {
							EventBus.getInstance().post(new ReLogin());
						} else if (!"".equals(oJsonObject.getString("msg"))) {
							Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST,
				URLUtil.querycontactorlist(), params, mRequestCallBack);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_new:// 添加联系人
			// Request code 1 identifies the add screen in onActivityResult.
			startActivityForResult(new Intent(context, NewClientContactActivity.class).putExtra("id", id), 1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		// Request code 2 identifies the detail screen. Its result code is not checked on return.
		startActivityForResult(new Intent(context, DetailClientContactActivity.class).putExtra("id", list.get(position).getId()), 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 添加联系人成功（结果 1）或从联系人详情（可能已修改）返回后重新加载
		if (requestCode == 1 && resultCode == 1 || requestCode == 2) {
			netGetData();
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
		if (isFinishing()) {
			dialogTools = null;
		}
		EventBus.getInstance().unregister(this);
	}
}
