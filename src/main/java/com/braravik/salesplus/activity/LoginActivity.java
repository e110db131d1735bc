/*
 * Logs the user in with a phone number and password. On success it stores the session and profile
 * fields both in preferences, through SPUtil, and in the static fields of StaticValues. It may
 * then register push ids with the server, opens MainActivity and closes itself. The fields are
 * prefilled from the intent after registration, or else from the last login.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.braravik.salesplus.R;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.SPUtil;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.T;
import com.braravik.salesplus.utils.URLUtil;
import com.braravik.salesplus.utils.VersionUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private EditText et_username;
	private EditText et_pwd;
	private Button btn_login;
	private TextView tv_forget_pwd;
	private Button btn_register;
	private DialogTools dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;
		dialog = new DialogTools();
		et_username = (EditText) findViewById(R.id.et_username);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_login.setOnClickListener(this);
		tv_forget_pwd.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		// 注册后带入手机号和密码；否则带入上次登录的账号
		String username = getIntent().getStringExtra("username");
		String pwd = getIntent().getStringExtra("pwd");
		if (username == null) {
			// The in-memory username takes priority, and the saved preference is used only when it
			// is empty. The password comes only from memory.
			username = StaticValues.username.equals("") ? SPUtil.get(context, "username") : StaticValues.username;
			pwd = StaticValues.pwd;
		}
		et_username.setText(username);
		et_pwd.setText(pwd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// The username is trimmed but the password is not, so spaces in a password are sent as
			// typed.
			String username = et_username.getText().toString().trim();
			String pwd = et_pwd.getText().toString();
			if (username.equals("")) {
				T.showShort(context, "请输入手机号");
			} else if (pwd.equals("")) {
				T.showShort(context, "请输入密码");
			} else {
				netLogin(username, pwd);
			}
			break;
		case R.id.tv_forget_pwd:
			startActivity(new Intent(context, ResetPwdActivity.class).putExtra("phone",
					et_username.getText().toString().trim()));
			break;
		case R.id.btn_register:
			startActivity(new Intent(context, RegisterActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 方法：登录，保存登录信息后进入主界面
	 */
	private void netLogin(final String username, final String password) {
		RequestParams params = new RequestParams();
		// The username goes in the query string and the password in the request body.
		params.addQueryStringParameter("username", username);
		params.addBodyParameter("pwd", password);
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				if (!isFinishing()) {
					dialog.showDialog(context, "正在登录");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismissDialog();
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismissDialog();
				try {
					JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
					// A missing "success" field or a null "session" or "user" object throws. The
					// catch below reports that as an unknown error.
					if (oJsonObject.getBoolean("success")) {
						JSONObject sessionJO = oJsonObject.getJSONObject("session");
						JSONObject userJO = oJsonObject.getJSONObject("user");
						SPUtil.set(context, "sessionId", sessionJO.getString("sessionId"));
						SPUtil.set(context, "sessionPwd", sessionJO.getString("sessionPwd"));
						SPUtil.set(context, "user_id", userJO.getString("id"));
						SPUtil.set(context, "username", username);
						SPUtil.set(context, "pwd", password);
						SPUtil.set(context, "uname", userJO.getString("uname"));
						SPUtil.set(context, "user_pic", userJO.getString("user_pic"));
						// Set to "true" on every successful login, not only the first one.
						SPUtil.set(context, "isFirst", "true");
						StaticValues.uname = userJO.getString("uname");
						StaticValues.username = username;
						StaticValues.pwd = password;
						StaticValues.sessionId = sessionJO.getString("sessionId");
						StaticValues.sessionPwd = sessionJO.getString("sessionPwd");
						StaticValues.sVersion = VersionUtil.getVersionCode(context) + "";
						StaticValues.sVersionName = VersionUtil.getVersionName(context);
						// The bind request starts before this screen finishes, which is why
						// netBind uses the application context.
						if (!StaticValues.IS_GETID) {
							netBind();
						}
						// Login is finished after MainActivity starts, so the back key from the
						// main screen does not return here.
						startActivity(new Intent(context, MainActivity.class));
						finish();
					} else {
						T.showShort(context, oJsonObject.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
				}
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.login(), params,
				mRequestCallBack);
	}

	/**
	 * 方法：绑定推送
	 */
	private void netBind() {
		// Sends the push ids saved in preferences under "baiduId" and "channelId". A failure is
		// ignored, and only a successful reply sets IS_LOGIN.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("baiduId", SPUtil.get(context, "baiduId"));
		params.addQueryStringParameter("channelId", SPUtil.get(context, "channelId"));
		MHttpUtils.httpGetData(getApplicationContext(), StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST,
				URLUtil.bind(), params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (JSONObject.parseObject(responseInfo.result).getBoolean("success")) {
							StaticValues.IS_LOGIN = true;
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
