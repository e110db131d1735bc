/*
 * Lets the user compose a shared experience with a title, body text, one or more labels and up to
 * five pictures, then posts it to the server. Labels are fetched once in onCreate and chosen
 * through a multi-choice dialog; the confirmed ones live in list_label_id and are joined into
 * str_tag_id. Pictures come from the camera, gallery or a file browser via PopupWindowAdd, return
 * through onActivityResult and are added by setFromFileData to four lists that stay aligned by
 * index. Sending validates the form and, when pictures exist, uploads them on a worker thread
 * first; handlerupload then stores the returned file names and calls netGetData to post the share.
 */
package com.braravik.salesplus.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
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
import android.widget.RelativeLayout;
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
import com.braravik.salesplus.entity.ShareEXPLabelEntity;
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
 * 分享经验
 */
@SuppressLint("InflateParams")
public class NewShareEXPActivity extends BaseActivity implements OnClickListener,OnItemClickListener {
	/**
	 * Set to this activity in initView; callbacks and inner classes use it for toasts, intents and
	 * dialogs.
	 */
	private Context context;
	private EditText et_title, et_content;
	private TextView tv_title;
	private ImageView  iv_addtag;
	private Button btn_send,btn_exit;
	

	private DialogTools dialogTools;
	private GrapeGridview gv;
	private HorizontalScrollView hsv;
	
	/**
	 * Replaced by every gridviewInit call, so adding or removing a picture builds a new adapter
	 * rather than notifying the old one.
	 */
	private GridAdapter adapter;//载入图片适配器
	private String path = "";
   /**
    * Base size in pixels for the picture grid; each column is (int)(dp * 9.4f), which is 94
    * pixels.
    */
   private float dp = 10;
	/**
	 * File name of the last gallery or file-browser pick; setFromFileData copies it into fileName
	 * and the name list when the picture is stored.
	 */
	String str_name=null;
 
	/**
	 * Comma-joined server file names from the upload reply, sent as files by netGetData.
	 */
	private String file_paths;
	/**
	 * Comma-joined local file names of the uploaded pictures, sent as inames alongside file_paths.
	 */
	private String iname;
	
	private File file = null;

	// 多选
	private List<Bitmap> bmp_yuan=new ArrayList<Bitmap>();
	// 多选
	private List<Bitmap> bmp = new ArrayList<Bitmap>();

	/**
	 * bmp_yuan, bmp, drr and drr_src hold one entry per picture at the same index: the scaled
	 * bitmap that is uploaded, its small grid thumbnail, the cached file path and the picked
	 * source path. Any add or delete must touch all of them together. This list gets fileName
	 * appended each time setFromFileData stores a picture.
	 */
	private List<String> name=new ArrayList<String>(); 
	// 文件名的集合
	private List<String> drr = new ArrayList<String>();
	// 所选图片的原始路径，与drr一一对应
	private List<String> drr_src = new ArrayList<String>();
	/**
	 * Source path of the picture being added; setFromFileData appends it to drr_src, which the
	 * gallery branch of onActivityResult checks to reject the same file twice.
	 */
	private String src_path;
	
	/**
	 * Anchor for PopupWindowAdd, which is shown at its bottom edge.
	 */
	private LinearLayout ll_parent;
	
	private static final int TAKE_PICTURE = 1;
	

	/**
	 * Preview dialog opened when a picture tile is tapped; it receives the drr path list and the
	 * tapped index.
	 */
	private PhotoDialog dialogPhoto = null;
	
	/**
	 * Reused for each decode in onActivityResult; a null result skips the rotation step.
	 */
	private Bitmap cameraBitmap=null;
	
	/**
	 * Used by showSoftKeyboard to hide the keyboard.
	 */
	private InputMethodManager inputMethodManager;
	
