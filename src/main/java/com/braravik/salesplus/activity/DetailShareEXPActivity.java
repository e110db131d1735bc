/*
 * Shows one shared experience post (its text, author, tag, praise count, attachments and a paged
 * comment list) and lets the user praise it and post comments. onCreate checks the login, binds
 * the views and calls netGetData. The first attachment and comment requests, and the praise click
 * handler, start only after that detail request succeeds. Every request goes through MHttpUtils,
 * and each callback writes straight to the views; a false "success" flag is passed to ErrUtilLogin
 * or turned into a ReLogin event. Paging state (page, rows, pullMode, isRefresh) is shared by
 * pull-to-refresh, load-more and comment posting, and finishPull closes whichever gesture started
 * the list request.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braravik.salesplus.R;
import com.braravik.salesplus.adapter.GridFileAdapter;
import com.braravik.salesplus.application.DemoApplication;
import com.braravik.salesplus.downrefresh.PullToRefreshLayout;
import com.braravik.salesplus.downrefresh.PullableScrollView;
import com.braravik.salesplus.entity.DetailShareExpCommentEntity;
import com.braravik.salesplus.entity.FileEntity;
import com.braravik.salesplus.events.ReLogin;
import com.braravik.salesplus.utils.CommonUtils;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.ErrUtilLogin;
import com.braravik.salesplus.utils.EventBus;
import com.braravik.salesplus.utils.FormatTools;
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
 * Acts as its own click, grid-item and pull listener, so all network callbacks and gestures work
 * on this instance's fields.
 */
