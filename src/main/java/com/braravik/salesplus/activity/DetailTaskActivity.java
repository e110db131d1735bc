/*
 * Shows one task's details and lets the user reply to it, nudge its participants, stop its repeat
 * cycle or rate it. onCreate reads the task id and type from the intent, builds the views and
 * calls netGetData. The success handler of netGetData fills the header, decides which action
 * buttons appear and records each participant's role in map. It then starts netGetFile for the
 * attachment grid and netGetList for the paged follow-up list. The follow-up list is drawn by
 * updateList from list. Pull-to-refresh and load-more set page and pullMode before calling
 * netGetList, and finishPull closes the gesture. The reply, nudge, stop-cycle and rating requests
 * each send their own POST and share the dialogTools progress dialog.
 */
package com.braravik.salesplus.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braravik.salesplus.R;
import com.braravik.salesplus.adapter.BodyAdapter;
import com.braravik.salesplus.adapter.GridFileAdapter;
import com.braravik.salesplus.application.DemoApplication;
import com.braravik.salesplus.downrefresh.PullToRefreshLayout;
import com.braravik.salesplus.downrefresh.PullableScrollView;
import com.braravik.salesplus.entity.DetailTaskBodyEntity;
import com.braravik.salesplus.entity.DetailTaskEntity;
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
import com.braravik.salesplus.utils.SPUtil;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.T;
import com.braravik.salesplus.utils.TextUtils;
import com.braravik.salesplus.utils.URLUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务详情界面
 */
