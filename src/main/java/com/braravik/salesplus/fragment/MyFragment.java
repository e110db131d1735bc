/*
 * Drives the "me" tab: it inflates the layout, shows the installed version name and loads the
 * user's profile from the server, filling the header with an avatar image or a one-character text
 * face. A successful profile load starts a chained pair of share-URL requests whose results are
 * kept in StaticValues for the invite and recommend rows. Clicks open other screens, share a link
 * through the system chooser or check for an update, and two switches turn Baidu push on or off
 * and store a sound preference. The profile is reloaded on every onResume and after MyActivity
 * returns the matching result, and the EventBus registration made in onCreateView is undone in
 * onDestroyView.
 */
package com.braravik.salesplus.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushManager;
import com.baidu.kirin.CheckUpdateListener;
import com.baidu.kirin.PostChoiceListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braravik.salesplus.R;
import com.braravik.salesplus.activity.CodeActivity;
import com.braravik.salesplus.activity.MyActivity;
import com.braravik.salesplus.activity.SettingActivity;
import com.braravik.salesplus.activity.UpdateDialog;
import com.braravik.salesplus.activity.UserBookActivity;
import com.braravik.salesplus.activity.XiTongGongGaoActivity;
import com.braravik.salesplus.application.DemoApplication;
import com.braravik.salesplus.events.ReLogin;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.ErrUtilLogin;
import com.braravik.salesplus.utils.EventBus;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.SPUtil;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.T;
import com.braravik.salesplus.utils.URLUtil;
import com.braravik.salesplus.utils.VersionUtil;
import com.braravik.salesplus.view.SwitchButton;

import java.io.File;

/**
 * Acts as both the click listener for the tappable rows and the checked-change listener for the
 * two push switches, so each callback dispatches on the view it receives.
 */
