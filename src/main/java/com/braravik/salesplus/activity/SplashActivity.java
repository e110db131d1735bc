/*
 * Shows a fading splash screen with the app version, then sends the user on to a screen chosen
 * from saved preferences. onCreate starts the fade and calls initStaticValue. When both a username
 * and a pwd are stored, initStaticValue copies them into StaticValues and sends the push-binding
 * request; it also creates three storage directories. onStart runs a worker thread that starts the
 * push service, holds the splash for about four seconds, and then opens RegAndLoginActivity or
 * LoginActivity, or logs in again through netGetData. A successful login saves the session and
 * user fields, opens MainActivity, and closes the splash through handler.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.braravik.salesplus.R;
import com.braravik.salesplus.entity.ContactUserEntity;
import com.braravik.salesplus.push.Utils;
import com.braravik.salesplus.utils.FileUtil;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.SPUtil;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.URLUtil;
import com.braravik.salesplus.utils.VersionUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity{
	
	/**
	 * Minimum splash time in milliseconds. With a saved username, the time spent starting push
	 * counts against it: if startWork took 600 ms, the thread sleeps 3400 ms. Without a saved
	 * username the thread sleeps the full 4000 ms.
	 */
	private static final int sleepTime = 4000; 
	private Context context;
	private RelativeLayout rootLayout;
	
	private TextView tv_version;
	/**
	 * id, pwd, sessionId and sessionPwd are filled only from a successful login response, and each
	 * is also written to SPUtil. pwd holds the server's "password" field, not the password that
	 * was sent.
	 */
	private String id;
	private String pwd;
	private String sessionId;
	private String sessionPwd;

	/**
	 * Built while the activity is constructed, so it runs on the main looper. Message 1, posted
	 * after a successful login, finishes the splash on that thread.
	 */
	Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            if(msg.what == 1){
            	SplashActivity.this.finish();
            }
        };
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_splashnew);
		super.onCreate(savedInstanceState);
		rootLayout = (RelativeLayout) findViewById(R.id.splash_root);
		// Fades the root from 30% to full opacity over 1.5 s, while the onStart thread is still
		// waiting.
		AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
		animation.setDuration(1500);
		rootLayout.startAnimation(animation);
		initStaticValue();
	}

	
	private void initStaticValue() {
		context = this;
		// Calls equals on SPUtil.get's result, so it relies on a non-null string. Login statics
		// and the bind request are set up only when both a username and a pwd are stored.
		if (!SPUtil.get(context, "username").equals("")
				&& !SPUtil.get(context, "pwd").equals("")) {
			initLoginStaticValue();
			netBindData();
		}
		tv_version = (TextView) findViewById(R.id.tv_version);
		try {
			// Shows the versionName of the fixed package. If the package is not found, the stack
			// trace is printed and the text stays as laid out.
			tv_version.setText(new StringBuilder().append(context.getPackageManager()
					.getPackageInfo("com.braravik.salesplus", 0).versionName).toString());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Each directory is created, parents included, only when it is absent.
		File file_pic = new File(StaticValues.url_pic);
		if (!file_pic.exists()) {
			file_pic.mkdirs();
		}
		File file_file = new File(StaticValues.url_file);
		if (!file_file.exists()) {
			file_file.mkdirs();
		}
		File file_comp = new File(StaticValues.url_comp);
		if (!file_comp.exists()) {
			file_comp.mkdirs();
		}
	}


	/**
	 * Publishes the saved login fields and the version code and name as strings through
	 * StaticValues. It can run twice in one launch, once from initStaticValue and once from the
	 * onStart thread, and each run re-reads the current preferences.
	 */
	private void initLoginStaticValue() {
		StaticValues.uname = SPUtil.get(this, "uname");
		StaticValues.username = SPUtil.get(this, "username");
		StaticValues.pwd = SPUtil.get(this, "pwd");
		StaticValues.sessionId = SPUtil.get(this, "sessionId");
		StaticValues.sessionPwd = SPUtil.get(this, "sessionPwd");
		StaticValues.sVersion = new StringBuilder().append(VersionUtil.getVersionCode(this)).toString(); // 获得版本号
		StaticValues.sVersionName = new StringBuilder().append(VersionUtil.getVersionName(this)).toString(); // 获得版本名
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The wait of up to 4 s runs on its own thread so the UI thread is not blocked.
		// startActivity and finish are called from this thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Log.i("aaaa", "走入onStart方法");
				long start = System.currentTimeMillis();
				// Reads the push api_key from manifest meta-data. It starts before the elapsed
				// time is measured, so its cost shortens the later sleep.
				PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(SplashActivity.this, "api_key"));
				if(!SPUtil.get(context, "username").equals("")){
					long costTime = System.currentTimeMillis() - start;
						if (sleepTime - costTime > 0) {
							try {
                                Thread.sleep(sleepTime - costTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
						}
					// A username with an empty pwd goes to LoginActivity, and the splash closes.
					if(SPUtil.get(context, "pwd").equals("")){
						startActivity(new Intent(SplashActivity.this,LoginActivity.class));
						finish();
						
					}else{
						initLoginStaticValue();
						// Marks isFirst as "true" before the login request is sent.
						SPUtil.set(context, "isFirst", "true");
						netGetData(StaticValues.username,StaticValues.pwd);
					}
				}else{
					// No saved username: wait the full sleepTime, then open RegAndLoginActivity
					// and close the splash.
					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
					}
					startActivity(new Intent(SplashActivity.this,RegAndLoginActivity.class));
					finish();
				}
			}
		}).start();
	}

	

	/**
	 * POSTs to the all-user URL and builds a map from user id to {uname, user_pic}, with a null
	 * user_pic stored as "". The map is saved as "contacts" in the external storage root. If an id
	 * repeats, its later entry overwrites the earlier one. A scode of "1" opens RegisterActivity,
	 * and any exception during parsing shows the generic unknown-error toast.
	 */
	private void netGetContacts() {
		RequestParams params = new RequestParams();
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject
								.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							Log.i("aaaa", "访问联系人成功获取联系人");
							JSONArray ja = oJsonObject.getJSONArray("user");
							HashMap<String, Map<String, String>> map = new HashMap<String, Map<String,String>>();
							for (int i = 0; i < ja.size(); i++) {
								ContactUserEntity entity = ja
										.getObject(i, ContactUserEntity.class);
								String str_pic = entity.getUser_pic();
								Map<String, String> map_id = new HashMap<String, String>();
								map_id.put("uname", entity.getUname());
								if (str_pic == null)
									str_pic = "";
								map_id.put("user_pic", str_pic);
								map.put(entity.getId(), map_id);
							}
							FileUtil.saveObjectToFile(Environment
									.getExternalStorageDirectory().toString(),
									"contacts", map);
						} else {
							if ("1".equals(oJsonObject.getString("scode"))) {
								Log.i("aaaa", "SCODE码返回-1");
								startActivity(new Intent(SplashActivity.this,RegisterActivity.class));
							} else if(!"".equals(oJsonObject.getString("msg"))){
								Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,
				HttpRequest.HttpMethod.POST, URLUtil.getAllUser(), params,
				mRequestCallBack);
	}
	
	/**
	 * Sends the username as a query parameter and the password in the body to the login URL. On a
	 * network failure, or when success is false, it opens LoginActivity and finishes. On success
	 * it saves the session and user fields, starts MainActivity, and posts message 1 so handler
	 * closes the splash. A parse exception only shows a toast, and the splash stays open.
	 */
	private void netGetData(final String username,final String password) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("username", username);
		params.addBodyParameter("pwd", password);
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				PublicMethod.errorToast(context, error);
				startActivity(new Intent(context, LoginActivity.class));
				finish();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject
								.parseObject(responseInfo.result);
						// A missing "success" key cannot be unboxed to a boolean. The resulting
						// exception lands in the catch below.
						if (oJsonObject.getBoolean("success")) {
							JSONObject sessionJO = oJsonObject
									.getJSONObject("session");
							sessionId = sessionJO.getString("sessionId");
							sessionPwd = sessionJO.getString("sessionPwd");
							SPUtil.set(context, "sessionId", sessionId);
							SPUtil.set(context, "sessionPwd", sessionPwd);
							JSONObject userJO = oJsonObject.getJSONObject("user");
							id = userJO.getString("id");
							pwd = userJO.getString("password");
							SPUtil.set(context, "user_id", id);
							// The username and password saved here are the ones that were sent,
							// not values from the response.
							SPUtil.set(context, "username", username);
							SPUtil.set(context, "pwd", password);
							SPUtil.set(context, "uname", userJO.getString("uname"));
							SPUtil.set(context, "user_pic", userJO.getString("user_pic"));
							startActivity(new Intent(SplashActivity.this,MainActivity.class));
							handler.sendEmptyMessage(1);
						} else {
							Intent intent = new Intent(context,
									LoginActivity.class);
							startActivity(intent);
							finish();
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
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,
				HttpRequest.HttpMethod.POST, URLUtil.login(), params,
				mRequestCallBack);
	}

	/**
	 * Sends the stored baiduId and channelId to the bind URL. It runs from onCreate alongside the
	 * onStart login, and either request may finish first. On success it sets
	 * StaticValues.IS_LOGIN. A scode of "1" opens LoginActivity without finishing the splash.
	 * Exceptions are swallowed silently.
	 */
	private void netBindData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("baiduId", SPUtil.get(context, "baiduId"));
		params.addQueryStringParameter("channelId", SPUtil.get(context, "channelId"));
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					if (responseInfo != null) {
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							StaticValues.IS_LOGIN = true;
							Log.e("bind-------","绑定了");
							Log.e("Splash_baiduId-------",SPUtil.get(context, "baiduId"));
							Log.e("Splash_channelId-------",SPUtil.get(context, "channelId"));
						}else{
							if ("1".equals(oJsonObject.getString("scode"))) {
								startActivity(new Intent(SplashActivity.this, LoginActivity.class));
							}
						}
					}
				} catch (Exception e) {
				}
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,
				HttpRequest.HttpMethod.POST, URLUtil.bind(), params,
				mRequestCallBack);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	    //友盟自定义页面统计
	    MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    // Pairs with the MobclickAgent.onResume call so each visit to the page is closed off.
	    MobclickAgent.onPause(this);
	}
	
}