public class DetailTaskActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
	/**
	 * Set to this activity in initView. Every request callback, adapter and dialog uses it, so
	 * initView must run before any network call.
	 */
	private Context context;
	private ImageLoader imageLoader;
	/**
	 * Progress dialog shared by the blocking requests. onDestroy sets it to null, which is why
	 * each dismiss first checks for null.
	 */
	private DialogTools dialogTools;
	/**
	 * Obtained in onCreate before initView and used by onClick to show or hide the keyboard around
	 * the comment bar.
	 */
	private InputMethodManager imm;

	private LinearLayout ll_back;
	private TextView tv_title;// 标题
	private TextView tv_task_title;// 任务标题
	private TextView tv_describe;// 描述
	private TextView tv_cycle;//循环周期
	private LinearLayout ly_task;
	// 负责人
	private LinearLayout ll_men;
	/**
	 * Shows the name of the participant whose role resolves to 负责人. If several have that role, the
	 * last one in the array wins.
	 */
	private TextView tv_men;

	private TextView tv_end;// 截止日期
	// 状态、评论列表、附件
	private TextView tv_taskstate;// 完成状态
	private TextView tv_state;//循环状态
	/**
	 * Visible only when rstatus is present and not 停用. A successful netGetStop hides it again.
	 */
	private Button btn_state;//停止循环

	private LinearLayout ll_end;
	private LinearLayout ll_state;

	/**
	 * Toggles between the comment bar and the ll_finish button row. It is hidden for finished
	 * tasks.
	 */
	private Button btn_reply;// 回复任务
	private LinearLayout ll_tasklist;//任务列表
	private View view_line;

	/**
	 * Shown by netGetData only for task type "1" while the status is 未完成. A tap opens the rating
	 * dialog.
	 */
	private Button btn_finish;// 完成任务
	/**
	 * Sends a fixed nudge text as a comment. It shows for task type "1" on unfinished tasks, and
	 * for type "2" when the current user is a 监督人.
	 */
	private Button btn_cui;// 催一下

	/**
	 * Its callbacks are onRefresh and onLoadMore. finishPull reports the result back with 0 for
	 * success and 1 for failure.
	 */
	private PullToRefreshLayout ll_refresh;
	private PullableScrollView lv_refresh;

	// 状态
	private LinearLayout ll_finish;// 完成任务等按钮

	// 经理点评
	private LinearLayout ll_score;// 点评
	/**
	 * Displays the score returned by the server for finished tasks. The rating dialog uses its own
	 * local RatingBar of the same name.
	 */
	private RatingBar rb_star;
	private TextView tv_pingjia;

	// 底部评论
	private LinearLayout ll_comment;
	private EditText et_pinglun;
	private Button btn_send;

	// 数据
	private List<DetailTaskEntity> list;// 任务列表
	/**
	 * Filled by netGetData with every participant except the 负责人. PopupWindowMen lists it, and
	 * onNewIntent replaces it with a new list before reloading.
	 */
	private List<DetailTaskBodyEntity> list_body;// 任务主题
	/**
	 * Holds the attachments that got a file type, in grid order. Grid position n is list_file
	 * entry n, which is what onItemClick relies on.
	 */
	private List<FileEntity> list_file;// 任务附件
	/**
	 * Maps a user id to a role name. netGetList uses it to label each follow-up row, and a later
	 * entry with the same uid overwrites the earlier one.
	 */
	private Map<String, String> map;// 存储人员类型
	/**
	 * Task id. It is sent as id_ to most endpoints and as td_id_ to the file list.
	 */
	private String id;
	/**
	 * Read from the "type" extra. netGetData compares it with "1" and "2" to decide which action
	 * buttons are shown.
	 */
	private String task_type;
	// 附件
	private LinearLayout ll_file;
	private GridView gv_file;
	/**
	 * Server names of every accepted attachment, in the same order as list_file. netGetFile hands
	 * this list to the adapter through setData.
	 */
	private List<String> list_pic = new ArrayList<String>();
	private List<String> list_picSwip = new ArrayList<String>();
	/**
	 * The list given to the adapter's constructor. netGetFile fills it with a thumbnail URL for
	 * images and the server name for other files.
	 */
	private List<String> list_picUrl = new ArrayList<String>();
	/**
	 * Full-size names of image attachments only. Its index counts images, not grid positions, so
	 * onItemClick converts one to the other.
	 */
	private List<String> list_picBig = new ArrayList<String>();
	private PhotoDialog dialogPhoto;//大图
	/**
	 * Reset to null for every attachment in netGetFile. A null or empty value means the entry is
	 * skipped.
	 */
	private String file_type;

	private GridFileAdapter adapter;

	/**
	 * Holds "up" while the full description is shown or before any collapse, and "down" while it
	 * is cut short. changStatus flips it on each call.
	 */
	private String status = "up";
	/**
	 * Full description text from the server. It starts empty and is set in netGetData.
	 */
	private String str = "";
	private String str_show = "";
	/**
	 * Number of characters kept when collapsed. A 50-character description becomes its first 20
	 * characters plus "..." and the toggle icon.
	 */
	private int maxlength = 20;

	private int rows = 10;// 每页显示多少行
	/**
	 * Page requested by netGetList, starting at 1. Load-more raises it, and refresh, a new comment
	 * and onNewIntent reset it to 1.
	 */
	private int page = 1;// 当前页
	/**
	 * Outcome of the last netGetList call. finishPull also uses it to roll page back after a
	 * failed load-more.
	 */
	private boolean isRefresh = true;
	/**
	 * Records which gesture started the current netGetList. finishPull only touches ll_refresh
	 * when this is 1 or 2.
	 */
	private int pullMode = 0;// 0 无, 1 下拉刷新, 2 上拉加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 进入时隐藏软键盘，弹出时调整布局大小
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		setContentView(R.layout.activity_detail_send_task);
		// Registration happens before the login check, so the early finish path still reaches the
		// unregister in onDestroy.
		EventBus.getInstance().register(this);
		// An empty StaticValues.username counts as not logged in. The user is sent to
		// SplashActivity and the method returns before any view is looked up.
		if (StaticValues.username.equals("")) {
			T.showShort(this, "您还没有登录");
			startActivity(new Intent(this, SplashActivity.class));
			this.finish();
			return;
		}
		// 初始化控件
		id = getIntent().getStringExtra("id");
		task_type = getIntent().getStringExtra("type");
		// Must run before setListener and before the view setup below, because those use the
		// fields it assigns.
		initView();
		setListener();
		ll_back.setVisibility(View.VISIBLE);
		tv_title.setText("任务详情");

		// str still holds its initial empty value here, so this sets blank text. The real
		// description only arrives in netGetData.
		if (str.length() < maxlength) {
			tv_describe.setText(str);
		} else {
			changStatus();
		}
		// The adapter starts on list_picUrl. netGetFile later swaps its data for list_pic through
		// setData.
		adapter = new GridFileAdapter(context, list_picUrl);
		gv_file.setAdapter(adapter);
		// 获取数据
		netGetData();
	}

	/**
	 * 功能：初始化控件
	 */
	private void initView() {
		// Assigned first, because DialogTools, PhotoDialog and the lists below are created after
		// it and the callbacks read it.
		context = this;
		dialogTools = new DialogTools();
		imageLoader = ImageLoader.getInstance();
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_task_title = (TextView) findViewById(R.id.tv_task_title);
		tv_describe = (TextView) findViewById(R.id.tv_describe);

		tv_cycle=(TextView) findViewById(R.id.tv_cycle);
		ly_task = (LinearLayout) findViewById(R.id.ly_task);
		ll_men = (LinearLayout) findViewById(R.id.ll_men);
		ll_end = (LinearLayout) findViewById(R.id.ll_end);
		ll_state=(LinearLayout) findViewById(R.id.ll_state);
		ll_tasklist = (LinearLayout) findViewById(R.id.ll_tasklist);
		view_line = findViewById(R.id.view_line);
		ll_refresh = (PullToRefreshLayout) findViewById(R.id.ll_refresh);
		lv_refresh = (PullableScrollView) findViewById(R.id.lv_refresh);

		tv_men = (TextView) findViewById(R.id.tv_men);
		tv_end = (TextView) findViewById(R.id.tv_end);
		tv_taskstate = (TextView) findViewById(R.id.tv_taskstate);
		tv_state = (TextView) findViewById(R.id.tv_state);
		btn_state = (Button) findViewById(R.id.btn_state);

		btn_reply = (Button) findViewById(R.id.btn_reply);
		btn_finish = (Button) findViewById(R.id.btn_finish);
		btn_cui = (Button) findViewById(R.id.btn_cui);
		ll_finish = (LinearLayout) findViewById(R.id.ll_finish2);
		ll_score = (LinearLayout) findViewById(R.id.ll_score);
		rb_star = (RatingBar) findViewById(R.id.rb_star);
		tv_pingjia = (TextView) findViewById(R.id.tv_pingjia);

		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		et_pinglun = (EditText) findViewById(R.id.et_pinglun);
		btn_send = (Button) findViewById(R.id.btn_send);

		list = new ArrayList<DetailTaskEntity>();
		list_body = new ArrayList<DetailTaskBodyEntity>();
		map = new HashMap<String, String>();
		list_file = new ArrayList<FileEntity>();
		ll_file = (LinearLayout) findViewById(R.id.ll_file);
		gv_file = (GridView) findViewById(R.id.gv_file);
		// Full-size image viewer. onItemClick gives it list_picBig and the image index.
		dialogPhoto = new PhotoDialog(context);
	}

	/**
	 * 功能：监听器
	 */
	private void setListener() {
		ll_men.setOnClickListener(this);
		ll_end.setOnClickListener(this);
		ly_task.setOnClickListener(this);
		ll_tasklist.setOnClickListener(this);
		btn_reply.setOnClickListener(this);
		btn_finish.setOnClickListener(this);
		btn_cui.setOnClickListener(this);
		btn_state.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		// Pull and load-more gestures land in onRefresh and onLoadMore of this activity.
		ll_refresh.setOnRefreshListener(this);
		gv_file.setOnItemClickListener(this);
		// Stops the enclosing scroll view from taking the touch, so the multi-line comment box can
		// scroll its own text.
		et_pinglun.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of child view
				v.getParent().requestDisallowInterceptTouchEvent(true);
				// Returning false lets the EditText still handle the event, such as focusing and
				// moving the cursor.
				return false;
			}
		});
	}

	/**
	 * 功能：网络接口、任务详情
	 */
	private void netGetData() {
		RequestParams params = new RequestParams();
		// Only the task id is sent. The reply carries the usertask header and the everybody
		// participant array.
		params.addBodyParameter("id_", id);

		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// The dialog is only shown while the activity is not finishing, since showing it
				// on a closing window would fail.
				if (!isFinishing())
				dialogTools.showDialog(context, "");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (!isFinishing() && dialogTools != null)
				dialogTools.dismissDialog();
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Runs before the null check, so every reply empties the attachment list before
				// netGetFile refills it.
				list_file.clear();//先将集合清空  防止重复添加
				if (!isFinishing() && dialogTools != null)
				dialogTools.dismissDialog();
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							JSONObject jo_usertask = oJsonObject.getJSONObject("usertask");
							tv_task_title.setText(jo_usertask.getString("task_title"));
							// Kept in str so changStatus can later collapse or expand it. It is
							// shown in full here.
							str = jo_usertask.getString("task_describe");
							tv_describe.setText(str);
							tv_end.setText(jo_usertask.getString("over_time"));
							String str_status = jo_usertask.getString("istatus");
							//只有循环任务才显示这一条  判空
							if (jo_usertask.getString("cycel")!= null&&jo_usertask.getString("cycel").equals("无")) {
								tv_cycle.setText(jo_usertask.getString("cycel"));
								ll_state.setVisibility(View.GONE);
								
							} else if (jo_usertask.getString("cycel")!= null) {
								tv_cycle.setText(jo_usertask.getString("cycel"));
								ll_state.setVisibility(View.VISIBLE);	
							}
							// Hides the row whenever cycel or rstatus is missing. For example,
							// cycel 每周 with rstatus null ends with the row hidden.
							if (jo_usertask.getString("cycel")==null||jo_usertask.getString("rstatus")==null) {
								ll_state.setVisibility(View.GONE);
							}
							
							//循环任务状态：已停用时隐藏停止循环按钮
							if (jo_usertask.getString("rstatus")!=null&& jo_usertask.getString("rstatus").equals("停用")) {
								btn_state.setVisibility(View.GONE);
								tv_state.setText(getResources().getString(R.string.tv_stopcycle));
							}else if (jo_usertask.getString("rstatus")!=null) {
								tv_state.setText(jo_usertask.getString("rstatus"));
								btn_state.setVisibility(View.VISIBLE);
							}
							//状态判断，是否点评或者催一下、或者回复
							if (str_status.equals("已完成")) {
								ll_score.setVisibility(View.VISIBLE);
								tv_pingjia.setText(jo_usertask.getString("comment"));
								rb_star.setRating(Float.parseFloat(jo_usertask.getString("score")));
								tv_taskstate.setTextColor(context.getResources().getColor(R.color.item_finished));
								btn_reply.setVisibility(View.GONE);
							} else if (str_status.equals("未完成")) {
								tv_taskstate.setTextColor(context.getResources().getColor(R.color.item_unfinished));
								btn_reply.setVisibility(View.VISIBLE);
							}
							tv_taskstate.setText(str_status);
							JSONArray ja_body = oJsonObject.getJSONArray("everybody");
							if ((ja_body != null) && (ja_body.size() > 0)) {
								for (int i = 0; i < ja_body.size(); i++) {
									DetailTaskBodyEntity entity = ja_body.getObject(i, DetailTaskBodyEntity.class);
									// PublicMethod.getTypeByIType turns the numeric itype into a
									// role name, such as 负责人 or 监督人, which the checks below
									// compare against.
									String type = PublicMethod.getTypeByIType(entity.getItype());
									if (type.equals("负责人")) {
										tv_men.setText(entity.getUname());
									} else {
										list_body.add(entity);
									}
									// Runs once per participant with the same effect each time.
									// With an empty everybody array the finish and nudge buttons
									// are never shown.
									if (task_type.equals("1")) {
										// 我做的任务
										if (str_status.equals("未完成")) {
											btn_finish.setVisibility(View.VISIBLE);
											btn_cui.setVisibility(View.VISIBLE);
										}
									}
									if (str_status.equals("未完成")&&type.equals("监督人")) {
										// For task type "2", only the participant whose uid equals
										// the stored user_id hides finish and shows nudge. Other
										// supervisors change nothing.
										if(task_type.equals("2")&&SPUtil.get(context,"user_id").equals(entity.getUid())){//我发的必须是我自己的id才能
											btn_finish.setVisibility(View.GONE);
											btn_cui.setVisibility(View.VISIBLE);
										}
									}
									// Records every participant, including the 负责人, so follow-up
									// rows from any of them get a role label.
									map.put(entity.getUid(), type);
								}
							}

							// Started only after the header parsed without an exception.
							// netGetList comes after map is filled, because it labels each row
							// from map.
							netGetFile();//任务附件在这里加载
							netGetList();
						} else {
							// A reply with success false goes to ErrUtilLogin. It logs in again
							// only when isOvertime says the session has expired.
							ErrUtilLogin el = new ErrUtilLogin();
							if (el.isOvertime(context, oJsonObject)) {
								el.login();
							}
						}
					} catch (Exception e) {
						// Any parse or field error in the steps above ends here. UI changes made
						// before the error stay in place.
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		};

		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.taskdetail(), params, mRequestCallBack);
	}

	/**
	 * 功能：网络接口获取文件列表
	 */
	private void netGetFile() {
		RequestParams params = new RequestParams();
		// td_type_ is sent as "2" together with the task id to pick this task's attachments.
		params.addBodyParameter("td_id_", id);
		params.addBodyParameter("td_type_", "2");

		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

			// No progress dialog here, because netGetData has already shown and dismissed its own.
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
							JSONArray ja = oJsonObject.getJSONArray("rows");
							// The three lists are cleared only when rows is non-empty. An empty
							// result hides the section and leaves the lists as they were.
							if ((ja != null) && (ja.size() != 0)) {
								list_picUrl.clear();
								list_pic.clear();
								list_picBig.clear();
								for (int i = 0; i < ja.size(); i++) {
									FileEntity entity = ja.getObject(i, FileEntity.class);
									// Reset for every entry, so a type found for the previous
									// attachment does not carry over.
									file_type = null;
									// For 图片 entries the thumbnail name decides the type, with
									// sname as fallback. 文件 entries use sname only. Any other
									// itype leaves file_type null.
									if (entity.getItype().equals("图片")) {
										if ((entity.getThumbnail() != null) && (!"".equals(entity.getThumbnail()))) {
											file_type = OpenFiles.getTypeByFileName(context, entity.getThumbnail());
											ll_file.setVisibility(View.VISIBLE);
										} else if ((entity.getSname() != null) && (!"".equals(entity.getSname()))) {
											file_type = OpenFiles.getTypeByFileName(context, entity.getSname());
											ll_file.setVisibility(View.VISIBLE);
										}
									} else if (entity.getItype().equals("文件")) {
										if ((entity.getSname() != null) && (!"".equals(entity.getSname()))) {
											file_type = OpenFiles.getTypeByFileName(context, entity.getSname());
											ll_file.setVisibility(View.VISIBLE);
										}
									}
									// An accepted entry is added to list_file and list_pic
									// together, which keeps grid positions aligned between the
									// two.
									if ((file_type != null) && (!file_type.equals(""))) {
										ll_file.setVisibility(View.VISIBLE);
										list_file.add(entity);
										String picUrl;
										if (file_type.equals("image")) {
											String picBig = entity.getSname();
											// A non-null thumbnail is used for the grid even when
											// empty. The big list always gets sname.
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
										// Hides the section for an entry with no type. An entry
										// accepted later in the loop sets it visible again.
										ll_file.setVisibility(View.GONE);
									}
								}
								// The grid is given the server names. The grid's positions are the
								// same as the positions in list_file.
								adapter.setData(list_pic);
								Log.e("list_picUrl", list_picUrl.size() + "");
							} else {
								ll_file.setVisibility(View.GONE);
							}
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
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.filelist(), params, mRequestCallBack);
	}

	/**
	 * 功能：网络接口、跟踪列表
	 */
	private void netGetList() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id_", id);
		// Pages are 1-based with rows entries each. For example, page 2 with rows 10 asks for
		// entries 11 to 20.
		params.addBodyParameter("page", page + "");
		params.addBodyParameter("rows", rows + "");

		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure counts as unsuccessful. With pullMode 2, finishPull therefore
				// steps page back.
				isRefresh = false;
				PublicMethod.errorToast(context, error);
				finishPull();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							// Page 1 replaces the rows, and later pages append to list.
							if (page == 1) {
								ll_tasklist.removeAllViews();
								list.clear();
							}
							JSONArray jsonArray = oJsonObject.getJSONArray("rows");
							if ((jsonArray != null) && (jsonArray.size() != 0)) {
								for (int i = 0; i < jsonArray.size(); i++) {
									DetailTaskEntity entity = jsonArray.getObject(i, DetailTaskEntity.class);
									// Users missing from map, such as people outside everybody,
									// get a null type and a blank role label.
									String type = map.get(entity.getUser_id());
									entity.setType(type);
									list.add(entity);
								}
								// Redraws only when rows came back non-empty. An empty later page
								// leaves the list unchanged but still counts as success.
								updateList();
							}
							isRefresh = true;
						} else {
							if (!oJsonObject.getString("msg").equals("")) {
								Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
							isRefresh = false;
						}
					} catch (Exception e) {
						isRefresh = false;
						e.printStackTrace();
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
					}
				} else {
					isRefresh = false;
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
				// Reached on every path except the failure callback, which calls finishPull
				// itself, so the gesture always closes.
				finishPull();
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.taskcommentlist(), params, mRequestCallBack);
	}

	/**
	 * 功能：显示跟踪列表
	 */
	private void updateList() {
		// An empty list hides both the divider and the follow-up container.
		if (list.size() == 0) {
			view_line.setVisibility(View.GONE);
			ll_tasklist.setVisibility(View.GONE);
		} else {
			view_line.setVisibility(View.VISIBLE);
			ll_tasklist.setVisibility(View.VISIBLE);
			// Rebuilds every row from list each time. After page 2 loads, rows from both pages are
			// drawn again.
			ll_tasklist.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				DetailTaskEntity entity = list.get(i);

				LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.item_detail_tasklist, null);
				ImageView iv_con = (ImageView) layout.findViewById(R.id.iv_face);
				TextView tv_con = (TextView) layout.findViewById(R.id.tv_face);
				TextView tv_name = (TextView) layout.findViewById(R.id.tv_name);
				TextView tv_content = (TextView) layout.findViewById(R.id.tv_task_content);
				TextView tv_time = (TextView) layout.findViewById(R.id.tv_task_time);
				TextView tv_menType = (TextView) layout.findViewById(R.id.tv_menType);

				tv_name.setText(entity.getUname());
				tv_content.setText(entity.getText());
				tv_time.setText(entity.getCreate_time());

				// Avatars with a URL load through the shared ImageLoader using the application's
				// face options.
				if ((entity.getUser_pic() != null) && (!entity.getUser_pic().equals(""))) {
					imageLoader.displayImage(entity.getUser_pic(), iv_con, DemoApplication.getInstance().options_face_ju);
				} else {
					iv_con.setVisibility(View.GONE);
					tv_con.setVisibility(View.VISIBLE);
					// Without a picture, the avatar shows the last character of the name, e.g.
					// "张三" gives "三". An empty name leaves it blank.
					String uname = entity.getUname();
					String tx = (uname == null || uname.length() == 0) ? "" : uname.charAt(uname.length() - 1) + "";
					tv_con.setText(tx);
				}
				// Role comes from the type set in netGetList from map.
				tv_menType.setText(entity.getType());
				ll_tasklist.addView(layout);
			}
		}
	}

	/**
	 * 功能：网络接口、添加评论
	 */
	private void netGetComment() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id_", id);
		// Sends whatever is in the comment box. btn_cui fills the box before calling this method.
		params.addBodyParameter("text", et_pinglun.getText().toString());

		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

			@Override
			public void onStart() {
				if (!isFinishing())
				dialogTools.showDialog(context, "");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (!isFinishing() && dialogTools != null)
				dialogTools.dismissDialog();
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!isFinishing() && dialogTools != null)
				dialogTools.dismissDialog();
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							// After a successful post, the box is cleared and page 1 is reloaded.
							// pullMode is still 0, so finishPull leaves ll_refresh alone.
							et_pinglun.setText("");
							// 刷新评论列表
							page = 1;
							// Scrolls the content to y = 200 before the reload.
							lv_refresh.scrollTo(0, 200);
							netGetList();
						} else {
							if (!oJsonObject.getString("msg").equals("")) {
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
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.taskaddcomment(), params, mRequestCallBack);
	}

	/**
	 * 功能：网络接口、停止循环
	 */
	private void netGetStop() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id_", id);

		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

			@Override
			public void onStart() {
				if (!isFinishing())
				dialogTools.showDialog(context, "");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (!isFinishing() && dialogTools != null)
				dialogTools.dismissDialog();
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!isFinishing() && dialogTools != null)
				dialogTools.dismissDialog();
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							// Makes the same UI change that netGetData makes when rstatus is 停用,
							// without reloading the task.
							btn_state.setVisibility(View.GONE);
							tv_state.setText(getResources().getString(R.string.tv_stopcycle));
							
						} else {
							if (!oJsonObject.getString("msg").equals("")) {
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
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.taskStopWeek(), params, mRequestCallBack);
	}

	/**
	 * 功能：网络接口、点评任务
	 */
	private void netSendPingJia(String str_content, String str_star) {
		RequestParams params = new RequestParams();
		// Adding an empty string turns each value into text, so a null id becomes "null".
		params.addBodyParameter("id_", id + "");
		params.addBodyParameter("comment", str_content + "");
		params.addBodyParameter("score", str_star + "");

		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

			@Override
			public void onStart() {
				if (!isFinishing())
				dialogTools.showDialog(context, "");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (!isFinishing() && dialogTools != null)
				dialogTools.dismissDialog();
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!isFinishing() && dialogTools != null)
				dialogTools.dismissDialog();
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							Toast.makeText(context, "评价成功", Toast.LENGTH_SHORT).show();
							// A successful rating closes the screen instead of reloading it.
							finish();
						} else {
							if (!oJsonObject.getString("msg").equals("")) {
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

		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.taskadd(), params, mRequestCallBack);
	}

	/**
	 * 功能：切换文本展开 收缩
	 */
	private void changStatus() {
		// Cleared first, so the old spans are gone before the new text is built.
		tv_describe.setText("");
		Drawable drawable = null;
		// In the "down" state the full text is shown with a large line limit. In the "up" state it
		// keeps maxlength characters plus "...", limited to 2 lines.
		if (status.equals("down")) {
			drawable = getResources().getDrawable(R.drawable.icon_work_rwxq_nr_s);
			status = "up";
			str_show = str;
			tv_describe.setMaxLines(10000);
		} else if (status.equals("up")) {
			drawable = getResources().getDrawable(R.drawable.icon_work_rwxq_nr_xl);
			status = "down";
			tv_describe.setMaxLines(2);
			// A 30-character description becomes its first 20 characters followed by "...".
			str_show = str.substring(0, maxlength);
			str_show = str_show + "...";
		}

		String spanString = str_show;
		spanString = spanString.substring(0, spanString.length());
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		// One placeholder character "s" is appended for the icon to draw over. With 23 characters
		// of text, both spans cover the range from 23 to 24.
		SpannableString spannable = new SpannableString(spanString.toString() + "s");
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		spannable.setSpan(span, spanString.toString().length(), spanString.toString().length() + "s".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		ClickableSpan rightClickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				changStatus();
			}
		};
		// Covers the same one-character range as the icon, so tapping the icon calls changStatus
		// again and flips the state.
		spannable.setSpan(rightClickableSpan, spanString.toString().length(), spanString.toString().length() + "s".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tv_describe.setText(spannable);
		// Clickable spans only receive taps when a movement method is set. This one is the
		// project's TextUtils.
		tv_describe.setMovementMethod(new TextUtils());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The popup shows itself from its constructor and drops below ll_men. ly_task is only
		// passed as the parent.
		case R.id.ll_men:// 负责人
			new PopupWindowMen(context, ly_task);
			break;
		//停止循环任务
		case R.id.btn_state:
			netGetStop();
			break;

		case R.id.btn_reply:// 回复任务
			// The comment bar and the button row swap. Opening the bar also focuses the box and
			// brings up the keyboard.
			if (ll_comment.getVisibility() == View.VISIBLE) {
				ll_finish.setVisibility(View.VISIBLE);
				ll_comment.setVisibility(View.GONE);
			} else {
				ll_finish.setVisibility(View.GONE);
				et_pinglun.requestFocus();
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				ll_comment.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_finish:// 完成任务
			showPingJiaDialog();
			break;
		case R.id.btn_cui:// 催一下
			// Puts a fixed string resource in the box and posts it directly, without the empty,
			// length and emoji checks of btn_send.
			et_pinglun.setText(getResources().getString(R.string.detail_task_cui));
			netGetComment();
			break;
		case R.id.btn_send:// 评论
			// A blank comment closes the bar and hides the keyboard, like cancelling.
			if (et_pinglun.getText().toString().trim().equals("")) {
				Toast.makeText(context, "评论内容不能为空", Toast.LENGTH_SHORT).show();
				ll_comment.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(ll_comment.getWindowToken(), 0);
				ll_finish.setVisibility(View.VISIBLE);
			} else if ((et_pinglun.getText().toString().length() < 2) || (et_pinglun.getText().toString().length() > 400)) {
				Toast.makeText(context, "评论内容2-400位字符", Toast.LENGTH_SHORT).show();
			} else {
				if (FormatTools.containsEmoji(et_pinglun.getText().toString())) {//禁止输入表情
					T.showShort(context, "评论内容不能输入表情");
				} else {
					ll_comment.setVisibility(View.GONE);
					imm.hideSoftInputFromWindow(ll_comment.getWindowToken(), 0);
					ll_finish.setVisibility(View.VISIBLE);
					netGetComment();
				}
			}
			break;
		// Tapping the task area only hides the keyboard.
		case R.id.ly_task://任务点击
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 功能：弹出评分对话框
	 */
	private void showPingJiaDialog() {
		// 利用Dialog 来实现评分的对话框
		final Dialog dialog = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.activity_my_evaluate, null);
		// Content fills the dialog width. The window width itself is set after show below.
		dialog.setContentView(view, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		final EditText et_pingjia = (EditText) view.findViewById(R.id.et_ok_pingjia);
		final RatingBar rb_star = (RatingBar) view.findViewById(R.id.rb_star);
		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String str_pingjia = et_pingjia.getText().toString();
				// The rating is truncated to an int, so 3.5 stars sends 3 and 0.5 stars becomes 0
				// and is refused.
				int str_star = (int) rb_star.getRating();
				if (str_star == 0) {
					Toast.makeText(context, "评分不能为空", Toast.LENGTH_SHORT).show();
				} else if (FormatTools.containsEmoji(str_pingjia)) {
					T.showShort(context, "评价内容不能输入表情");
				} else if (str_pingjia.length() > 400) {
					Toast.makeText(context, "评价内容0-400位字符", Toast.LENGTH_SHORT).show();
				} else {
					netSendPingJia(str_pingjia, str_star + "");
					// The dialog closes once the request starts. netSendPingJia reports the
					// result.
					dialog.cancel();
				}
			}
		});
		// 使得点击对话框外部不消失对话框
		dialog.setCanceledOnTouchOutside(false);
		// 设置对话框的大小
		dialog.show();
		// Window attributes are changed after show. A 1080-pixel-wide display gives a 1060-pixel
		// dialog.
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = (int) (display.getWidth() - 20); // 设置宽度
		dialog.getWindow().setAttributes(lp);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Without a network the gesture ends at once as failed, and page and pullMode stay
		// unchanged.
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (ll_refresh != null) {
				ll_refresh.refreshFinish(1);
			}
		} else {
			page = 1;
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
			// pullMode 2 tells finishPull to roll page back if this request fails.
			page += 1;
			pullMode = 2;
			netGetList();
		}
	}

	private void finishPull() {
		if (pullMode == 1) {
			// Reports 0 for success and 1 for failure to the refresh header.
			ll_refresh.refreshFinish(isRefresh ? 0 : 1);
		} else if (pullMode == 2) {
			// Rolls back a failed page so the next load-more asks for it again. For example, a
			// failure on page 3 leaves page 2, and the next load-more requests 3.
			if (!isRefresh && page > 1) {
				page -= 1;
			}
			ll_refresh.loadmoreFinish(isRefresh ? 0 : 1);
		}
		// Cleared after every call, so requests not started by a gesture leave the layout alone.
		pullMode = 0;
	}

	/**
	 * 功能：负责人点击事件弹框
	 */
	public class PopupWindowMen extends PopupWindow {
		/**
		 * Builds and shows the participant list in one step. Any exception during setup ends it
		 * silently, so the popup may not appear.
		 */
		@SuppressWarnings("deprecation")
		public PopupWindowMen(Context mContext, View parent) {
			super(mContext);
			try {
				View view = View.inflate(mContext, R.layout.pop_taskdetailmen, null);
				view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
				setWidth(LayoutParams.MATCH_PARENT);
				setHeight(LayoutParams.WRAP_CONTENT);
				// A background is set so that outside touches can dismiss the popup.
				setBackgroundDrawable(new BitmapDrawable());
				setOutsideTouchable(true);
				setContentView(view);
				showAsDropDown(ll_men);
				update();

				ListView lv_body = (ListView) view.findViewById(R.id.lv_body);

				// Lists list_body, meaning every participant except the 负责人.
				BodyAdapter adapter = new BodyAdapter(context, list_body);
				lv_body.setAdapter(adapter);
				lv_body.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Tapping any row only closes the popup.
						dismiss();
					}
				});
			} catch (Exception e) {

			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Image attachments open the photo dialog on the full-size list at the tapped image's index.
		if (OpenFiles.getTypeByFileName(context, list_file.get(position).getSname()).equals("image")) {
			// Counts the image attachments before the tapped position. For a grid of doc, img,
			// doc, img, tapping position 3 gives index 1, the second entry of list_picBig.
			int index = 0;
			for (int i = 0; i < position; i++) {
				if (OpenFiles.getTypeByFileName(context, list_file.get(i).getSname()).equals("image")) {
					index++;
				}
			}
			dialogPhoto.setUrl(list_picBig);
			dialogPhoto.showDialog(index, -2);
		} else {
			// Other files are cached under StaticValues.url_file by server name. An existing file
			// is opened directly, and otherwise it is downloaded first and opened in the success
			// callback.
			File file_file = new File(StaticValues.url_file, list_file.get(position).getSname());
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
				// No handler is kept, so the download cannot be cancelled from this class.
				MHttpUtils.httpDownloadFile(context, list_file.get(position).getSname(), file_file.getPath(), callBack, handler);
			} else {
				OpenFiles.intentByPath(context, file_file);
			}
		}
	}

	/**
	 * 功能：获取屏幕的宽度
	 */
	@SuppressWarnings("deprecation")
	private int getDisplayWidth() {
		// Returns the default display's width in pixels through the deprecated getWidth.
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		return display.getWidth();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent. Only id is read again, so task_type
		// keeps its earlier value.
		setIntent(intent);
		id = getIntent().getStringExtra("id");
		// The participant list and the page are reset before reloading. list_file is cleared by
		// netGetData itself.
		list_body = new ArrayList<DetailTaskBodyEntity>();
		page = 1;
		netGetData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Session tracking for MobclickAgent, paired with onPause.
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
		// Callbacks that arrive after this point see null and skip the dismiss.
		dialogTools = null;
		// Pairs with the register call in onCreate.
		EventBus.getInstance().unregister(this);
	}

}
