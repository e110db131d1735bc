/*
 * Shows one sign-in record, chosen by the "id_" intent extra: the signer's avatar, name, position,
 * time and text, the people it was sent to, and a grid of attachments. onCreate builds the views
 * and a grid adapter over list_picUrl, then netGetData posts id_. On success it fills the header,
 * rebuilds the receiver rows and only then calls netGetFile, which refills the picture lists that
 * onItemClick later indexes. Tapping the position opens DetailSignMapActivity with the coordinates
 * saved from the detail response, and onNewIntent reloads everything for a new id_.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braravik.salesplus.R;
import com.braravik.salesplus.adapter.GridFileAdapter;
import com.braravik.salesplus.application.DemoApplication;
import com.braravik.salesplus.entity.DetailSignRecManEntity;
import com.braravik.salesplus.entity.FileEntity;
import com.braravik.salesplus.events.ReLogin;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.ErrUtilLogin;
import com.braravik.salesplus.utils.EventBus;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.OpenFiles;
import com.braravik.salesplus.utils.PhotoDialog;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.T;
import com.braravik.salesplus.utils.URLUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 签到详情
 */

public class DetailSignActivity extends BaseActivity implements View.OnClickListener , AdapterView.OnItemClickListener{
	
	private Context context;
	private TextView tv_content;
	private TextView tv_date;
	private TextView tv_loc;
	private TextView tv_nowloc;
	private TextView tv_name;
	private TextView tv_title;
	private TextView tv_face;
	private LinearLayout ll_receivemen,ll_sign_detail;
	private ImageView iv_face;
	private DialogTools dialogTool;
	/**
	 * Record id from the "id_" extra. It is sent as "id_" to the detail request and as "td_id_" to
	 * the attachment request, and is replaced in onNewIntent.
	 */
	private String id_;
	private ImageLoader imageLoader;
	/**
	 * Receivers parsed from the "everybodys" array. It is cleared before each refill, so a reload
	 * does not duplicate rows.
	 */
	private List<DetailSignRecManEntity> list_recman;

	private LinearLayout ll_file;
	private GridView gv_file;
	private GridFileAdapter adapter_file;
	private PhotoDialog dialogPhoto;

	/**
	 * Type of the attachment row being classified in netGetFile. It is reset to null at the start
	 * of each row.
	 */
	private String file_type;
	/**
	 * Every attachment row parsed, including rows the grid does not show.
	 */
	private List<FileEntity> list_file;
	
	RadioGroup.OnCheckedChangeListener radioButtonListener;

	/**
	 * Both stay null until a userSign object is parsed, and stay null if its latitude or longitude
	 * key is missing. onClick refuses to open the map while either is null.
	 */
	private Double dou_la=null;
	private Double dou_lon=null;

	boolean isFirstLoc = true;

