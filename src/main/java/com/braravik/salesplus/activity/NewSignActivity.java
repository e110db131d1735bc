/*
 * Lets the user write a check-in note, attach up to five camera photos, pick receivers and send it
 * with the current street address. A location client starts in onCreate and refreshes every
 * second. When the position text shows the "getting location" placeholder, the client stops and
 * the coordinates held in StaticValues are reverse-geocoded, and the address is written back into
 * that TextView. On send, the input is checked first; any photos are then uploaded on worker
 * threads through PalUploadThread, whose reply reaches handlerupload, and only that handler goes
 * on to netGetData. The lists bmp, bmp_yuan and drr are filled in step by setFromFileData, so one
 * index refers to the same photo in each, and GridAdapter reads them to draw the thumbnail strip.
 */
package com.braravik.salesplus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.braravik.salesplus.R;
import com.braravik.salesplus.application.DemoApplication;
import com.braravik.salesplus.events.ReLogin;
import com.braravik.salesplus.getpic.CommDef;
import com.braravik.salesplus.getpic.FormFile;
import com.braravik.salesplus.getpic.ImageItems;
import com.braravik.salesplus.getpic.PalUploadThread;
import com.braravik.salesplus.getpic.PublicWay;
import com.braravik.salesplus.getpic.ShowProgressDialog;
import com.braravik.salesplus.utils.BitComp;
import com.braravik.salesplus.utils.BitmapUtil;
import com.braravik.salesplus.utils.CommonUtils;
import com.braravik.salesplus.utils.EventBus;
import com.braravik.salesplus.utils.FileUtil;
import com.braravik.salesplus.utils.FormatTools;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PhotoDialog;
import com.braravik.salesplus.utils.PictureUtil;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.SPUtil;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.T;
import com.braravik.salesplus.utils.URLUtil;
import com.braravik.salesplus.view.GrapeGridview;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发起签到
 */
@SuppressLint("InflateParams")
public class NewSignActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener, OnGetGeoCoderResultListener {
	private Context context;
	private LinearLayout ll_back;
	private TextView tv_title;
	private LinearLayout traceroute_rootview;
	private EditText tv_sign_content_;/*签到内容*/
	private LinearLayout ll_position;
	private TextView tv_sign_position_;  /*所在位置*/
	private TextView tv_jieshou;
	private LinearLayout ll_jieshou;
	private Button btn_no;
	private Button btn_send;
	/**
	 * Receiver ids returned by the receiver picker (request 200), passed back to it so the picker
	 * can show the earlier choice.
	 */
	private String[] strs_jieshou; 
	/**
	 * Comma-joined receiver ids sent as the everybodys parameter, e.g. ids 7 and 9 give "7,9";
	 * empty until receivers are picked.
	 */
	private String str_id_jieshou = "";
	// 所在位置
	private LocationClient mLocationClient;
	/**
	 * High-accuracy mode and bd09ll coordinates are applied to the client each time InitLocation
	 * runs.
	 */
	private LocationMode tempMode = LocationMode.Hight_Accuracy;
	private String tempcoor = "bd09ll";

	private GeoCoder mSearch = null;

