/*
 * Shows one daily, weekly or monthly report, looked up by the "id_" intent extra, with its
 * recipients, CC names, auto-gathered totals, summary, target and plan text, and a paged comment
 * list below. onCreate starts a contacts request and a detail request. The detail callback fills
 * the views and then starts the first comment-list request. Posting a comment resets page to 1 and
 * reloads the list. Pull-down and pull-up set page and loadMode before calling netGetList, whose
 * callback reports the outcome to the PullToRefreshLayout through finishLoad. onNewIntent reloads
 * the detail for a new report id on the same instance.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.braravik.salesplus.downrefresh.PullToRefreshLayout;
import com.braravik.salesplus.downrefresh.PullableScrollView;
import com.braravik.salesplus.entity.EveryBodyEntity;
import com.braravik.salesplus.entity.ReportCommentEntity;
import com.braravik.salesplus.entity.UserEntity;
import com.braravik.salesplus.events.ReLogin;
import com.braravik.salesplus.utils.CommonUtils;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.EventBus;
import com.braravik.salesplus.utils.FormatTools;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.SPUtil;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.T;
import com.braravik.salesplus.utils.URLUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailWAMActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshLayout.OnRefreshListener {

	/**
	 * Used by updateList to inflate one item_detail_info row per comment.
	 */
	private LayoutInflater inflater;
	private Context context;
	private ImageLoader imgloader;
	private DialogTools dialogTools;
	/**
	 * Pull container; finishLoad ends its refresh or load-more gesture with code 0 for success or
	 * 1 for failure.
	 */
	private PullToRefreshLayout ll_refresh;
	/**
	 * Scroll view that updateList scrolls once new comment rows are added.
	 */
	private PullableScrollView lv_refresh;


	private LinearLayout ly_bottom;
	private LinearLayout ll_back;
	private TextView tv_title;
	/**
	 * Hidden in onCreate and onNewIntent; a click on it switches the screen into edit mode through
	 * XiuGaiDetail.
	 */
	private LinearLayout ll_new;
	/**
	 * Shown only by XiuGaiDetail when the edit fields appear.
	 */
	private LinearLayout ll_botton;
	private TextView tv_type;
	/**
	 * A tap on this area hides the soft keyboard (see onClick).
	 */
	private LinearLayout ll_detailWam;
	private TextView tv_date;
	/**
	 * Receives the comma-joined names of every "接收人" entry.
	 */
	private TextView tv_jieshou;
	/**
	 * Receives the comma-joined names of every "抄送人" entry.
	 */
	private TextView tv_fasong;
	private TextView tv_autoInfo;

	// 自动报表汇总
	private TextView tv_addNum;
	/**
	 * With tv_addNum and tv_numPlay, shows one of the first three comma-separated parts of the
	 * report's "gather" string.
	 */
	private TextView tv_finNum;
	private TextView tv_numPlay;
	/**
	 * Its text is sent with new comments, and also as the "text" parameter of every comment-list
	 * request.
	 */
	private EditText et_comment;
	private Button btn_comment;

	// 编辑
	private  EditText et_include;
	/**
	 * Edit fields whose contents netGetXiugGai sends as "summary", "target" and "plan".
	 */
	private  EditText et_target;
	private  EditText et_next;
	private Button btn_no;
	private  Button btn_send;

	// 主要总结
	private  TextView tv_include_;
	private  TextView tv_target_;
	/**
	 * Read-only views holding the report's summary, target and plan; XiuGaiDetail hides them in
	 * favour of the edit fields.
	 */
	private TextView tv_include;
	private  TextView tv_target;
	private  TextView tv_next;

	/**
	 * Comment rows are appended here; it is cleared only when page 1 is loaded.
	 */
	private LinearLayout ll_commentList;

	/**
	 * 日报周报月报情况
	 */
	private String type;
	public Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
	public Integer mapi = 0;
	public List<String> list_key = new ArrayList<String>();

	// 接收人和抄送人
	private List<EveryBodyEntity> everyBobies;
	/**
	 * Builds the CC names in netGetData; it is recreated on each detail load with a non-empty
	 * "everybody" array.
	 */
	private StringBuffer sb;
	/**
	 * Builds the recipient names in the same way as sb.
	 */
	private StringBuffer sb_jieshou;

	// 评论列表
	private List<ReportCommentEntity> reportCommentEntities;
	/**
	 * Page size sent as "rows"; with page it selects which comments are returned.
	 */
	private int rows = 10;
	/**
	 * One-based page index. onLoadMore raises it, and it is lowered again when a load-more fails
	 * or returns no rows.
	 */
	private int page = 1;
	/**
	 * Set by finishLoad to the outcome of the latest comment-list request.
	 */
	private boolean isRefresh = true;
	// 0 无，1 下拉刷新，2 上拉加载
	private int loadMode = 0;

	// 用户ID、报告ID
	private String id;
	/**
	 * Report id sent as "id_" with every request on this screen.
	 */
	private String id_;
	// 用户
	private List<UserEntity> list;

	

	/**
	 * 键盘弹框的时候不覆盖上面的类容。也就于所设置的android:windowSoftInputMode是adjustResize
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The soft-input flags also keep the keyboard hidden when the screen opens.
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.setContentView(R.layout.activity_detail_wam);
		// Registration is matched by the unregister call in onDestroy.
		EventBus.getInstance().register(this);
		// An empty StaticValues.username is treated as not logged in, so the splash screen is
		// started.
		if (StaticValues.username.equals("")) {
			T.showShort(this, "您还没有登录");
			Intent intent = new Intent(this, SplashActivity.class);
			this.startActivity(intent);
			DetailWAMActivity.this.finish();
		}


		// initView must run first: it assigns context, and the SPUtil.get call and both requests
		// below read context.
		initView();
		setLisener();
		id = SPUtil.get(context, "user_id");
		// The intent's "type" is only a starting value; netGetData replaces it with the type held
		// in the report.
		id_ = getIntent().getStringExtra("id_");
		type=getIntent().getStringExtra("type");
		// Both requests start one after the other and share the single dialogTools loading dialog.
		netGetContacts(); // 联系人
		netGetData();

		ll_back.setVisibility(View.VISIBLE);
		tv_title.setText("报告详情");
		ll_new.setVisibility(View.GONE);
		// The comment list stays hidden until updateList receives at least one row.
		ll_commentList.setVisibility(View.GONE);

	}

	/**
	 * Looks up every view once and creates the lists that later reloads reuse rather than replace.
	 */
	private void initView() {

		// 标题
		context = this;
		ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		ll_new = (LinearLayout) this.findViewById(R.id.ll_new);
		dialogTools = new DialogTools();

		// 报告详情
		tv_type = (TextView) this.findViewById(R.id.tv_type);
		ll_detailWam = (LinearLayout) this.findViewById(R.id.ll_detailWam);
		tv_date = (TextView) this.findViewById(R.id.tv_date);
		tv_jieshou = (TextView) this.findViewById(R.id.tv_jieshou);
		tv_fasong = (TextView) this.findViewById(R.id.tv_fasong);
		ll_refresh = (PullToRefreshLayout) this.findViewById(R.id.ll_refresh);
		lv_refresh = (PullableScrollView) this.findViewById(R.id.lv_refresh);
		tv_autoInfo = (TextView) this.findViewById(R.id.tv_autoInfo);

		// 自动报表汇总
		tv_addNum = (TextView) this.findViewById(R.id.tv_addNum);
		tv_finNum = (TextView) this.findViewById(R.id.tv_finNum);
		tv_numPlay = (TextView) this.findViewById(R.id.tv_numPlay);

		// 主要总结
		et_include = (EditText) this.findViewById(R.id.et_include);
		et_target= (EditText) this.findViewById(R.id.et_target);
		et_next= (EditText) this.findViewById(R.id.et_next);
		tv_include_=(TextView)this.findViewById(R.id.tv_include_);
		tv_target_=(TextView)this.findViewById(R.id.tv_target_);
		tv_include=(TextView)this.findViewById(R.id.tv_include);
		tv_target=(TextView)this.findViewById(R.id.tv_target);
		tv_next=(TextView)this.findViewById(R.id.tv_next);
		

	
		

		ll_commentList = (LinearLayout) this
				.findViewById(R.id.ll_commentList);
		inflater = getLayoutInflater();
		imgloader = ImageLoader.getInstance();
		et_comment = (EditText) this.findViewById(R.id.et_comment);
		btn_comment = (Button) this.findViewById(R.id.btn_comment);

		ly_bottom=(LinearLayout)this.findViewById(R.id.ly_bottom);
	    ll_botton=(LinearLayout)this.findViewById(R.id.ll_botton);
		btn_no=(Button)this.findViewById(R.id.btn_no);
		btn_send=(Button)this.findViewById(R.id.btn_send);

		// Created here and reused afterwards; onNewIntent clears only everyBobies.
		reportCommentEntities = new ArrayList<ReportCommentEntity>();
		list = new ArrayList<UserEntity>();
		everyBobies = new ArrayList<EveryBodyEntity>();

	}

	/**
	 * Only these six views are wired to onClick and the refresh callbacks.
	 */
	private void setLisener() {
		ll_new.setOnClickListener(this);
		ll_detailWam.setOnClickListener(this);
		btn_comment.setOnClickListener(this);
		ll_refresh.setOnRefreshListener(this);
		btn_no.setOnClickListener(this);
		btn_send.setOnClickListener(this);
	}

	// 联系人
	private void netGetContacts() {
		RequestParams params = new RequestParams();
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				if (!DetailWAMActivity.this.isFinishing())
					dialogTools.showDialog(context, "");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (!DetailWAMActivity.this.isFinishing())
					dialogTools.dismissDialog();
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject
								.parseObject(responseInfo.result);
						// A response with success=false adds nothing, but still falls through to
						// dismiss the dialog below.
						if (oJsonObject.getBoolean("success")) {
							JSONArray ja = oJsonObject.getJSONArray("user");
							for (int i = 0; i < ja.size(); i++) {
								UserEntity entity = ja.getObject(i,
										UserEntity.class);
								// The comparison is by id string; for example, if id is "7", the
								// entry with id "7" is skipped.
								if (!entity.getId().equals(id)) {
									list.add(entity);

								}

							}

						}

						// Reached on both success=true and success=false, so the dialog always
						// closes after parsing.
						if (!DetailWAMActivity.this.isFinishing())
							dialogTools.dismissDialog();
					} catch (Exception e) {
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT)
								.show();
						if (!DetailWAMActivity.this.isFinishing())
							dialogTools.dismissDialog();
					}
				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
					if (!DetailWAMActivity.this.isFinishing())
						dialogTools.dismissDialog();
				}
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,
				HttpRequest.HttpMethod.POST, URLUtil.getAllUser(), params,
				mRequestCallBack);
	}

	// 获取详情
	private void netGetData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id_", id_);

		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				Log.i("wlh-netgetdata-onStart", "onStart");
				if (!DetailWAMActivity.this.isFinishing())
					dialogTools.showDialog(context, "");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("wlh-netgetdata-onFailure", "onFailure");
				if (!DetailWAMActivity.this.isFinishing())
					dialogTools.dismissDialog();
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("wlh-netgetdata-onSuccess", "onSuccess");
				Log.i("wlh-netgetdata-onSuccess", responseInfo.result);

				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject
								.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							JSONArray ja = oJsonObject
									.getJSONArray("everybody");

							JSONObject js = oJsonObject.getJSONObject("report");
							// Only the three exact values below change the labels; any other value
							// leaves the layout's default texts.
							type = js.getString("type");

							if (type != null && type.length() > 0) {
								if (type.equals("日报")) {
									tv_type.setText("日报日期");
									tv_autoInfo.setText("当日工作自动汇总");
									tv_include_.setText("本日总结");
									tv_target_.setText("明日计划");
								}
								if (type.equals("周报")) {
									tv_type.setText("周报日期");
									tv_autoInfo.setText("当周工作自动汇总");
									tv_include_.setText("本周总结");
									tv_target_.setText("下周计划");
								}
								if (type.equals("月报")) {
									tv_type.setText("月报日期");
									tv_autoInfo.setText("当月工作自动汇总");
									tv_include_.setText("本月总结");
									tv_target_.setText("下月计划");
								}
							}

							// Every entry goes into everyBobies, but only recipient and CC names
							// are joined for display.
							if (ja != null && ja.size() > 0) {
								sb = new StringBuffer();
								sb_jieshou = new StringBuffer();
								// Each name is appended with a trailing comma. For example,
								// recipients A and B give "A,B,", and the last character is
								// removed below to give "A,B".
								for (int i = 0; i < ja.size(); i++) {
									EveryBodyEntity entity = ja.getObject(i,
											EveryBodyEntity.class);

									if (PublicMethod.getTypeByIType(
											entity.getItype()).equals("接收人")) {
										everyBobies.add(entity);
										sb_jieshou.append(entity.getUname()
												+ ",");
									} else if (PublicMethod.getTypeByIType(
											entity.getItype()).equals("抄送人")) {
										everyBobies.add(entity);
										sb.append(entity.getUname() + ",");
									} else {
										everyBobies.add(entity);
									}
								}
								if (sb_jieshou.toString().length() > 0) {
									sb_jieshou.deleteCharAt(sb_jieshou
											.toString().length() - 1);
								}
								tv_jieshou.setText(sb_jieshou.toString());

								// The same trailing-comma trim is applied to the CC names.
								if (sb.toString().length() > 0) {
									sb.deleteCharAt(sb.toString().length() - 1);
								}
								tv_fasong.setText(sb.toString());
							}

							// 汇总
							JSONObject object_report = oJsonObject
									.getJSONObject("report");

							tv_date.setText(object_report.getString("title"));
							tv_include.setText(object_report.getString("summary"));
							String str_target = object_report.getString("target");
							Log.i("wlh-net-target",str_target + "");
							Log.i("wlh-target",tv_target.getText().toString());
							// The target view is made visible only when the server sends non-empty
							// target text.
							if(str_target != null && !str_target.equals("")){
							tv_target.setVisibility(View.VISIBLE);
							tv_target.setText(object_report.getString("target"));
							}
							tv_next.setText(object_report.getString("plan"));

							String str_gather = object_report
									.getString("gather");
							// "gather" is split on commas into three counts; for example, "5,3,2"
							// shows 5, 3 and 2 in the three total views.
							if (str_gather != null && str_gather.length() > 0) {
								String[] str = str_gather.split(",");
								tv_addNum.setText(str[0]);
								tv_finNum.setText(str[1]);
								tv_numPlay.setText(str[2]);
							}

						}

						// This sits outside the success check, so any response that parses starts
						// the comment list request, even when success is false.
						netGetList();

						if (!DetailWAMActivity.this.isFinishing())
							dialogTools.dismissDialog();

					} catch (Exception e) {
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT)
								.show();
						if (!DetailWAMActivity.this.isFinishing())
							dialogTools.dismissDialog();
					}
				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
					if (!DetailWAMActivity.this.isFinishing())
						dialogTools.dismissDialog();
				}
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,
				HttpRequest.HttpMethod.POST, URLUtil.reportDetail(), params,
				mRequestCallBack);

	}

	// 评论列表
	private void netGetList() {
		// The gesture mode is captured for this request's callback, and the field is reset so
		// later requests default to mode 0.
		final int mode = loadMode;
		loadMode = 0;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id_", id_);
		params.addQueryStringParameter("page", page + "");
		params.addQueryStringParameter("rows", rows + "");
		params.addQueryStringParameter("text", et_comment.getText().toString());

		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				finishLoad(mode, false);
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject
								.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							// A page-1 result replaces the rows already shown; any other page is
							// appended below them.
							if (page == 1) {
								ll_commentList.removeAllViews();
							}
							// Cleared so updateList draws only the rows from this response.
							reportCommentEntities.clear();
							JSONArray jsonArray = oJsonObject
									.getJSONArray("rows");
							if (jsonArray.size() != 0) {
								for (int i = 0; i < jsonArray.size(); i++) {
									reportCommentEntities.add(jsonArray
											.getObject(
													i,
													ReportCommentEntity.class));
								}

								updateList();
							} else if (mode == 2 && page > 1) {
								page--;
							}
							finishLoad(mode, true);
						} else {
							// A scode of "1" asks for a new login through an event; otherwise any
							// non-empty server message is shown.
							if ("1".equals(oJsonObject.getString("scode"))) {
								// 需要重新登录
								EventBus.getInstance().post(new ReLogin());
							} else if (!"".equals(oJsonObject.getString("msg"))) {
								// 其他信息
								Toast.makeText(context,
										oJsonObject.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
							finishLoad(mode, false);
						}

					} catch (Exception e) {
						e.printStackTrace();
						finishLoad(mode, false);
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					finishLoad(mode, false);
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}

			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,
				HttpRequest.HttpMethod.POST, URLUtil.commentList(), params,
				mRequestCallBack);

	}

	/**
	 * Maps the request outcome onto the pull container: mode 1 ends a refresh, mode 2 ends a
	 * load-more, and mode 0 only records the outcome in isRefresh.
	 */
	private void finishLoad(int mode, boolean ok) {
		isRefresh = ok;
		if (mode == 1) {
			ll_refresh.refreshFinish(ok ? 0 : 1);
		} else if (mode == 2) {
			// A failed load-more undoes the page++ made in onLoadMore, unless page is already 1.
			if (!ok && page > 1)
				page--;
			ll_refresh.loadmoreFinish(ok ? 0 : 1);
		}
	}

	/**
	 * Appends one inflated row per entry of reportCommentEntities to ll_commentList, then scrolls
	 * the view.
	 */
	private void updateList() {
		if (reportCommentEntities.size() != 0) {
			ll_commentList.setVisibility(View.VISIBLE);
			for (int i = 0; i < reportCommentEntities.size(); i++) {
				ReportCommentEntity entity = reportCommentEntities.get(i);
				// The view appended is the ll_iteminfolist found inside the inflated item layout.
				LinearLayout layout = (LinearLayout) inflater.inflate(
						R.layout.item_detail_info, null).findViewById(
						R.id.ll_iteminfolist);
				ImageView iv_con = (ImageView) layout
						.findViewById(R.id.iv_icon);
				TextView tv_con = (TextView) layout.findViewById(R.id.tv_icon);
				TextView tv_name = (TextView) layout.findViewById(R.id.tv_name);
				TextView tv_content = (TextView) layout
						.findViewById(R.id.tv_content);
				TextView tv_time = (TextView) layout.findViewById(R.id.tv_time);

				tv_name.setText(entity.getUname());
				tv_content.setText(entity.getText());
				tv_time.setText(entity.getCreate_time());

				// A non-empty avatar URL is loaded into the image view; otherwise the text badge
				// is shown.
				if (entity.getUser_pic() != null
						&& !entity.getUser_pic().equals("")) {
					imgloader.displayImage(entity.getUser_pic(), iv_con);
				} else {
					// 无头像时显示名字的最后一个字
					iv_con.setVisibility(View.GONE);
					tv_con.setVisibility(View.VISIBLE);
					// With no avatar URL, the last character of uname is shown instead, or nothing
					// for an empty uname.
					String uname = entity.getUname();
					String tx = (uname == null || uname.length() == 0) ? "" : uname.charAt(uname.length() - 1) + "";
					tv_con.setText(tx);
				}

				View view_line = (View) layout.findViewById(R.id.view_line);
				// The divider under the last row of this batch is hidden; rows from earlier pages
				// keep theirs.
				if (i == reportCommentEntities.size() - 1) {
					view_line.setVisibility(View.INVISIBLE);
				}
				ll_commentList.addView(layout);
			}
			// Both scrolls are posted so they run after the new rows have been laid out. A single
			// new row scrolls to the bottom; otherwise the view scrolls to the top of the comment
			// list.
			if (reportCommentEntities.size() == 1) {
				lv_refresh.post(new Runnable() {
					@Override
					public void run() {
						lv_refresh.fullScroll(View.FOCUS_DOWN);
					}
				});
			} else {

				lv_refresh.post(new Runnable() {
					@Override
					public void run() {
						lv_refresh.scrollTo(0,
								ll_commentList.getTop());
					}
				});
			}

		} else {
			ll_commentList.setVisibility(View.GONE);
		}
	}

	// 评论报告
	private void netGetComment() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id_", id_);
		params.addQueryStringParameter("text", et_comment.getText().toString());
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				if (!DetailWAMActivity.this.isFinishing())
					dialogTools.showDialog(context, "正在评论");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (!DetailWAMActivity.this.isFinishing())
					dialogTools.dismissDialog();
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject
								.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							if (!DetailWAMActivity.this.isFinishing())
								dialogTools.dismissDialog();
							Toast.makeText(context,
									oJsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
							// Clearing the input before netGetList means the reload sends an empty
							// "text" parameter.
							et_comment.setText("");
							// Resetting to page 1 makes the reload replace every shown row, so the
							// new comment appears in the freshly ordered list.
							page = 1;
							// 刷新评论列表
							netGetList();
						} else {
							if (!DetailWAMActivity.this.isFinishing())
								dialogTools.dismissDialog();
							if ("1".equals(oJsonObject.getString("scode"))) {
								// 需要重新登录
								EventBus.getInstance().post(new ReLogin());
							} else if (!"".equals(oJsonObject.getString("msg"))) {
								// 其他信息
								Toast.makeText(context,
										oJsonObject.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						}

					} catch (Exception e) {
						if (!DetailWAMActivity.this.isFinishing())
							dialogTools.dismissDialog();
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					if (!DetailWAMActivity.this.isFinishing())
						dialogTools.dismissDialog();
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}

			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,
				HttpRequest.HttpMethod.POST, URLUtil.addComment(), params,
				mRequestCallBack);

	}

	// 编辑报告
	private void netGetXiugGai() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id_", id_);
		params.addQueryStringParameter("summary",et_include.getText().toString());
		params.addQueryStringParameter("plan",et_next.getText().toString());
		params.addQueryStringParameter("target",et_target.getText().toString());
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				if (!DetailWAMActivity.this.isFinishing())
					dialogTools.showDialog(context, "");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (!DetailWAMActivity.this.isFinishing())
					dialogTools.dismissDialog();
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				// The dialog is dismissed before parsing, so every outcome below leaves it closed.
				if (!DetailWAMActivity.this.isFinishing())
					dialogTools.dismissDialog();
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject
								.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {

							Toast.makeText(context,
									oJsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
							// Closing on success means the edited text is never written back into
							// this screen's views.
							finish();
						} else {
							if ("1".equals(oJsonObject.getString("scode"))) {
								// 需要重新登录
								EventBus.getInstance().post(new ReLogin());
							} else if (!"".equals(oJsonObject.getString("msg"))) {
								// 其他信息
								Toast.makeText(context,
										oJsonObject.getString("msg"),
										Toast.LENGTH_SHORT).show();

							}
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
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,
				HttpRequest.HttpMethod.POST, URLUtil.addList(), params, mRequestCallBack);
	}

	// 下拉刷新（0 成功，1 失败）
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Without a network connection, the refresh is ended at once as a failure and no request
		// is sent.
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (ll_refresh != null)
				ll_refresh.refreshFinish(1);
		} else {
			// Resets paging so the callback replaces the list instead of appending to it.
			page = 1;
			loadMode = 1;
			// netGetList only queues the request, so the refresh is finished from its callback.
			netGetList();
		}
	}

	// 上拉加载更多（0 成功，1 失败）
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (ll_refresh != null)
				ll_refresh.loadmoreFinish(1);
		} else {
			// The page is advanced before the request; finishLoad or an empty response rolls it
			// back.
			page++;
			loadMode = 2;
			// As in onRefresh, the load is finished from the request's callback.
			netGetList();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_send: // 编辑发送
				netGetXiugGai();
				break;
			case R.id.ll_detailWam: // 收起键盘
				 InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				 imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘
				break;
			case R.id.btn_comment: // 评论报表
				// The checks run in order: blank after trimming, length from 2 to 400 on the
				// untrimmed text, then emoji. For example, " a" passes the blank check, and its
				// untrimmed length of 2 passes the length check.
				if (et_comment.getText().toString().trim().equals("")) {
					T.showShort(context, "评论内容不能为空");
				} else if (et_comment.getText().toString().length() < 2
						|| et_comment.getText().toString().length() > 400) {
					Toast.makeText(context, "评论内容2-400位字符", Toast.LENGTH_SHORT)
							.show();
				} else if (FormatTools.containsEmoji(et_comment.getText()
						.toString())) {
					T.showShort(context, "评论内容不能输入表情");
				} else {
					netGetComment();
				}
				break;
			case R.id.btn_no:
				finish();
				break;
			case R.id.ll_new: // 编辑报表
				XiuGaiDetail();
				break;
			case R.id.img_back:
				finish();
				break;
		}

	}

	/**
	 * Switches to edit mode by showing the edit fields and the button row and hiding the read-only
	 * summary, target and plan views; the fields are not filled here.
	 */
	private void XiuGaiDetail() {
		ll_botton.setVisibility(View.VISIBLE);
		et_include.setVisibility(View.VISIBLE);
		et_next.setVisibility(View.VISIBLE);
		et_target.setVisibility(View.VISIBLE);
		tv_target.setVisibility(View.GONE);
		tv_include.setVisibility(View.GONE);
		tv_next.setVisibility(View.GONE);		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		id_ = getIntent().getStringExtra("id_");
		// Page 1 makes the follow-up list request replace the old report's comments.
		page = 1;
		// Only everyBobies is cleared; sb and sb_jieshou are rebuilt by netGetData, and the
		// contact list is not refetched.
		everyBobies.clear();
		ll_back.setVisibility(View.VISIBLE);
		tv_title.setText("报告详情");
		ll_new.setVisibility(View.GONE);
		ll_commentList.setVisibility(View.GONE);

		netGetData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks the start of an analytics session, matched by onPause.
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
		// dialogTools is released only when the activity is really finishing, not on a
		// configuration-driven destroy.
		if (isFinishing()) {
			dialogTools = null;
		}
		EventBus.getInstance().unregister(this);
	}

}
