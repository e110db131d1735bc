/*
 * Runs the sign-up screen for a phone-number account. The user taps the code link to have a
 * verification code requested for the entered phone, which starts a 60-second lockout countdown on
 * success. Tapping commit validates the form locally, then asks the server whether the phone is
 * already registered. If it is, the user is asked to overwrite the old account through a dialog
 * activity, and the answer comes back through onActivityResult. The registration post then runs.
 * The form snapshot fields, the DialogTools progress helper and the TimeCount timer are the state
 * these steps share.
 */
package com.braravik.salesplus.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.braravik.salesplus.R;
import com.braravik.salesplus.application.DemoApplication;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.FormatTools;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.T;
import com.braravik.salesplus.utils.URLUtil;
import com.umeng.analytics.MobclickAgent;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_getcode;
	private Button btn_commit;
	
	/**
	 * Snapshot of the form taken on each commit click; netGetCheck and onActivityResult read these
	 * later, so they must not be reassigned between the check request and the registration post.
	 */
	private String code,pwd,compwd,companyname,name,number;
	private EditText et_pwd;//密码
	private EditText et_comfirmpwd;//确认密码
	
	private EditText et_company;//公司名称
	private EditText et_name;//真实姓名
	private EditText et_number;//手机号码
	
	private EditText et_code;//验证码
	private Context context;
	private LinearLayout ll_back;
	private TextView tv_title;
	/**
	 * Countdown that locks the get-code link; created in onCreate, started only after a successful
	 * code request, and cancelled in onDestroy so ticks never touch a destroyed view.
	 */
	private TimeCount time;
	/**
	 * Shared progress-dialog helper for the code and registration requests; onDestroy sets it to
	 * null, which is why the response callbacks test it before dismissing.
	 */
	private DialogTools dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		setLisener();
		ll_back.setVisibility(View.VISIBLE);
		tv_title.setText(getResources().getString(R.string.register_title));
		// 60000 ms total with a 1000 ms interval gives roughly one onTick per second for a minute.
		time = new TimeCount(60000, 1000);
	}
	
	/**
	 * 方法：初始化组件
	 */
	private void initView(){
		context=this;
		dialog=new DialogTools();
		ll_back=(LinearLayout)findViewById(R.id.ll_back);
		tv_title=(TextView)findViewById(R.id.tv_title);
		et_pwd=(EditText)findViewById(R.id.et_pwd);
		et_comfirmpwd=(EditText)findViewById(R.id.et_comfirmpwd);
		et_company=(EditText)findViewById(R.id.et_companyname);
		et_name=(EditText)findViewById(R.id.et_realname);
		et_number=(EditText)findViewById(R.id.et_phonenumber);
		et_code=(EditText)findViewById(R.id.et_code);
		tv_getcode=(TextView)findViewById(R.id.tv_getcode);
		btn_commit=(Button)findViewById(R.id.btn_commit);
	}
	
	/** 
	 * 方法：添加触发事件 
	 */
	private void setLisener() {
		btn_commit.setOnClickListener(this);
		tv_getcode.setOnClickListener(this);
	}

	/**
	 * 方法：post请求注册
	 */
	private void netGetData(final String company,final String uname,final String phone,final String pwd,final String code){
		RequestParams params=new RequestParams();
		// Company, name and phone travel as query-string parameters while the password and code go
		// as body parameters of the same POST.
		params.addQueryStringParameter("company", company);
		params.addQueryStringParameter("uname", uname);
		params.addQueryStringParameter("phone", phone);
		params.addBodyParameter("pwd", pwd);
		params.addBodyParameter("code", code);
		RequestCallBack<String> mRequestCallBack=new RequestCallBack<String>() {
			@Override
			public void onStart() {
				if (!RegisterActivity.this.isFinishing()){
					dialog.showDialog(context, "正在注册");
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				if (!RegisterActivity.this.isFinishing() && dialog != null){
					dialog.dismissDialog();
				}
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!RegisterActivity.this.isFinishing() && dialog != null){
					dialog.dismissDialog();
				}
				if (responseInfo!=null) {
					// Any parse error or missing field inside this block lands in the catch below
					// and shows the generic unknown-error toast instead of crashing.
					try{
						JSONObject oJsonObject=JSONObject.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							// On success the phone and password are stored in the static
							// StaticValues fields, and this screen finishes so that back
							// navigation from login does not return to it.
							StaticValues.username = phone;
							StaticValues.pwd = pwd;
							Log.i("wlh-username",StaticValues.username);
							startActivity(new Intent(context,LoginActivity.class));
							finish();
						} else {
							// An scode of "1" opens login prefilled with the phone and password
							// through extras, but unlike the success branch it leaves this screen
							// open.
							if ("1".equals(oJsonObject.getString("scode"))) {
								Intent intent=new Intent(context,LoginActivity.class);
								intent.putExtra("username", phone);
								intent.putExtra("pwd", pwd);
								startActivity(intent);
							}  else if(!"".equals(oJsonObject.getString("msg"))){
								// Only a message containing this already-registered text gets the
								// modal dialog; any other non-empty message is a toast, and an
								// empty one shows nothing.
								if (oJsonObject.getString("msg").contains("已被注册")) {
									regsteredDialog(oJsonObject.getString("msg"));
								} else {
									Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
								}
							}
						}
					}catch (Exception e) {
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.register(),params , mRequestCallBack);
	}

	/**
	 * 方法：获取验证码post
	 */
	private void netGetCode(final String number){
		RequestParams params=new RequestParams();
		// Only the phone is sent; the returned code is typed in by the user and submitted later
		// with the registration.
		params.addQueryStringParameter("phone", number);
		RequestCallBack<String> mRequestCallBack=new RequestCallBack<String>() {
			@Override
			public void onStart() {
				if (!RegisterActivity.this.isFinishing()){
					dialog.showDialog(context, "正在获取验证码");
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				if (!RegisterActivity.this.isFinishing() && dialog != null){
					dialog.dismissDialog();
				}
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!RegisterActivity.this.isFinishing() && dialog != null){
					dialog.dismissDialog();
				}
				if (responseInfo!=null) {
					try{
						JSONObject oJsonObject=JSONObject.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							// The countdown starts only when the server reports success, so a
							// failed request leaves the link clickable for an immediate retry.
							time.start();
							Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					}catch (Exception e) {
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.phoneCode(),params , mRequestCallBack);

    }
	
	/** 
	 * 方法：环信注册
	 */
	private void hxRegister(final String number, final String pwd) {
		// 提示框
		String str_registering = getResources().getString(R.string.Is_the_registered);
		// All strings are resolved here on the UI thread before the worker thread starts, so the
		// background code only captures final locals.
		final String str_registered = getResources().getString(R.string.Registered_successfully);
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(str_registering);
		pd.show();
		final String str_network_anomalies = getResources().getString(R.string.network_anomalies);
		final String str_user_exists = getResources().getString(R.string.User_already_exists);
		final String str_no_permission = getResources().getString(R.string.registration_failed_without_permission);
		final String str_failed = getResources().getString(R.string.Registration_failed);
		// The account creation call runs on a separate thread, and every toast and dialog
		// dismissal is posted back with runOnUiThread because views may only be touched on the UI
		// thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					EMChatManager.getInstance().createAccountOnServer(number, pwd);
					runOnUiThread(new Runnable() {
						public void run() {
							if (!RegisterActivity.this.isFinishing())
								pd.dismiss();
							// The user name is recorded on the application object only after the
							// server call returns without an exception.
							DemoApplication.getInstance().setUserName(number);
							Toast.makeText(getApplicationContext(), str_registered, Toast.LENGTH_SHORT).show();
						}
					});
				} catch (final EaseMobException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (!RegisterActivity.this.isFinishing())
								pd.dismiss();
							// Each of the three specific error codes selects its own string
							// resource; any other code falls through to the generic failure text
							// with the exception message appended.
							int errorCode = e.getErrorCode();
							// 网络异常 / 用户已存在 / 无权限
							if (errorCode == -1001) {
								Toast.makeText(getApplicationContext(), str_network_anomalies, Toast.LENGTH_SHORT).show();
							} else if (errorCode == -1015) {
								Toast.makeText(getApplicationContext(), str_user_exists, Toast.LENGTH_SHORT).show();
							} else if (errorCode == -1021) {
								Toast.makeText(getApplicationContext(), str_no_permission, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), str_failed + e.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		}).start();
	}

	/** 
	 * 方法：组件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_getcode://获取验证码
			// Empty input is tested before the format check, so the user gets the more specific
			// prompt first.
			if (et_number.getText().toString().equals("")) {
				Toast.makeText(this, "填写手机号码", Toast.LENGTH_SHORT).show();
				
			} else if(!FormatTools.IsPhoneNum(et_number.getText().toString())){
				Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
			} else {
				netGetCode(et_number.getText().toString());
			}
			break;
		case R.id.btn_commit:
			// Only the name is trimmed; the password, code and phone are used exactly as typed, so
			// spaces there count toward length and format checks.
			code=et_code.getText().toString();
			pwd=et_pwd.getText().toString();
			compwd=et_comfirmpwd.getText().toString();
			companyname=et_company.getText().toString();
			name=et_name.getText().toString().trim();
			number=et_number.getText().toString();
			// The checks run in a fixed order, and the first failure shows its toast and stops.
			// For example, a 5-character password fails the 6-12 length test and the confirmation
			// field is never examined.
			if (number.equals("")) {
				T.showShort(context, "手机号不能为空");
			} else if(!FormatTools.IsPhoneNum(number)) {
				T.showShort(context, "请输入正确的手机号");
			} else if (pwd.equals("")) {
				T.showShort(context, "密码不能为空");
			} else if (pwd.length()<6||pwd.length()>12) {
				T.showShort(context, "密码输入位数限制6-12位");
			} else if (!FormatTools.isPwd(pwd)) {
				T.showShort(context, "密码只能输入数字、符号、字母(区分大小写)");
			} else if (compwd.equals("")) {
				T.showShort(context, "请再次输入密码");
			} else if (!pwd.equals(compwd)) {
				T.showShort(context, "两次密码输入不一致");
			} else if (companyname.equals("")) {
				T.showShort(context, "公司全称不能为空");
			} else if (companyname.length()<2||companyname.length()>20) {
				T.showShort(context, "公司全称2-20位字符");
			} else if (name.equals("")) {
				T.showShort(context, "真实姓名不能为空");
			} else if (name.length()<2||name.length()>20) {
				T.showShort(context, "真实姓名2-20位字符");
			} else if (!FormatTools.isRealName(name)) {
				T.showShort(context, "真实姓名只能输入中英文");
			} else if (code.equals("")) {
				T.showShort(context, "验证码不能为空");
			} else if (!FormatTools.isNumeric(code)) {
				T.showShort(context, "请输入正确的验证码");
			} else {
				// Disabling commit prevents duplicate check requests while one is in flight; both
				// netGetCheck callbacks re-enable it.
				btn_commit.setClickable(false);//按钮设置不可用
				//手机号是否已经被注册过
				netGetCheck(number);
				
			}
			break;
		default:; 
		}
	}
	
	/**
	 * 方法：判断手机号是否已经被注册
	 */
	private void netGetCheck(String number){
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("phone", ""+number);
		RequestCallBack<String> mRequestCallBack=new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				btn_commit.setClickable(true);
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The button is re-enabled before parsing, so even an unknown-error or
				// server-error outcome leaves commit usable.
				btn_commit.setClickable(true);
				if (responseInfo!=null) {
					try{
						JSONObject oJsonObject=JSONObject.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							if (!oJsonObject.getString("msg").equals("")) {
								Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
							// The server's "falg" field decides the path: "true" means the phone
							// already exists, so request code 2 asks about overwriting, and any
							// other value goes straight to registration with the snapshot fields.
							if (oJsonObject.getString("falg").equals("true")) {
								startActivityForResult(new Intent(context,AlertDialog.class).putExtra("titleIsCancel", true).putExtra("msg", "是否覆盖原用户").putExtra("cancel", true),2);
							} else {
								netGetData(companyname, name, number, pwd, code);
							}
							
						}else {
							if (!oJsonObject.getString("msg").equals("")) {
								Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						}
					}catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.checkuser(),params , mRequestCallBack);
	}
	
	/**
	 * 方法：确认覆盖原用户后提交注册
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 2 with RESULT_OK proceeds, which is the confirmed-overwrite path from
		// netGetCheck; cancelling the dialog leaves the form as it was.
		if (resultCode==RESULT_OK&&requestCode==2){
			netGetData(companyname, name, number, pwd, code);
		}
	}
	
	/** 
	 * 类名：处理验证码 
	 */
    @SuppressLint("ResourceAsColor") 
	class TimeCount extends CountDownTimer {       
        /**
         * Takes the total duration and the tick interval in milliseconds and hands both to
         * CountDownTimer.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {       
            super(millisInFuture, countDownInterval);
        }   
        @Override       
        public void onFinish() {
        	// When the countdown ends, the link gets its normal background and click handling back
        	// so the user can request a new code.
        	tv_getcode.setText("重新获取");
        	tv_getcode.setBackgroundResource(R.drawable.icon_yanzhengm);
        	tv_getcode.setClickable(true);
        }   
        @Override       
        public void onTick(long millisUntilFinished) {
        	// Each tick keeps the link unclickable and shows whole seconds left. For example,
        	// 45300 ms remaining displays "(45秒)", and anything under 1000 ms displays "(0秒)".
        	tv_getcode.setClickable(false);
        	tv_getcode.setBackgroundResource(R.drawable.icon_yanzhengm_dj);
            if(millisUntilFinished /1000 < 1){
            	tv_getcode.setText(getResources().getString(R.string.set_pwd_tv_getcode)+"(0"+"秒)");
            }else{
            	tv_getcode.setText(getResources().getString(R.string.set_pwd_tv_getcode)+"("+millisUntilFinished /1000+"秒)");
            }
        }
    }
	
	/**
	 * Builds a modal dialog titled with the server message; the local dialog here shadows the
	 * DialogTools field of the same name.
	 */
	private void regsteredDialog(String str_title){
		final Dialog dialog = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_registered, null);
		dialog.setContentView(view);
		TextView title=(TextView) view.findViewById(R.id.title);
		title.setText(str_title);
		Button btn_ok=(Button)view.findViewById(R.id.btn_ok);//确定按钮
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!RegisterActivity.this.isFinishing()){
					dialog.dismiss();
				}
			}
		});
		// Touches outside are ignored, so only the OK button closes this dialog.
		dialog.setCanceledOnTouchOutside(false);
 		// Showing a dialog on a finishing activity can fail with a window error, so it is shown
 		// only while this screen is still alive.
 		if (!RegisterActivity.this.isFinishing()){
			dialog.show();
		}
	}
	
	/** 
	 * 方法：下面两个方法是友盟统计
	 */
	@Override
	public void onResume() {
		super.onResume();
	    // These analytics calls must stay paired with the lifecycle callbacks so each visible
	    // period of this screen is timed.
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
		// Cancelling the timer stops pending ticks from updating tv_getcode after the activity is
		// gone.
		time.cancel();
		dialog = null;
	}
}
