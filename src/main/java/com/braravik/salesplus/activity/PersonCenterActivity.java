/*
 * Shows one colleague's profile. The name and department from the launching Intent appear at once.
 * A POST request keyed by that name then fetches the full record and fills in the avatar, star
 * rating, job, phone and email. The record's id is kept so that send can open a chat, and tapping
 * the phone number places a call. The activity registers on the shared EventBus in onCreate and
 * unregisters in onDestroy, and a reply with scode "1" posts a ReLogin event on it.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braravik.salesplus.R;
import com.braravik.salesplus.application.DemoApplication;
import com.braravik.salesplus.events.ReLogin;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.EventBus;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.SPUtil;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.T;
import com.braravik.salesplus.utils.URLUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 个人中心
 */
public class PersonCenterActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private DialogTools dialogTools;
	private ImageLoader imageLoader;

	private TextView tv_title; // 标题
	private ImageView iv_face;// 头像
	private TextView tv_face;// 头像
	private TextView tv_username; // 姓名
	private RatingBar rb_star;// 星星
	private TextView tv_bumen;// 部门
	private TextView tv_job; // 职位
	private TextView tv_phone; // 电话
	private TextView tv_email; // 邮箱
	/**
	 * Stays null until a successful response arrives, and send does nothing while it is null.
	 */
	private String id;//聊天id

	/**
	 * Read from the launching Intent. iname also keys the lookup request, so the profile shown
	 * belongs to whichever user the server matches to that name.
	 */
	private String iname, bname;// 姓名，部门
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_center);
		// Paired with the unregister call in onDestroy, so the activity is only subscribed while
		// it exists.
		EventBus.getInstance().register(this);
		iname = getIntent().getStringExtra("iname");
		bname = getIntent().getStringExtra("bname");
		// initView must run first: setLisener and the setText calls below use the views it looks
		// up, and the callbacks in netGetData use the context and dialogTools it sets.
		initView();
		setLisener();
		tv_title.setText("个人中心");
		tv_username.setText(iname);
		tv_bumen.setText(bname);
		netGetData();
	}

	private void initView() {
		context = this;
		dialogTools = new DialogTools();
		imageLoader = ImageLoader.getInstance();
		tv_title = (TextView) findViewById(R.id.tv_title);

		iv_face = (ImageView) findViewById(R.id.iv_face);
		tv_face = (TextView) findViewById(R.id.tv_face);
		tv_username = (TextView) findViewById(R.id.tv_username);

		rb_star = (RatingBar) findViewById(R.id.rb_star);
		tv_bumen = (TextView) findViewById(R.id.tv_bumen);
		tv_job = (TextView) findViewById(R.id.tv_job);

		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_email = (TextView) findViewById(R.id.tv_email);


	}

	private void setLisener() {
		tv_phone.setOnClickListener(this);
	}

	private void netGetData() {
		RequestParams params = new RequestParams();
		// Concatenating with "" turns a missing extra into the text "null" rather than a null
		// value, so a launch with no iname extra sends iname=null.
		params.addQueryStringParameter("iname", "" + iname);

		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// The progress dialog is skipped once the activity is finishing, so none is opened
				// for a screen that is going away.
				if (!isFinishing()) {
					dialogTools.showDialog(context, "");
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (!isFinishing() && dialogTools != null) {
					dialogTools.dismissDialog();
				}
				PublicMethod.errorToast(context, arg0);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (!isFinishing() && dialogTools != null) {
					dialogTools.dismissDialog();
				}
				if (arg0 != null) {
					try {
						JSONObject oJsonObject = JSONObject.parseObject(arg0.result);
						// Only the first entry of the user array is read. A reply without a
						// success key unboxes null here and throws, which lands in the catch
						// below.
						if (oJsonObject.getBoolean("success")) {
							JSONObject jo=oJsonObject.getJSONArray("user").getJSONObject(0);
							String uname=jo.getString("uname");
							tv_username.setText(""+uname);
							// 设置头像
							String url = jo.getString("user_pic");
							if (url != null && url.length() > 0) {
								imageLoader.displayImage(url, iv_face, DemoApplication.getInstance().options_face_yuan);
							} else {
								iv_face.setVisibility(View.GONE);
								tv_face.setVisibility(View.VISIBLE);
								
								// With no picture, the last character of the name is shown
								// instead. An empty name leaves it blank.
								String tx = (uname == null || uname.length() == 0) ? "" : uname.charAt(uname.length() - 1) + "";
								tv_face.setText(tx);
							}
							// 设置星星
							String score=jo.getString("score");
							// A score of "4" gives four stars. A value such as "4.5" makes
							// parseInt throw, and the catch turns that into the 未知异常 toast,
							// keeping the name and avatar already set.
							rb_star.setRating(score==null?0:Integer.parseInt(score));
							//设置职位
							String str_job=jo.getString("job_name");
							tv_job.setText(str_job==null?"":str_job);
							//设置电话
							String str_phone=jo.getString("phone");
							tv_phone.setText(str_phone==null?"":str_phone);
							//设置邮箱
							String str_email=jo.getString("email");
							// Only the email also filters the literal text "null", so a serialized
							// null shows as blank.
							tv_email.setText(str_email==null||str_email.equals("null")?"":str_email);
							
							// Set last, so a parse failure above leaves id null and send stays
							// inert.
							id = jo.getString("id");

						}
						else if ("1".equals(oJsonObject.getString("scode"))) {
							EventBus.getInstance().post(new ReLogin());
						}
						else{
							if(!"".equals(oJsonObject.getString("msg"))){
								Toast.makeText(context,	oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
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

		MHttpUtils.httpGetData(context,StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST,URLUtil.getAllUser(), params, mRequestCallBack);
	}

	/**
	 * Public with a single View parameter, the form a layout onClick attribute calls. The loaded
	 * id is compared with the stored user_id so that a user cannot open a chat with themselves.
	 */
	public void send(View v) {
		// 用户信息尚未加载完成
		if (id == null) {
			return;
		}
		if (id.equals(SPUtil.get(context, "user_id"))) {
			T.showShort(context, "不能和自己聊天");
		} else {
			Intent intent = new Intent(context, ChatActivity.class);
			intent.putExtra("userId", id);
			startActivity(intent);
		}
	}

	public void btnback(View v) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_phone:
				Intent intent = new Intent();
				intent.setAction("android.intent.action.CALL");
				// Dials whatever text the phone field shows, so an empty phone field gives just
				// "tel:".
				intent.setData(Uri.parse("tel:"+tv_phone.getText().toString()));
				startActivity(intent);
				break;
			default:
				break;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A callback arriving after this sees dialogTools as null, so it never touches the nulled
		// dialog.
		dialogTools = null;
		EventBus.getInstance().unregister(this);
	}
}
