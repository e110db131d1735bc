/*
 * Screen for creating a task: the user enters a title, a description and an end time, picks a
 * repeat cycle, an importance level, a principal, supervisors and participants, and may attach up
 * to five images before sending. Images come from the camera, the gallery or a file browser and
 * return through onActivityResult, which downsamples and rotates them and passes the result to
 * setFromFileData. That method appends to the index-matched lists bmp, bmp_yuan, drr and drr_src,
 * which gridviewInit and GridAdapter show as a horizontal strip ending in an add cell. On send,
 * onClick validates the form. With images it uploads them on a worker thread through natework, and
 * handlerupload stores the returned file names before calling netGetData; without images
 * netGetData runs directly and finishes the screen when the server reports success.
 */
package com.braravik.salesplus.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.braravik.salesplus.R;
import com.braravik.salesplus.getpic.CommDef;
import com.braravik.salesplus.getpic.FormFile;
import com.braravik.salesplus.getpic.ImageItems;
import com.braravik.salesplus.getpic.PalUploadThread;
import com.braravik.salesplus.getpic.PublicWay;
import com.braravik.salesplus.getpic.ShowProgressDialog;
import com.braravik.salesplus.utils.BitComp;
import com.braravik.salesplus.utils.BitmapUtil;
import com.braravik.salesplus.utils.CommonUtils;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.ExDialog;
import com.braravik.salesplus.utils.FileUtil;
import com.braravik.salesplus.utils.FormatTools;
import com.braravik.salesplus.utils.ImageUtils;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PhotoDialog;
import com.braravik.salesplus.utils.PictureUtil;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.SPUtil;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.ToolDateTime;
import com.braravik.salesplus.utils.URLUtil;
import com.braravik.salesplus.view.GrapeGridview;
import com.braravik.salesplus.view.timer.ScreenInfo;
import com.braravik.salesplus.view.timer.WheelMain;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Single click handler for every row and button registered in setListener, dispatching on view id,
 * and item-click handler for the attachment grid.
 */
@SuppressLint("InflateParams")
public class NewTaskActivity extends BaseActivity implements OnClickListener,OnItemClickListener{

	private Context context;
	private LinearLayout ll_back;
	private TextView tv_title,tv_circle,tv_degree,tv_fuze,tv_jianguan
	,tv_time,tv_canyu;
	private ImageView iv_clear;
	private Button btn_send;

	private DialogTools dialogTools;
	private EditText et_title,et_describe;
	private LinearLayout ll_circle,ll_degree,ll_fuze,ly_task
	,ll_jianguan,ll_time,ll_canyu;
	//图片
	private GridAdapter adapter;
	private android.app.AlertDialog.Builder dialog_time,dialog_circle,dialog_degree;
	private WheelMain wheelMain;
	/**
	 * Filled from the current time in dialogTime only to seed the wheel picker.
	 */
	private int year, month, day, hour, min;
	/**
	 * End time as confirmed in the time dialog; empty until then, and sending is refused while it
	 * is empty.
	 */
	private String str_time="";
	/**
	 * Indexes into the label arrays of dialogCircle and dialogDegree. netGetData sends index+1, so
	 * the defaults 0 and 1 go out as "1" and "2" and match the texts set in onCreate.
	 */
	private int circle_tag=0,degree_tag=1;

	/**
	 * str_fuze holds the single principal id returned by the picker. The other two hold
	 * comma-joined ids, and an empty value means the parameter is left out of the request.
	 */
	private String str_fuze="",str_id_jianguan="",str_id_canyu="";
	/**
	 * Formats "now" for the send-time check so it matches the seconds-bearing end time string.
	 */
	private SimpleDateFormat df ;
	/**
	 * Shared across steps: the camera handler stores the planned output file here before launching
	 * the camera, case 3 of onActivityResult reads it back, and both image cases then replace it
	 * with the rotated image's path.
	 */
	private String path="";
	/**
	 * Multiplied by 9.4 in gridviewInit, giving each grid column 94 pixels.
	 */
	private float dp=10;

