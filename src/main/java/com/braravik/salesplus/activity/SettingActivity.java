/*
 * Settings menu where seven rows each open their own screen and the exit button asks for
 * confirmation before netLogout posts a logout request. On a successful response, the stored
 * password is blanked both in StaticValues and through SPUtil. LoginActivity then starts in a
 * fresh task that replaces every existing activity. Page views are reported to MobclickAgent in
 * onResume and onPause.
 */
package com.braravik.salesplus.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.braravik.salesplus.R;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.SPUtil;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.URLUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置：修改密码、更新个人信息、隐私策略、意见反馈、技术支持、联系我们、关于、退出登录
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private LinearLayout ll_back;
	private TextView tv_title;
	private Button btn_exit;
	/**
	 * Set to null in onDestroy, which is why the network callbacks check it before dismissing.
	 */
	private DialogTools dialogTools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		context = this;
		dialogTools = new DialogTools();
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_exit = (Button) findViewById(R.id.btn_exit);
		ll_back.setVisibility(View.VISIBLE);
		tv_title.setText("设置");
		// Every id in this array shares the one click handler; a new row needs its id here and a
		// matching case in onClick.
		int[] ids = {R.id.ll_modify_pwd, R.id.ll_update_info, R.id.ll_secret, R.id.ll_suggest,
				R.id.ll_technology, R.id.ll_contact_us, R.id.ll_about};
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		btn_exit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_modify_pwd:
			startActivity(new Intent(context, ModifyPwdActivity.class));
			break;
		case R.id.ll_update_info:
			startActivity(new Intent(context, UpDateMyInfoActivity.class));
			break;
		case R.id.ll_secret:
			startActivity(new Intent(context, SecretActivity.class));
			break;
		case R.id.ll_suggest:
			startActivity(new Intent(context, SuggestActivity.class));
			break;
		case R.id.ll_technology:
			startActivity(new Intent(context, TechnologySupportActivity.class));
			break;
		case R.id.ll_contact_us:
			startActivity(new Intent(context, ContactUsActivity.class));
			break;
		case R.id.ll_about:
			startActivity(new Intent(context, AboutActivity.class));
			break;
		case R.id.btn_exit:
			// Logout only runs from the positive button; the negative button has no listener and
			// just closes the dialog.
			new AlertDialog.Builder(context).setMessage("确定退出登录？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							netLogout();
						}
					}).setNegativeButton("取消", null).show();
			break;
		default:
			break;
		}
	}

	/**
	 * 退出登录：通知服务器结束会话，保留用户名、清除密码，回到登录界面（启动页不再自动登录）
	 */
	private void netLogout() {
		// Callbacks can arrive after the screen has started finishing, so each one checks
		// isFinishing before touching the dialog.
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				if (!isFinishing()) {
					dialogTools.showDialog(context, "正在退出");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (!isFinishing() && dialogTools != null) {
					dialogTools.dismissDialog();
				}
				// On failure nothing local is cleared, so the user stays signed in on this screen.
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!isFinishing() && dialogTools != null) {
					dialogTools.dismissDialog();
				}
				// 会话已过期时服务器答失败，本地同样退出
				StaticValues.pwd = "";
				// Only the "pwd" key is blanked; every other stored key is left as it was.
				SPUtil.set(context, "pwd", "");
				Intent intent = new Intent(context, LoginActivity.class);
				// NEW_TASK together with CLEAR_TASK ends every activity in the current task, so
				// Back from the login screen cannot return to signed-in pages.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		};
		// The request is a POST with empty RequestParams, using StaticValues.TIMEOUT as its
		// timeout.
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.logout(),
				new RequestParams(), mRequestCallBack);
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
		// Clearing the helper lets callbacks that arrive later skip dismissDialog through their
		// null check.
		dialogTools = null;
	}
}