public class DetailShareEXPActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener,
		PullToRefreshLayout.OnRefreshListener {

	private Context context;
	private DialogTools dialogTools;

	//个人信息
	private ImageLoader imageLoader;
	private ImageView iv_face;
	private TextView tv_face, tv_name,tv_time;
	private LinearLayout ll_back;
	private TextView tv_title, tv_comment_num;
	
	//经验
	private TextView tv_exp_title,tv_content,tv_tag;
	private LinearLayout ll_tag;
	/**
	 * Post id taken from the launching intent; it is sent as id_ or td_id_ in every request here.
	 */
	private String id;

	// 赞
	private ImageView iv_agree;
	private TextView tv_agree;
	private LinearLayout ll_agree;
	/**
	 * Raw "no_zan" value from the server; "0" selects the praised icon and "1" makes the praise
	 * click show the success text. Both branches send the same request to addcountzan.
	 */
	private String isAgree;
	
	// 评论列表
	private EditText et_pinglun;
	private Button btn_send;
	private LinearLayout ll_list;
	private View view_line;

	//附件
	private String file_type;
	private LinearLayout ll_file;
	private GridView gv_file;
	private GridFileAdapter adapter_file;
	/**
	 * Attachments in grid order; entry n here matches entry n in list_picUrl because both are
	 * appended in the same step in netGetFile, and onItemClick relies on that.
	 */
	private List<FileEntity> list_file;
	private List<String> list_pic = new ArrayList<>();	// 所有类型文件列表
	private List<String> list_picSwip = new ArrayList<>();	// 列表缩略图地址集合
	private List<String> list_picUrl = new ArrayList<>();	// 附件列表显示地址集合
	private List<String> list_picBig = new ArrayList<>();	// 大图浏览地址集合

	// 数据集
	private List<DetailShareExpCommentEntity> list = new ArrayList<DetailShareExpCommentEntity>();
	
	// 刷新控件
	private PullToRefreshLayout ll_refresh;
	private PullableScrollView lv_refresh;

	// 查询列表的参数
	private int rows = 10;
	/**
	 * One-based comment page. It is reset to 1 by refresh and after posting a comment, raised by
	 * load-more, and stepped back by finishPull when a load-more fails.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_RESIZE shrinks the layout when the keyboard opens so the comment box stays
		// visible, and STATE_HIDDEN keeps the keyboard closed on entry.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_detail_share_exp);
		// 注册事件总线
		EventBus.getInstance().register(this);
		id = getIntent().getStringExtra("id");
		// An empty global username means no session, so the splash screen is started and this
		// activity finishes.
		if (StaticValues.username.equals("")) {
			T.showShort(this, "您还没有登录");
			startActivity(new Intent(this, SplashActivity.class));
			finish();
		}
		// initView must run before setLisener and the lines below, since they use the views and
		// the context it assigns.
		initView();
		setLisener();
		//配置窗体
		ll_back.setVisibility(View.VISIBLE);
		tv_title.setText("经验详情");
		// Comments stay hidden until updateList receives at least one row.
		ll_list.setVisibility(View.GONE);
		// The adapter is built on list_picUrl, the same list netGetFile fills before calling
		// setData.
		adapter_file = new GridFileAdapter(context, list_picUrl);
		gv_file.setAdapter(adapter_file);
		// 获取详情
		netGetData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// context is assigned here and not at field creation, so nothing may use it before
		// initView runs.
		context = this;
		dialogTools = new DialogTools();
		imageLoader = ImageLoader.getInstance();

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		iv_face = (ImageView) findViewById(R.id.iv_face);
		tv_face = (TextView) findViewById(R.id.tv_face);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_time = (TextView) findViewById(R.id.tv_sendtime);
		tv_exp_title = (TextView) findViewById(R.id.tv_exp_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_tag = (TextView) findViewById(R.id.tv_tag);
		tv_comment_num = (TextView) findViewById(R.id.tv_comment_num);
		ll_tag = (LinearLayout) findViewById(R.id.ll_tag);

		ll_list = (LinearLayout) findViewById(R.id.ll_list);
		view_line = (View) findViewById(R.id.view_line);
		ll_refresh = (PullToRefreshLayout) findViewById(R.id.ll_refresh);
		lv_refresh = (PullableScrollView) findViewById(R.id.lv_refresh);

		iv_agree = (ImageView) findViewById(R.id.iv_agree);
		tv_agree = (TextView) findViewById(R.id.tv_agree);
		ll_agree = (LinearLayout) findViewById(R.id.ll_agree);

		et_pinglun = (EditText) findViewById(R.id.et_pinglun);
		btn_send = (Button) findViewById(R.id.btn_send);

		list_file = new ArrayList<FileEntity>();
		ll_file = (LinearLayout) findViewById(R.id.ll_file);
		gv_file = (GridView) findViewById(R.id.gv_file);
		// dialogPhoto is declared further down, but it must exist before any grid click.
		dialogPhoto = new PhotoDialog(context);
	}

	/**
	 * 设置监听
	 */
	private void setLisener() {
		btn_send.setOnClickListener(this);
		gv_file.setOnItemClickListener(this);
		ll_refresh.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:// 发送评论
			// Blank or whitespace-only text is rejected before the other checks run.
			if (et_pinglun.getText().toString().trim().length() == 0) {
				T.showShort(context, "评论内容不能为空");
				break;
			}
			// 是否包含表情
			if (FormatTools.containsEmoji(et_pinglun.getText().toString())) {
				T.showShort(context, "评论内容不能输入表情");
				break;
			}
			// Length is measured on the untrimmed text: "a" fails, while " a " (three characters)
			// passes, since trimming only served the blank check.
			if (et_pinglun.getText().toString().length() < 2
					|| et_pinglun.getText().toString().length() > 400) {
				Toast.makeText(context, "评论内容2-400位字符", Toast.LENGTH_SHORT).show();
				break;
			}
			// The request is sent only when all three checks pass.
			netGetComment();
			break;

		default:
			break;
		}
	}

	/**
	 * 请求经验详情信息
	 */
	private void netGetData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id_", ""
				+ id + "");

		// The loading dialog is shown and dismissed only while the activity isn't finishing, so a
		// callback that arrives after finish leaves the window alone.
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

			@Override
			public void onStart() {
				if (!isFinishing()) {
					dialogTools.showDialog(context, "");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (!isFinishing()) {
					dialogTools.dismissDialog();
				}
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!isFinishing()) {
					dialogTools.dismissDialog();
				}
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject
								.parseObject(responseInfo.result);
						// Everything below is parsed inside the try, so a missing field or a bad
						// number throws and ends in the "未知异常" toast instead of a crash.
						if (oJsonObject.getBoolean("success")) {
							// 获得请求成功
							if (!oJsonObject.getString("msg").equals("")) {
								Toast.makeText(context,
										oJsonObject.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
							JSONObject jo = oJsonObject.getJSONObject("expshare");
							String share_title = jo.getString("share_title");
							tv_exp_title.setText(share_title == null ? "" : share_title);
							String share_context = jo.getString("share_context");
							tv_content.setText(share_context == null ? "" : share_context);
							String labeltag = jo.getString("labeltag");
							// A null tag hides the whole tag row instead of showing an empty
							// label.
							if(labeltag == null){
								ll_tag.setVisibility(View.GONE);
							}else{
								ll_tag.setVisibility(View.VISIBLE);
								tv_tag.setText(labeltag);
							}
							String uname = jo.getString("uname");
							tv_name.setText(uname == null ? "" : uname);
							String add_time = jo.getString("add_time");
							tv_time.setText(add_time == null ? "" : add_time);
							String com_count = jo.getString("com_count");
							tv_comment_num.setText(com_count == null ? "" : com_count);
							String user_pic = jo.getString("user_pic");
							// Without a picture URL, the image view is hidden and a text avatar is
							// shown instead.
							if (user_pic!=null && !user_pic.equals("")) {
								imageLoader.displayImage(user_pic,
										iv_face,
										DemoApplication.getInstance().options_face_ju);
							} else {
								iv_face.setVisibility(View.GONE);
								tv_face.setVisibility(View.VISIBLE);
								// The last character of the user name is used as a text avatar. A
								// null or empty name leaves the text avatar blank.
								String tx = (uname == null || uname.length() == 0) ? ""
										: "" + uname.charAt(uname.length() - 1);
								tv_face.setText(tx);
							}
							// 是否点赞
							tv_agree.setText("赞");
							String agree = jo.getString("praise_count");
							// Count text: null, empty or "0" keeps "赞", "7" shows 7, and "150"
							// shows "99+". A non-numeric value throws in parseInt and is caught
							// below.
							if (agree != null && agree.length() > 0 && !agree.equals("0")) {
								int int_agree = Integer.parseInt(agree);
								tv_agree.setText(int_agree > 99 ? "99+"
										: int_agree + "");
							}
							isAgree = jo.getString("no_zan");
							if (isAgree != null && isAgree.equals("0")) {
								iv_agree.setImageResource(R.drawable.qzone_picviewer_bottom_praise_icon);
							} else {
								iv_agree.setImageResource(R.drawable.qzone_picviewer_bottom_unpraise_icon);
							}
							// The listener is attached only after a successful load, so the praise
							// area does nothing before then. It reads isAgree at click time, so
							// later values from netGetUpdata take effect.
							ll_agree.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									if ("1".equals(isAgree)) {
										T.showShort(context, "点赞成功");
										netGetZan(id);
									} else {
										T.showShort(context, "取消点赞");
										netGetZan(id);
									}
								}
							});
							//更新附件和评论信息
							netGetFile();
							// Attachments and comments are requested together and may complete in
							// either order. The comment list later overwrites tv_comment_num with
							// its own total.
							netGetList();

						} else {
							// 失败逻辑
							ErrUtilLogin el = new ErrUtilLogin();
							// When isOvertime returns true, el.login() is called; otherwise the
							// failure shows nothing.
							if (el.isOvertime(context, oJsonObject))
								el.login();
						}

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT)
								.show();
					}

				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Sent as POST, although the parameters are added as query-string parameters.
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpMethod.POST,
				URLUtil.findexpshare(), params, mRequestCallBack);
	}

	/**
	 * 点赞
	 */
	private void netGetZan(String id) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id_", id + "");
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
						// On success the detail is fetched again through netGetUpdata instead of
						// changing the count locally, so the shown count and icon come from the
						// server.
						if (oJsonObject.getBoolean("success")) {
							// 请求成功
							netGetUpdata();
						}
					} catch (Exception e) {
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpMethod.POST,
				URLUtil.addcountzan(), params, mRequestCallBack);
	}

	/**
	 * 刷新赞数据
	 */
	private void netGetUpdata() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id_", "" + id + "");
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
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							// 获得请求成功
							if (!oJsonObject.getString("msg").equals("")) {
							}
							// Uses the same detail endpoint as netGetData but reads back only
							// praise_count and no_zan. Title, content, attachments and comments
							// are left as they are.
							JSONObject jo = oJsonObject.getJSONObject("expshare");
							// 是否点赞
							tv_agree.setText("赞");
							String agree = jo.getString("praise_count");
							// Same count rule as in netGetData: null, empty or "0" keeps the
							// label, and anything above 99 shows "99+".
							if (agree != null && agree.length() > 0 && !agree.equals("0")) {
								int int_agree = Integer.parseInt(agree);
								tv_agree.setText(int_agree > 99 ? "99+" : int_agree + "");
							}
							isAgree = jo.getString("no_zan");
							if (isAgree != null && isAgree.equals("0")) {
								iv_agree.setImageResource(R.drawable.qzone_picviewer_bottom_praise_icon);
							} else {
								iv_agree.setImageResource(R.drawable.qzone_picviewer_bottom_unpraise_icon);
							}
						} else {
							// 失败逻辑
							ErrUtilLogin el = new ErrUtilLogin();
							if (el.isOvertime(context, oJsonObject))
								el.login();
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
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpMethod.POST,
				URLUtil.findexpshare(), params, mRequestCallBack);
	}
	
	/**
	 * 获得评论列表
	 */
	private void netGetList() {
		RequestParams params = new RequestParams();
		// page and rows pick which slice of comments the server returns, for example page 2 with
		// rows 10.
		params.addQueryStringParameter("td_id_", id);
		params.addQueryStringParameter("page", page + "");
		params.addQueryStringParameter("rows", rows + "");
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// isRefresh records the outcome that finishPull reads, so a failure closes any
				// pull gesture as failed.
				isRefresh=false;
				PublicMethod.errorToast(context, error);
				finishPull();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				isRefresh = true;
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject
								.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							// 获得评论列表成功
							if (page == 1) {
								ll_list.removeAllViews();
							}
							// list holds only the latest page and serves as the input to
							// updateList, not as the full set of comments.
							list.clear();
							JSONArray jsonArray = oJsonObject.getJSONArray("rows");
							// An empty page returns early with isRefresh still true, so finishPull
							// reports success and a load-more keeps the raised page number.
							if (jsonArray == null || jsonArray.size() == 0) {
								finishPull();
								return;
							}
							for (int i = 0; i < jsonArray.size(); i++) {
								list.add(jsonArray
										.getObject(i,
												DetailShareExpCommentEntity.class));
							}
							// The total from the list response replaces the count set by
							// netGetData.
							String com_count = oJsonObject.getString("total");
							tv_comment_num.setText(com_count == null ? "" : com_count);
							updateList();

						} else {
							// 失败逻辑
							ErrUtilLogin el = new ErrUtilLogin();
							if (el.isOvertime(context, oJsonObject))
								el.login();
							isRefresh=false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						isRefresh = false;
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					isRefresh=false;
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
				// Reached on every success path except the early return above, which calls
				// finishPull itself. pullMode is 0 after the first call, so a second call would do
				// nothing.
				finishPull();
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpMethod.POST,
				URLUtil.queryexpsharecomment(), params, mRequestCallBack);
	}
	
	
	/**
	 * 增加评论
	 */
	private void netGetComment() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id_", id);
		// Sends the text as typed, leading and trailing spaces included.
		params.addQueryStringParameter("text", et_pinglun.getText().toString());
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

			@Override
			public void onStart() {
				if (!isFinishing()) {
					dialogTools.showDialog(context, "正在评论");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (!isFinishing()) {
					dialogTools.dismissDialog();
				}
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!isFinishing()) {
					dialogTools.dismissDialog();
				}
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject
								.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							// 请求成功
							if (!oJsonObject.getString("msg").equals("")) {
								Toast.makeText(context,
										oJsonObject.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
							et_pinglun.setText("");
							// Page 1 makes netGetList clear the old rows and show the newest
							// comments. pullMode is 0 here, so finishPull leaves the refresh view
							// untouched.
							page = 1;
							// Moves the scroll view to a fixed vertical offset of 200 pixels
							// before the reload.
							lv_refresh.scrollTo(0, 200);
							netGetList();

						} else if ("1".equals(oJsonObject.getString("scode"))) {
							EventBus.getInstance().post(new ReLogin());
						} else {
							if (!"".equals(oJsonObject.getString("msg"))) {
								Toast.makeText(context,
										oJsonObject.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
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
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpMethod.POST,
				URLUtil.addcomment(), params, mRequestCallBack);
	}

	/**
	 * 刷新评论
	 */
	private void updateList() {
		
		// netGetList returns before calling here when a page is empty, so on that path list always
		// has rows and this branch is not taken.
		if (list.size() == 0) {
			view_line.setVisibility(View.GONE);
			ll_list.setVisibility(View.GONE);
		} else {
			view_line.setVisibility(View.VISIBLE);
			ll_list.setVisibility(View.VISIBLE);
			for (int i = 0; i < list.size(); i++) {
				DetailShareExpCommentEntity entity = list.get(i);
				// Each comment gets its own inflated row added to ll_list, with no adapter or view
				// reuse, so every loaded comment stays on screen as a view.
				LinearLayout layout = (LinearLayout) getLayoutInflater()
						.inflate(R.layout.item_comment_share, null);
				ImageView iv_con = (ImageView) layout
						.findViewById(R.id.iv_face);
				TextView tv_con = (TextView) layout.findViewById(R.id.tv_face);
				TextView tv_name = (TextView) layout.findViewById(R.id.tv_name);
				TextView tv_content = (TextView) layout.findViewById(R.id.tv_content);
				TextView tv_time = (TextView) layout.findViewById(R.id.tv_sendtime);
				tv_name.setText(entity.getUname());
				tv_content.setText(entity.getText());
				tv_time.setText(entity.getCreate_time());

				if (entity.getUser_pic() != null
						&& !entity.getUser_pic().equals("")) {
					imageLoader.displayImage(entity.getUser_pic(), iv_con,
							DemoApplication.getInstance().options_face_ju);
				} else {
					// Same text-avatar rule as for the post author: the last character of the
					// name, or blank when the name is null or empty.
					iv_con.setVisibility(View.GONE);
					tv_con.setVisibility(View.VISIBLE);
					String uname = entity.getUname();
					String tx = (uname == null || uname.length() == 0) ? ""
							: "" + uname.charAt(uname.length() - 1);
					tv_con.setText(tx);
				}

				ll_list.addView(layout);
			}

		}
	}
	
	
	/**
	 * 获得文件列表
	 */
	private void netGetFile() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("td_id_", id);
		params.addQueryStringParameter("td_type_", "6");// 6 经验下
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
							// 文件列表获取成功
							JSONArray ja = oJsonObject.getJSONArray("rows");
							if (ja == null || ja.size() == 0) {
								ll_file.setVisibility(View.GONE);
								return;
							}
							// page here is the comment page, which is 1 on the first load, so the
							// grid's URL list is cleared before it is filled.
							if (page == 1) {
								list_picUrl.clear();
								adapter_file.setData(list_picUrl);
							}
							for (int i = 0; i < ja.size(); i++) {
								FileEntity entity = ja.getObject(i, FileEntity.class);
								// Only entries that yield a file type are added to list_file, so it
								// matches the grid.
								file_type = null;

								// Pictures take their type from the thumbnail when one is present,
								// otherwise from sname; files use sname only. Any other item type
								// leaves file_type null.
								if (entity.getItype().equals("图片")) {// 图片类型
									if (entity.getThumbnail() != null && !"".equals(entity.getThumbnail())) {
										file_type = OpenFiles.getTypeByFileName(context,entity.getThumbnail());// 取出文件扩展类型
										ll_file.setVisibility(View.VISIBLE);
									} else if (entity.getSname() != null && !"".equals(entity.getSname())) {
										file_type = OpenFiles.getTypeByFileName(context,entity.getSname());// 取出文件扩展类型
										ll_file.setVisibility(View.VISIBLE);
									}
								} else if (entity.getItype().equals("文件")) {// 文件类型
									if (entity.getSname() != null && !"".equals(entity.getSname())) {
										file_type = OpenFiles.getTypeByFileName(context,entity.getSname());// 取出文件扩展类型
										ll_file.setVisibility(View.VISIBLE);
									}
								}

								// file_type is reset per entry, so an entry with no usable name is
								// left out.
								if (file_type != null && !file_type.equals("")) {
									ll_file.setVisibility(View.VISIBLE);
									String picUrl = "";
									String picBig = "";
									// For images, the grid shows the thumbnail when it is non-null
									// and the viewer gets sname; other files show sname in the
									// grid.
									if (file_type.equals("image")) {
										picUrl = entity.getSname();
										picBig = entity.getSname();
										if (entity.getThumbnail() != null) {
											picUrl = entity.getThumbnail();
										}
										list_picSwip.add(picUrl);
										list_picBig.add(picBig);
									} else {
										picUrl = entity.getSname();
									}
									list_file.add(entity);
									list_picUrl.add(picUrl);
									list_pic.add(entity.getSname());
								} else {
									ll_file.setVisibility(View.GONE);
								}
							}

							// After the loop the section is shown whenever rows came back, even if
							// every entry was skipped, which overrides the per-entry visibility
							// set above.
							ll_file.setVisibility(View.VISIBLE);
							adapter_file.setData(list_picUrl);
						} else if ("1".equals(oJsonObject.getString("scode"))) {
							EventBus.getInstance().post(new ReLogin());
						} else {
							if (!"".equals(oJsonObject.getString("msg"))) {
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
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,HttpMethod.POST, URLUtil.filelist(), params, mRequestCallBack);
	}
	
	private PhotoDialog dialogPhoto;// 图片浏览

	private boolean isRefresh=true;
	private int pullMode = 0;// 0 无, 1 下拉刷新, 2 上拉加载

	/**
	 * Closes the gesture named by pullMode: 1 ends a refresh, 2 ends a load-more, and 0 (the first
	 * load or a reload after a comment) does nothing. The status is 0 when isRefresh is true and 1
	 * otherwise. Example: a load-more raises page from 2 to 3 and the request fails, so page goes
	 * back to 2 and the next load-more asks for 3 again.
	 */
	private void finishPull() {
		if (pullMode == 1) {
			ll_refresh.refreshFinish(isRefresh ? 0 : 1);
		} else if (pullMode == 2) {
			if (!isRefresh && page > 1) {
				page -= 1;
			}
			ll_refresh.loadmoreFinish(isRefresh ? 0 : 1);
		}
		pullMode = 0;
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// When offline, the gesture is closed at once with status 1 and page is left unchanged.
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (ll_refresh != null) {
				ll_refresh.refreshFinish(1);
			}
		} else {
			// Refresh always restarts at page 1, which makes netGetList clear the rows already
			// shown.
			page = 1;
			// netGetList only starts an asynchronous request; the refresh is finished when it returns.
			pullMode = 1;
			netGetList();
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (ll_refresh != null) {
				ll_refresh.loadmoreFinish(1);
			}
		} else {
			// page is raised before the request, and finishPull undoes it if the request fails.
			page ++;
			// As in onRefresh, loading is finished when the request returns, and a failure steps
			// the page back.
			pullMode = 2;
			netGetList();
		}
	}
	
	//文件点击跳转
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// position indexes list_file, which lines up with the grid's list_picUrl.
		String names = OpenFiles.getTypeByFileName(context, list_file.get(position).getSname());
		if (names.equals("image")) {
			// 大图浏览
			dialogPhoto.setUrl(list_picBig);
			// list_picBig holds the sname of each image, so indexOf finds this image's slot in the
			// viewer; with duplicate names, the first match is used.
			dialogPhoto.showDialog(list_picBig.indexOf(list_file.get(position).getSname()), -2);
		} else {
			// 打开文件
			File file_file = new File(StaticValues.url_file,list_file.get(position).getSname());
			// Canonical paths keep the local copy inside StaticValues.url_file; a name such as
			// "../x" resolves outside that folder and is refused.
			if (!isWithinFolder(new File(StaticValues.url_file, ""), file_file)) {
				Toast.makeText(context, "无法打开文件", Toast.LENGTH_SHORT).show();
				return;
			}
			// A missing local copy is first downloaded to file_file's path and passed to
			// OpenFiles.intentByPath in the success callback; an existing copy is passed directly.
			if (!file_file.exists()) {
				RequestCallBack<File> callBack = new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						Log.e("WX", "文件下载成功！");
						OpenFiles.intentByPath(context, responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						PublicMethod.errorToast(context, error);
					}
				};
				HttpHandler handler = null;
				MHttpUtils.httpDownloadFile(context, list_file.get(position).getSname(), file_file.getPath(), callBack,handler);
			} else {
				OpenFiles.intentByPath(context, file_file);
			}
		}
	}

	/**
	 * Compares canonical paths with a trailing separator added, so "/a/files" becomes "/a/files/"
	 * and "/a/files2/x" does not match by prefix. An IOException while resolving a path counts as
	 * outside.
	 */
	private static boolean isWithinFolder(File folder, File file) {
		try {
			String folderPath = folder.getCanonicalPath();
			if (!folderPath.endsWith(File.separator)) {
				folderPath += File.separator;
			}
			return file.getCanonicalPath().startsWith(folderPath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 获取屏宽
	 */
	private int getDisplayWidth() {
		// Returns the width of the default display in pixels.
		WindowManager wm = this.getWindowManager();
		Display d = wm.getDefaultDisplay();
		int width = (int) d.getWidth(); 
		return width;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports this screen to the analytics agent; it is paired with the call in onPause.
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
		// Callbacks that dismiss the dialog check isFinishing before using this field, so it is
		// only dropped when that is true.
		if (isFinishing()) {
			dialogTools = null;
		}
		// 反注册事件
		EventBus.getInstance().unregister(this);
	}
}