	/**
	 * netGetFile fills these lists together. list_pic and list_picUrl get one entry per shown
	 * attachment in grid order, while list_picSwip and list_picBig get entries for images only, so
	 * grid positions match the first two lists but not the last two.
	 */
	private List<String> list_pic = new ArrayList<>(); // 所有的图片
	private List<String> list_picUrl = new ArrayList<>(); // 所有的图片
	private List<String> list_picSwip = new ArrayList<>(); // 所有的图片缩略图+原图
	private List<String> list_picBig = new ArrayList<>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_sign);
		EventBus.getInstance().register(this);
		
		// An empty username is treated as not logged in: the user is sent to SplashActivity and
		// this screen is finished.
		if (StaticValues.username.equals("")) {
			T.showShort(DetailSignActivity.this, "您还没有登录");
			startActivity(new Intent(DetailSignActivity.this,
					SplashActivity.class));
			finish();
		}
		id_ = getIntent().getStringExtra("id_");
		initView();
		setLisener();
		tv_title.setText("签到详情");
		// The adapter is created after initView, because it needs context and gv_file. It starts
		// over the empty list_picUrl, and netGetFile later refills it through setData.
		adapter_file = new GridFileAdapter(context,list_picUrl);
        gv_file.setAdapter(adapter_file);
		netGetData();
	}
	
	private void initView() {
		// context must be set first, because PhotoDialog here and the grid adapter in onCreate are
		// built with it.
		context = DetailSignActivity.this;
		dialogTool = new DialogTools();
		
		imageLoader = ImageLoader.getInstance();
		
		tv_title=(TextView) findViewById(R.id.tv_title);
		iv_face=(ImageView) findViewById(R.id.iv_face);
		tv_face=(TextView) findViewById(R.id.tv_face);
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_loc=(TextView) findViewById(R.id.tv_loc);
		tv_nowloc=(TextView) findViewById(R.id.tv_nowloc);
		tv_date=(TextView) findViewById(R.id.tv_date);
		tv_content=(TextView) findViewById(R.id.tv_content);
		ll_receivemen=(LinearLayout) findViewById(R.id.ll_receivemen);
		ll_sign_detail=(LinearLayout) findViewById(R.id.ll_sign_detail);
		
		list_recman=new ArrayList<DetailSignRecManEntity>();
		list_file=new ArrayList<FileEntity>();
		ll_file = (LinearLayout) findViewById(R.id.ll_file);
		gv_file = (GridView) findViewById(R.id.gv_file);

		dialogPhoto = new PhotoDialog(context);
	}
	
	private void setLisener() {
		ll_sign_detail.setOnClickListener(this);
		tv_loc.setOnClickListener(this);
		tv_nowloc.setOnClickListener(this);
		gv_file.setOnItemClickListener(this);
	}
	
	/**
	 * Inflates one item_receiveman row per entry in list_recman and appends it to ll_receivemen.
	 * It only adds views, so the caller must clear ll_receivemen first, as netGetData does.
	 */
	private void updateRecMan(){
		for(int i=0;i<list_recman.size();i++){
			DetailSignRecManEntity entity=list_recman.get(i);
			View view=getLayoutInflater().inflate(R.layout.item_receiveman, null);
			
			ImageView iv_face=(ImageView) view.findViewById(R.id.iv_face);
			TextView tv_face=(TextView) view.findViewById(R.id.tv_face);
			TextView tv_name=(TextView) view.findViewById(R.id.tv_name);
			
			if(entity.getUser_pic()!=null&&!entity.getUser_pic().equals("")){
				imageLoader.displayImage(entity.getUser_pic(),iv_face , DemoApplication.getInstance().options_face_yuan);
			}else{
				iv_face.setVisibility(View.GONE);
				tv_face.setVisibility(View.VISIBLE);
				// With no picture, the avatar is the last character of the name, so "张三" gives
				// "三". An empty name leaves it blank.
				String uname = entity.getUname();
				String tx = (uname == null || uname.length() == 0) ? "" : uname.charAt(uname.length() - 1) + "";
				tv_face.setText(tx);
			}
			tv_name.setText(entity.getUname());
			
			ll_receivemen.addView(view);
		}
	}

	/**
	 * Posts id_ to URLUtil.DetailSign(). A loading dialog is shown in onStart and dismissed on
	 * failure, on success, on an unsuccessful reply and on a parse error.
	 */
	private void netGetData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id_", id_);
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// The dialog is only touched while the activity is not finishing, since its window
				// may already be going away.
				if (!DetailSignActivity.this.isFinishing()) {
					dialogTool.showDialog(context,"");
				}
			}

			@Override
			public void onFailure(HttpException error, String arg1) {
				if (!DetailSignActivity.this.isFinishing()) {
					dialogTool.dismissDialog();
				}
				PublicMethod.errorToast(context,error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!DetailSignActivity.this.isFinishing()) {
					dialogTool.dismissDialog();
				}
				if (responseInfo != null) {
					try {
						// If the body is malformed, or the reply has no "success" key, getBoolean
						// yields null and unboxing it throws. Either way control lands in the
						// catch, which shows "未知异常".
						JSONObject oJsonObject = (JSONObject) JSONObject
								.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							JSONObject jo_userSign=oJsonObject.getJSONObject("userSign");
							// Without userSign, the header stays empty and the coordinates stay
							// null, but receivers and attachments still load.
							if(jo_userSign!=null){
							if(jo_userSign.getString("user_pic")!=null&&!jo_userSign.getString("user_pic").equals("")){
								imageLoader.displayImage(jo_userSign.getString("user_pic"),iv_face , DemoApplication.getInstance().options_face_yuan);
							}else{
								iv_face.setVisibility(View.GONE);
								tv_face.setVisibility(View.VISIBLE);
								String uname = jo_userSign.getString("uname");
								String tx = (uname == null || uname.length() == 0) ? "" : uname.charAt(uname.length() - 1) + "";
								tv_face.setText(tx);
							}
							tv_name.setText(jo_userSign.getString("uname"));
							tv_nowloc.setText(jo_userSign.getString("position"));
							tv_date.setText(jo_userSign.getString("add_time"));
							tv_content.setText(jo_userSign.getString("sign_context"));

							// getDouble returns a boxed Double, which is null when the key is
							// absent.
							dou_la= jo_userSign.getDouble("latitude");
							dou_lon=jo_userSign.getDouble("longitude");

							}
							
							// The list and the views are cleared together, so a reload from
							// onNewIntent replaces the receivers instead of appending to them.
							list_recman.clear();
							ll_receivemen.removeAllViews();
							JSONArray ja_recman = oJsonObject.getJSONArray("everybodys");
							if(ja_recman!=null&&ja_recman.size()>0){
								for (int i = 0; i < ja_recman.size(); i++) {
									list_recman.add(ja_recman.getObject(i,
											DetailSignRecManEntity.class));
								}
							}
							updateRecMan();
							// Attachments are requested only after a successful detail response,
							// so they never load when the detail call fails.
							netGetFile();

						}else{
							if (!DetailSignActivity.this.isFinishing()) {
								dialogTool.dismissDialog();
							}
							// When ErrUtilLogin.isOvertime reports the reply as a timed-out
							// session, el.login() is called.
							ErrUtilLogin el=new ErrUtilLogin();
							 if(el.isOvertime(context,oJsonObject)){
								 el.login();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
						if (!DetailSignActivity.this.isFinishing()) {
							dialogTool.dismissDialog();
						}
					}
				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
					if (!DetailSignActivity.this.isFinishing()) {
						dialogTool.dismissDialog();
					}
				}
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,
				HttpRequest.HttpMethod.POST, URLUtil.DetailSign(), params,
				mRequestCallBack);
	}

	@Override
	public void onClick(View v) {
		// ll_sign_detail hides the soft keyboard, and tv_nowloc opens the map. Any other id does
		// nothing.
		switch (v.getId()) {
		case R.id.ll_sign_detail:
    	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
			break;
		case R.id.tv_nowloc:
			// Both coordinates are needed. They travel as the "dou_la" and "dou_lon" double extras
			// that DetailSignMapActivity reads.
			if(dou_la!=null&&dou_lon!=null){
				Intent intent = new Intent(context,
						DetailSignMapActivity.class);
				intent.putExtra("dou_la", dou_la);
				intent.putExtra("dou_lon", dou_lon);
				startActivity(intent);
			}else{
				T.showShort(context, "未获取到位置信息");
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is called first, so getIntent returns the new extras before id_ is re-read and
		// the data is fetched again.
		setIntent(intent);
		id_=getIntent().getStringExtra("id_");
		netGetData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session for this screen, paired with MobclickAgent.onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Image entries open the photo viewer over list_picBig. Any other type is opened as a
		// local file, downloaded first if it is absent. The grid position indexes list_pic (the
		// same rows as list_picUrl); list_picBig holds the images only.
		String sname = list_pic.get(position);
		if (OpenFiles.getTypeByFileName(context, sname).equals("image")) {
			dialogPhoto.setUrl(list_picBig);
			dialogPhoto.showDialog(list_picBig.indexOf(sname), -2);
		} else {
			// Non-image attachments are kept under StaticValues.url_file, using the server name as
			// the relative path.
			File file_file = new File(StaticValues.url_file, sname);
			// A name whose canonical path falls outside url_file, such as one whose ".." segments
			// climb above it, is rejected, and the tap does nothing.
			if (!isInsideFolder(new File(StaticValues.url_file, ""), file_file)) {
				return;
			}
			// A file already on disk is opened directly. Otherwise it is downloaded to that path
			// and opened on success, and a download failure shows an error toast.
			if (!file_file.exists()) {
				RequestCallBack<File> callBack = new RequestCallBack<File>() {
					public void onSuccess(
							com.lidroid.xutils.http.ResponseInfo<File> arg0) {
						Log.e("WX", "文件下载成功！");
						OpenFiles.intentByPath(context, arg0.result);
					};
					
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						PublicMethod.errorToast(context, arg0);
					}
				};
				MHttpUtils.httpDownloadFile(context,
						sname,
						file_file.getPath(), callBack,null);

			} else {
				OpenFiles.intentByPath(context, file_file);
			}
		}
	}
	/**
	 * Resolves both paths canonically, then walks the file's ancestors upward and returns true at
	 * the first one equal to base. Example with base /d/files: for "a/b.pdf" the walk reaches
	 * /d/files/a and then /d/files, so the result is true. For "../b.pdf" it reaches /d, then /,
	 * then null, so the result is false. An IOException also returns false, and the file itself
	 * equal to base does not count, because the walk starts at its parent.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			File canonicalBase = base.getCanonicalFile();
			File parent = file.getCanonicalFile().getParentFile();
			while (parent != null) {
				if (parent.equals(canonicalBase)) {
					return true;
				}
				parent = parent.getParentFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	private int getDisplayWidth() {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		return display.getWidth();
	}
	
	/**
	 * Fetches the attachment list for the current id_. On a successful response the grid lists are
	 * cleared, then each row is classified and appended to them.
	 */
	private void netGetFile() {
		RequestParams params = new RequestParams();

		params.addQueryStringParameter("td_id_", id_);
		params.addQueryStringParameter("td_type_", "3");
	
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {

			}
			@Override
			public void onFailure(HttpException error, String arg1) {

				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
                if (responseInfo != null) {
        			try {
            			JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
            			// All five lists are cleared before the rows are read, so each successful
            			// reply replaces the grid contents.
            			if (oJsonObject.getBoolean("success")) {
            				list_file.clear();
            				list_pic.clear();
            				list_picUrl.clear();
            				list_picSwip.clear();
            				list_picBig.clear();
            				JSONArray ja= oJsonObject.getJSONArray("rows");
        			        if(ja!=null&&ja.size()!=0){
			                for (int i = 0; i < ja.size(); i++) {
			                	FileEntity entity= ja.getObject(i, FileEntity.class);
			                	list_file.add(entity);
			                	
								// A null itype throws and is reported as "未知异常". file_type is
								// reset per row, so a row matching neither branch is not added.
								file_type = null;
								if(entity.getItype().equals("图片")){
									if(entity.getThumbnail()!=null&&!"".equals(entity.getThumbnail())){
										file_type = OpenFiles.getTypeByFileName(context, entity.getThumbnail());
										ll_file.setVisibility(View.VISIBLE);
									}else if(entity.getSname()!=null&&!"".equals(entity.getSname())){
										file_type = OpenFiles.getTypeByFileName(context, entity.getSname());
										ll_file.setVisibility(View.VISIBLE);
									}
								}
								else if (entity.getItype().equals("文件")) {
									if (entity.getSname() != null
											&& !"".equals(entity.getSname())) {
										file_type = OpenFiles
												.getTypeByFileName(context,
														entity.getSname());
										ll_file.setVisibility(View.VISIBLE);
									}
								}
			                	
								// For an image, the grid shows the thumbnail when it is non-null
								// and falls back to sname, while the full sname goes to
								// list_picBig. For example, thumbnail "t.jpg" with sname "p.jpg"
								// adds "t.jpg" to list_picUrl and list_picSwip, and "p.jpg" to
								// list_picBig and list_pic. Other types show sname in both
								// list_picUrl and list_pic.
								if (file_type != null && !file_type.equals("")) {
									ll_file.setVisibility(View.VISIBLE);
									String picUrl = "";
									if (file_type.equals("image")) {
										String picBig = entity.getSname();
										if (entity.getThumbnail() != null) {
											picUrl = entity.getThumbnail();
										} else {
											picUrl = entity.getSname();
										}
										list_picSwip.add(picUrl);
										list_picBig.add(picBig);
									} else {
										picUrl = entity.getSname();
									}
									list_picUrl.add(picUrl);
									list_pic.add(entity.getSname());
								} else {
									ll_file.setVisibility(View.GONE);
								}
							}
			                
			                // The adapter is given list_picUrl only once the whole loop has
			                // finished.
			                adapter_file.setData(list_picUrl);

			                Log.e("list_picUrl", list_picUrl.size() + "");
			                
        			     }else{
        			    	 ll_file.setVisibility(View.GONE);
        			     }
            			}
            			else {
                           // A "scode" of "1" posts a ReLogin event on the shared EventBus, where
                           // this activity is registered. Otherwise a non-empty "msg" is shown as
                           // a toast.
                           if ("1".equalsIgnoreCase(oJsonObject
                                   .getString("scode"))) {
                               EventBus.getInstance().post(new ReLogin());
                           } else if (!"".equals(oJsonObject.getString("msg"))) {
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
				HttpRequest.HttpMethod.POST, URLUtil.filelist(), params,
				mRequestCallBack);
	}
	
	@Override
		protected void onDestroy() {
			super.onDestroy();
			dialogTool=null;
			// Matches the register call in onCreate.
			EventBus.getInstance().unregister(this);
		}

}