public class MyFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private View view;
	private TextView tv_title;
	private LinearLayout ll_me;
	private Context context;

	private TextView tv_version;
	private LinearLayout ly_usebook;
	private LinearLayout ly_tuijian;
	private LinearLayout ly_er_code;
	private LinearLayout ll_gonggao;
	private LinearLayout ly_set;
	private SwitchButton lv_pushMessage, lv_pushSound;
	private TextView tv_firm,tv_firmId;
	private ImageView iv_head;
	private TextView tv_name,tv_invite,tv_face;

	private DialogTools dialogTools;

	/**
	 * Profile values copied from the last successful user-detail response; they stay null until
	 * one arrives, and onClick forwards them to MyActivity.
	 */
	private String str_username;
	private String str_uname;
	private String str_iname;
	private String str_firm;
	private String str_cid;//公司ID
	private String str_job_name;
	private String str_phone;
	private String str_relate_phone;
	private String str_self_sug;
	private String str_bus_expe;
	private String str_email;
	private String str_sex;
	private String str_user_pic;
	private ImageLoader imageLoader;

	private UpdateDialog utestUpdate;
	private CheckUpdateListener mCheckUpdateResponse; //更新检查服务对象

	private PostChoiceListener mPostUpdateChoiceListener;

	private LinearLayout ll_update;//手动更新
	/**
	 * Used as both the request code and the expected result code, so a refresh needs MyActivity to
	 * finish with result code 1.
	 */
	private final static int REQUESTCODE = 1;
	private String flag;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// The order below matters: initView must set context and find the views before the version
		// text, the listeners and the network call use them.
		view = inflater.inflate(R.layout.frgment_my, container, false);
		EventBus.getInstance().register(this);
		initView();
		tv_title.setText("我");
		try {
			// The package name is fixed here, so if it is not found the exception is only printed
			// and tv_version keeps its layout text.
			tv_version.setText(context.getPackageManager().getPackageInfo("com.braravik.salesplus", 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		setListener();
		netGetData();
		return view;
	}

	public void initView() {
		// Every later use of context, including the request callbacks, relies on this being the
		// hosting activity, set once per created view.
		context = getActivity();
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_invite = (TextView) view.findViewById(R.id.tv_invite);
		dialogTools = new DialogTools();

		ll_update = (LinearLayout) view.findViewById(R.id.ll_update);
		ll_me = (LinearLayout) view.findViewById(R.id.ll_me);
		tv_version = (TextView) view.findViewById(R.id.tv_version);
		ly_usebook = (LinearLayout) view.findViewById(R.id.ly_usebook);
		ly_tuijian = (LinearLayout) view.findViewById(R.id.ly_tuijian);
		ly_er_code = (LinearLayout) view.findViewById(R.id.ly_er_code);
		ll_gonggao = (LinearLayout) view.findViewById(R.id.ll_gonggao);
		ly_set = (LinearLayout) view.findViewById(R.id.ly_set);

		iv_head = (ImageView) view.findViewById(R.id.iv_head);
		tv_face = (TextView) view.findViewById(R.id.tv_face);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_firm = (TextView) view.findViewById(R.id.tv_firm);
		tv_firmId = (TextView) view.findViewById(R.id.tv_firmId);
		lv_pushMessage = (SwitchButton) view.findViewById(R.id.lv_pushMessage);
		// The switch states are set before setListener registers this fragment as the change
		// listener, so the initial values do not trigger onCheckedChanged and its toasts.
		lv_pushMessage.setChecked(PushManager.isPushEnabled(context));
		lv_pushSound = (SwitchButton) view.findViewById(R.id.lv_pushSound);
		// 显示上次保存的选择，未设置过时为开启
		lv_pushSound.setChecked(!"false".equals(SPUtil.get(context, "issound")));

		imageLoader = ImageLoader.getInstance();
	}

	public void setListener() {
		tv_invite.setOnClickListener(this);
		ll_update.setOnClickListener(this);
		ll_me.setOnClickListener(this);
		ly_usebook.setOnClickListener(this);
		ly_tuijian.setOnClickListener(this);
		ly_er_code.setOnClickListener(this);
		ll_gonggao.setOnClickListener(this);
		ly_set.setOnClickListener(this);
		lv_pushMessage.setOnCheckedChangeListener(this);
		lv_pushSound.setOnCheckedChangeListener(this);
	}

	//网络请求获取数据
	private void netGetData() {
		RequestParams params = new RequestParams();
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>(){

			@Override
			public void onStart() {
				dialogTools.showDialog(context, "");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialogTools.dismissDialog();
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("wlh", "netgetdata-success");
				if(responseInfo!=null){
					try {
						// Any parse failure, or a missing "success" or "user" field, throws into
						// the catch below, which closes the dialog and shows a generic error
						// toast.
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						if(oJsonObject.getBoolean("success")){
							JSONObject ob_user= oJsonObject.getJSONObject("user");
							str_user_pic = ob_user.getString("user_pic");
							// The picture URI is stored under "user_pic_uri" as well as in the
							// field, so it outlives this fragment.
							SPUtil.set(context, "user_pic_uri", str_user_pic);
							str_username = ob_user.getString("username");
							str_uname = ob_user.getString("uname");
							str_firm = ob_user.getString("company");
							str_cid = ob_user.getString("cid");
							str_iname = ob_user.getString("iname");
							str_job_name = ob_user.getString("job_name");
							str_phone = ob_user.getString("phone");
							str_relate_phone = ob_user.getString("relate_phone");
							str_self_sug = ob_user.getString("self_sug");
							str_bus_expe = ob_user.getString("bus_expe");
							str_email = ob_user.getString("email");
							str_sex = ob_user.getString("sex");
							// The image view is shown by default and is swapped for the text face
							// only when the picture URL is null or empty.
							iv_head.setVisibility(View.VISIBLE);
							tv_face.setVisibility(View.GONE);
							if(str_user_pic!=null&&!str_user_pic.equals("")){
							imageLoader.displayImage(str_user_pic,iv_head,DemoApplication.getInstance().options_face_ju);
							}else {
								iv_head.setVisibility(View.GONE);
								tv_face.setVisibility(View.VISIBLE);
								// The text face is the last character of the name: "王小明" gives
								// "明", and an empty name gives "". A null uname throws here and
								// ends in the catch below.
								String tx=str_uname.length()>0?str_uname.charAt(str_uname.length()-1)+"":"";
								tv_face.setText(tx);
							}
							tv_name.setText(str_uname);
							tv_firm.setText(str_firm);
							tv_firmId.setText(str_cid);
							// Starts the share-URL chain only after the profile has loaded, so an
							// earlier failure leaves the share URLs at their previous values.
							netGetShareUrl("true");
						}else {
							ErrUtilLogin el = new ErrUtilLogin();
							// Only an overtime response triggers a re-login; other failures are
							// left as they are.
							if (el.isOvertime(context,oJsonObject)) {
								el.login();
							}
						}
						dialogTools.dismissDialog();
					} catch (Exception e) {
						dialogTools.dismissDialog();
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.userDetail(), params, mRequestCallBack);
	}

	//获取分享URL
	private void netGetShareUrl(final String flag) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("falg", flag);
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>(){

			@Override
			public void onStart() {
				flag.equals("true");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(responseInfo!=null){
					try {
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						if(oJsonObject.getBoolean("success")){
							if (flag.equals("true")){
								StaticValues.SHAREURLTS = oJsonObject.getString("url");
								netGetShareUrl("false");
							}else if (flag.equals("false")){
								StaticValues.SHAREURLPY = oJsonObject.getString("url");
							}

						}else {
							// A server error shows its message only when that message is not
							// empty, and an scode of "1" also posts ReLogin on the EventBus.
							if(!"".equals(oJsonObject.getString("msg"))){
								Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
							if("1".equals(oJsonObject.getString("scode"))){
								EventBus.getInstance().post(new ReLogin());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.retriveurl(), params, mRequestCallBack);
	}

	//手动更新：服务器的版本号比本应用的大时，记下安装包地址并弹出升级对话框
	private void netGetVersion() {
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>(){

			@Override
			public void onStart() {
				dialogTools.showDialog(context, "");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialogTools.dismissDialog();
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialogTools.dismissDialog();
				try {
					// A null responseInfo throws here and is caught below, so it shows the same
					// toast as a parse error.
					JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
					if (oJsonObject.getBoolean("success")) {
						JSONObject ob_version = oJsonObject.getJSONObject("version");
						// Compares integer codes, not version names: a server code of 12 against a
						// local code of 10 opens the update dialog, while 10 against 10, or a
						// missing "version" object, reports that the app is current.
						if (ob_version != null && ob_version.getIntValue("version_code") > VersionUtil.getVersionCode(context)) {
							// The package URL is kept in a static field before the dialog is
							// built, so it stays available beyond this callback.
							StaticValues.apk_url = ob_version.getString("url");
							utestUpdate = new UpdateDialog(context, "发现新版本" + ob_version.getString("version_name"), mPostUpdateChoiceListener);
							utestUpdate.doUpdate(StaticValues.apk_url, ob_version.getString("content"));
						} else {
							T.showShort(context, "已是最新版本");
						}
					} else if (!"".equals(oJsonObject.getString("msg"))) {
						T.showShort(context, oJsonObject.getString("msg"));
					}
				} catch (Exception e) {
					T.showShort(context, "未知异常");
				}
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.updateVersion(), new RequestParams(), mRequestCallBack);
	}

	//重写onResume函数，每次显示该fragment时都刷新界面
	@Override
	public void onResume() {
		super.onResume();
		netGetData();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.ll_me:
				Intent intent = new Intent(getActivity(), MyActivity.class);
				// Appending "" turns a null field into the text "null", so MyActivity gets "null"
				// instead of a missing extra if the profile has not loaded yet.
				intent.putExtra("str_user_pic", str_user_pic+"");
				intent.putExtra("str_uname", str_uname+"");
				intent.putExtra("str_iname", str_iname+"");
				intent.putExtra("str_firm", str_firm+"");
				intent.putExtra("str_firmid", str_cid+"");
				intent.putExtra("str_job_name", str_job_name+"");
				intent.putExtra("str_username", str_username+"");
				intent.putExtra("str_phone", str_phone+"");
				intent.putExtra("str_relate_phone", str_relate_phone+"");
				intent.putExtra("str_self_sug", str_self_sug+"");
				intent.putExtra("str_bus_expe", str_bus_expe+"");
				intent.putExtra("str_email", str_email+"");
				intent.putExtra("str_sex", str_sex+"");
				// Started for a result so that onActivityResult can reload the profile after an
				// edit.
				startActivityForResult(intent, REQUESTCODE);
				break;

			case R.id.ly_usebook:
				startActivity(new Intent(getActivity(),
						UserBookActivity.class));
				break;

			case R.id.ly_tuijian:
				// The recommend row shares SHAREURLPY and the invite row shares SHAREURLTS. Each
				// copies its URL into SHAREURL before sharing, and an empty URL (chain not
				// finished) only writes a log line.
				if (StaticValues.SHAREURLPY.equals("")){
					Log.e("WX","StaticValues.SHAREURLPY = \"\"");
				}else {
					StaticValues.SHAREURL = StaticValues.SHAREURLPY;
					shareMsg("分享到", "msgTitle","" + StaticValues.SHAREURL, "");
				}
				break;

			case R.id.ly_er_code:
				startActivity(new Intent(getActivity(), CodeActivity.class));
				break;

			case R.id.ll_gonggao:
				startActivity(new Intent(getActivity(),XiTongGongGaoActivity.class));
				break;

			case R.id.ly_set:
				startActivity(new Intent(context, SettingActivity.class));
				break;

			case R.id.ll_update:
				// The update check runs only on demand from this row, with its own progress
				// dialog.
				netGetVersion();
				break;

			case R.id.tv_invite:
				if (StaticValues.SHAREURLTS.equals("")){
					Log.e("WX","StaticValues.SHAREURLTS = \"\"");
				}else {
					StaticValues.SHAREURL = StaticValues.SHAREURLTS;
					shareMsg("分享到", "msgTitle","" + StaticValues.SHAREURL, "");
				}
				break;

			default:
				break;
		}
	}

	//返回调用，其中把结果传到了结果码和数据中
	@Override  
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 1. RESULT_OK (-1) or a cancel (0) skips the reload.
		if(requestCode==REQUESTCODE&&resultCode==REQUESTCODE){
			netGetData();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == lv_pushMessage) {
			// Turning the switch off stops push only if push is running, so there is no toast when
			// it was already off. Turning it on always calls resumeWork.
			if (!lv_pushMessage.isChecked()) {
				if (PushManager.isPushEnabled(getActivity())) {
					PushManager.stopWork(context.getApplicationContext());
					Toast.makeText(getActivity(), "推送已关闭", Toast.LENGTH_SHORT).show();
				}
			} else {
				PushManager.resumeWork(context.getApplicationContext());
				Toast.makeText(getActivity(), "推送已开启", Toast.LENGTH_SHORT).show();
			}
		}

		if (buttonView == lv_pushSound) {
			if (!lv_pushSound.isChecked()) {
				// Stored as the strings "false" and "true". initView tests only for "false", so a
				// value that was never stored counts as on.
				SPUtil.set(context, "issound", "false");
				Toast.makeText(context, "推送声音关闭", Toast.LENGTH_SHORT).show();
			} else {
				SPUtil.set(context, "issound", "true");
				Toast.makeText(context, "推送声音已开启", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * With an empty or null imgPath the intent is plain text. A path that names an existing file
	 * sends it as a JPEG stream, and a path that does not exist leaves the type unset. Every
	 * caller here passes "".
	 */
	public void shareMsg(String activityTitle, String msgTitle, String msgText,String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (imgPath == null || imgPath.equals("")) {
			intent.setType("text/plain"); // 纯文本
		} else {
			File f = new File(imgPath);
			if (f != null && f.exists() && f.isFile()) {
				intent.setType("image/jpg");
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		// The chooser is started from the fragment, and NEW_TASK is set on the inner intent that
		// the chosen app receives.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, activityTitle));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Balances the register call in onCreateView, so a recreated view registers again without
		// adding a second subscription.
		EventBus.getInstance().unregister(this);
	}

}
