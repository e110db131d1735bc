/*
 * Shows one approval request, chosen by the "id_" intent extra, and lets the current user act on
 * it. netGetData posts the id and fills the header fields, the participant names and ids, and the
 * approval-log rows drawn by updateList. After a successful load it calls netGetFile, which loads
 * the attachment grid. The buttons open ToApproveActivity (request code 1) or
 * ChoiceMoreBodyActivity (request code 200), and their results either reload the page or post the
 * chosen CC list through netGetSong. The fields everyBobies, sb_id, list_file and list_picBig are
 * filled by the loaders and read later by updateList, onClick and onItemClick.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.braravik.salesplus.R;
import com.braravik.salesplus.adapter.ApproveRecordAdapter;
import com.braravik.salesplus.adapter.GridFileAdapter;
import com.braravik.salesplus.entity.ApproveRecordEntity;
import com.braravik.salesplus.entity.EveryBodyEntity;
import com.braravik.salesplus.entity.FileEntity;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.ErrUtilLogin;
import com.braravik.salesplus.utils.FileUtil;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.OpenFiles;
import com.braravik.salesplus.utils.PhotoDialog;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.SPUtil;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.URLUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the header and buttons, and as the item listener for the
 * attachment grid.
 */
public class DetailApproveActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener {
	private Context context;
	private LinearLayout ll_back, ll_detail_approve, ll_apply, ll_copy;
	private TextView tv_title, tv_result, tv_type, tv_apply, tv_apply_time,
			tv_copy, tv_content;
	private View view_line;
	private LinearLayout ll_recordList, ll_file;
	private Button btn_approve, btn_copy;
	/**
	 * Only dismissed and cleared in onClick; no window is assigned to it in this class.
	 */
	private PopupWindow mPopupwinow = null;
	private DialogTools dialogTools;
	private ApproveRecordAdapter adapter;
	private List<ApproveRecordEntity> list;
	/**
	 * Every participant except the initiator. updateList uses it to map a log record's uid to a
	 * display name.
	 */
	private List<EveryBodyEntity> everyBobies;
	private GridView gv_file;
	private GridFileAdapter adapter_file;
	/**
	 * Attachments whose type was recognised, in grid order. It grows in step with list_picUrl, so
	 * grid position i is list_file.get(i).
	 */
	private List<FileEntity>list_file;
	private List<String> list_pic = new ArrayList<String>();
	/**
	 * For image attachments only: the thumbnail if present, otherwise the full name.
	 */
	private List<String>list_picSwip = new ArrayList<String>();
	private List<String>list_picUrl = new ArrayList<String>();
	/**
	 * Full names of image attachments. onItemClick uses its index as the start position of the
	 * photo viewer.
	 */
	private List<String>list_picBig = new ArrayList<String>();
	private String file_type;
	private PhotoDialog dialogPhoto;
	private String approval_content;
	private String[] strs_chaosong;
	/**
	 * sb collects approver names and sb_c collects CC names, each comma-joined once its trailing
	 * comma is removed.
	 */
	private StringBuffer sb, sb_c;
	/**
	 * str_id_chaosong holds the comma-joined CC ids chosen in onActivityResult and is sent by
	 * netGetSong. approval_time ends up holding the time of the last log record whose status is
	 * "agreed".
	 */
	private String id_,user_id,istatus,str_id_chaosong="",approval_time="";
	/**
	 * Comma-joined uids of the initiator, CC recipients and approvers. It stays null until a load
	 * returns a non-empty participant list.
	 */
	private StringBuffer sb_id ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail_approve);
		// Read before netGetData, because it is the only request parameter.
		id_ = getIntent().getStringExtra("id_");
		// initView must run first: it assigns context and the views that setLisener and the grid
		// adapter below rely on.
		initView();
		setLisener();
		ll_back.setVisibility(View.VISIBLE);
		tv_title.setText("审批");
		// The adapter is bound to list_picUrl. netGetFile refills that list and hands it back
		// through setData.
		adapter_file = new GridFileAdapter(context,list_picUrl);
		gv_file.setAdapter(adapter_file);
		netGetData();
	}
	
	

	private void initView() {
		// Every later dialog, toast and request uses this context.
		context = this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		dialogTools = new DialogTools();
		// updateList compares this id with each pending record's uid to decide whether the approve
		// button appears.
		user_id = SPUtil.get(context, "user_id");
		
		ll_detail_approve = (LinearLayout) findViewById(R.id.detail_approve);
		ll_apply = (LinearLayout) findViewById(R.id.ll_apply);
		ll_copy = (LinearLayout) findViewById(R.id.ll_copy);
		tv_result = (TextView) findViewById(R.id.tv_result);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_apply = (TextView) findViewById(R.id.tv_apply);
		tv_apply_time = (TextView) findViewById(R.id.tv_apply_time);
		tv_copy = (TextView) findViewById(R.id.tv_copy);
		tv_content = (TextView) findViewById(R.id.tv_content);

		view_line = (View) findViewById(R.id.view_line);
		ll_recordList = (LinearLayout) findViewById(R.id.ll_recordList);

		btn_copy = (Button) findViewById(R.id.btn_copy);
		btn_approve = (Button) findViewById(R.id.btn_approve);

		list = new ArrayList<ApproveRecordEntity>();
		// The adapter is given the list, but the visible rows are inflated by hand in updateList.
		adapter = new ApproveRecordAdapter(context, list);
		everyBobies = new ArrayList<EveryBodyEntity>();
		list_file = new ArrayList<FileEntity>();
		ll_file = (LinearLayout)findViewById(R.id.ll_file);
		gv_file = (GridView)findViewById(R.id.gv_file);
		dialogPhoto = new PhotoDialog(context);
	}

	private void setLisener() {
		ll_detail_approve.setOnClickListener(this);
		ll_apply.setOnClickListener(this);
		ll_copy.setOnClickListener(this);
		btn_copy.setOnClickListener(this);
		btn_approve.setOnClickListener(this);
		gv_file.setOnItemClickListener(this);
	}

	private void netGetData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id_", id_);

		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// Skips the loading dialog if the activity is already finishing, so no dialog is
				// attached to a closing window.
				if(!isFinishing()){
					dialogTools.showDialog(context, "");
				}
			}

			@Override
			public void onFailure(HttpException error, String arg1) {
				if(!isFinishing()){
					dialogTools.dismissDialog();
				}
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(!isFinishing()){
					dialogTools.dismissDialog();
				}
				if (null != responseInfo) {
					try {
						JSONObject oJsonObject = JSONObject
								.parseObject(responseInfo.result);
						// Scans the log before success is checked. A missing array leaves the loop
						// at zero iterations.
						JSONArray jObject=oJsonObject.getJSONArray("approvalLog");
						for (int i = 0; jObject != null && i < jObject.size(); i++) {
							ApproveRecordEntity	arEntity = jObject.getObject(i, ApproveRecordEntity.class);
							Log.i("aaa", "====entity===" +arEntity.getIstatus());
							if (arEntity.getIstatus().equals("同意")) {
								approval_time = arEntity.getApproval_time();
								Log.i("aaa", "approval_time====" +approval_time);
							}
							
						}
						
						
						
						// Three outcomes: success fills the page; scode "1" opens the login
						// screen; anything else shows the server's msg if it is non-empty.
						if (oJsonObject.getBoolean("success")) {
							JSONObject jb = oJsonObject
									.getJSONObject("approval");
							
							istatus = jb.getString("approval_istatus");
							tv_result.setText(istatus);
							tv_type.setText(jb.getString("iname"));
							approval_content = jb.getString("approval_content");
							tv_apply_time.setText(jb.getString("add_time"));

							tv_content.setText(approval_content);
							// 所有看见和参见人员
							JSONArray ja = oJsonObject.getJSONArray("everybody");
							// The buffers are rebuilt only when the participant array is
							// non-empty. Otherwise the values from a previous load remain.
							if(ja!=null&&ja.size()>0){
								 sb = new StringBuffer();
								 sb_c = new StringBuffer();
								 sb_id = new StringBuffer();
								everyBobies.clear();
								for (int i = 0; i < ja.size(); i++) {

									EveryBodyEntity entity = ja.getObject(i,EveryBodyEntity.class);
									// Roles come from PublicMethod.getTypeByIType. The initiator's
									// name goes to tv_apply and their id to sb_id. CC and approver
									// names go to sb_c and sb, and their ids to sb_id. Any other
									// role is only kept in everyBobies.
									if (PublicMethod.getTypeByIType(entity.getItype()).equals(
											"发起人")) {
										tv_apply.setText(entity.getUname());
										sb_id.append(entity.getUid()+",");

									} else if (PublicMethod.getTypeByIType(
											entity.getItype()).equals("抄送人")) {
										everyBobies.add(entity);
										sb_c.append(entity.getUname()+",");
										sb_id.append(entity.getUid()+",");
									} else if (PublicMethod.getTypeByIType(
											entity.getItype()).equals("批复人")) {
										everyBobies.add(entity);
										sb.append(entity.getUname()+",");
										sb_id.append(entity.getUid()+",");
									} else {
										everyBobies.add(entity);
									}

								}
								
								// Each loop leaves a trailing comma. For example "Ann,Bob,"
								// becomes "Ann,Bob".
								if (sb.toString().length() > 0) {
									sb.deleteCharAt(sb.toString()
											.length() - 1);
								}
								if (sb_id.toString().length() > 0) {
									sb_id.deleteCharAt(sb_id.toString()
											.length() - 1);
								}
								if (sb_c.toString().length() > 0) {
									sb_c.deleteCharAt(sb_c.toString()
											.length() - 1);
								}
								tv_copy.setText(sb_c.toString());
							}

							// 批复记录清单
							JSONArray jb_log = oJsonObject.getJSONArray("approvalLog");
							if(jb_log!=null && jb_log.size()>0){
								// The list is cleared and then refilled from the same log array,
								// so updateList always redraws the current server state.
								list.clear();
								adapter.setData(list);
								for (int i = 0; i < jb_log.size(); i++) {
									list.add(jb_log.getObject(i,ApproveRecordEntity.class));
								}
								adapter.setData(list);
								updateList();
							}else {
								// An empty log is treated as a possible session timeout:
								// ErrUtilLogin checks the response and logs in again if needed.
								ErrUtilLogin el = new ErrUtilLogin();
								if(el.isOvertime(context, oJsonObject)){
									el.login();
								}
							}
							// Attachments are requested only after a successful detail response.
							netGetFile();
						} else if ("1".equals(oJsonObject.getString("scode"))) {
							Intent intent=new Intent(context,LoginActivity.class);
							startActivity(intent);
						} else {
							if (!"".equals(oJsonObject.getString("msg"))) {
								Toast.makeText(context,
										oJsonObject.getString("msg"),
										Toast.LENGTH_SHORT).show();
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
		// Sent with the POST method even though the helper is named httpGetData. The id travels as
		// a query-string parameter.
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,HttpRequest.HttpMethod.POST, URLUtil.approveDetail(), params, mRequestCallBack);
	}

	/**
	 * Rebuilds the log rows from list. For each record it fills the name, status, reply and
	 * date/time, then decides which action buttons to show.
	 */
	private void updateList() {
		// Clears the old rows first, so a reload after approving does not duplicate them.
		ll_recordList.removeAllViews();
		if (list.size() ==0) {
			view_line.setVisibility(View.GONE);
			ll_recordList.setVisibility(View.GONE);
		} else {
			view_line.setVisibility(View.VISIBLE);
			ll_recordList.setVisibility(View.VISIBLE);
			boolean canApprove = false;
			for (int i = 0; i < list.size(); i++) {
				ApproveRecordEntity entity = list.get(i);
				LinearLayout layout = (LinearLayout) getLayoutInflater()
						.inflate(R.layout.item_detailapprove_activity,null);
				TextView tv_name = (TextView) layout.findViewById(R.id.tv_name);
				TextView tv_istatus = (TextView) layout.findViewById(R.id.tv_istatus);
				TextView tv_content = (TextView) layout.findViewById(R.id.tv_content);
				TextView tv_time = (TextView) layout.findViewById(R.id.tv_time);
				TextView tv_data = (TextView) layout.findViewById(R.id.tv_data);
				

				// Scans every participant. If several match, the last one wins. If none match,
				// tv_name keeps the layout's text.
				for (int j = 0; j < everyBobies.size(); j++) {
					EveryBodyEntity eEntity = everyBobies.get(j);
					if (entity.getUid().equals(eEntity.getUid())) {
						Log.e("eEntity.uname=", eEntity.getUname());
						tv_name.setText(eEntity.getUname());
					}
				}

				tv_istatus.setText(entity.getIstatus());
				// A null reply hides the content view. An empty string is still shown.
				if (entity.getReply_content() == null) {
					tv_content.setVisibility(View.GONE);
				} else {
					tv_content.setText(entity.getReply_content());
				}
				// 待审批的记录不显示时间，其余拆分为日期和时间
				if(entity.getIstatus().trim().equals("待审批")){
					tv_time.setText("");
					tv_time.setVisibility(View.GONE);
				}else {
					String[]split = entity.getApproval_time().split(" ");
					tv_data.setText(split[0]);
					tv_time.setText(split[1]);
					Log.i("wlh", split[0]);
					Log.i("-----wlh", split[1]);
				}
				
				// canApprove latches once a pending record belongs to the current user, and later
				// records cannot hide the approve button again. For example, [pending by another,
				// pending by me] first hides approve and then shows it. With no such record, only
				// the copy button is shown.
				if (entity.getIstatus().trim().equals("待审批")&&entity.getUid().equals(user_id)) {
					canApprove = true;
					btn_copy.setVisibility(View.VISIBLE);
					btn_approve.setVisibility(View.VISIBLE);
				} else if (!canApprove) {
					btn_copy.setVisibility(View.VISIBLE);
					btn_approve.setVisibility(View.GONE);
				}

				ll_recordList.addView(layout);
			}
		}
	}
	
	/**
	 * Posts the approval id and the comma-joined CC ids. If the response has success true and a
	 * non-empty msg, it shows that msg and closes the activity.
	 */
	private void netGetSong() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("approval_id_", id_);
		params.addQueryStringParameter("cc", str_id_chaosong);

		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				if(!isFinishing()){
					dialogTools.showDialog(context, "");
				}
			}

			@Override
			public void onFailure(HttpException error, String arg1) {
				if(!isFinishing()){
					dialogTools.dismissDialog();
				}
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(!isFinishing()){
					dialogTools.dismissDialog();
				}
				if (null != responseInfo) {
					try {
						JSONObject oJsonObject = JSONObject
								.parseObject(responseInfo.result);

						// Both conditions are required. A success with an empty msg only dismisses
						// the dialog and keeps the page open.
						if (!oJsonObject.getString("msg").equals("")&&oJsonObject.getBoolean("success")) {
							Toast.makeText(context, oJsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
							finish();
						}else {
							if(!isFinishing()){
								dialogTools.dismissDialog();
							}
						}
					} catch (Exception e) {
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
						if(!isFinishing()){
							dialogTools.dismissDialog();
						}
					}
				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
					if(!isFinishing()){
						dialogTools.dismissDialog();
					}
				}
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,HttpRequest.HttpMethod.POST, URLUtil.chaosong(), params, mRequestCallBack);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.detail_approve:
			// Tapping the page background hides the soft keyboard and dismisses the popup if one
			// is showing.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			if (mPopupwinow != null && mPopupwinow.isShowing()) {
				mPopupwinow.dismiss();
				mPopupwinow = null;
			}
			break;
		case R.id.btn_copy:
			Intent intent_jg = new Intent(context, ChoiceMoreBodyActivity.class);
			// The current participant ids are sent as "no_bodys" only when sb_id has content. The
			// picker's answer returns under request code 200.
			String copy = sb_id.toString();
			String []str_copy = copy.split(",");
			if(copy!=null&&copy.length()>0){
				intent_jg.putExtra("no_bodys",str_copy);
			}
			startActivityForResult(intent_jg, 200);
			break;
		case R.id.btn_approve:
			Intent intent = new Intent(context, ToApproveActivity.class);
			intent.putExtra("id_", id_);
			// Sends an empty string when sb_id was never built.
			intent.putExtra("sb_id", sb_id==null?"":sb_id.toString());
			// Request code 1. onActivityResult reloads the detail only if the result code is also
			// 1.
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}



	private void netGetFile() {
		RequestParams params = new RequestParams();
		// The approval id and a fixed type value select the attachment rows. No loading dialog is
		// shown for this request.
		params.addQueryStringParameter("td_id_", id_);
		params.addQueryStringParameter("td_type_", "9");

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
				if (null != responseInfo) {
					try {
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {

							JSONArray ja = oJsonObject.getJSONArray("rows");
							if(ja!=null&&ja.size()!=0){
								// All parallel lists are cleared together before the rebuild, so
								// their indexes stay aligned.
								list_picUrl.clear();
								adapter_file.setData(list_picUrl);
								list_pic.clear();
								list_file.clear();
								list_picSwip.clear();
								list_picBig.clear();
								for (int i = 0; i < ja.size(); i++) {
									FileEntity entity = ja.getObject(i,FileEntity.class);
									// Reset for each entity, so a type found for an earlier row
									// cannot carry over.
									file_type = null;
									
									// A picture's type is taken from its thumbnail name, or from
									// sname if there is no thumbnail. A file's type is taken from
									// sname only.
									if(entity.getItype().equals("图片")){
										if (entity.getThumbnail() != null&&!"".equals(entity.getThumbnail())) {
											file_type = OpenFiles.getTypeByFileName(context, entity.getThumbnail());
											ll_file.setVisibility(View.VISIBLE);
										}else if(entity.getSname() != null&&!"".equals(entity.getSname())){
											file_type = OpenFiles.getTypeByFileName(context, entity.getSname());
											ll_file.setVisibility(View.VISIBLE);
										}
									}else if(entity.getItype().equals("文件")){
										if (entity.getSname() != null&&!"".equals(entity.getSname())) {
											file_type = OpenFiles.getTypeByFileName(context, entity.getSname());
											ll_file.setVisibility(View.VISIBLE);
										}
									}
									// Only entries with a recognised type are kept. Images go to
									// the photo lists, with sname as the full picture and the
									// thumbnail (or sname) as the grid picture. Other types show
									// sname in the grid.
									if(file_type != null&&!file_type.equals("")){
										list_file.add(entity);
										ll_file.setVisibility(View.VISIBLE);
										String picBig,picUrl;
										if(file_type.equals("image")){
											picBig = entity.getSname();
											if(entity.getThumbnail()!=null){
												picUrl = entity.getThumbnail();
											}else {
												picUrl = entity.getSname();
											}
											list_picSwip.add(picUrl);
											list_picBig.add(picBig);
										}else {
											picUrl = entity.getSname();
										}
										list_picUrl.add(picUrl);
										list_pic.add(entity.getSname());
									}else{
										ll_file.setVisibility(View.GONE);
									}
								}
								// Pushes the rebuilt list to the grid once, after the loop.
								adapter_file.setData(list_picUrl);
								Log.e("list_picUrl", list_picUrl.size()+"");
							}else{
								ll_file.setVisibility(View.GONE);
							}
						} else {
							if ("1".equals(oJsonObject.getString("scode"))) {
								Intent intent=new Intent(context,LoginActivity.class);
								startActivity(intent);
							} else {
								if (!"".equals(oJsonObject.getString("msg"))) {
									Toast.makeText(context,
											oJsonObject.getString("msg"),
											Toast.LENGTH_SHORT).show();
								}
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
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,HttpRequest.HttpMethod.POST, URLUtil.filelist(), params, mRequestCallBack);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the grid position and indexes list_file. A match in list_picBig opens the photo
		// dialog at that picture. Any other attachment is opened as a local file.
		int photoIndex = list_picBig.indexOf(list_file.get(arg2).getSname());
		if (photoIndex >= 0) {
			dialogPhoto.setUrl(list_picBig);
			dialogPhoto.showDialog(photoIndex,-2);
		} else {
			File file_file = new File(StaticValues.url_file, list_file.get(arg2)
					.getSname());
			// A name that resolves outside StaticValues.url_file, such as one containing "../",
			// makes the tap do nothing.
			if (!isInsideFolder(new File(StaticValues.url_file, "."), file_file)) {
				return;
			}
			// A missing file is downloaded to that path and then opened. An existing file is
			// opened directly.
			if (!file_file.exists()) {
				RequestCallBack<File> callBack = new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						Log.e("WX", "文件下载成功！");
						OpenFiles.intentByPath(context, arg0.result);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						PublicMethod.errorToast(context, arg0);
					}
				};
				HttpHandler handler = null;
				MHttpUtils.httpDownloadFile(context,
						list_file.get(arg2).getSname(), file_file.getPath(),
						callBack, handler);
			} else {
				OpenFiles.intentByPath(context, file_file);
			}
		}
	}
	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The separator is appended
	 * so that a base of /x/files does not match /x/filesB/a. The base is passed as folder/".",
	 * which canonicalises to the folder itself. Any IOException returns false.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reloads the detail after ToApproveActivity returns result code 1.
		if(requestCode ==1 && resultCode == 1){
			netGetData();
		}
		
		if (requestCode == 200 && data != null) {
			// The picker returns the chosen uids. Names are looked up in a contacts map read from
			// a file on external storage.
			strs_chaosong = data.getStringArrayExtra("everybody");
			if (strs_chaosong != null && strs_chaosong.length != 0) {
				StringBuffer sb_name = new StringBuffer();
				// This local sb_id shadows the field, so the participant id string used by the
				// buttons is not changed here.
				StringBuffer sb_id  = new StringBuffer();
				HashMap<String, Map<String, String>> users = 
						(HashMap<String, Map<String, String>>) FileUtil.getObjectFromFile(Environment.getExternalStorageDirectory().toString(), "contacts");
				for (String str_id : strs_chaosong) {
					sb_name.append(users.get(str_id).get("uname") + ",");
					sb_id.append(str_id+",");
				}
				if (sb_name != null && sb_name.length() > 0) {
					sb_name.deleteCharAt(sb_name.length() - 1);
				}
				if (sb_id != null && sb_id.length() > 0) {
					sb_id.deleteCharAt(sb_id.length() - 1);
				}
				// For example, the picks {"7","9"} become "7,9" and are posted at once by
				// netGetSong.
				str_id_chaosong = sb_id.toString();
				netGetSong();	
			}
			
		}
		

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent replaces the stored one, so getIntent and the reload use the new id.
		setIntent(intent);
		id_ = getIntent().getStringExtra("id_");
		netGetData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The analytics session is started here and paused in onPause, keeping the two calls
		// paired.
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
		// The dialog helper is released only when the activity is really finishing, not on a
		// configuration restart.
		if (isFinishing()) {
			dialogTools = null;
		}
	}

}
