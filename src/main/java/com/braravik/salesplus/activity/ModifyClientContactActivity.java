/*
 * Lets the user edit an existing contact person, whose id comes from the "id" extra of the
 * starting intent. On creation it loads the contact with one POST and fills the form; tapping send
 * runs a fixed chain of field checks and, only when every check passes, posts the edited fields
 * back. Both requests share the same response pattern: show a progress dialog, dismiss it, then
 * branch on "success", then "scode", then "msg". A saved edit ends the screen with result code 1.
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

/**
 * Reuses the new-contact layout, so the title is overwritten after the views are bound.
 */
public class ModifyClientContactActivity extends BaseActivity implements
		View.OnClickListener {
	// 修改联系人
	private Context context;
	private TextView tv_title;
	private EditText et_name, et_phone, et_telephone, et_email, et_qq,
			et_wechat;
	private EditText et_job;
	private Button btn_send;
	/**
	 * Set to null in onDestroy; the request callbacks check for null, so a reply that arrives
	 * after destruction skips the dialog calls.
	 */
	private DialogTools dialogTools;
	/**
	 * Server id of the contact, sent as "id_" with both the load and the update request.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_client_contact);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		EventBus.getInstance().register(this);
		id = getIntent().getStringExtra("id");
		// initView must run before setLisener and before the title is set, because both use the
		// views it binds.
		initView();
		setLisener();
		tv_title.setText("修改联系人");
		// Starts loading the contact at once, so the form is filled asynchronously after the
		// screen appears.
		netGetInfo();
	}

	private void initView() {
		context = this;
		dialogTools = new DialogTools();
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_job = (EditText) findViewById(R.id.et_job);
		et_telephone = (EditText) findViewById(R.id.et_telephone);
		et_email = (EditText) findViewById(R.id.et_email);
		et_qq = (EditText) findViewById(R.id.et_qq);
		et_wechat = (EditText) findViewById(R.id.et_wechat);
		btn_send = (Button) findViewById(R.id.btn_send);
	}

	private void setLisener() {
		btn_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the send button is wired to this listener; every other id falls through to default.
		switch (v.getId()) {
		case R.id.btn_send:
			String phone = et_phone.getText().toString();
			String telephone = et_telephone.getText().toString();
			String email = et_email.getText().toString();
			String qq = et_qq.getText().toString();
			String wechat = et_wechat.getText().toString();
			// The checks run in order and only the first failing one shows its message, so later
			// fields are not checked until earlier ones pass. Optional fields pass when empty: for
			// example, an empty email skips both email checks, while a telephone of "12345" (5
			// characters) fails the 6-40 length check.
			if (et_name.getText().toString().length() == 0) {
				Toast.makeText(context, "姓名不能为空", Toast.LENGTH_SHORT).show();
			} else if (!FormatTools.isClientName(et_name.getText().toString())) {
				T.showShort(context, "姓名只能输入中英文");
			} else if (et_name.getText().toString().length() < 2
					|| et_name.getText().toString().length() > 20) {
				T.showShort(context, "姓名2-20位字符");
			} else if (phone.length() == 0) {
				Toast.makeText(context, "手机号不能为空", Toast.LENGTH_SHORT).show();
			} else if (!(phone.length() == 0) && !FormatTools.IsPhoneNum(phone)) {
				T.showShort(context, "请输入正确的手机号");
			} else if ((et_job.getText().toString().length() > 0)
					&& (et_job.getText().toString().length() > 40)) {
				T.showShort(context, "职务0-40位字符");
			} else if (!FormatTools.isClientName(et_job.getText().toString())) {
				T.showShort(context, "职务只能输入中英文");
			} else if (telephone.length() > 0
					&& (telephone.length() < 6 || telephone.length() > 40)) {
				T.showShort(context, "电话6-40位字符");
			} else if (FormatTools.containsEmoji(telephone)) {
				T.showShort(context, "电话号码不能输入表情");
			} else if (phone.equals(StaticValues.username)) {
				T.show(context, "联系方式已重复", Toast.LENGTH_SHORT);
			} else if (email.length() > 0
					&& (email.length() < 6 || email.length() > 40)) {
				T.showShort(context, "邮箱6-40位字符");
			} else if (!(email.length() == 0)
					&& !FormatTools.isEmail(email)) {
				T.showShort(context, "请输入正确的邮箱");
			} else if (qq.length() > 0 && (qq.length() < 5 || qq.length() > 20)) {
				T.showShort(context, "QQ5-20位字符");
			} else if (!(qq.length() == 0) && !FormatTools.IsQQNum(qq)) {
				T.showShort(context, "请输入正确的QQ号");
			} else if (wechat.length() > 0
					&& (wechat.length() < 4 || wechat.length() > 40)) {
				T.showShort(context, "微信4-40位字符");
			} else if (FormatTools.containsEmoji(wechat)) {
				T.showShort(context, "微信号不能输入表情");
			} else if (!(wechat.length() == 0)
					&& !FormatTools.IsWeixinNum(wechat)) {
				T.showShort(context, "请输入正确的微信号");
			} else {
				// Reached only when all checks pass; the server answer decides whether the screen
				// closes.
				netGetData();
			}
			break;

		default:
			break;
		}
	}

	private void netGetInfo() {
		RequestParams params = new RequestParams();
		// String concatenation turns a missing id into the text "null" rather than failing.
		params.addQueryStringParameter("id_", "" + id);

		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

			@Override
			public void onStart() {
				if (!isFinishing() && dialogTools != null) {
					dialogTools.showDialog(context, "");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (!isFinishing() && dialogTools != null) {
					dialogTools.dismissDialog();
				}
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!isFinishing() && dialogTools != null) {
					dialogTools.dismissDialog();
				}
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject
								.parseObject(responseInfo.result);
						// getBoolean gives null when "success" is absent, and unboxing it throws;
						// the catch below turns that into the unknown-error toast.
						if (oJsonObject.getBoolean("success")) {
							if (!oJsonObject.getString("msg").equals("")) {
								Toast.makeText(context,
										oJsonObject.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
							// Only the four optional fields are mapped from null to an empty
							// string; name, phone and job are passed on exactly as the server
							// returned them.
							JSONObject jo = oJsonObject
									.getJSONObject("contact_person");

							et_name.setText(jo.getString("name"));
							et_phone.setText(jo.getString("phone"));
							et_job.setText(jo.getString("job"));
							String ps = jo.getString("telephone");
							et_telephone.setText(ps == null ? "" : ps);
							String em = jo.getString("email");
							et_email.setText(em == null ? "" : em);
							String qq = jo.getString("QQ");
							et_qq.setText(qq == null ? "" : qq);
							String wc = jo.getString("wechat");
							et_wechat.setText(wc == null ? "" : wc);
						} else if ("1".equals(oJsonObject.getString("scode"))) {
							EventBus.getInstance().post(new ReLogin());
						} else {
							if (!"".equals(oJsonObject.getString("msg"))) {
								Toast.makeText(context,
										oJsonObject.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT)
								.show();
					}

				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}

			}
		};

		// Both the load and the update are sent as POST with the values as query-string
		// parameters.
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,
				HttpRequest.HttpMethod.POST, URLUtil.lookcontactperson(), params,
				mRequestCallBack);
	}

	private void netGetData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id_", "" + id);
		params.addQueryStringParameter("name", ""
				+ et_name.getText().toString());
		params.addQueryStringParameter("phone", ""
				+ et_phone.getText().toString());
		params.addQueryStringParameter("job",
				"" + et_job.getText().toString());
		String telephone = et_telephone.getText().toString();
		String email = et_email.getText().toString();
		String qq = et_qq.getText().toString();
		String wechat = et_wechat.getText().toString();
		// The optional fields are sent even when empty, so clearing a field in the form also
		// clears it on the server.
		params.addQueryStringParameter("telephone", telephone);
		params.addQueryStringParameter("email", email);
		params.addQueryStringParameter("QQ", qq);
		params.addQueryStringParameter("wechat", wechat);
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

			@Override
			public void onStart() {
				if (!isFinishing() && dialogTools != null) {
					dialogTools.showDialog(context, "");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (!isFinishing() && dialogTools != null) {
					dialogTools.dismissDialog();
				}
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!isFinishing() && dialogTools != null) {
					dialogTools.dismissDialog();
				}
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject
								.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							if (!oJsonObject.getString("msg").equals("")) {
								Toast.makeText(context,
										oJsonObject.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
							// Result code 1 tells the calling screen that the contact was changed,
							// so it can refresh.
							setResult(1);
							finish();
						} else if ("1".equals(oJsonObject.getString("scode"))) {
							EventBus.getInstance().post(new ReLogin());
						} else {
							if (!"".equals(oJsonObject.getString("msg"))) {
								Toast.makeText(context,
										oJsonObject.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT)
								.show();
					}

				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}

			}
		};

		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,
				HttpRequest.HttpMethod.POST, URLUtil.updatecontactperson(), params,
				mRequestCallBack);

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
		// Cleared before unregistering so that late callbacks see null and leave the dialog alone.
		dialogTools = null;
		EventBus.getInstance().unregister(this);
	}
}