	public static Bitmap bimap;
	private GrapeGridview gv;
	private HorizontalScrollView hsv;
	private GridAdapter adapter;
	private Bitmap cameraBitmap = null;
	/**
	 * Thumbnails shown in the grid, about 100x100 each; its size decides how many cells the grid
	 * has and whether the add cell appears.
	 */
	private List<Bitmap> bmp = new ArrayList<Bitmap>();
	private List<String> name = new ArrayList<String>();
	/**
	 * Saved file paths of the scaled photos, kept at the same index as bmp and bmp_yuan; the
	 * upload thread reads drr and bmp_yuan together by index.
	 */
	private List<String> drr = new ArrayList<String>();
	/**
	 * Scaled bitmaps (longest side 1024) whose bytes are uploaded; the smaller thumbnails in bmp
	 * are only for display.
	 */
	private List<Bitmap> bmp_yuan = new ArrayList<Bitmap>();
	/**
	 * 拍照共用的dialog
	 */
	private PhotoDialog dialogPhoto = null;
	private static boolean isShowToast = false;// 判断是否显示吐司
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_sign);
		EventBus.getInstance().register(this);
		if (Build.VERSION.SDK_INT >= 14) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
		initView();
		/*初始化图片*/
		bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused);
		// onPause sets ImageItems.tag to 3, so the thumbnail list is cleared here only when that
		// tag holds some other value.
		if (ImageItems.tag != 3) {
			bmp.clear();
		}
		setListener();
		ll_back.setVisibility(View.VISIBLE);
		tv_title.setText("发起签到");
		/*位置*/
		tv_sign_position_.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				// 文本改变之后的回调方法
				if (arg0.toString().equals("正在获取位置信息...")) { 
					// Stops the periodic updates before geocoding so that one lookup runs per
					// placeholder; Float.valueOf throws if either StaticValues string is not a
					// number.
					mLocationClient.stop();
					LatLng ptCenter = new LatLng(Float
							.valueOf(StaticValues.str_Latitude),
							Float.valueOf(StaticValues.str_Longitude)); 
					mSearch.reverseGeoCode(new ReverseGeoCodeOption()
							.location(ptCenter)); 
				}
			}
		});
		// 百度定位
		mLocationClient = ((DemoApplication) getApplication()).mLocationClient;
		((DemoApplication) getApplication()).mLocationResult = tv_sign_position_;
		// The geocoder delivers its results to this activity's onGetGeoCodeResult and
		// onGetReverseGeoCodeResult callbacks.
		mSearch = GeoCoder.newInstance(); 
		mSearch.setOnGetGeoCodeResultListener(this);
		// Both fine and coarse location must be granted for flag to be true; without them only a
		// message is shown, yet InitLocation below still starts the client.
		boolean flag=context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
				&& context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
		if(!flag){
			T.showShort(context, "程序没有定位权限，无法定位！");
		}else if (!PublicMethod.isOPen(context)) {
			T.showShort(context, "当前GPS功能未打开！");
			// With GPS off, the system location settings screen is opened; NEW_TASK lets it start
			// from this context.
			Intent intent = new Intent();  
			intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			startActivity(intent); 
		}else{
		    T.showShort(context, "正在定位...");
		}
		InitLocation();
	}

	private void initView() {
		context = this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		/*签到内容*/
		traceroute_rootview = (LinearLayout) findViewById(R.id.traceroute_rootview);
		ll_position = (LinearLayout) findViewById(R.id.ll_position);/*位置*/
		tv_sign_position_ = (TextView) findViewById(R.id.tv_sign_position_);/*位置*/
		tv_sign_content_ = (EditText) findViewById(R.id.tv_sign_content_);
		/*接收人*/
		tv_jieshou = (TextView) findViewById(R.id.tv_jieshou);
		ll_jieshou = (LinearLayout) findViewById(R.id.ll_jieshou);
		/*取消  确定*/
		btn_no = (Button) findViewById(R.id.btn_no);
		btn_send = (Button) findViewById(R.id.btn_send);
		hsv = (HorizontalScrollView) findViewById(R.id.sign_hsv);
		gv = (GrapeGridview) findViewById(R.id.gv);
		gridviewInit();
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		dialogPhoto = new PhotoDialog(context, true);
	}

	private void setListener() {
		traceroute_rootview.setOnClickListener(this);
		ll_position.setOnClickListener(this);
		tv_sign_content_.setOnClickListener(this);
		ll_jieshou.setOnClickListener(this);
		btn_no.setOnClickListener(this);
		btn_send.setOnClickListener(this);
	}
    /**
     * 初始化定位
     */
	private void InitLocation() {
		// Sets up the shared client and restarts it; onCreate and the position row both call it,
		// so tapping the row asks for a fresh fix.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor); // 返回的定位结果是百度经纬度
		// Scan span is in milliseconds, so the client reports about once a second until it is
		// stopped.
		int span = 1000;
		option.setScanSpan(span);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	@Override
	protected void onStop() {
		// 停止定位
		mLocationClient.stop();
		super.onStop();
	}

	// 网络请求
	private void netGetData() {
		// Every field is added as a query-string parameter even though the request is sent with
		// POST.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("sign_context", tv_sign_content_
				.getText().toString());// 签到内容
		params.addQueryStringParameter("longitude",
				StaticValues.str_Longitude + "");// 经度
		params.addQueryStringParameter("latitude", StaticValues.str_Latitude
				+ "");// 纬度
		params.addQueryStringParameter("position", tv_sign_position_.getText()
				.toString());// 位置
		params.addQueryStringParameter("everybodys", str_id_jieshou);// 接收人
		// files and inames are sent only when photos are attached; file_paths is set by
		// handlerupload and iname by the upload thread, so this call must come after the upload
		// reply.
		if(bmp.size()>0){
			params.addQueryStringParameter("files", file_paths);
			params.addQueryStringParameter("inames", iname);// 文件
		}
		// With no network the send button is made clickable again and nothing is sent.
		if (!CommonUtils.isNetWorkConnected(context)) {
			btn_send.setClickable(true);
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT)
					.show();
			isShowToast = true;
			return;
		}
		// Every outcome makes the send button clickable again, undoing setClickable(false) in
		// onClick.
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String arg1) {
				btn_send.setClickable(true);
				Toast.makeText(context, "发起签到失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				btn_send.setClickable(true);
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						// A true success closes the screen; scode "1" posts ReLogin on the event
						// bus, and otherwise any non-empty msg from the server is shown.
						if (oJsonObject.getBoolean("success")) {
							Toast.makeText(context,"发起签到成功", Toast.LENGTH_SHORT).show();
							finish();
						}else if ("1".equals(oJsonObject.getString("scode"))) {
								EventBus.getInstance().post(new ReLogin());
						} else if (!"".equals(oJsonObject.getString("msg"))) {
							Toast.makeText(context, 
									oJsonObject.getString("msg"),
									Toast.LENGTH_SHORT)
									.show();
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
		// xUtils RequestParams are passed to MHttpUtils with the POST method and the new-sign URL.
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,
				HttpRequest.HttpMethod.POST, URLUtil.newSign(), params,
				mRequestCallBack);
	}

	@Override
	public void onClick(View view) {
		// Dispatches taps on the root layout, position row, receiver row and both buttons, all of
		// them wired in setListener.
		switch (view.getId()) {
		case R.id.traceroute_rootview:
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			// Tapping empty space on the root layout hides the soft keyboard.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			break;
		case R.id.ll_position:// 签到位置
			// If GPS is off, the settings screen opens, but locating still restarts right after.
			if (!PublicMethod.isOPen(context)) {
				T.showShort(context, "当前GPS功能未打开！");
				Intent intent = new Intent();  
				intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				startActivity(intent); 
			}
			T.showShort(context, "正在定位...");
			InitLocation();
			break;
		case R.id.ll_jieshou:
			Intent intent_jg = new Intent(context,
					ChoiceMoreBodyActivity.class);
			// Passes earlier choices to the picker; its reply comes back in onActivityResult with
			// request code 200.
			if (strs_jieshou != null) {
				intent_jg.putExtra("everybody", strs_jieshou);
			}
			startActivityForResult(intent_jg, 200);// 接收人
			break;
		case R.id.btn_no:
			finish();
			break;
		case R.id.btn_send: 
			// Checks run in order and stop at the first failure: empty text, emoji, length outside
			// 2 to 800, no receiver ("请选择" is still shown), and the position still showing the
			// placeholder.
			if (tv_sign_content_.getText().toString().equals("")) {
				T.showShort(context, "签到内容不能为空！");
			} else if (FormatTools.containsEmoji(tv_sign_content_
					.getText().toString())) {
				T.showShort(context, "签到内容不能输入表情");
			} else if (tv_sign_content_.getText().toString().length() < 2
					|| tv_sign_content_.getText().toString().length() > 800) {
				T.showShort(context, "签到内容2-800位字符");
			} else if (tv_jieshou.getText().toString().equals("请选择")) {
				T.showShort(context, "接收人不能为空！");
			} else if (tv_sign_position_.getText().toString()
					.equals("正在获取位置信息...")) {
				T.showShort(context, "获取地址失败，不能签到！");
			}
			else {
				
				// With photos, the upload runs first and handlerupload later calls netGetData;
				// without photos the button is disabled and the check-in is sent at once.
				if(bmp.size()!=0){
					ShowProgressDialog.show(context, "上传中");
					
					// Compressing bitmaps to bytes is kept off the UI thread; natework is then
					// called from this worker thread.
					new Thread(new Runnable() {
						public void run() {
							ArrayList<FormFile> formList = new ArrayList<FormFile>();
							StringBuffer sb_iname = new StringBuffer();
							for (int i = 0; i < drr.size(); i++) {
								File file = new File(drr.get(i).toString());
								String names = file.getName().toString();
								Bitmap bm = bmp_yuan.get(i);
								if (bm != null) {
									byte[] result = BitComp.fromBmpToByte(bm);
									sb_iname.append(file.getName().substring(0,
											file.getName().length()) + ",");
									FormFile formfile = new FormFile(names,
											result, "file",
											"application/octet-stream");
									formList.add(formfile);
								}
							}
							// Removes the trailing comma, so "a.jpg,b.jpg," becomes "a.jpg,b.jpg"
							// before it is stored in iname.
							sb_iname.deleteCharAt(sb_iname.length() - 1);
							iname = sb_iname.toString();
							natework(formList);
						}
					}).start();
				}else{
					btn_send.setClickable(false);
					netGetData();
				}
			}
			break;
		}

	}

	/**
	 * Comma-joined names of the uploaded photo files, built by the upload thread and sent as
	 * inames.
	 */
	private String iname;
	/**
	 * Runs on the worker thread started in onClick, so the no-network branch has to use
	 * runOnUiThread to touch the dialog, the button and the toast.
	 */
	private void natework(ArrayList<FormFile> formList) {  
		if (CommonUtils.isNetWorkConnected(context)) {  
			// Stored login name and password plus the version and device values are sent with the
			// file form.
			Map<String, String> params = new HashMap<String, String>();
			params.put("username", SPUtil.get(context, "username"));
			params.put("pwd", SPUtil.get(context, "pwd"));

			params.put("sVersion", StaticValues.sVersion);
			params.put("sAskDevice", StaticValues.sAskDevice);  
			// PalUploadThread reports back through handlerupload, which runs on the main thread
			// because the Handler is created with this activity.
			PalUploadThread fbut = new PalUploadThread(context, handlerupload,
					params, formList, URLUtil.upload());
			Thread t1 = new Thread(fbut);
			t1.start();
			// The progress dialog is shown again with the upload thread passed in.
			ShowProgressDialog.show(context, "上传中", t1);
		} else {  
			runOnUiThread(new Runnable() {
				public void run() {
					 if (ShowProgressDialog.waitDialog.isShowing()) {
						ShowProgressDialog.waitDialog.dismiss();
					 }
					 btn_send.setClickable(true);
					 Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
				     }
		    });
		 }
	}
    /**
     * Comma-joined server file names taken from the upload reply and sent as the files parameter.
     */
    private String file_paths;
	private Handler handlerupload = new Handler() {
		public void handleMessage(Message msg) {
			// A reply is handled only while the progress dialog is still showing; otherwise the
			// message is dropped and no check-in is sent.
			if (ShowProgressDialog.waitDialog.isShowing()) {
				ShowProgressDialog.waitDialog.dismiss();
				String jsonret = msg.getData().getString("strRet");
				jsonret = CommDef.parseUnicode(jsonret);
				try { 
					JSONObject jsonobj = JSONObject.parseObject(jsonret);
					// A negative errorcode stops the flow with the server's errormsg; zero or
					// above counts as success.
					int nError = jsonobj.getIntValue("errorcode"); 
					if (nError < 0) { 
						btn_send.setClickable(true);
						Toast.makeText(context, jsonobj.getString("errormsg"),
								Toast.LENGTH_SHORT).show();
						return;
					} 
					// Joins each list item's filename, e.g. items a and b give "a,b" after the
					// trailing comma is removed.
					StringBuffer sb_file = new StringBuffer();
					JSONArray jaArray = jsonobj.getJSONArray("list");
					for (int i = 0; i < jaArray.size(); i++) {
						JSONObject object = jaArray.getJSONObject(i);
						sb_file.append(object.getString("filename") + ",");
					}
					sb_file.deleteCharAt(sb_file.length() - 1);
					file_paths = sb_file.toString();
					// tmp is a map field created empty; url and filename from the reply are copied
					// into it.
					if (tmp != null) {
						tmp.put("url", jsonobj.getString("url"));
						tmp.put("filename", jsonobj.getString("filename"));
					}
					Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
					// Every non-null activity held in PublicWay.activityList is finished before
					// the check-in is sent.
					for (int i = 0; i < PublicWay.activityList.size(); i++) {
						if (null != PublicWay.activityList.get(i)) {
							PublicWay.activityList.get(i).finish();
						}
					}
					// The upload succeeded, so the check-in itself is now sent with file_paths and
					// iname set.
					netGetData();
				} catch (Exception e) {
					e.printStackTrace();
					btn_send.setClickable(true);
					Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
	};

	/**
	 * Path of the file the camera writes to; the take-photo handler sets it and request 3 reads
	 * it, then replaces it with the path returned by rotaingImageView.
	 */
	private String path = "";
	/**
	 * Base unit for the grid: each column is dp * 9.4 = 94 pixels wide.
	 */
	private float dp = 10;
	private String fileName;
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 200 is the receiver picker and request 3 is the camera; other codes fall through
		// with nothing done.
		switch (requestCode) {
		case 200:/*选择接收人返回*/
			if (data != null) {
				strs_jieshou = data.getStringArrayExtra("everybody");
				if (strs_jieshou != null && strs_jieshou.length != 0) {
					StringBuffer sb_name = new StringBuffer();
					StringBuffer sb_id = new StringBuffer();
					HashMap<String, Map<String, String>> users = (HashMap<String, Map<String, String>>) FileUtil
							.getObjectFromFile(Environment
									.getExternalStorageDirectory().toString(),
									"contacts");
					// Ids are looked up in the contacts map read from external storage; names and
					// ids are joined with commas, and the trailing comma is then removed.
					for (String str_id : strs_jieshou) {
						sb_name.append(users.get(str_id).get("uname")+ ",");
						sb_id.append(str_id + ",");
					}
					if (sb_name != null && sb_name.length() > 0) {
						sb_name.deleteCharAt(sb_name.length() - 1);
					}
					if (sb_id != null && sb_id.length() > 0) {
						sb_id.deleteCharAt(sb_id.length() - 1);
					}
					tv_jieshou.setText(sb_name.toString());
					str_id_jieshou = sb_id.toString();
				} else {
					// An empty selection clears both the displayed names and the ids that are
					// sent.
					tv_jieshou.setText("");
					str_id_jieshou = "";
				}
			}
			break;
		case 3:
			if (resultCode == RESULT_OK) {
				// A photo is taken in only while fewer than five are held.
				if (drr.size() < 5 && requestCode == 3) {
					String str_name = FileUtil.getFileName(path);
					if (str_name == null) {
						T.showShort(context, "该文件不合法，无法上传");
					} else {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// The first decode only reads the image size into opts and returns null;
						// the second one really decodes it.
						opts.inJustDecodeBounds = true;
						cameraBitmap = BitmapFactory.decodeFile(path, opts);
						// inSampleSize 8 shrinks each side by eight, so a 4000x3000 photo decodes
						// to about 500x375.
						opts.inSampleSize = 8;
						opts.inJustDecodeBounds = false;
						cameraBitmap = BitmapFactory.decodeFile(path, opts);
						if(cameraBitmap==null){
							 Log.i("wlh","cameraBitmap===null");
						}
						// The saved orientation angle is read from the file, and the bitmap is
						// rotated by it only when decoding worked.
						int degree = PictureUtil.readPictureDegree(path);
						if (cameraBitmap != null) {
							path = PictureUtil.rotaingImageView(degree,
									cameraBitmap);
						}
						Log.i("wlh","path===="+path);
						setFromFileData(path);
					}
				}
			} else {
				T.showShort(context, "获取失败，请重新拍照");
			}
			break;
		}
	}

	/**
	 * 通过文件路径得到Bitmap
	 * 
	 * @param path
	 */
	public void setFromFileData(String path) {
		// Decodes the whole file, fits it to a 1024-pixel long side, saves a copy and appends to
		// bmp_yuan, bmp, drr and name, then rebuilds the grid.
		File file = new File(path);
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		String pic_name = format.format(date);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight(); 
		try {
			Bitmap myBitmap;
			float ww = 128;
			float hh = 128;
			// Since 128 * 8 = 1024, the long side becomes 1024 and the short side keeps the ratio:
			// 500x375 gives scale1 = 0.256 and a height of 375 * 0.256 * 8 = 768, so the result is
			// 1024x768.
			if (w > h && w > ww) {
				float scale1 = (ww) / bitmap.getWidth();
				myBitmap = ThumbnailUtils.extractThumbnail(bitmap, 1024,
						(int) ((h * scale1) * 8));
			} else if (w < h && h > hh) {
				float scale = (hh) / bitmap.getHeight();
				myBitmap = ThumbnailUtils.extractThumbnail(bitmap,
						(int) ((w * scale) * 8), 1024);
			} else {
				// Square images, and images no larger than 128 on the long side, are kept at their
				// decoded size.
				myBitmap = bitmap;
			}
			// The saved copy is named from the current time; its path is what goes into drr.
			String s = FileUtil.saveBitmap(myBitmap, pic_name + ".jpg");
			if (myBitmap != null) {
				bmp_yuan.add(myBitmap);
				// The display thumbnail is read again from the original file at 100x100, while the
				// larger scaled bitmap is kept for upload.
				myBitmap = BitComp.getBitmapFromFile(file, 100, 100);
				bmp.add(myBitmap);
				drr.add(s);
				fileName = str_name;
				name.add(fileName);
				gridviewInit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Hides the keyboard before any grid tap is acted on.
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(arg0.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		// 判断当前点击个数，如果大于最大个数就不允许继续添加
		if (bmp.size() > 5 || bmp.size() == 5) {
			Toast.makeText(context, "最多上传5张", Toast.LENGTH_SHORT).show();
		} else {
			// The cell just after the last photo is the add cell, which opens the capture popup if
			// external storage is mounted; a photo cell opens PhotoActivity with its index and
			// saved path.
			if (arg2 == bmp.size()) {
				String sdcardState = Environment.getExternalStorageState();
				if (Environment.MEDIA_MOUNTED.equals(sdcardState) == false) {
					Toast.makeText(getApplicationContext(), "sdcard已拔出，不能选择照片",
							Toast.LENGTH_SHORT).show();
				} else {
					new PopupWindowAdd(context, traceroute_rootview);
				}
			} else {
				Intent intent = new Intent(context, PhotoActivity.class);
				intent.putExtra("ID", arg2);
				intent.putExtra("path", drr.get(arg2));
				startActivity(intent);
			}
		}

	}

	/**
	 * 按图片数量重新排布网格
	 */
	public void gridviewInit() {
		// Rebuilds the adapter and resizes the grid every time the photo list changes, so the
		// strip always matches bmp.
		adapter = new GridAdapter(this);
		adapter.setSelectedPosition(0);
		int size = 0;
		// Below five photos one extra column holds the add cell; at five, the count stays at five
		// and the limit message is shown.
		if (bmp.size() < 5) {
			size = bmp.size() + 1;
		} else {
			size = bmp.size();
			Toast.makeText(context, "最多上传5张", Toast.LENGTH_SHORT).show();
		}
		ViewGroup.LayoutParams params = gv.getLayoutParams();
		// With two photos, size is 3 and width is 3 * 94 = 282 pixels; the grid is this wide so
		// the horizontal scroll view can scroll it.
		final int width = size * (int) (dp * 9.4f);
		params.width = width;
		gv.setLayoutParams(params);
		gv.setColumnWidth((int) (dp * 9.4f));
		gv.setStretchMode(GridView.NO_STRETCH);
		gv.setNumColumns(size);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(this);
		// Before the next draw, the strip scrolls to its right end so the newest cell is in view;
		// the listener then removes itself and returns false to skip that frame.
		hsv.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						hsv.scrollTo(width, 0);
						hsv.getViewTreeObserver().removeOnPreDrawListener(this);
						return false;
					}
				});
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// Only a failure is acted on here; this screen uses reverse geocoding for the address.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(context, "请到空旷的地方定位", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A null result, an error code or an empty address all show the "go somewhere open"
		// message and leave the position text unchanged.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR
				|| result.getAddress().equals("")) {
			Toast.makeText(context, "请到空旷的地方定位", Toast.LENGTH_SHORT)
					.show();
		} else {
			T.showShort(context, "定位成功");
			tv_sign_position_.setText(result.getAddress() + "");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Marks that this screen was paused, which onCreate checks before clearing the thumbnails.
		ImageItems.tag = 3;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases both bitmap lists, unregisters from the event bus and destroys the geocoder.
		BitmapUtil.clearBitmapData(bmp,bmp_yuan);
		EventBus.getInstance().unregister(this);
		mSearch.destroy();
		// Clears the application's TextView reference only when it still points at this screen's
		// view.
		if (((DemoApplication) getApplication()).mLocationResult == tv_sign_position_) {
			((DemoApplication) getApplication()).mLocationResult = null;
		}
	}

	/**
	 * Feeds the thumbnail grid from the outer bmp and drr lists; the grid holds photo cells plus
	 * one add cell while below five.
	 */
	public class GridAdapter extends BaseAdapter {
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		/**
		 * Only set to 0 by gridviewInit; getView does not read it.
		 */
		private int selectedPosition = -1;// 选中的位置
		private LayoutInflater inflater;

		public GridAdapter(Context context) {

			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Two photos give three cells, and five photos give five with no add cell.
			return (bmp.size() != 5) ? bmp.size() + 1 : 5;
		}

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/**
		 * 网格项设置
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The position is copied into a final variable so the click listeners made below can
			// capture it.
			final int sign = position;
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater
						.inflate(R.layout.item_published_grida, null);
				holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
				holder.btn_delete = (Button) convertView
						.findViewById(R.id.btn_delete);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The position equal to the photo count is the add cell: it shows the add icon and
			// hides the delete button.
			if (position == bmp.size()) {
				holder.iv_img.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				holder.btn_delete.setVisibility(GridView.GONE);
				if (position == 5) {
					holder.iv_img.setVisibility(GridView.GONE);
				}
			} else {
				holder.iv_img.setImageBitmap(bmp.get(position));
				// Delete recycles the entries at this index in both bitmap lists, removes the path
				// and then rebuilds the grid so the positions match again.
				holder.btn_delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						BitmapUtil.recycleBit(bmp, sign);
						BitmapUtil.recycleBit(bmp_yuan, sign);
						drr.remove(sign);
						gridviewInit();
					} 
				});
				holder.iv_img.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping a thumbnail hands the full path list to the shared photo dialog
						// and opens it at this index.
						dialogPhoto.setUrl(drr);
						dialogPhoto.showDialog(sign, -2);
					}
				});
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView iv_img;
			public Button btn_delete;
			public TextView tv_name;
		}
	}

	/**
	 * Bottom popup shown by the add cell; only the take-photo and cancel rows stay visible.
	 */
	public class PopupWindowAdd extends PopupWindow {
		@SuppressWarnings("deprecation")
		public PopupWindowAdd(Context mContext, View parent) {
			super(mContext);

			try {
				// All errors thrown while building or showing the popup are caught and ignored, so
				// on failure nothing appears.
				View view = View.inflate(mContext, R.layout.pop_select, null);
				view.startAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.fade_ins));
				setWidth(ViewGroup.LayoutParams.FILL_PARENT);
				setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				// A background drawable is set alongside outside-touchable so that a tap outside
				// the popup closes it.
				setBackgroundDrawable(new BitmapDrawable());
				setFocusable(true);
				view.setFocusableInTouchMode(true);
				setOutsideTouchable(true);
				setContentView(view);
				showAtLocation(parent, Gravity.BOTTOM, 0, 0);
				update();

				LinearLayout ly_takephoto = (LinearLayout) view
						.findViewById(R.id.ly_takephoto);
				LinearLayout ly_photo = (LinearLayout) view
						.findViewById(R.id.ly_photo);
				// The gallery and file rows are hidden, so photos can only come from the camera.
				ly_photo.setVisibility(View.GONE);
				LinearLayout ly_file = (LinearLayout) view
						.findViewById(R.id.ly_file);
				ly_file.setVisibility(View.GONE);
				LinearLayout ly_pop_del = (LinearLayout) view
						.findViewById(R.id.ly_pop_del);

				// 拍照
				ly_takephoto.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyyMMdd HHmmss");
						Date date = new Date(System.currentTimeMillis());
						fileName = format.format(date);
						String sdcardState = Environment
								.getExternalStorageState();
						String sdcardPathDir = Environment
								.getExternalStorageDirectory().getPath()
								+ "/salebaby/pic/";
						// The camera opens only when external storage is mounted; the folder is
						// created if it is missing.
						if (Environment.MEDIA_MOUNTED.equals(sdcardState) == true) {
							File fileDir = new File(sdcardPathDir);
							if (!fileDir.exists()) {
								fileDir.mkdirs();
							}
							// The file name is the current time in milliseconds; its path is kept
							// in path so that request 3 can decode what the camera writes.
							file = new File(sdcardPathDir
									+ System.currentTimeMillis() + ".jpg");
							if (file != null) {
								path = file.getPath();
								Uri imageUri = Uri.fromFile(file);
								Intent openCameraIntent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
										imageUri);
								// EXTRA_OUTPUT makes the camera write the full image to the file,
								// and onActivityResult case 3 reads it from there.
								startActivityForResult(openCameraIntent, 3);
							}
							dismiss();
						}
					}
				});
				// 相片
				ly_photo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Gallery pick with request code 1, reached only from the hidden gallery
						// row.
						Intent intents = new Intent("android.intent.action.GET_CONTENT");
						intents.setType("image/*");
						startActivityForResult(intents, 1);
						dismiss();
					}
				});
				// 取消
				ly_pop_del.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Camera output file, set by the take-photo handler; setFromFileData also has a parameter
	 * named file.
	 */
	private File file = null;
	String str_name = null;
	/**
	 * Map filled with url and filename from a successful upload reply in handlerupload.
	 */
	private Map<String, String> tmp = new HashMap<String, String>();
}
