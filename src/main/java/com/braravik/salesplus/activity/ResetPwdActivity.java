/*
 * Resets a password through SMS verification: the user asks for a code for a phone number, then
 * submits that number, the code and a new password. Both steps run through MHttpUtils as POST
 * requests with callbacks that show and hide the shared DialogTools dialog, parse the JSON reply
 * and toast its "msg". A code request that succeeds starts TimeCount, which keeps the get-code
 * button disabled with a seconds countdown for 60 seconds. A reset that succeeds closes the
 * screen. onDestroy clears the dialog and cancels the timer so late callbacks and ticks find
 * nothing to update.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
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
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.FormatTools;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.T;
import com.braravik.salesplus.utils.URLUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 *修改密码主界面
 */
public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private LinearLayout ll_back;
	private TextView tv_title;
	private EditText et_phonenum, et_code, et_newpwd;
	private Button btn_getcode, btn_submit;

	/**
	 * One 60-second countdown, started only after the server confirms it sent a code.
	 */
	private TimeCount time;
	/**
	 * Shared by both requests; set to null in onDestroy, which is why every callback checks it
	 * first.
	 */
	private DialogTools dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd);
		initView();
		ll_back.setVisibility(View.VISIBLE);
		setListener();
	}

	public void initView() {
		context = this;
		dialog = new DialogTools();
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_phonenum = (EditText) findViewById(R.id.et_phonenum);
		et_code = (EditText) findViewById(R.id.et_code);
		et_newpwd = (EditText) findViewById(R.id.et_newpwd);
		btn_getcode = (Button) findViewById(R.id.btn_getcode);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tv_title.setText("重置密码");
		// A 60,000 ms total with a 1,000 ms interval gives about one onTick per second.
		time = new TimeCount(60000, 1000);
		// Fills the number from the "phone" extra of the starting intent; if that extra is
		// missing, the field starts empty.
		et_phonenum.setText(getIntent().getStringExtra("phone"));
		et_phonenum.setFocusable(true);
		PublicMethod.getFocus(et_phonenum);
	}

	public void setListener() {

		et_phonenum.setOnClickListener(this);
		et_newpwd.setOnClickListener(this);
		btn_getcode.setOnClickListener(this);
		btn_submit.setOnClickListener(this);

	}

	/**
	 * 发送短信验证码
	 */
	private void netGetCode(String number) {
		// Sends the phone number as a query-string parameter even though the request method is
		// POST.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("phone", number);
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// Shows the dialog only while the activity is alive and the dialog has not been
				// cleared.
				if (!isFinishing() && dialog != null)
					dialog.showDialog(context, "");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (!isFinishing() && dialog != null)
					dialog.dismissDialog();
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!isFinishing() && dialog != null)
					dialog.dismissDialog();

				if (null != responseInfo) {

					try {
						JSONObject oJsonObject = JSONObject
								.parseObject(responseInfo.result);
						// The countdown starts only on success, so after a failure the button
						// stays clickable for another try.
						if (oJsonObject.getBoolean("success")) {
							time.start();
							Toast.makeText(context,
									oJsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context,
									oJsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,
				HttpRequest.HttpMethod.POST, URLUtil.phoneCode(), params,
				mRequestCallBack);
	}

	/**
	 * 重置密码接口
	 */

	private void netGetData(final String username, final String pwd,final String code) {
		// The username goes in the query string, while the password and code go in the request
		// body.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("username", username);
		params.addBodyParameter("pwd", pwd);
		params.addBodyParameter("code", code);
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

			@Override
			public void onStart() {
				if (!isFinishing() && dialog != null)
					dialog.showDialog(context, "正在重置密码");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (!isFinishing() && dialog != null)
					dialog.dismissDialog();
				PublicMethod.errorToast(context, error);
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!isFinishing() && dialog != null)
					dialog.dismissDialog();

				if (null != responseInfo) {

					try {
						JSONObject oJsonObject = JSONObject
								.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {

							Toast.makeText(context,
									oJsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
							// Closes the screen after a successful reset, which returns the user
							// to the screen that opened it.
							finish();
						} else {
							Toast.makeText(context,
									oJsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,
				HttpRequest.HttpMethod.POST, URLUtil.findPwd(), params,
				mRequestCallBack);
	}

	/**
	 * An inner class, so it can change btn_getcode directly; its ticks and finish run on the
	 * thread that called start.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_getcode.setText("重新获取");
			// Makes the button clickable again and restores its normal background once the 60
			// seconds are up.
			btn_getcode.setClickable(true);
			btn_getcode.setBackgroundResource(R.drawable.icon_yanzhengm);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Disables the button and shows its pressed-state background on every tick, not just
			// the first.
			btn_getcode.setClickable(false);
			btn_getcode.setBackgroundResource(R.drawable.icon_yanzhengm_dj);
			// Whole seconds come from integer division: 42,300 ms left shows 42秒, and anything
			// under 1,000 ms shows 0秒.
			if (millisUntilFinished / 1000 < 1) {
				btn_getcode.setText("0" + "秒");
			} else {
				btn_getcode.setText(millisUntilFinished / 1000 + "秒");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_getcode:
			// The number is trimmed, so input made only of spaces counts as empty.
			String phonenum = et_phonenum.getText().toString().trim();
			if (phonenum.equals("")) {
				Toast.makeText(context, "请输入手机号!", Toast.LENGTH_SHORT).show();
			} else if (!FormatTools.IsPhoneNum(phonenum)) {
				Toast.makeText(context, "请输入正确的手机号!", Toast.LENGTH_SHORT)
						.show();
			} else {
				netGetCode(phonenum);
			}
			break;
		case R.id.btn_submit:
			String phone = et_phonenum.getText().toString().trim();
			String code = et_code.getText().toString().trim();
			String newpwd = et_newpwd.getText().toString().trim();
			// Checks stop at the first failure in this order: phone empty or malformed, code
			// empty, password empty, length, then allowed characters.
			if (phone.equals("") || !FormatTools.IsPhoneNum(phone)) {
				Toast.makeText(this, "请输入须找回密码的手机号", Toast.LENGTH_SHORT).show();
			} else if (code.equals("")) {
				Toast.makeText(context, "验证码不能为空", Toast.LENGTH_SHORT).show();
			} else if (newpwd.equals("")) {
				Toast.makeText(context, "新密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (newpwd.length() < 6 || newpwd.length() > 12) {
				T.showShort(context, "新密码6-12位字符");
			}else if(!FormatTools.isPwd(newpwd)){
				T.showShort(context, "密码只能输入数字、符号、字母(区分大小写)");
			} else {
				netGetData(phone, newpwd,code);
			}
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
		// Callbacks may still arrive after this point, and their null check on dialog keeps them
		// away from the nulled dialog.
		dialog = null;
		// Stops further ticks from changing btn_getcode after the activity is gone.
		time.cancel();
	}

}
