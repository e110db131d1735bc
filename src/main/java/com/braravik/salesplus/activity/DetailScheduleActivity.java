/*
 * Shows one schedule fetched by the "id_" intent extra: its header, its participants' avatars and
 * a paged list of comments, and it lets the user post a comment. onCreate checks the login, binds
 * the views and calls netGetData. On success that request fills the header, builds the
 * participants through updateBody and then starts netGetList, which fills ll_detaillist through
 * updateList. Pull-to-refresh and load-more set page and pullState and call netGetList, and
 * finishPull closes the gesture when the response arrives. A posted comment resets page to 1 and
 * reloads the list, so page, isRefresh, pullState and the two entity lists are shared by all
 * requests.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braravik.salesplus.R;
import com.braravik.salesplus.application.DemoApplication;
import com.braravik.salesplus.downrefresh.PullToRefreshLayout;
import com.braravik.salesplus.downrefresh.PullToRefreshLayout.OnRefreshListener;
import com.braravik.salesplus.downrefresh.PullableScrollView;
import com.braravik.salesplus.entity.CanYuIconEntity;
import com.braravik.salesplus.entity.DetailScheduleEntity;
import com.braravik.salesplus.events.ReLogin;
import com.braravik.salesplus.utils.CommonUtils;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.ErrUtilLogin;
import com.braravik.salesplus.utils.EventBus;
import com.braravik.salesplus.utils.FormatTools;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.T;
import com.braravik.salesplus.utils.ToolDateTime;
import com.braravik.salesplus.utils.URLUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * 日程详情
 */
public class DetailScheduleActivity extends BaseActivity implements OnClickListener, OnRefreshListener {
	private LayoutInflater inflater;
	private Context context;
	private LinearLayout ll_back, ll_datailschedule, ll_detaillist,ll_canyu,ll_body;
	private PullableScrollView lv_refresh;
	private PullToRefreshLayout ll_refresh;
	private TextView tv_title, tv_time, tv_content, tv_name, tv_face,tv_endtime;
	private Button btn_send;
	/**
	 * id_ holds the schedule id read from the intent; every request sends it, the list request
	 * under the key "td_id_". onClick sets str_comment just before netGetComment reads it.
	 */
	private String id_, str_comment;
	private EditText et_comment;
	/**
	 * Holds every comment page loaded so far; only a successful page-1 response clears it.
	 */
	private List<DetailScheduleEntity> scheduleEntities;
	/**
	 * netGetData appends to this list on each successful response, so it must be cleared before a
	 * second detail load, as onNewIntent does.
	 */
	private List<CanYuIconEntity> list_face = new ArrayList<CanYuIconEntity>();
	private DialogTools dialogTools;
	private ImageLoader imgloader;
	private ImageView iv_face;

	/**
	 * Page size and 1-based page number, sent as the "rows" and "page" strings. onRefresh,
	 * onNewIntent and a posted comment reset page to 1, and load-more raises it.
	 */
	private int rows = 10;
	private int page = 1;

	/**
	 * Records whether the last list request succeeded. finishPull reads it to pass 0 on success or
	 * 1 on failure to the pull layout, and to roll back a failed load-more page.
	 */
	private boolean isRefresh = true;

	// 0 none, 1 refreshing, 2 loading more; finished when the list request returns.
	private int pullState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_RESIZE shrinks the layout so the comment box stays above the keyboard, and
		// STATE_HIDDEN keeps the keyboard closed when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_detail_schedule);

		// Registration comes before the login check, so onDestroy's unregister stays balanced even
		// when onCreate returns early.
		EventBus.getInstance().register(this);

