/*
 * Lets the signed-in user change their password. Tapping the button checks the old and new
 * password fields and, if they pass, posts both to the server as body parameters. When the server
 * reports success with a non-empty message, the stored password is wiped both in memory and in
 * preferences, and the app restarts at the login screen in a fresh task. A reply with "scode"
 * equal to "1" posts ReLogin; any other failure only shows the server message.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
import com.braravik.salesplus.utils.FormatTools;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.SPUtil;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.T;
import com.braravik.salesplus.utils.URLUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 修改密码
 */
public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private EditText et_oldpwd, et_newpwd;
	private Button btn_login;
	private DialogTools dialogTools;
	private LinearLayout ll_back;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉title
		setContentView(R.layout.activity_modify_pwd);
		EventBus.getInstance().register(this);
		initVew();
		ll_back.setVisibility(View.VISIBLE);
		tv_title.setText("修改密码");
		setListener();
	}

	private void initVew() {
		context = this;
		dialogTools = new DialogTools();
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_oldpwd = (EditText) findViewById(R.id.et_oldpwd);
		et_newpwd = (EditText) findViewById(R.id.et_newpwd);
		btn_login = (Button) findViewById(R.id.btn_login);
	}

	private void setListener() {
		btn_login.setOnClickListener(this);
	}

	/**
	 * http请求，修改密码
	 */
	private void netGetData() {
		RequestParams params = new RequestParams();
		// Sent as body parameters, unlike the contact screens, which use query-string parameters.
		params.addBodyParameter("oldpwd", ""
				+ et_oldpwd.getText().toString());
		params.addBodyParameter("newpwd", ""
				+ et_newpwd.getText().toString());
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// The dialog is shown only while the activity is still alive, so that a reply
				// arriving after finish does not touch a closing window.
				if (!isFinishing()) {
					dialogTools.showDialog(context, "正在修改");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (!isFinishing()) {
					dialogTools.dismissDialog();
				}
				PublicMethod.errorToast(context,error);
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
						Log.e("result", responseInfo.result);
						// A missing "success" key makes the unboxing throw, which the catch
						// reports as an unknown error.
						if (oJsonObject.getBoolean("success")) {
							// The password reset and the redirect to login run only inside this
							// non-empty "msg" branch; a success reply with an empty message leaves
							// the user on this screen.
							if (!"".equals(oJsonObject.getString("msg"))) {
								Toast.makeText(context,
										oJsonObject.getString("msg"),
										Toast.LENGTH_SHORT).show();
								// Both copies of the password are cleared, the static one and the
								// one stored in preferences, so that nothing keeps using the old
								// password after it has changed.
								StaticValues.pwd = "";
								SPUtil.set(context, "pwd", "");
								Intent intent = new Intent();
								intent.setClass(context, LoginActivity.class);
								// Clears the task, so back navigation cannot return to screens
								// from the old session. CLEAR_TASK only works with NEW_TASK.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
								// Closes this screen together with the task cleared by the intent
								// flags.
								finish();
							}
						}  else if ("1".equals(oJsonObject.getString("scode"))) {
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
				HttpRequest.HttpMethod.POST,URLUtil.modifyPwd(), params,
				mRequestCallBack);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// Only the old password is trimmed before its empty check; the new one is checked as
			// typed, so spaces count toward its length.
			if (et_oldpwd.getText().toString().trim().equals("")) {
				T.showShort(context, "旧密码不能为空");
			} else if (et_newpwd.getText().toString().equals("")) {
				T.showShort(context, "新密码不能为空");
			} else if (et_newpwd.getText().toString().length() < 6 || et_newpwd.getText().toString().length()>12) {
				T.showShort(context, "新密码6-12位字符");
			} else if(!FormatTools.isPwd(et_newpwd.getText().toString())){
				T.showShort(context, "密码只能输入数字、符号、字母(区分大小写)");
			} else if(!FormatTools.notMood(et_newpwd.getText().toString())){
				T.showShort(context, "密码不能输入表情");
			}else {
				netGetData();
			}
			break;
		// Finishes the screen when the back area is tapped and this listener handles it.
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
		// dialogTools is released only when the activity is really finishing.
		if (isFinishing()) {
			dialogTools = null;
		}
		EventBus.getInstance().unregister(this);
	}

}