	/**
	 * Every label returned by querylabel, in server order; filled once and never cleared.
	 */
	private List<ShareEXPLabelEntity> list_label=new ArrayList<ShareEXPLabelEntity>();
	/**
	 * Labels the user has confirmed; backs TagGridAdapter and is the source of str_tag_id.
	 */
	private List<ShareEXPLabelEntity> list_label_id=new ArrayList<ShareEXPLabelEntity>();
	private GridView gv_tag;
	private TagGridAdapter adapter_tag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, and initView must run before
		// setLisener and gv_tag.setAdapter because those views and adapter_tag are created there.
		requestWindowFeature( Window.FEATURE_NO_TITLE);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.activity_new_experience);
		initView();
		setLisener();
		// On API 14 and later the navigation bar is hidden.
		if (Build.VERSION.SDK_INT >= 14) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
		tv_title.setText("发布分享");
		
		gv_tag.setAdapter(adapter_tag);
		// Labels load asynchronously; until the reply arrives list_label is empty and dialogTag
		// reports that no labels are available.
		netGetlabel();
	}

	private void initView() {
		// Assigned first because gridviewInit, called below, can show a toast with it.
		context = this;
		dialogTools=new DialogTools();
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_title = (EditText) findViewById(R.id.et_exp_title);
		ll_parent=(LinearLayout) findViewById(R.id.ll_parent);
		et_content = (EditText) findViewById(R.id.et_exp_content);
		iv_addtag = (ImageView) findViewById(R.id.iv_addtag);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_exit = (Button) findViewById(R.id.btn_exit);
		
		hsv=(HorizontalScrollView) findViewById(R.id.hsv_fujian);
		gv = (GrapeGridview) findViewById(R.id.gv_fujian);
		// gridviewInit reads gv's layout params and hsv's tree observer, so both views must be
		// looked up before it.
		gridviewInit();
		gv.setSelector(new ColorDrawable(0)); // 设置默认不选中
		
		gv_tag=(GridView) findViewById(R.id.gv_tag);
		adapter_tag=new TagGridAdapter(context);
		dialogPhoto = new PhotoDialog(context,true);
	}

	private void setLisener() {
		iv_addtag.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
	}
	

	/**
	 * Runs on the worker thread started by the send button. When online, it passes the form files,
	 * the saved username and password plus version and device fields to a PalUploadThread posting
	 * to URLUtil.upload(), which reports back through handlerupload. When offline, UI work is
	 * posted with runOnUiThread: it closes the progress dialog and re-enables the send button so
	 * the user can retry.
	 */
	private void natework(final ArrayList<FormFile> formList){
		if (CommonUtils.isNetWorkConnected(context)) {
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("username",(String) SPUtil.get(context,"username"));
			params.put("pwd",(String) SPUtil.get(context,"pwd"));
			params.put("sVersion",StaticValues.sVersion);
			params.put("sAskDevice",StaticValues.sAskDevice);
			PalUploadThread fbut = new PalUploadThread(context, handlerupload,
					params, formList, URLUtil.upload());
			Thread t1 = new Thread(fbut);
			t1.start();
			ShowProgressDialog.show(context, "上传中", t1);
		}else {
			runOnUiThread(new Runnable() {
				
				@Override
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
	 * Receives the upload thread's reply in strRet. It acts only while the progress dialog is
	 * still showing, so a reply after the dialog is gone is ignored. A negative errorcode shows
	 * errormsg; otherwise each list entry's filename is joined with commas, for example two
	 * entries give "a.jpg,b.jpg", stored in file_paths, every activity in PublicWay.activityList
	 * is finished, and netGetData posts the share. Any parse error re-enables sending with an
	 * upload-failed toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerupload = new Handler() {
		public void handleMessage(Message msg) {
			if(ShowProgressDialog.waitDialog.isShowing()){
				ShowProgressDialog.waitDialog.dismiss();
				String jsonret = msg.getData().getString("strRet");
				jsonret=CommDef.parseUnicode(jsonret);
				try {
					JSONObject jsonobj = JSONObject.parseObject(jsonret);
					int nError = jsonobj.getIntValue("errorcode");
					if (nError < 0) {
						btn_send.setClickable(true);
						Toast.makeText(context, jsonobj.getString("errormsg"), Toast.LENGTH_SHORT).show();
					} else {
						StringBuffer sb_file=new StringBuffer();
						JSONArray jaArray=jsonobj.getJSONArray("list");
						for (int i = 0; i < jaArray.size(); i++) {
							JSONObject object=jaArray.getJSONObject(i);
							sb_file.append(object.getString("filename")+",");
						}
						
					// Drops the trailing comma left by the loop.
					sb_file.deleteCharAt(sb_file.length() - 1);
						file_paths=sb_file.toString();
						 for (int i = 0; i < PublicWay.activityList.size(); i++) {
							if (null != PublicWay.activityList.get(i)) {
								PublicWay.activityList.get(i).finish();
							}
						}
						
					netGetData();
						
					}
				} catch (Exception e) {
					btn_send.setClickable(true);
					Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
			
			super.handleMessage(msg);
		}

	};
	
	
	private static boolean isShowToast=false;
	/**
	 * Posts title, content and label ids to URLUtil.addexpshare(); files and inames are added only
	 * when pictures are attached, so the upload path must have set both first. Parameters are
	 * built before the network check, and an offline device just re-enables sending. On success
	 * the server message is shown and the activity closes; an scode of "1" opens LoginActivity,
	 * and any other failure shows msg when it is not empty.
	 */
	private void netGetData() {
		RequestParams params = new RequestParams();// 请求参数
		// RequestCallBack<T>回调
	 params.addQueryStringParameter("share_title",et_title.getText().toString());
		params.addQueryStringParameter("share_context",et_content.getText().toString());
		 params.addQueryStringParameter("label_ids",str_tag_id);
		if (bmp.size() > 0) {
			 params.addQueryStringParameter("files",file_paths);
			 params.addQueryStringParameter("inames",iname);
			
		}
		
		if (!CommonUtils.isNetWorkConnected(context)) {
			btn_send.setClickable(true);
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			isShowToast=true;
			return;
			
		}
		

		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				PublicMethod.errorToast(context, error);
				btn_send.setClickable(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The send button is re-enabled on every reply, success or not.
				btn_send.setClickable(true);
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						Boolean success = oJsonObject.getBoolean("success");
						if (success) {
							Toast.makeText(context, oJsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							String scode=oJsonObject.getString("scode");
							if("1".equals(scode)){
								Intent intent=new Intent(context, LoginActivity.class);
					    		startActivity(intent);
							}else {
								if(!"".equals(oJsonObject.getString("msg"))){
									Toast.makeText(context, oJsonObject.getString("msg"),
											Toast.LENGTH_SHORT).show();
								}
							}
						}

					} catch (Exception e) {
						
						Toast.makeText(context,"未知异常",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(context, "服务器异常",
							Toast.LENGTH_SHORT).show();
				}
			}

		};
		MHttpUtils.httpGetData(context,
				StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST,
				URLUtil.addexpshare(), params, mRequestCallBack);

	}
	
	/**
	 * Fetches the selectable labels from URLUtil.querylabel() with no parameters. Each row becomes
	 * a ShareEXPLabelEntity appended to list_label; an empty or absent rows array leaves the list
	 * unchanged. The scode and msg handling matches netGetData.
	 */
	private void netGetlabel() {
		RequestParams params = new RequestParams();// 请求参数
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// Each dialog call is guarded so no dialog is shown or dismissed on an activity
				// that is closing.
				if(!NewShareEXPActivity.this.isFinishing()){
					dialogTools.showDialog(context, "");
					}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if(!NewShareEXPActivity.this.isFinishing()){
					dialogTools.dismissDialog();
					}
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(!NewShareEXPActivity.this.isFinishing()){
					dialogTools.dismissDialog();
					}
				
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						Boolean success = oJsonObject.getBoolean("success");
						if (success) {
							JSONArray ja=oJsonObject.getJSONArray("rows");
							if (ja==null||ja.size() <= 0) {
								return;
							}
							for (int i = 0; i < ja.size(); i++) {
								list_label.add(ja.getObject(i, ShareEXPLabelEntity.class));
							}
						} else {
							String scode=oJsonObject.getString("scode");
							if("1".equals(scode)){
								Intent intent=new Intent(context, LoginActivity.class);
					    		startActivity(intent);
							}else {
								if(!"".equals(oJsonObject.getString("msg"))){
									Toast.makeText(context, oJsonObject.getString("msg"),
											Toast.LENGTH_SHORT).show();
								}
							}
						}

					} catch (Exception e) {
						Toast.makeText(context,"未知异常",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(context, "服务器异常",
							Toast.LENGTH_SHORT).show();
				}
			}

		};
		MHttpUtils.httpGetData(context,
				StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST,
				URLUtil.querylabel(), params, mRequestCallBack);

	}
	
	
	// 显示添加按钮
			public void gridviewInit() {
				// Rebuilds the adapter and resizes the horizontal grid on each call. There is one
				// column per picture plus one for the add tile while fewer than five pictures
				// exist: with two pictures size is 3 and the grid is 3 * 94 = 282 pixels wide. At
				// five pictures the add tile is dropped and a limit toast is shown.
				adapter = new GridAdapter(this);
				adapter.setSelectedPosition(0);
				// 最多上传五张图片
				int size=0;
				if (bmp.size()<5) {
					size = bmp.size() + 1;
				}else {
					Toast.makeText(context, "最多上传5张", Toast.LENGTH_SHORT).show();
					size = bmp.size();
				}
				
				// Width is set explicitly so the grid inside the HorizontalScrollView lays out one
				// fixed-width column per tile instead of wrapping.
				ViewGroup.LayoutParams params = gv.getLayoutParams();
				final int width=size * (int) (dp * 9.4f);
				params.width = width;
				gv.setLayoutParams(params);
				int w=(int) (dp * 9.4f);
				gv.setColumnWidth(w);
				gv.setStretchMode(GridView.NO_STRETCH);
				gv.setNumColumns(size);
				gv.setAdapter(adapter);
				gv.setOnItemClickListener(this);
				// Before the next draw, scrolls to the end so the newest tile and the add tile
				// stay in view; the listener removes itself after one use, and returning false
				// skips that one frame.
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
			
			/**
			 * Supplies the picture tiles for gv from bmp; the tile after the last picture is the
			 * add tile.
			 */
			public class GridAdapter extends BaseAdapter {

				private LayoutInflater listContainer; // 视图容器
				private int selectedPosition = -1;// 选中的位置
				private boolean shape;
				
				public boolean isShape() {
					return shape;
				}

				public void setShape(boolean shape) {
					this.shape = shape;
				}

				public GridAdapter(Context context) {

					listContainer = LayoutInflater.from(context);

				}

				public int getCount() {
					// Three pictures give four tiles; five pictures give five and no add tile.
					return ( (bmp.size() < 5) ? bmp.size() + 1 : bmp.size());
				}

				public Object getItem(int arg0) {

					return null;
				}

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
				 * GridView Item设置
				 */
				public View getView(final int position, View convertView,
						ViewGroup parent) {
			         // sign keeps the index each tile's listeners act on; recycled views get fresh
			         // listeners on every call, so the index stays current.
			         final int sign = position;
					final ViewHolder holder;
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
					/**
					 * 如果是位置是最后一个，显示添加图标
					 */
					if (position == bmp.size()) {
						// The tile at index bmp.size() is the add tile; its delete button is
						// hidden because there is nothing to remove.
						holder.iv_img.setImageBitmap(BitmapFactory.decodeResource(
								getResources(), R.drawable.icon_addpic_unfocused));
						holder.btn_delete.setVisibility(View.GONE);
						if (position == 5) {
							holder.iv_img.setVisibility(View.GONE);
						}
					} else {
						holder.iv_img.setImageBitmap(bmp.get(position));
						// Deleting passes the same index to BitmapUtil.recycleBit for both bitmap
						// lists and removes it from drr and drr_src, keeping the four lists
						// aligned, then rebuilds the grid so its count and width follow.
						holder.btn_delete.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								BitmapUtil.recycleBit(bmp,sign);
								BitmapUtil.recycleBit(bmp_yuan,sign);
								drr.remove(sign);
								drr_src.remove(sign);
								gridviewInit();
							}
						});
						
						// Tapping the image opens dialogPhoto on the drr path list at this index.
						holder.iv_img.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogPhoto.setUrl(drr);
								dialogPhoto.showDialog(sign, ViewGroup.LayoutParams.WRAP_CONTENT);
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
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.btn_send:
	          
					// Checks run in order and stop at the first failure: title non-empty, accepted
					// by FormatTools.isClientName and 2 to 16 characters; content non-empty, 2 to
					// 400 characters and free of emoji; at least one confirmed label in
					// str_tag_id. Lengths are measured after trimming.
					String str_title = et_title.getText().toString().trim();
					String str_content = et_content.getText().toString().trim();

					if (str_title.equals("")) {
						T.showShort(context, "标题不能为空");
						return;
					}
					else if (!FormatTools.isClientName(str_title)) {
						T.showShort(context, "标题只能输入中英文");
						return;
					}
					else if (str_title.length() < 2 || str_title.length() > 16) {
						T.showShort(context, "标题2-16位字符");
						return;
					}
					else if (str_content.equals("")) {
						T.showShort(context, "分享内容不能为空");
						return;
						}
					else if (str_content.length() < 2 || str_content.length() > 400) {
						T.showShort(context, "分享内容2-400位字符");
						return;
					}
					else if (FormatTools.containsEmoji(str_content)) {
						T.showShort(context, "分享内容不能输入表情");
						return;
					}
					else if (str_tag_id==null||str_tag_id.length()==0) {
						T.showShort(context, "请添加标签");
						return;
					}
					
					// Disabled until the request completes or fails, which blocks a second send;
					// each failure path in natework, handlerupload and netGetData turns it back
					// on.
					btn_send.setClickable(false);
					if (bmp.size() != 0) {
						ShowProgressDialog.show(context, "上传中");
						
						// Encoding runs off the main thread. For each index the file name comes
						// from drr and the bytes from bmp_yuan at the same index, so both lists
						// must be aligned; inames joins the names, for example "x.jpg,y.jpg".
						// natework is then called from this worker thread.
						new Thread(new Runnable() {

							@Override
							public void run() {
								ArrayList<FormFile> formList = new ArrayList<FormFile>();
								StringBuffer sb_iname=new StringBuffer();
								for (int i = 0; i < drr.size(); i++) {
									File imageFile = new File(drr.get(i).toString());
									String names = imageFile.getName().toString();
									Bitmap bm=bmp_yuan.get(i);
								byte[] result=BitComp.fromBmpToByte(bm);
								sb_iname.append(imageFile.getName().substring(0,
										imageFile.getName().length())+",");
								FormFile formfile=new FormFile(names, result, "file", "application/octet-stream");
								formList.add(formfile);
								}
								sb_iname.deleteCharAt(sb_iname.length()-1);
								iname=sb_iname.toString();
								natework(formList);
							}
						}).start();
					 }else {
						 // Without pictures the share is posted directly, with no upload step.
						 netGetData();
					}
					break;
					
				case R.id.iv_addtag:
					dialogTag();
					break;
				case R.id.btn_exit:
					finish();
					break;
				default:
					break;
				}
			}
			
			public void photo() {
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(openCameraIntent, TAKE_PICTURE);
			}

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The keyboard is hidden before acting on the tapped tile.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				View focus = NewShareEXPActivity.this.getCurrentFocus();
				if (focus != null) {
					imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				
				// With five pictures stored, a tap here does nothing, matching the five-picture
				// limit.
				if (bmp.size() > 5 || bmp.size() == 5) { // 第六张不能点击
					return;
				}
				// Tapping the add tile opens the source chooser only when external storage is
				// mounted; tapping a picture opens PhotoActivity with its index and cached path.
				if (arg2 == bmp.size()) {
					
					String sdcardState = Environment.getExternalStorageState();//检查sd卡是否可用
					if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
						new PopupWindowAdd(context, ll_parent);
					}else {
						Toast.makeText(context, "sdcard已拔出，不能选择照片", Toast.LENGTH_SHORT).show();
					}
					
				} else {
					Intent intent=new Intent(context, PhotoActivity.class);
					intent.putExtra("ID", arg2);
					intent.putExtra("path", drr.get(arg2));
					startActivity(intent);
				}
			}
			
			/**
			 * 从相册或相机获取照片后执行操作 
			 */
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
		    
				// Codes 1 and 2 come from the gallery and file browser in PopupWindowAdd and carry
				// a content Uri; code 3 comes from the camera, which wrote to the file whose path
				// was stored in the field path before launch. Both branches stop once five
				// pictures are stored, decode a downsampled bitmap, apply the rotation from
				// PictureUtil and pass the resulting file path to setFromFileData.
				switch (requestCode) {
				// 本地相册、文件夹
				case 1:
				case 2:
					if (drr.size() < 5 && (requestCode == 1 || requestCode == 2)) {
						if (data != null) {

							Uri uri = data.getData();
							if (uri != null) {
								try {
									// 获取图片的路径
									path = ImageUtils.getPath(this, uri);
									 str_name = FileUtil.getFileName(path);
									 // A null name from FileUtil.getFileName rejects the pick
									 // before anything is stored.
									 if(str_name==null)
									 {
										 T.showShort(context, "该文件不合法，无法上传");
										 break;
									 }
									src_path = path;
									// Compares against the source path of each stored picture, so
									// the same file cannot be added twice.
									for (String drrString : drr_src) {
										if (path.equals(drrString)) {
											T.showShort(context, "图片已经被选择");
											return;
										}
									}
									// Two-pass decode: the first pass with inJustDecodeBounds only
									// fills outWidth and outHeight, the second decodes pixels.
									// Images wider than 1000 pixels are sampled by 4, so a
									// 4000x3000 photo decodes at about 1000x750; narrower ones
									// decode at full size.
									BitmapFactory.Options opts = new BitmapFactory.Options();
									// 只解码图片的边界信息，并不会返回真正的位图。它的主要目的是为了获取到图片的大小（宽和高）
									// 当该属性设置为true的时候，decodeFile获取到的图片将是null
									opts.inJustDecodeBounds = true;
									cameraBitmap = BitmapFactory.decodeFile(path, opts);
									// 设置缩放的大小
									if (opts.outWidth > 1000) {
										opts.inSampleSize = 4;
									}
									// 设置返回真正位图
									opts.inJustDecodeBounds = false;
									cameraBitmap = BitmapFactory.decodeFile(path, opts);
									int degree=PictureUtil.readPictureDegree(path);//处理图片旋转角度
									// If decoding fails, path keeps the picked file's path and
									// setFromFileData receives the unrotated file.
									if(cameraBitmap!=null){
							     path=PictureUtil.rotaingImageView(degree, cameraBitmap);
								}
									
									setFromFileData(path);
								} catch (Exception e) {
									
									e.printStackTrace();
								}
							} else {
								T.showShort(context, "不是本地图片");
								return;
							}

						}
						
					}
					break;
				// 拍照
				case 3:
					 // Camera photos are always sampled by 8 whatever their width, so 4000x3000
					 // decodes at about 500x375.
					 if (drr.size() < 5 && requestCode == 3) {
					  String str_name = FileUtil.getFileName(path);
					  src_path = path;
					  if(str_name==null)
						 {
							 T.showShort(context, "该文件不合法，无法上传");
							 break;
						 }
					  BitmapFactory.Options opts = new BitmapFactory.Options();  
					  opts.inJustDecodeBounds = true;  
					  cameraBitmap = BitmapFactory.decodeFile(path, opts); 
					  opts.inSampleSize = 8; 
					  opts.inJustDecodeBounds = false;  
					  cameraBitmap = BitmapFactory.decodeFile(path, opts);
					 
					  int degree=PictureUtil.readPictureDegree(path);
					  if(cameraBitmap!=null){
			    	 path=PictureUtil.rotaingImageView(degree, cameraBitmap);
				}
					  setFromFileData(path.toString()); 
					  
								}
					break;
				}
			}
			/**
			 * Decodes the given file, scales it into an upload copy, caches that as a
			 * timestamp-named JPEG and appends one entry to each of bmp_yuan, bmp, drr and drr_src
			 * before rebuilding the grid. A file that cannot be decoded is skipped without a
			 * message.
			 */
			public void setFromFileData(String path) {
				File file = new File(path);
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				if (bitmap == null) {
					return;
				}
				// 创建一个日期格式化对象
				SimpleDateFormat dateformat = new SimpleDateFormat(
						"yyyyMMdd HH:mm:ss");
				// 获取当前系统时间的long形时间
				long timeCurrentTimeMillis = System.currentTimeMillis();
				// 创建一个Date对象，传入时间毫秒形，获取Date对象
				java.sql.Date dateCurrentDate = new Date(timeCurrentTimeMillis);
				// 用日期格式化对象转换为指定格式的日期
				String pic_name = dateformat.format(dateCurrentDate);
			
				
			    // Landscape images wider than 128 pixels become 1024 wide with height scale * h *
			    // 8: for 2000x1000, scale is 128/2000 = 0.064 and the target is 1024x512, so the
			    // longer side goes to 1024 with the aspect ratio kept. Portrait images taller than
			    // 128 mirror this, so 1000x2000 becomes 512x1024. Square images and ones within
			    // 128 pixels are kept as decoded.
			    int w = bitmap.getWidth();
		        int h = bitmap.getHeight();
		        float ww = 128;
		        float hh = 128;
			
		        
				android.graphics.Bitmap myBitmap = null;
				try {
					if (w>h&&w>ww) {
						float scale = ww / bitmap.getWidth();
						int viewwidth = 1024;
						int viewheight = (int)(scale * h * 8);
						myBitmap = ThumbnailUtils.extractThumbnail(bitmap,viewwidth, viewheight);
					}else if (w<h&&h>hh) {
						float scale = hh / bitmap.getHeight();
						int viewwidth = (int)(scale * w *8);
						int viewheight = 1024;
						myBitmap = ThumbnailUtils.extractThumbnail(bitmap,viewwidth, viewheight);
				   }else {
					myBitmap = bitmap;
				  }
					
					// drr stores this cached copy's path, not the picked one, and that path is
					// what gets uploaded and previewed.
					String path_1=FileUtil.saveBitmap(myBitmap, pic_name+".jpg");//缓存上传位图
		      
					if (myBitmap != null) {
						bmp_yuan.add(myBitmap);
						// The grid thumbnail is read from the file argument by
						// BitComp.getBitmapFromFile with 100 and 100, while bmp_yuan keeps the
						// larger copy for upload.
						myBitmap = BitComp.getBitmapFromFile(file, 100, 100);
						bmp.add(myBitmap);
						drr.add(path_1);
						drr_src.add(src_path);
					 fileName = str_name;
					  name.add(fileName);
					gridviewInit();
						
				   }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	
			@Override
			protected void onPause() {
				super.onPause();
				// Umeng session tracking pairs this call with the one in onResume.
				MobclickAgent.onPause(this);
				ImageItems.tag = 4;
			}
			@Override
			protected void onResume() {
				super.onResume();
				MobclickAgent.onResume(this);
			}
			@Override
			protected void onDestroy() {
				super.onDestroy();
				
				// Releases both bitmap lists; dialogTools is dropped only when the activity is
				// really finishing, not when it is being recreated.
				BitmapUtil.clearBitmapData(bmp, bmp_yuan);
				if (isFinishing()) {
					dialogTools=null;
				}
			}
			
			/**
			 * Picture source chooser, shown at the bottom of the given parent as soon as it is
			 * constructed. Each option starts an activity for result with the code
			 * onActivityResult expects (3 camera, 1 gallery, 2 file browser) and then dismisses
			 * the popup; the last row only dismisses. Exceptions during setup are swallowed, so a
			 * failure leaves no popup.
			 */
			public class PopupWindowAdd extends PopupWindow {
				@SuppressWarnings("deprecation")
				public PopupWindowAdd(Context mContext, View parent) {
					super(mContext);
					try {
						View view = View.inflate(mContext, R.layout.pop_select, null);
						view.startAnimation(AnimationUtils.loadAnimation(mContext,
								R.anim.fade_ins));

						setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
						setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
						// A non-null background together with focusable and outside-touchable
						// settings lets a touch outside or the back key close the popup.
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
							

							@Override
							public void onClick(View v) {
								//点击拍照
								SimpleDateFormat dateformat = new SimpleDateFormat(
										"yyyyMMdd HHmmss");
								// 获取当前系统时间的long形时间
								long timeCurrentTimeMillis = System.currentTimeMillis();
								// 创建一个Date对象，传入时间毫秒形，获取Date对象
								java.sql.Date dateCurrentDate = new Date(timeCurrentTimeMillis);
								// 用日期格式化对象转换为指定格式的日期
								fileName = dateformat.format(dateCurrentDate);
								
								// The photo file is named by System.currentTimeMillis() under
								// salebaby/pic on external storage, and its path goes into the
								// field path so case 3 of onActivityResult can read it. The popup
								// is dismissed only when storage is mounted.
								Intent intent = null;
								String sdcardState = Environment.getExternalStorageState();//检查sd卡是否可用
								String sdcardPathDir =Environment.getExternalStorageDirectory().getPath()+"/salebaby/pic/";//获取sd文件路径
								if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
									//sd卡可用
									File fileDir= new File(sdcardPathDir);//创建sd文件
			                        if(!fileDir.exists()){//判断是否存在
			                        	fileDir.mkdirs();//创建目录
			                        	}
									file = new File(sdcardPathDir+System.currentTimeMillis()+".jpg");//文件名+后缀
																
									if (file!=null) {
									    path = file.getPath();
									    Uri imageUri = Uri.fromFile(file);
										intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//设置文件存储到指定路径
										intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);//设置输出文件路径
										//调取系统相机
                                        startActivityForResult(intent, 3);
									    }
									
									dismiss();
								}
						}});
						ly_photo.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								// 打开相册
								Intent  intent = new Intent(Intent.ACTION_GET_CONTENT);  
	                            intent.setType("image/*");  
	                            startActivityForResult(intent, 1); 
		                        dismiss();
			}});
						ly_file.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								Intent intent  = new Intent();
								intent.putExtra("explorer_title", getString(R.string.dialog_read_from_dir));
								// The file browser ExDialog opens at /sdcard, accepts any type and
								// takes its title from a string resource.
								intent.setDataAndType(Uri.fromFile(new File("/sdcard")), "*/*");
								intent.setClass(context, ExDialog.class);
								startActivityForResult(intent, 2);
		                        dismiss();
				}});
						ly_pop_del.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dismiss();
					}});
						

					} catch (Exception e) {
						
					}
				}
			}
			
			/**
			 * Offers only labels not yet confirmed, compared by id against list_label_id. Choices
			 * made in the dialog collect in list_tag_show_id, and rows whose id is already there
			 * start checked; only the confirm button clears that list, so ticks from a cancelled
			 * dialog appear again next time.
			 */
			private void dialogTag(){
				if (list_label.size()==0) {
					Toast.makeText(context, "没有标签可选", Toast.LENGTH_SHORT).show();
					return;
				}
				list_tag_show=new ArrayList<ShareEXPLabelEntity>();
				boolean isShow=false;
				for (ShareEXPLabelEntity shareEXPLabelEntity : list_label) {
					for (int j = 0; j < list_label_id.size(); j++) {
						if (list_label_id.get(j).getId().equals(shareEXPLabelEntity.getId())) {
							isShow=true;
							break;
						}
					}
					if (!isShow) {
						list_tag_show.add(shareEXPLabelEntity);
					}
					isShow=false;
				}
				Log.e("WX", "list_tag_show:"+list_tag_show.size());
				if (list_tag_show.size()==0) {
					Toast.makeText(context, "没有可选标签", Toast.LENGTH_SHORT).show();
					return;
				}
				boolean[] select_index=new boolean[list_tag_show.size()];
				String[] str_selete=new String[list_tag_show.size()];
				for (int i = 0; i < list_tag_show.size(); i++) {
					ShareEXPLabelEntity shareEXPLabelEntity=list_tag_show.get(i);
					str_selete[i]=shareEXPLabelEntity.getLabel_name();
					if (list_tag_show_id.size()!=0) {
						for (int j = 0; j < list_tag_show_id.size(); j++) {
							String str=list_tag_show_id.get(j);
							if (str!=null&&str.equals(shareEXPLabelEntity.getId())) {
								select_index[i]=true;
								break;
							}
						}
					}else {
						select_index[i]=false;
					}
				}
				dialog_tag=new Builder(context);
				dialog_tag.setTitle("请选择标签");
				dialog_tag.setMultiChoiceItems(str_selete, select_index, new DialogInterface.OnMultiChoiceClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						String jianguan_id = list_tag_show.get(which).getId();
						if(isChecked){//added selected item type to ArrayList 
							// With a non-empty list the loop reaches its last index and appends
							// there, so each check adds the id once; unchecking removes the first
							// matching id.
							if (list_tag_show_id.size() != 0) {
								for (int i = 0; i < list_tag_show_id.size(); i++) {
									if (i==list_tag_show_id.size()-1) {
										list_tag_show_id.add(jianguan_id);
										return;
									}
								}
							}else{
								list_tag_show_id.add(jianguan_id);
							}
						}else if(isChecked==false)
						{//remove unSelected item type to ArrayList
							for (int i = 0; i < list_tag_show_id.size(); i++) {
								if (jianguan_id.equals(""
										+ list_tag_show_id.get(i))) {
									list_tag_show_id.remove(i);
									return;
								}
							}
						}	
					}
				});
				dialog_tag.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Newly confirmed labels are appended in list_label order, the pending ids
						// are cleared, and str_tag_id is rebuilt from all of list_label_id with
						// the trailing comma trimmed, so ids 3 and 7 give "3,7".
						for (int i = 0; i < list_label.size(); i++) {
							String id=list_label.get(i).getId();
							for (int j = 0; j < list_tag_show_id.size(); j++) {
								if(id.equals(list_tag_show_id.get(j))){
									list_label_id.add(list_label.get(i));
									break;
								}
							}
						}
						list_tag_show_id.clear();
						adapter_tag.notifyDataSetChanged();
						
						
						StringBuffer sb_id=new StringBuffer();
						for (int i = 0; i < list_label_id.size(); i++) {
							sb_id.append(list_label_id.get(i).getId()+",");
						}
						if(sb_id!=null&&sb_id.length()>0){
							sb_id.deleteCharAt(sb_id.length()-1);
						}
						str_tag_id=sb_id.toString();
						Log.e("WX", "str_tag_id:"+str_tag_id);
					}
				});
				dialog_tag.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				});
				dialog_tag.show();               
			}
			
			/**
			 * Rebuilt on every dialogTag call.
			 */
			private Builder dialog_tag;
			/**
			 * Receives str_name in setFromFileData and a timestamp when the camera option is
			 * tapped.
			 */
			private String fileName;
			/**
			 * Filtered labels of the open dialog; its indexes match the dialog rows and the which
			 * argument of the choice listener.
			 */
			private List<ShareEXPLabelEntity> list_tag_show;
			/**
			 * Ids ticked in the tag dialog but not yet confirmed.
			 */
			private List<String> list_tag_show_id=new ArrayList<String>();
			/**
			 * Comma-joined ids of list_label_id sent as label_ids; an empty string blocks sending.
			 */
			private String str_tag_id="";
			
			/**
			 * Shows each confirmed label from list_label_id as a tile; tapping a tile removes that
			 * label.
			 */
			public class TagGridAdapter extends BaseAdapter {

				private LayoutInflater listContainer; // 视图容器


				public TagGridAdapter(Context context) {

					listContainer = LayoutInflater.from(context);

				}

				public int getCount() {
					return list_label_id.size();
				}

				public Object getItem(int arg0) {
					return list_label_id.get(arg0);
				}

				public long getItemId(int arg0) {

					return arg0;
				}

				/**
				 * GridView Item设置
				 */
				public View getView(final int position, View convertView,
						ViewGroup parent) {
					final int sign = position;
					final ViewHolder holder;
					if (convertView == null) {
						holder = new ViewHolder();
						convertView = listContainer.inflate(
								R.layout.item_tag, null);
						holder.rl_parent =(RelativeLayout) convertView.findViewById(R.id.rl_parent);
						holder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
						holder.tv_name = (TextView) convertView.findViewById(R.id.tv_tagname);
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
					ShareEXPLabelEntity shareEXPLabelEntity=list_label_id.get(position);
					// Backgrounds rotate through three drawables by position modulo 3: positions 0
					// and 3 use the first, 1 and 4 the second, 2 and 5 the third.
					if (position%3==0) {
						holder.rl_parent.setBackgroundResource(R.drawable.item_tag_1);
					}else if (position%3==1) {
						holder.rl_parent.setBackgroundResource(R.drawable.item_tag_2);
					}else if (position%3==2) {
						holder.rl_parent.setBackgroundResource(R.drawable.item_tag_3);
					}
					holder.tv_name.setText(shareEXPLabelEntity.getLabel_name());
					
					holder.rl_parent.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// Removing by the bound index and rebuilding str_tag_id keeps the sent
							// ids equal to the labels shown; removing the last label leaves an
							// empty string, which blocks sending.
							list_label_id.remove(sign);
							// 去掉标签后重新拼接要发送的标签id
							StringBuffer sb_id=new StringBuffer();
							for (ShareEXPLabelEntity entity : list_label_id) {
								sb_id.append(entity.getId()+",");
							}
							str_tag_id=sb_id.length()>0?sb_id.substring(0, sb_id.length()-1):"";
							notifyDataSetChanged();
						}
					});
						return convertView;
				}

				public class ViewHolder {
					public RelativeLayout rl_parent;
					public Button btn_delete;
					public TextView tv_name;
				}

			}
			
			/**
			 * Hides the keyboard from the focused view when the window's soft input mode is not
			 * the hidden state and a view has focus; otherwise it does nothing.
			 */
			void showSoftKeyboard() {
				if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && this.getCurrentFocus() != null) {
					inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					return;
				}
			}
}