		// With an empty username the user is sent to SplashActivity, and return stops onCreate
		// before any view is bound or request made.
		if (StaticValues.username.equals("")) {
			T.showShort(this, "您还没有登录");
			startActivity(new Intent(this, SplashActivity.class));
			finish();
			return;
		}
		id_ = getIntent().getStringExtra("id_");
		initView();
		setListener();
		ll_back.setVisibility(View.VISIBLE);
		tv_title.setText("日程详情");
		// The comment list stays hidden until updateList has at least one entry to show.
		ll_detaillist.setVisibility(View.GONE);
		// Only the detail request starts here; its success handler chains the first comment-list
		// request.
		netGetData();
	}

	private void initView() {
		// The request callbacks use context for dialogs and toasts, so it must be set before
		// netGetData runs.
		context = this;
		ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		dialogTools = new DialogTools();
		ll_datailschedule = (LinearLayout) this.findViewById(R.id.ll_datailschedule);
		ll_refresh = (PullToRefreshLayout) this.findViewById(R.id.ll_refresh);
		lv_refresh = (PullableScrollView) this.findViewById(R.id.lv_refresh);
		iv_face = (ImageView) this.findViewById(R.id.iv_face);
		tv_face = (TextView) this.findViewById(R.id.tv_face);
		tv_name = (TextView) this.findViewById(R.id.tv_name);
		tv_time = (TextView) this.findViewById(R.id.tv_time);
		tv_endtime=(TextView) this.findViewById(R.id.tv_endtime);
		tv_content = (TextView) this.findViewById(R.id.tv_content);
		et_comment = (EditText) this.findViewById(R.id.et_comment);
		btn_send = (Button) this.findViewById(R.id.btn_send);
		ll_detaillist = (LinearLayout) this.findViewById(R.id.ll_detaillist);
		inflater = getLayoutInflater();
		imgloader = ImageLoader.getInstance();
		ll_canyu=(LinearLayout) this.findViewById(R.id.ll_canyu);
		scheduleEntities = new ArrayList<DetailScheduleEntity>();
		ll_body=(LinearLayout) this.findViewById(R.id.ll_body);
	}

	private void setListener() {
		ll_datailschedule.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		ll_refresh.setOnRefreshListener(this);

	}

	/*
	 * 获取日程详情
	 */
	private void netGetData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id_", id_);

		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// dialogTools is set to null in onDestroy, so a callback arriving late skips the
				// dialog.
				if (!isFinishing() && dialogTools != null) {
					dialogTools.showDialog(context, "");
				}
			}

			@Override
			public void onFailure(HttpException error, String arg1) {
				if (!isFinishing() && dialogTools != null) {
					dialogTools.dismissDialog();
				}
				PublicMethod.errorToast(context, error);

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject
								.parseObject(responseInfo.result);
						// getBoolean returns null when "success" is absent; unboxing it throws,
						// and the catch below reports it as an unknown error.
						if (oJsonObject.getBoolean("success")) {
							// 获取创建日程信息

							JSONObject bj = oJsonObject
									.getJSONObject("schedule");
							String user_pic = bj.getString("user_pic");
							if (user_pic != null && !user_pic.equals(""))
							{
								imgloader.displayImage(bj.getString("user_pic"), iv_face,
								DemoApplication.getInstance().options_face_yuan);
							}else{
								// With no picture, the round image is replaced by a text avatar.
								iv_face.setVisibility(View.GONE);
								tv_face.setVisibility(View.VISIBLE);
								// With no picture, the avatar shows the last character of uname,
								// e.g. "abc" shows "c", or nothing for an empty uname.
								String uname = bj.getString("uname");
								String tx = (uname == null || uname.length() == 0) ? "" : uname.charAt(uname.length() - 1) + "";
								tv_face.setText(tx);
							}

							tv_name.setText(bj.getString("uname"));
							tv_time.setText("开始时间:"+bj.getString("start_time"));
							tv_endtime.setText("结束时间:"+bj.getString("end_time"));
							// The current time is formatted with the same pattern and parsed back,
							// so both dates passed to compareDate go through
							// ToolDateTime.parseDate.
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							Date curDate = new Date(System.currentTimeMillis());
							String str = formatter.format(curDate);
							boolean flag = ToolDateTime.compareDate(
									ToolDateTime.parseDate(bj.getString("start_time")),
									ToolDateTime.parseDate(str));
							if (flag == true) {// 如果时间已过，红色标注
								tv_time.setTextColor(Color.RED);
							}
							tv_content.setText(bj.getString("content"));

							// 获取日程参与人头像
							JSONArray jsonArray = oJsonObject
									.getJSONArray("everybody");
							// A missing or empty "everybody" array hides the whole participants
							// block.
							if (jsonArray != null && jsonArray.size() > 0) {
								for (int i = 0; i < jsonArray.size(); i++) {
									CanYuIconEntity entity = jsonArray
											.getObject(i, CanYuIconEntity.class);
									list_face.add(entity);
								}
								updateBody();
							}else
							{
								ll_canyu.setVisibility(View.GONE);
							}
							// The comment list is requested only after the header succeeds. The
							// dialog is dismissed right after this request starts, not when it
							// returns.
							netGetList();
							if (!isFinishing() && dialogTools != null) {
								dialogTools.dismissDialog();
							}
						} else {

							if (!isFinishing() && dialogTools != null) {
								dialogTools.dismissDialog();
							}
							// 调用 ErrUtil判断错误
							ErrUtilLogin el = new ErrUtilLogin();
							// A failed detail response goes to ErrUtilLogin, and login() runs only
							// when isOvertime returns true.
							if (el.isOvertime(context, oJsonObject)) {
								el.login();
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
						if (!isFinishing() && dialogTools != null) {
							dialogTools.dismissDialog();
						}
					}
				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
					if (!isFinishing() && dialogTools != null) {
						dialogTools.dismissDialog();
					}
				}
			}
		};
		// The parameters travel in the query string although the method is POST.
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,
				HttpMethod.POST, URLUtil.scheduleDetail(), params, mRequestCallBack);

	}
	
	/*
	 * 评论
	 */
	private void netGetComment(){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id_", id_);
		// text is the trimmed comment, already checked in onClick to be 2 to 400 characters with
		// no emoji.
		params.addQueryStringParameter("text", str_comment);

		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				if (!isFinishing() && dialogTools != null) {
					dialogTools.showDialog(context, "正在评论");
				}
			}

			@Override
			public void onFailure(HttpException error, String arg1) {
				if (!isFinishing() && dialogTools != null) {
					dialogTools.dismissDialog();
				}
				PublicMethod.errorToast(context, error);

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Dismissing first means every branch of onSuccess closes the dialog.
				if (!isFinishing() && dialogTools != null) {
					dialogTools.dismissDialog();
				}
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject
								.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							et_comment.setText("");
							// With page at 1 the list response clears the old rows, so the new
							// comment appears in a list rebuilt from its first page.
							page = 1;
							// 评论成功后，把ScrollView置顶
							lv_refresh.scrollTo(0, 0);
							// pullState is 0 here, so finishPull ends no gesture when this reload
							// returns.
							netGetList();
						} else {

							// 登录失效则要求重新登录，否则提示错误信息
							if ("1".equals(oJsonObject.getString("scode"))) {
								// scode "1" posts ReLogin on the EventBus; any other failure shows
								// the server's msg when it is not empty.
								EventBus.getInstance().post(new ReLogin());
							}else{
								if (!"".equals(oJsonObject.getString("msg"))) {
									Toast.makeText(context, oJsonObject.getString("msg"),
											Toast.LENGTH_SHORT).show();
								}
							}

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
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,
				HttpMethod.POST, URLUtil.scheduleComment(), params, mRequestCallBack);
	}

	/*
	 * 获取日程评论列表
	 */
	private void netGetList() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("td_id_", id_);
		params.addQueryStringParameter("page",page + "");
		params.addQueryStringParameter("rows", rows + "");

		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(HttpException error, String arg1) {
				// Marking failure lets finishPull report it and undo the page step of a load-more.
				isRefresh = false;
				PublicMethod.errorToast(context, error);
				finishPull();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject
								.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {

							// Page 1 replaces the earlier data, and later pages are appended after
							// it.
							if (page == 1) {
								ll_detaillist.removeAllViews();
								scheduleEntities.clear();
							}
							JSONArray jsonArray = oJsonObject
									.getJSONArray("rows");
							if (jsonArray != null && jsonArray.size() != 0) {
								for (int i = 0; i < jsonArray.size(); i++) {

									scheduleEntities
											.add(jsonArray.getObject(i,
													DetailScheduleEntity.class));
								}
								updateList();
							}
							// A response with an empty rows array still counts as success.
							isRefresh = true;
						} else {

							// 登录失效则要求重新登录，否则提示错误信息
							if ("1".equals(oJsonObject.getString("scode"))) {
								EventBus.getInstance().post(new ReLogin());
							}else{
								if (!"".equals(oJsonObject.getString("msg"))) {
									Toast.makeText(context, oJsonObject.getString("msg"),
											Toast.LENGTH_SHORT).show();
								}
							}
							isRefresh = false;

						}
					} catch (Exception e) {
						isRefresh = false;
						e.printStackTrace();
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					isRefresh = false;
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
				// Each outcome of onSuccess reaches finishPull, and onFailure calls it too, so
				// every returned request ends any pending gesture.
				finishPull();
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,
				HttpMethod.POST, URLUtil.scheduleLook(), params, mRequestCallBack);
	}

	/**
	 * Rebuilds every row from scheduleEntities rather than only the new page; after two pages of
	 * 10, 20 rows are inflated.
	 */
	private void updateList() {
		ll_detaillist.removeAllViews();
		if (scheduleEntities.size() == 0) {
			ll_detaillist.setVisibility(View.GONE);
		} else {
			ll_detaillist.setVisibility(View.VISIBLE);
			for (int i = 0; i < scheduleEntities.size(); i++) {
				DetailScheduleEntity entity = scheduleEntities.get(i);
				View view = inflater.inflate(R.layout.item_detail_info, null);

				LinearLayout layout = (LinearLayout) view
						.findViewById(R.id.ll_iteminfolist);
				ImageView iv_con = (ImageView) layout.findViewById(R.id.iv_icon);
				TextView tv_con = (TextView) layout.findViewById(R.id.tv_icon);
				TextView tv_name = (TextView) layout.findViewById(R.id.tv_name);
				TextView tv_content = (TextView) layout.findViewById(R.id.tv_content);
				TextView tv_time = (TextView) layout.findViewById(R.id.tv_time);
	
				tv_name.setText(entity.getUname());
				tv_content.setText(entity.getText());
				tv_time.setText(entity.getCreate_time());
				if (entity.getUser_pic() != null
						&& !entity.getUser_pic().equals("")) {
					imgloader.displayImage(entity.getUser_pic(), iv_con,
							DemoApplication.getInstance().options_face_yuan);
				}else{
					iv_con.setVisibility(View.GONE);
					tv_con.setVisibility(View.VISIBLE);
					String uname = entity.getUname();
					// Same fallback as the header: the last character of uname, or an empty
					// string.
					String tx = (uname == null || uname.length() == 0) ? "" : uname.charAt(uname.length() - 1) + "";
					tv_con.setText(tx);
				}

				
				// The last row hides its divider line.
				if(i==scheduleEntities.size()-1){
					View view_line = (View)layout.findViewById(R.id.view_line);
					view_line.setVisibility(View.GONE);
				}
				ll_detaillist.addView(layout);
			}
		}

	}

	/**
	 * Ends whichever gesture pullState records, passing 0 for success or 1 for failure. After a
	 * failed load-more, page steps back, for example from 3 to 2, so the next pull asks for page 3
	 * again; the page > 1 check keeps it at 1 or more. Resetting pullState to 0 stops later
	 * reloads from touching the gesture.
	 */
	private void finishPull() {
		if (pullState == 1) {
			ll_refresh.refreshFinish(isRefresh ? 0 : 1);
		} else if (pullState == 2) {
			if (!isRefresh && page > 1) {
				page -= 1;
			}
			ll_refresh.loadmoreFinish(isRefresh ? 0 : 1);
		}
		pullState = 0;
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Without a network the refresh ends at once with failure code 1, and page is left
		// unchanged.
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (ll_refresh != null) {
				ll_refresh.refreshFinish(1);
			}
		} else {
			// Setting page to 1 makes the response clear the list before refilling it.
			page = 1;
			pullState = 1;
			// netGetList only starts the request; the refresh is finished when it returns.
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
			// page is raised before the request, and finishPull rolls it back if the request
			// fails.
			page += 1;
			pullState = 2;
			// As in onRefresh, loading is finished when the request returns.
			netGetList();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_send:// 评论日程
			// trim() makes a comment of only spaces count as empty.
			str_comment = et_comment.getText().toString().trim();
			if (str_comment.length() != 0 && str_comment != null) {
				if (FormatTools.containsEmoji(str_comment)) {
					T.showShort(context, "评论内容不能输入表情");
					break;
				}
				// Length counts UTF-16 chars after trimming: "a" is rejected, "ab" is sent, and
				// 401 characters are rejected.
				if (str_comment.length() >= 2 && str_comment.length() <= 400) {
					netGetComment();
				} else {
					Toast.makeText(context, "评论内容2-400位字符", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				T.showShort(context, "评论内容不能为空");
			}
			break;
		case R.id.ll_datailschedule:
			// Tapping the detail area closes the soft keyboard.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			break;
		case R.id.img_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	/*
	 * 日程参与人头像
	 */
	private void updateBody() {
		// Clears the container and inflates one avatar item per entry in list_face, using an image
		// when user_pic is set and the last character of uname otherwise.
		ll_body.removeAllViews();
		for (int i = 0; i < list_face.size(); i++) {
			CanYuIconEntity entity = list_face.get(i);
			View view = inflater.inflate(R.layout.item_body_img, null);
			ImageView iv_face=(ImageView) view.findViewById(R.id.iv_face);
			TextView tv_face=(TextView)view.findViewById(R.id.tv_face);
			TextView tv_name=(TextView)view.findViewById(R.id.tv_name);
			
			tv_name.setText(entity.getUname());
			if (entity.getUser_pic() != null && !entity.getUser_pic().equals("")) {
				imgloader.displayImage(entity.getUser_pic(), iv_face,
						DemoApplication.getInstance().options_face_yuan);
			} else {
				iv_face.setVisibility(View.GONE);
				tv_face.setVisibility(View.VISIBLE);
				String uname = entity.getUname();
				String tx = (uname == null || uname.length() == 0) ? "" : uname.charAt(uname.length() - 1) + "";
				tv_face.setText(tx);

			}
			ll_body.addView(view);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent, so the new id_ is read.
		setIntent(intent);
		id_ = getIntent().getStringExtra("id_");
		// Clearing list_face stops the participants of the earlier schedule from staying in the
		// list, and page 1 makes the chained list request replace the old comments.
		list_face.clear();
		page = 1;
		netGetData();
	}
	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are paired across onResume and onPause for session
		// tracking.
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

		// isFinishing stays false when the screen is recreated, so the guarded callbacks also check this field for null.
		dialogTools=null;
		// Unregisters the activity registered in onCreate so the EventBus no longer delivers to
		// it.
		EventBus.getInstance().unregister(this);
	}

}