	private GrapeGridview gv;
	private HorizontalScrollView hsv;
	/**
	 * 100x100 grid thumbnails. Its size drives the add cell, the five-image cap and whether
	 * sending uploads files first.
	 */
	private List<Bitmap> bmp=new ArrayList<Bitmap>();
	private List<String> name=new ArrayList<String>();;
	/**
	 * Paths of the saved scaled copies; their file names become upload names and the preview
	 * dialog reads them.
	 */
	private List <String> drr=new ArrayList<String>();
	// Source path of each entry in drr, kept in step with it.
	private List<String> drr_src=new ArrayList<String>();
	/**
	 * Original picked or captured path, captured before path is replaced by the rotated copy.
	 */
	private String src_path="";
	/**
	 * Scaled bitmaps whose bytes are uploaded, matched by index with drr.
	 */
	private List<Bitmap> bmp_yuan = new ArrayList<Bitmap>();
	File file = null;
	String str_name =null;
	private String fileName;
	private Bitmap cameraBitmap=null;
	private PhotoDialog dialogPhoto=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_task);
		// initView must run first, because setListener registers listeners on the views it looks
		// up.
		initView();
		setListener();
		if (Build.VERSION.SDK_INT >= 14)
			getWindow().getDecorView().setSystemUiVisibility(0x00000002);
		ll_back.setVisibility(View.VISIBLE);
		tv_title.setText("发起任务");

		// These texts match the defaults circle_tag 0 and degree_tag 1.
		tv_circle.setText("无");
		tv_degree.setText("重要");
		tv_fuze.setText("请选择");
		tv_jianguan.setText("请选择");
		tv_canyu.setText("请选择");
	}
	private void initView() {
		context=this;
		dialogTools=new DialogTools();
		ll_back=(LinearLayout) findViewById(R.id.ll_back);
		tv_title=(TextView) findViewById(R.id.tv_title);
		ly_task=(LinearLayout) findViewById(R.id.ly_task);
		et_title=(EditText) findViewById(R.id.et_title);
		et_describe=(EditText) findViewById(R.id.et_describe);
		iv_clear=(ImageView) findViewById(R.id.iv_clear);
		ll_time=(LinearLayout) findViewById(R.id.ll_time);
		ll_circle=(LinearLayout) findViewById(R.id.ll_circle);
		ll_degree=(LinearLayout) findViewById(R.id.ll_degree);
		ll_fuze=(LinearLayout) findViewById(R.id.ll_fuze);
		ll_jianguan=(LinearLayout) findViewById(R.id.ll_jianguan);
		ll_canyu=(LinearLayout) findViewById(R.id.ll_canyu);
		tv_time=(TextView) findViewById(R.id.tv_time);
		tv_circle=(TextView) findViewById(R.id.tv_circle);
		tv_degree=(TextView) findViewById(R.id.tv_degree);
		tv_fuze=(TextView) findViewById(R.id.tv_fuze);
		tv_jianguan=(TextView) findViewById(R.id.tv_jianguan);
		tv_canyu=(TextView) findViewById(R.id.tv_canyu);
		btn_send=(Button) findViewById(R.id.btn_send);
		

		hsv = (HorizontalScrollView) findViewById(R.id.hsv_fujian);
		gv = (GrapeGridview) findViewById(R.id.gv_fujian);
		// gv and hsv must already be found here, since gridviewInit sizes and scrolls them.
		gridviewInit();
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		dialogPhoto=new PhotoDialog(context, true);

		df  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
	//设置点击清除结果
	private void initClear() {
		if(!et_describe.getText().equals("")){
			iv_clear.setVisibility(View.VISIBLE);
			et_describe.setText("");
		}else {
			iv_clear.setVisibility(View.GONE);
		}
	}

	//设置点击事件
	private void setListener(){
		ly_task.setOnClickListener(this);
		ll_circle.setOnClickListener(this);
		ll_time.setOnClickListener(this);
		ll_degree.setOnClickListener(this);
		ll_fuze.setOnClickListener(this);
		ll_jianguan.setOnClickListener(this);
		ll_canyu.setOnClickListener(this);
		iv_clear.setOnClickListener(this);
		et_describe.addTextChangedListener(textWatcher);
		btn_send.setOnClickListener(this);
	}
	//发起任务,传十个数据
	private static boolean isShowToast=false;
	private String file_paths,iname;

	/**
	 * Builds the task form from the fields and posts it. It runs directly from the send button
	 * when there are no images, or from handlerupload after the upload has filled file_paths and
	 * iname.
	 */
	private void netGetData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("task_title",""+ et_title.getText().toString());//标题
		params.addQueryStringParameter("task_describe", ""+et_describe.getText().toString());//任务描述
		params.addQueryStringParameter("over_time", ""+str_time);//结束时间
		// Example: circle_tag 2 ("按周") is sent as "3"; degree_tag 1 ("重要") is sent as "2".
		params.addQueryStringParameter("cycel", ""+(circle_tag+1+""));//循环周期
		params.addQueryStringParameter("matter",""+ (degree_tag+1+""));//重要程度
		params.addQueryStringParameter("principal", ""+str_fuze);//负责人
		// Supervisors and participants are optional, so empty id strings add no parameter.
		if(!str_id_jianguan.equals("")){
			params.addQueryStringParameter("supervisor",""+ str_id_jianguan);//监管人
		}
		if(!str_id_canyu.equals("")){
			params.addQueryStringParameter("perticipants", ""+str_id_canyu);//参与人
		}
		// Checked here, before a successful post clears bmp. With no images, neither key is sent.
		if(bmp.size()>0){
			params.addQueryStringParameter("files",  file_paths);//附件路径
			params.addQueryStringParameter("inames", iname);//附件名
		}
		// The connectivity check comes after the params are built. When offline it re-enables the
		// button so the user can try again, and nothing is posted.
		if(!CommonUtils.isNetWorkConnected(context)){
			btn_send.setClickable(true);
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			isShowToast=true;
			return;
		}
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

			@Override
			public void onStart() {
				if (!isFinishing()) {
					dialogTools.showDialog(context, "正在发送");
				}
			}

			@Override
			public void onFailure(HttpException error, String arg1) {
				if (!isFinishing()) {
					dialogTools.dismissDialog();
				}
				btn_send.setClickable(true);
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!isFinishing()) {
					dialogTools.dismissDialog();
				}
				btn_send.setClickable(true);
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						// On success the screen finishes. When scode is "1" the login screen opens
						// and this screen stays. Otherwise a non-empty server msg is shown.
						if (oJsonObject.getBoolean("success")) {
							Toast.makeText(context, "发起任务成功", Toast.LENGTH_SHORT).show();
							bmp.clear();
							finish();
						} else {
							if("1".equals(oJsonObject.getString("scode"))){
								Intent it=new Intent(context, LoginActivity.class);
								startActivity(it);
							}else{
								if(!"".equals(oJsonObject.getString("msg"))){
									Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
								}
							}

						} 

					} catch (Exception e) {
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		};
		// POST to the add-task URL with the shared timeout; the callback above runs the dialog and
		// the button state.
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.addtask(), params, mRequestCallBack);
	}

	/**
	 * Called only from the send button's worker thread. It adds stored credentials and client info
	 * to the multipart upload, and PalUploadThread reports back through handlerupload. The offline
	 * branch switches to the UI thread because it touches views.
	 */
	private void natework(final ArrayList<FormFile> formList) {
		if(CommonUtils.isNetWorkConnected(context)){
			Map<String, String> params = new HashMap<String, String>();
			params.put("username", SPUtil.get(context, "username"));
			params.put("pwd",SPUtil.get(context, "pwd")); 
			params.put("sVersion",StaticValues.sVersion); 
			params.put("sAskDevice", StaticValues.sAskDevice);
			PalUploadThread fbut=new PalUploadThread(context, handlerupload,params,formList,URLUtil.upload());
			Thread t1=new Thread(fbut);
			t1.start();
			ShowProgressDialog.show(context, "上传中", t1);
		}else{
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

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// 本地相册、文件夹
		case 1:
		case 2:
			// At most five attachments; picks arriving when drr already holds five are ignored.
			if (drr.size() < 5 && (requestCode == 1 || requestCode == 2)) {
				if(data!=null){
					Uri uri = data.getData();
					if (uri != null) {
						try {
							path=ImageUtils.getPath(NewTaskActivity.this, uri);
							str_name = FileUtil.getFileName(path);
							// A path with no file name is rejected before any decoding.
							if(str_name ==null){
								com.braravik.salesplus.utils.T.showShort(context, "该文件不合法，无法上传");
							}else{
								// Duplicate check uses the source path, since drr holds renamed
								// saved copies that would never match.
								Iterator<String> iterator = drr_src.iterator();
						        while (iterator.hasNext()) {
						            if (path.equals(iterator.next())) {
						            	com.braravik.salesplus.utils.T.showShort(context, "图片已经被选择");
						                return;
						            }
						        }
						        src_path = path;
						        // Two-pass decode: the first pass with inJustDecodeBounds only
						        // fills outWidth, and the second decodes pixels at the chosen
						        // sample size.
						        BitmapFactory.Options opts = new BitmapFactory.Options();
								opts.inJustDecodeBounds = true;
								cameraBitmap = BitmapFactory.decodeFile(path, opts);
								// 计算缩放比
								Log.i("wlh-opts.outWidth--------", opts.outWidth+"");
								// Example: a 3000-pixel-wide image gets inSampleSize 4 and decodes
								// about 750 wide; an 800-wide one decodes at full size.
								int be = 1;
								if (opts.outWidth > 1000) {
									be = 4;
								}
								opts.inSampleSize = be;// 设置缩放比例
								opts.inJustDecodeBounds = false;
								cameraBitmap = BitmapFactory.decodeFile(path, opts);
								int digree = PictureUtil.readPictureDegree(path);
								if (cameraBitmap != null) {
									// The rotated image is written out and its path used from here
									// on. If decoding failed, path stays the original file.
									path = PictureUtil.rotaingImageView(digree,
											cameraBitmap);
								}
								 setFromFileData(path);
							}
						
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						com.braravik.salesplus.utils.T.showShort(context, "不是本地图片");
					}
				}

			}
			break;
		// 拍照
		case 3:
			// Camera results need RESULT_OK; the image path is the one the popup stored before
			// launching the camera.
			if (resultCode == RESULT_OK && drr.size() < 5 && requestCode == 3) {
				if(FileUtil.getFileName(path) ==null){
					com.braravik.salesplus.utils.T.showShort(context, "该文件不合法，无法上传");
				}else{
					src_path = path;
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					cameraBitmap = BitmapFactory.decodeFile(path, opts);
					// Camera shots are always sampled by 8, e.g. 4000x3000 decodes to about
					// 500x375.
					int be = 8;
					opts.inSampleSize = be;// 设置缩放比例
					opts.inJustDecodeBounds = false;
					cameraBitmap = BitmapFactory.decodeFile(path, opts);
					int digree = PictureUtil.readPictureDegree(path);
					if (cameraBitmap != null) {
						path = PictureUtil.rotaingImageView(digree,
								cameraBitmap);
					}
					setFromFileData(path.toString());
				}			
			}
			break;
		case 100:
			if (data != null) {
				// The picker returns the user id under "username"; its display name comes from the
				// contacts map cached on external storage.
				str_fuze = data.getStringExtra("username");
				HashMap<String, Map<String,String>> users = (HashMap<String, Map<String, String>>) FileUtil.getObjectFromFile(Environment.getExternalStorageDirectory().toString(), "contacts");
				tv_fuze.setText(users.get(str_fuze).get("uname"));
			}
			break;
		case 200:
			if (data != null) {
				// Kept in strs_jianguan so later picker launches can preselect them and exclude
				// them from other roles.
				strs_jianguan = data.getStringArrayExtra("everybody");
				if (strs_jianguan!=null&&strs_jianguan.length!=0) {
					StringBuffer sb_name = new StringBuffer();
					StringBuffer sb_id = new StringBuffer();
					HashMap<String, Map<String,String>> userss = (HashMap<String, Map<String, String>>) FileUtil.getObjectFromFile(Environment.getExternalStorageDirectory().toString(), "contacts");
					// Example: ids {"12","34"} give ids "12,34" and names "A,B" once the trailing
					// commas are removed.
					for (String str_id:strs_jianguan) {
						sb_name.append(userss.get(str_id).get("uname")+",");
						sb_id.append(str_id+",");
					}
					if(sb_name!=null&&sb_name.length()>0){
						sb_name.deleteCharAt(sb_name.length()-1);	
					}
					if(sb_id!=null&&sb_id.length()>0){
						sb_id.deleteCharAt(sb_id.length()-1);
					}
					tv_jianguan.setText(sb_name.toString());
					str_id_jianguan=sb_id.toString();
				}else {
					// An empty selection clears both the label and the id string, so no supervisor
					// parameter is sent.
					tv_jianguan.setText("");
					str_id_jianguan="";
				}
			}
			break;
		case 300:
			if (data != null) {
				// Same join as the supervisor case, stored for participant exclusion and
				// preselection.
				strs_canyu = data.getStringArrayExtra("everybody");
				if (strs_canyu!=null&&strs_canyu.length!=0) {
					StringBuffer sb_name = new StringBuffer();
					StringBuffer sb_id = new StringBuffer();
					HashMap<String, Map<String,String>> userss = (HashMap<String, Map<String, String>>) FileUtil.getObjectFromFile(Environment.getExternalStorageDirectory().toString(), "contacts");
					for (String str_id:strs_canyu) {
						sb_name.append(userss.get(str_id).get("uname")+",");
						sb_id.append(str_id+",");
					}
					if(sb_name!=null&&sb_name.length()>0){
						sb_name.deleteCharAt(sb_name.length()-1);	
					}
					if(sb_id!=null&&sb_id.length()>0){
						sb_id.deleteCharAt(sb_id.length()-1);
					}
					tv_canyu.setText(sb_name.toString());
					str_id_canyu=sb_id.toString();
				}else {
					tv_canyu.setText("");
					str_id_canyu="";
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Turns a decoded image file into an attachment. It saves a copy scaled to 1024 pixels on the
	 * long side, adds it to bmp_yuan, adds a 100x100 thumbnail to bmp, records both paths and
	 * rebuilds the grid.
	 */
	public void setFromFileData(String path){
		final File  file = new File(path);
		Bitmap bitmap=BitmapFactory.decodeFile(path);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss"); 
		java.util.Date date = new java.util.Date(System.currentTimeMillis()); 
		// Timestamp to the second, used as the saved copy's file name.
		String pic_name = sdf.format(date); 
		int w = bitmap.getWidth();// 图片的宽度 
		int h = bitmap.getHeight();// 图片的高度
		float hh = 128f;
		float ww = 128f;
		try {
			Bitmap dstbmp;
			// Since be*8 equals 1024/w, the height keeps the aspect ratio: a 2000x1000 image
			// becomes 1024x512. Portrait images scale the same way to a height of 1024. Square
			// images or images no larger than 128 are kept as they are.
			if (w > h && w > ww) {// 图片宽度大于高度，并且宽度大于之前的缩略图片宽度，按照比例设置宽度  
				float be = (float) (ww / bitmap.getWidth());
				dstbmp = ThumbnailUtils.extractThumbnail(bitmap,1024,(int) (be*h*8));
			} else if (w < h && h > hh) {// 图片高度大于宽度，并且高度大于之前的缩略图片高度，按照比例设置高度  
				float be = (float) (hh / bitmap.getHeight());
				dstbmp = ThumbnailUtils.extractThumbnail(bitmap, (int) (be*w*8),1024);
			} else {
				dstbmp = bitmap;
			}

			// saveBitmap returns the saved path, which goes into drr and becomes the upload file
			// name.
			String s = FileUtil.saveBitmap(dstbmp,pic_name+".jpg");
			if(dstbmp != null){
				bmp_yuan.add(dstbmp);
				// The grid thumbnail is decoded from the file at path, i.e. the rotated image,
				// within 100x100.
				dstbmp = BitComp.getBitmapFromFile(file, 100, 100);
				bmp.add(dstbmp);
				drr.add(s);
				drr_src.add(src_path);
				fileName =str_name;
				name.add(fileName);
				gridviewInit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(arg0.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		// With five images no tap is handled here. Otherwise the cell at index bmp.size() is the
		// add cell and opens the source popup, and any other cell opens PhotoActivity for that
		// image.
		if (bmp.size() <= 5) {
			if (bmp.size() != 5) {
				if (arg2 == bmp.size()) {
					String sdcardState = Environment.getExternalStorageState();
					if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
						new PopupWindowAdd(context, ly_task);
					} else {
						Toast.makeText(context, "sdcard已拔出，不能选择照片", Toast.LENGTH_SHORT)
						.show();
					}
				} else {
					Intent intent = new Intent(context, PhotoActivity.class);
					intent.putExtra("ID", arg2);
					intent.putExtra("path", drr.get(arg2));
					startActivity(intent);
				}
			}

		}
	}

	/**
	 * Renders one cell per image plus a trailing add cell while fewer than five images are
	 * attached.
	 */
	public class GridAdapter extends BaseAdapter {
		private boolean shape;
		private LayoutInflater listContainer;
		private int selectedPosition = -1;

		public GridAdapter(Context context) {
			listContainer = LayoutInflater.from(context);	
		}
		public boolean isShape() {
			return shape;
		}
		public void setShape(boolean shape) {
			this.shape = shape;
		}
		@Override
		public int getCount() {
			// Example: 3 images give 4 cells; 5 images give exactly 5 with no add cell.
			return (bmp.size() < 5 ? bmp.size() + 1 : bmp.size());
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

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {

			final int sign = position;
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = listContainer.inflate(
						R.layout.item_published_grida, null);
				holder.iv_img = (ImageView) convertView
						.findViewById(R.id.iv_img);
				holder.btn_delete = (Button) convertView
						.findViewById(R.id.btn_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The add cell shows the placeholder icon and has no delete button.
			if (position == bmp.size()) {
				holder.iv_img.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.icon_addpic_unfocused));
				holder.btn_delete.setVisibility(View.GONE);
				if (position == 5) {
					holder.iv_img.setVisibility(View.GONE);
				}
			} else {
				holder.iv_img.setImageBitmap(bmp.get(position));
				// Delete uses the index captured for this cell and passes it to all four
				// index-matched lists, then rebuilds the grid so positions are renumbered.
				holder.btn_delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						BitmapUtil.recycleBit(bmp, sign);
						BitmapUtil.recycleBit(bmp_yuan, sign);
						drr.remove(sign);
						drr_src.remove(sign);
						gridviewInit();
					}
				});
				// Tapping an image opens the preview dialog over every saved path, starting at
				// this one.
				holder.iv_img.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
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

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		ImageItems.tag=1;
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放资源
		BitmapUtil.clearBitmapData(bmp,bmp_yuan);
		if (isFinishing()) {
			dialogTools = null;
		}
	}
	/**
	 * Rebuilds the adapter and sizes the grid to hold all cells in one row inside the horizontal
	 * scroll view. The toast at the cap is shown on every rebuild that finds five images.
	 */
	public void gridviewInit() {
		adapter = new GridAdapter(this);
		adapter.setSelectedPosition(0);
		int size;
		// One extra column is reserved for the add cell until five images exist.
		if (bmp.size() < 5) {
			size = bmp.size() + 1;
		} else {
			size = bmp.size();
			Toast.makeText(context, "最多上传5张", Toast.LENGTH_SHORT).show();
		}
		ViewGroup.LayoutParams params = gv.getLayoutParams();
		// Example: 3 images give 4 columns, so width = 4 * 94 = 376 pixels.
		final int width = size * (int) (9.4 * dp);
		params.width = width;
		gv.setLayoutParams(params);
		gv.setColumnWidth((int) (9.4 * dp));
		gv.setStretchMode(GridView.NO_STRETCH);
		gv.setNumColumns(size);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(this);
		/**
		 * 绘制前滚动到最右端，随后移除监听，避免每次绘制都重新滚动
		 */
		hsv.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						hsv.scrollTo(width, 0);
						hsv.getViewTreeObserver()
						.removeOnPreDrawListener(this);
						// Returning false cancels only this frame; the next frame draws at the
						// scrolled position, keeping the add cell in view.
						return false;
					}
				});


	}


	/**
	 * A new builder is made on each call, so the wheel always opens at the current date and time.
	 */
	private void dialogTime(){
		dialog_time=new android.app.AlertDialog.Builder(context);
		dialog_time.setTitle("请选择结束时间:");
		View timepickerview = LayoutInflater.from(context).inflate(
				R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		Calendar calendar=Calendar.getInstance();
		year=calendar.get(Calendar.YEAR);
		month=calendar.get(Calendar.MONTH);
		day=calendar.get(Calendar.DAY_OF_MONTH);
		hour=calendar.get(Calendar.HOUR_OF_DAY);
		min=calendar.get(Calendar.MINUTE);
		wheelMain = new WheelMain(timepickerview, 0);
		wheelMain.screenheight = screenInfo.getHeight();
		wheelMain.initDateTimePicker(year, month, day,hour,min);
		dialog_time.setView(timepickerview);
		dialog_time.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Appends seconds to the wheel's text; the send check parses this alongside the
				// df-formatted current time.
				String str=wheelMain.getTime()+":00";
				tv_time.setText(str);
				str_time=str;
			}
		});
		dialog_time.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dialog_time.show();
	}
	private void dialogCircle(){
		if (dialog_circle==null) {
			dialog_circle=new android.app.AlertDialog.Builder(context);	
		}
		dialog_circle.setTitle("请选择循环周期:");
		final String[] str_selete={"无","按日","按周","按月"};
		final int old_tag = circle_tag;
		// The builder is reused and preselects the current tag. circle_tag changes as soon as an
		// item is tapped; cancel restores the tag it had when the dialog opened.
		dialog_circle.setSingleChoiceItems(str_selete, circle_tag,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				circle_tag = which;  
			}  
		});  
		dialog_circle.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tv_circle.setText(str_selete[circle_tag]);
			}
		});
		dialog_circle.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				circle_tag = old_tag;
				dialog.dismiss();
			}
		});
		dialog_circle.show();
	}
	/**
	 * Same reuse and cancel-restore pattern as dialogCircle; labels 0 to 3 map to sent values "1"
	 * to "4", and the default 1 is "重要".
	 */
	private void dialogDegree(){
		if (dialog_degree==null) {
			dialog_degree=new android.app.AlertDialog.Builder(context);	
		}
		dialog_degree.setTitle("请选择紧要度:");
		final String[] str_selete={"不重要不紧急","重要","紧急","重要紧急"};
		final int old_tag = degree_tag;
		dialog_degree.setSingleChoiceItems(str_selete, degree_tag,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				degree_tag = which;  
			}  
		});  
		dialog_degree.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tv_degree.setText(str_selete[degree_tag]);
			}
		});
		dialog_degree.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				degree_tag = old_tag;
				dialog.dismiss();
			}
		});
		dialog_degree.show();
	}
	/**
	 * Receives the upload result on the main thread. The message is processed only while the
	 * upload progress dialog is showing.
	 */
	private Handler handlerupload = new Handler(){
		@Override
		public void handleMessage(Message msg){ 
			if (ShowProgressDialog.waitDialog.isShowing()) {
				ShowProgressDialog.waitDialog.dismiss();
				String jsonret = msg.getData().getString("strRet");
				jsonret=CommDef.parseUnicode(jsonret);
				try {
					JSONObject jsonobj = JSONObject.parseObject(jsonret);
					int nError = jsonobj.getIntValue("errorcode");
					// A negative errorcode ends the flow with the server's message and re-enables
					// sending; the task is not posted.
					if(nError < 0){
						btn_send.setClickable(true);
						Toast.makeText(context, jsonobj.getString("errormsg"), Toast.LENGTH_SHORT).show();
						return;							
					}

					// Example: a list of files a.jpg and b.jpg gives file_paths "a.jpg,b.jpg", the
					// value netGetData sends as "files".
					StringBuffer sb_file = new StringBuffer();
					JSONArray jaArray=jsonobj.getJSONArray("list");
					JSONObject object;
					for (int i = 0; i < jaArray.size(); i++) {
						object=jaArray.getJSONObject(i);
						sb_file.append(object.getString("filename")+",");
					}
					sb_file.deleteCharAt(sb_file.length()-1);
					file_paths=sb_file.toString();
					// Every non-null activity registered in PublicWay.activityList is finished
					// before the task is posted.
					for (int i = 0; i < PublicWay.activityList.size(); i++) {  
						if (null != PublicWay.activityList.get(i)) {  
							PublicWay.activityList.get(i).finish();
						}  
					}

					// netGetData reads bmp.size() while building its parameters. bmp is cleared
					// only once the post succeeds, so a failed post can be retried with its images.
					netGetData();

				} catch (Exception e) {
					e.printStackTrace();
				}
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Shows the clear icon only while the trimmed description is non-empty, so whitespace alone
	 * hides it.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			if(!et_describe.getText().toString().trim().equals("")){
				iv_clear.setVisibility(View.VISIBLE);
			}else{
				iv_clear.setVisibility(View.GONE);
			}

		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				if(!et_describe.getText().toString().trim().equals("")){
					iv_clear.setVisibility(View.VISIBLE);
				}else{
					iv_clear.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}	

		}
	};
	private String[] strs_jianguan;
	private String[] strs_canyu;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ly_task:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);  
			break;
		case R.id.iv_clear:
			initClear();
			break;
		case R.id.ll_time:
			dialogTime();
			break;
		case R.id.ll_circle:
			dialogCircle();
			break;
		case R.id.ll_degree:
			dialogDegree();
			break;
		// The picker receives the ids to exclude and a "fuze" flag, and answers with request code
		// 100.
		case R.id.ll_fuze:

			//监管人和参与人不能选为负责人
			List<String> list_no_id = new ArrayList<String>();
			if (strs_jianguan!=null&&strs_jianguan.length>0) {
				for (String id:strs_jianguan) {
					list_no_id.add(id);
				}
			}
			if (strs_canyu!=null&&strs_canyu.length>0) {
				for (String id:strs_canyu) {
					list_no_id.add(id);
				}
			}
			// Copied into an array for the String[] extra, which is attached only when non-empty.
			String[] strs_no_id = new String[list_no_id.size()];
			for (int i = 0; i < list_no_id.size(); i++) {
				strs_no_id[i] = list_no_id.get(i);
			}
			Intent intent=new Intent(context, ChoiceOneBodyActivity.class);
			if (strs_no_id!=null&&strs_no_id.length>0) {
				intent.putExtra("no_bodys", strs_no_id);
			}
			intent.putExtra("fuze", "fuze");
			startActivityForResult(intent, 100);
			break;
		case R.id.ll_jianguan:

			//负责人和参与人不能选为监管人
			List<String> list_no_id_jg = new ArrayList<String>();
			if (str_fuze!=null&&str_fuze.length()>0) {
				list_no_id_jg.add(str_fuze);
			}
			if (strs_canyu!=null&&strs_canyu.length>0) {
				for (String id:strs_canyu) {
					list_no_id_jg.add(id);
				}
			}
			String[] strs_no_id_jg = new String[list_no_id_jg.size()];
			for (int i = 0; i < list_no_id_jg.size(); i++) {
				strs_no_id_jg[i] = list_no_id_jg.get(i);
			}
			Intent intent_jg=new Intent(context, ChoiceMoreBodyActivity.class);
			// The current selection goes back as "everybody" so the picker opens with it
			// preselected.
			if (strs_jianguan!=null) {
				intent_jg.putExtra("everybody", strs_jianguan);
			}
			if (strs_no_id_jg!=null&&strs_no_id_jg.length>0) {
				intent_jg.putExtra("no_bodys", strs_no_id_jg);
			}
			startActivityForResult(intent_jg, 200);
			break;
		case R.id.ll_canyu:

			//负责人和监管人不能选为参与人
			List<String> list_no_id_cy = new ArrayList<String>();
			if (str_fuze!=null&&str_fuze.length()>0) {
				list_no_id_cy.add(str_fuze);
			}
			if (strs_jianguan!=null&&strs_jianguan.length>0) {
				for (String id:strs_jianguan) {
					list_no_id_cy.add(id);
				}
			}
			String[] strs_no_id_cy = new String[list_no_id_cy.size()];
			for (int i = 0; i < list_no_id_cy.size(); i++) {
				strs_no_id_cy[i] = list_no_id_cy.get(i);
			}
			Intent intent_cy=new Intent(context, ChoiceMoreBodyActivity.class);
			if (strs_canyu!=null) {
				intent_cy.putExtra("everybody", strs_canyu);
			}
			if (strs_no_id_cy!=null&&strs_no_id_cy.length>0) {
				intent_cy.putExtra("no_bodys", strs_no_id_cy);
			}
			startActivityForResult(intent_cy, 300);
			break;
		// Checks run in order and the first failure shows a prompt and stops: title present, no
		// emoji, no symbols, 2 to 16 characters; description free of emoji and at most 400
		// characters; end time chosen and later than now; principal chosen.
		case R.id.btn_send:
			String title=et_title.getText().toString();
			String describe=et_describe.getText().toString();
			if(title.equals("")){
				com.braravik.salesplus.utils.T.showShort(context,"任务标题不能为空");
				return;
			}else{
				if(FormatTools.containsEmoji(title)){
					com.braravik.salesplus.utils.T.showShort(context,"任务标题不能输入表情");
					return;
				}
				if(FormatTools.isContent(title)){
					com.braravik.salesplus.utils.T.showShort(context, "任务标题不能输入符号");
					return;
				}
				if(!FormatTools.isGroupName(title)){
					com.braravik.salesplus.utils.T.showShort(context,"任务标题不能输入符号");
					return;
				}
				if(title.length()<2||title.length()>16){
					com.braravik.salesplus.utils.T.showShort(context, "任务标题2-16位字符");
					return;
				}
				if(FormatTools.containsEmoji(describe)){
					com.braravik.salesplus.utils.T.showShort(context, "任务描述不能输入表情");
					return;
				}
				if(describe.length()>400){
					com.braravik.salesplus.utils.T.showShort(context, "任务描述0-400位字符");
					return;
				}
				if(str_time.equals("")){
					com.braravik.salesplus.utils.T.showShort(context, "选择结束时间");
					return;	
				}
				if(str_time.equals("")){
					com.braravik.salesplus.utils.T.showShort(context, "选择结束时间");
					return;	
				}
				// When ToolDateTime.compareDate returns true for (end time, now), sending stops
				// with a prompt that the end time must be later than the current time.
				java.util.Date curDate = new java.util.Date(System.currentTimeMillis());    
				String str1 = df.format(curDate);
				boolean begin_flag = ToolDateTime.compareDate(ToolDateTime.parseDate(str_time), ToolDateTime.parseDate(str1));
				if (begin_flag) {
					com.braravik.salesplus.utils.T.showShort(context, "结束时间应大于当前时间"); 
					return;	
				}
				if("".equals(str_fuze)){
					com.braravik.salesplus.utils.T.showShort(context, "选择负责人"); 
					return;	
				}
			}
			// With images, the bytes are built off the main thread and uploaded first; netGetData
			// then runs from handlerupload.
			if(bmp.size()!=0){
				ShowProgressDialog.show(context, "上传中");
				new Thread(new Runnable() {
					@Override
					public void run() {
						ArrayList<FormFile> formList =new ArrayList<FormFile>();
						StringBuffer sb_iname = new StringBuffer();
						// Each form part is named after the saved copy in drr and carries the
						// bytes of the bitmap at the same index in bmp_yuan, so both lists must
						// stay the same length.
						for (int i = 0; i <drr.size();i++) {
							File imageFile = new File(drr.get(i).toString());
							String names = imageFile.getName().toString();
							Bitmap bm = bmp_yuan.get(i);
							byte[] result = BitComp.fromBmpToByte(bm);
							sb_iname.append(imageFile.getName().substring(0, imageFile.getName().length())+",");
							FormFile formfile=new FormFile(names, result, "file",
									"application/octet-stream");
							formList.add(formfile);
						}
						// Removes the trailing comma, e.g. "a.jpg,b.jpg," becomes "a.jpg,b.jpg"
						// for the "inames" parameter.
						sb_iname.deleteCharAt(sb_iname.length()-1);
						iname=sb_iname.toString();
						natework(formList);
					}
				}).start();
			}else{
				// The button is disabled here, and the callbacks and the offline check re-enable
				// it.
				btn_send.setClickable(false);
				netGetData();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Bottom sheet offering camera, gallery and file browser; each choice starts an activity whose
	 * result lands in onActivityResult under request code 3, 1 or 2.
	 */
	public class PopupWindowAdd extends PopupWindow {
		public PopupWindowAdd(Context mContext, View parent) {
			super(mContext);
			try {
				View view = View
						.inflate(mContext, R.layout.pop_select, null);
				view.startAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.fade_ins));
				setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
				setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				// A background drawable is set because PopupWindow needs one for outside touches
				// to dismiss it.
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
				LinearLayout ly_file = (LinearLayout) view
						.findViewById(R.id.ly_file);
				LinearLayout ly_pop_del = (LinearLayout) view
						.findViewById(R.id.ly_pop_del);
				ly_takephoto.setOnClickListener(new OnClickListener() {
					@SuppressLint("SimpleDateFormat")
					@Override
					public void onClick(View v) {
						// 格式化当前系统时间：
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyyMMdd HHmmss");
						java.util.Date date = new java.util.Date(System
								.currentTimeMillis());
						fileName = sdf.format(date);
						String sdcardState = Environment.getExternalStorageState();
						String sdcardPathDir = Environment.getExternalStorageDirectory()
								.getPath() + "/salebaby/pic/";
						if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
							File fileDir = new File(sdcardPathDir);
							if (!fileDir.exists()) {
								fileDir.mkdirs();
							}
							// 照片命名
							file = new File(sdcardPathDir + System.currentTimeMillis()
									+ ".jpg");
							if (file != null) {
								// The output path is stored before launching the camera, since the
								// camera writes to this file and returns no path of its own.
								path = file.getPath();
								Uri imageUri = Uri.fromFile(file);
								Intent openCameraIntent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
										imageUri);
								startActivityForResult(openCameraIntent, 3);
							}
							// Dismissal happens only when storage is mounted; otherwise the popup
							// stays open and nothing is launched.
							dismiss();
						}
					}
				});
				ly_photo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Gallery pick of any image type, handled under request code 1.
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
						startActivityForResult(intent, 1);
						dismiss();
					}
				});
				ly_file.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.putExtra("explorer_title", getString(R.string.dialog_read_from_dir));
						// Opens the app's file browser at the storage root with no type filter,
						// handled under request code 2.
						i.setDataAndType(Uri.fromFile(new File("/sdcard")), "*/*");
						i.setClass(context, ExDialog.class);
						startActivityForResult(i, 2);
						dismiss();
					}
				});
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
}
