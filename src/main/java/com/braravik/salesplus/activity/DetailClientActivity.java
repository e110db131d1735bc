/*
 * Shows one customer's detail screen: name, owner, two spinners that push the sales status and
 * customer type to the server, and a two-tab list of sales plans or sales progress entries loaded
 * ten at a time. onCreate takes the customer fields from the intent, builds the views and loads
 * the first plan page. onResume then replaces those fields with the client_* values kept through
 * SPUtil, which the update requests rewrite on success. str_type picks the tab that drawing,
 * paging and row clicks use. pullMode and isRefresh carry a pull gesture's outcome from the
 * request callbacks to finishPull, which closes the gesture and rolls back a failed load-more
 * page.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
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
import com.braravik.salesplus.entity.DetailClientEntity;
import com.braravik.salesplus.events.ReLogin;
import com.braravik.salesplus.utils.CommonUtils;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.ErrUtilLogin;
import com.braravik.salesplus.utils.EventBus;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.SPUtil;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.URLUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Because the activity is its own click and refresh listener, every tappable view and the pull
 * layout lead into onClick, onRefresh and onLoadMore.
 */
public class DetailClientActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshLayout.OnRefreshListener {
	/**
	 * finishPull and the offline branches close its gestures, passing 0 for success and 1 for
	 * failure.
	 */
	private PullToRefreshLayout ll_refresh;
	private Context context;
	private LinearLayout ll_back, ll_new, ly_meeting, ly_clientType, ly_play, ly_process;
	private TextView tv_title, tv_clientInfo, tv_contact, tv_clientName, tv_clientBelong_, tv_play, tv_process;
	/**
	 * Found under the id ly_clientDetail. addView only appends to it, so callers clear it before
	 * redrawing a tab.
	 */
	private LinearLayout ll_commentList;// 添加view的父容器
	private DialogTools dialogTools;
	private Spinner sp_status, sp_type;
	private LayoutInflater inflater;
	/**
	 * Inflated once in initView and never attached to the activity layout; it holds the two create
	 * entries and is shown inside mPopupwinow.
	 */
	private View pop_detail_activity;
	/**
	 * Created on the first showPopwindow call and reused after that.
	 */
	private PopupWindow mPopupwinow = null;
	private LinearLayout ll_salePlan, ll_saleRecord;
	private ImageLoader imageLoader;
	/**
	 * Filled from intent extras in onCreate, then overwritten in onResume from SPUtil, so the
	 * stored values are what requests and labels use.
	 */
	private String id, uname, belong, type, status, belong_user;

	/**
	 * Item positions are zero-based, and the update requests send position plus one as the server
	 * code.
	 */
	private ArrayAdapter<String> adapter_status, adapter_type;

	/**
	 * Cached rows of each tab, so switching tabs redraws without a request unless the list is
	 * empty.
	 */
	private List<DetailClientEntity> list_plan = new ArrayList<DetailClientEntity>();
	private List<DetailClientEntity> list_progress = new ArrayList<DetailClientEntity>();

	/**
	 * Either "plan" or "progress". It picks the list that is drawn, the request that refresh and
	 * load-more issue, and the detail screen a row opens.
	 */
	private String str_type = "plan";
	/**
	 * Starts at 1, so the first load from onCreate sends page 1 and the first load-more page 2.
	 * Refreshes, returns from the create screens and a tab switch that reloads an empty list reset
	 * it to 1. A tab switch that shows the cached pages keeps it.
	 */
	private int page_plan = 1;
	/**
	 * Follows the same rules as page_plan, for the progress tab.
	 */
	private int page_progress = 1;
	/**
	 * Page size sent as the rows parameter of both list requests.
	 */
	private String rows = "10";

	/**
	 * Result of the last list request: set true only when the reply has success true, false on
	 * failure, server error or exception. finishPull reads it.
	 */
	private boolean isRefresh = true;
	/**
	 * Set only by onRefresh and onLoadMore. finishPull resets it to 0, so loads from onCreate, tab
	 * switches and onActivityResult leave the pull layout alone.
	 */
	private int pullMode = 0;// 0 无, 1 下拉刷新, 2 上拉加载

	private boolean bool_update = false;// 标识是否更新过

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_client);

		// Paired with the unregister call in onDestroy.
		EventBus.getInstance().register(this);

		id = getIntent().getStringExtra("id");
		uname = getIntent().getStringExtra("uname");
		belong = getIntent().getStringExtra("belong");
		type = getIntent().getStringExtra("type");
		status = getIntent().getStringExtra("status");
		belong_user = getIntent().getStringExtra("belong_user");
		// initView must run before the lines below and setListener, since they use the views it
		// finds.
		initView();
		ll_back.setVisibility(View.VISIBLE);
		ll_new.setVisibility(View.VISIBLE);
		tv_title.setText("客户详情");
		setListener();

		// 销售状态
		String[] items_status = getResources().getStringArray(R.array.clientstatus);
		// The helper's value minus one becomes the spinner index, the mirror of the plus one added
		// when a selection is sent: a value of 3 selects index 2 and would be sent back as 3.
		adapter_status = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items_status);
		int position_status = PublicMethod.getPositionByClientStatus(status);
		position_status = position_status - 1;
		// 客户类型
		String[] items_type = getResources().getStringArray(R.array.clienttype);
		adapter_type = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items_type);
		int position_type = PublicMethod.getPositionByClientType(type);
		position_type = position_type - 1;

		// The selections are set before the listeners are attached. Android still reports the
		// initial selection to them once the spinners are laid out.
		adapter_type.setDropDownViewResource(R.layout.item_spinner_tv);
		adapter_status.setDropDownViewResource(R.layout.item_spinner_tv);
		sp_status.setAdapter(adapter_status);
		sp_status.setSelection(position_status);// 设置默认选项
		sp_type.setAdapter(adapter_type);
		sp_type.setSelection(position_type); // 设置默认选项
		sp_status.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// 更新销售状态
				if (sp_status.getSelectedItem().toString().equals(status)) {
					bool_update = true;
				} else {
					netGetUpdateStatus();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		sp_type.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// 更新客户类型
				netGetUpdateType();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// First plan load with page 1. pullMode is still 0, so finishPull does not touch the pull
		// layout.
		netGetPlan();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// These stored values replace the intent extras each time the screen comes back, so
		// changes saved by the update requests show up here.
		id = SPUtil.get(context, "client_id");
		uname = SPUtil.get(context, "client_uname");
		belong = SPUtil.get(context, "client_belong");
		type = SPUtil.get(context, "client_type");
		status = SPUtil.get(context, "client_status");
		belong_user = SPUtil.get(context, "client_belong_user");
		// Only hides the create button when the customer belongs to another user. It is made
		// visible in onCreate.
		if (!belong_user.equals(SPUtil.get(context, "user_id"))) {

			ll_new.setVisibility(View.GONE);

		}
		tv_clientName.setText(uname);
		tv_clientBelong_.setText(belong);
		int position_status = PublicMethod.getPositionByClientStatus(status);
		position_status = position_status - 1;
		// Moving a spinner to a different index here triggers its listener as well.
		sp_status.setSelection(position_status);
		int position_type = PublicMethod.getPositionByClientType(type);
		position_type = position_type - 1;
		sp_type.setSelection(position_type);
	}

	// 初始化控件
	private void initView() {
		// Set first, because the inflation below and all later requests use context.
		context = this;
		dialogTools = new DialogTools();
		imageLoader = ImageLoader.getInstance();
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_new = (LinearLayout) findViewById(R.id.ll_new);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ll_refresh = (PullToRefreshLayout) findViewById(R.id.ll_refresh);
		tv_clientName = (TextView) findViewById(R.id.tv_clientName);
		tv_clientBelong_ = (TextView) findViewById(R.id.tv_clientBelong_);
		tv_clientInfo = (TextView) findViewById(R.id.tv_clientInfo);
		ly_meeting = (LinearLayout) findViewById(R.id.ly_meeting);
		sp_status = (Spinner) findViewById(R.id.sp_status);
		ly_clientType = (LinearLayout) findViewById(R.id.ly_clientType);
		sp_type = (Spinner) findViewById(R.id.sp_type);
		tv_contact = (TextView) findViewById(R.id.tv_contact);
		ly_play = (LinearLayout) findViewById(R.id.ly_play);
		ly_process = (LinearLayout) findViewById(R.id.ly_process);
		tv_play = (TextView) findViewById(R.id.tv_play);
		tv_process = (TextView) findViewById(R.id.tv_process);
		// The popup content is inflated without a parent, and its two entries are looked up in
		// that detached view.
		pop_detail_activity = LayoutInflater.from(context).inflate(R.layout.pop_detailclientactivity, null);
		ll_salePlan = (LinearLayout) pop_detail_activity.findViewById(R.id.ll_salePlan);
		ll_saleRecord = (LinearLayout) pop_detail_activity.findViewById(R.id.ll_saleRecord);
		ll_commentList = (LinearLayout) findViewById(R.id.ly_clientDetail);
	}

	// 动态添加数据到list
	private void addView(List<DetailClientEntity> list) {
		// Builds one row per entity and appends it to ll_commentList. Callers clear the container
		// first, so the rows match the list passed in.
		inflater = LayoutInflater.from(context);
		for (int i = 0; i < list.size(); i++) {
			final DetailClientEntity entity = list.get(i);
			// Each row is the ll_commentlist view taken from a freshly inflated item layout.
			View ll_comment = inflater.inflate(R.layout.item_clientdetail, null)
					.findViewById(R.id.ll_commentlist);
			ImageView iv_face = (ImageView) ll_comment.findViewById(R.id.iv_face);
			TextView tv_face = (TextView) ll_comment.findViewById(R.id.tv_face);
			TextView tv_name = (TextView) ll_comment.findViewById(R.id.tv_name);
			TextView tv_time = (TextView) ll_comment.findViewById(R.id.tv_time);
			TextView tv_content = (TextView) ll_comment.findViewById(R.id.tv_content);
			// A non-empty picture URL is loaded by ImageLoader. Otherwise a text avatar shows the
			// last character of the name, so "Wang" shows "g".
			if (entity.getUser_pic() != null && !entity.getUser_pic().equals("")) {
				imageLoader.displayImage(entity.getUser_pic(), iv_face);
			} else {
				iv_face.setVisibility(View.GONE);
				tv_face.setVisibility(View.VISIBLE);
				String tx = entity.getCustomer_name().charAt(entity.getCustomer_name().length() - 1) + "";
				tv_face.setText(tx);
			}
			tv_name.setText(entity.getCustomer_name());
			tv_time.setText(entity.getCreate_time());
			tv_content.setText(entity.getText());
			ll_commentList.addView(ll_comment);

			ll_comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// str_type is read at click time. Since tab switches rebuild the rows, it
					// names the tab the row came from.
					if (str_type.equals("plan")) {
						Intent intent = new Intent(context, DetailSalePlanActivity.class);
						intent.putExtra("id", entity.getId());
						startActivity(intent);
					} else if (str_type.equals("progress")) {
						Intent intent = new Intent(context, DetailSaleProgressActivity.class);
						intent.putExtra("id", entity.getId());
						startActivity(intent);
					}

				}
			});
		}
	}

	// 设置监听
	private void setListener() {
		ll_new.setOnClickListener(this);
		tv_clientInfo.setOnClickListener(this);
		ll_salePlan.setOnClickListener(this);
		ll_saleRecord.setOnClickListener(this);
		ly_play.setOnClickListener(this);
		ly_process.setOnClickListener(this);
		ly_meeting.setOnClickListener(this);
		ly_clientType.setOnClickListener(this);
		tv_contact.setOnClickListener(this);
		ll_refresh.setOnRefreshListener(this);
	}

	private void showPopwindow() {
		// Built once: the popup is focusable, and with a background drawable set plus outside
		// touch enabled, a touch outside closes it.
		if (mPopupwinow == null) {
			mPopupwinow = new PopupWindow(pop_detail_activity, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopupwinow.setBackgroundDrawable(new ColorDrawable(0x00000000));
			mPopupwinow.setOutsideTouchable(true);
		}
		// Drops the popup just below the create button, with no offset.
		mPopupwinow.showAsDropDown(ll_new, 0, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog helper is dropped only when the activity is really finishing.
		if (isFinishing()) {
			dialogTools = null;
		}
		EventBus.getInstance().unregister(this);
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_clientInfo:// 详细资料
				Intent intent_detail = new Intent(context, InfoDetailClientActivity.class);
				intent_detail.putExtra("id", id);
				intent_detail.putExtra("belong_user", belong_user);
				startActivity(intent_detail);
				break;
			case R.id.ly_meeting:// 销售状态
				// Tapping the surrounding row opens the spinner's dropdown, as if the spinner
				// itself were tapped.
				sp_status.performClick();
				break;
			case R.id.ly_clientType:// 客户类型
				sp_type.performClick();
				break;
			case R.id.tv_contact:// 联系人
				Intent intent_contacts = new Intent(context, ContactsInfoActivity.class);
				intent_contacts.putExtra("id", id);
				startActivity(intent_contacts);
				break;
			case R.id.ly_play:// 销售计划
				str_type = "plan";
				// The tab is redrawn from its cache at once. A request runs only if the cache is
				// empty.
				ll_commentList.removeAllViews();
				addView(list_plan);
				if (list_plan.size() == 0) {
					page_plan = 1;
					netGetPlan();
				}
				// Swaps highlight colours so the selected tab is white on the accent colour.
				ly_play.setBackgroundResource(R.color.detail_meet);
				tv_play.setTextColor(Color.parseColor("#ffffff"));
				ly_process.setBackgroundResource(R.color.white);
				tv_process.setTextColor(Color.parseColor("#333333"));
				break;
			case R.id.ly_process:// 销售进度
				str_type = "progress";
				ll_commentList.removeAllViews();
				addView(list_progress);
				if (list_progress.size() == 0) {
					page_progress = 1;
					netGetProgress();
				}
				ly_play.setBackgroundResource(R.color.white);
				tv_play.setTextColor(Color.parseColor("#333333"));
				ly_process.setBackgroundResource(R.color.detail_meet);
				tv_process.setTextColor(Color.parseColor("#ffffff"));
				break;
			case R.id.ll_new:// 新建
				showPopwindow();
				break;
			case R.id.ll_salePlan:// 销售计划
				Intent intent_plan = new Intent(context, NewSalePlanActivity.class);
				intent_plan.putExtra("id", id + "");
				// Request code 1 is shared by both create screens. onActivityResult reloads the
				// current tab when one returns result code 1.
				startActivityForResult(intent_plan, 1);
				// The popup is closed after the new screen is launched, since it was opened by
				// ll_new.
				mPopupwinow.dismiss();
				break;
			case R.id.ll_saleRecord:// 销售进度
				Intent intent_proIntent = new Intent(context, NewSaleProgressActivity.class);
				intent_proIntent.putExtra("id", id + "");
				startActivityForResult(intent_proIntent, 1);
				mPopupwinow.dismiss();
				break;
			default:
				break;
		}
	}

	// 请求网络获取销售计划
	private void netGetPlan() {
		// The parameters go on the query string even though the request uses POST.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("customer_id_", id);
		params.addQueryStringParameter("page", String.valueOf(page_plan));
		params.addQueryStringParameter("rows", String.valueOf(rows));
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// A loading dialog is shown only for plan requests; onFailure and onSuccess
				// dismiss it.
				if (!isFinishing())
					dialogTools.showDialog(context, "");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A false value makes finishPull undo the page advance of a load-more.
				isRefresh = false;
				if (!isFinishing())
					dialogTools.dismissDialog();
				PublicMethod.errorToast(context, error);
				finishPull();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!isFinishing())
					dialogTools.dismissDialog();
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							JSONArray ja = oJsonObject.getJSONArray("rows");
							// An empty rows array changes neither list nor view but still counts
							// as success, so a load-more past the last page keeps its advanced
							// page number.
							if (ja != null && ja.size() > 0) {
								// Only page 1 clears the cached list. Every other page appends to it.
								if (page_plan == 1) {
									list_plan.clear();
								}
								for (int i = 0; i < ja.size(); i++) {
									list_plan.add(ja.getObject(i, DetailClientEntity.class));
								}
								// The container is rebuilt from the whole list, because addView
								// only appends. A reply for the tab no longer shown only fills its list.
								if (str_type.equals("plan")) {
									ll_commentList.removeAllViews();
									addView(list_plan);
								}
							}
							isRefresh = true;
						} else {
							// Plan failures go through ErrUtilLogin, which checks the reply for an
							// expired login and starts a new login. No server message is shown.
							ErrUtilLogin el = new ErrUtilLogin();
							if (el.isOvertime(context, oJsonObject)) {
								el.login();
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
				// Runs after every handled reply, so a pending pull gesture is closed whatever the
				// outcome.
				finishPull();
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.querysalesplan(),
				params, mRequestCallBack);
	}

	// 请求网络获取销售进度
	private void netGetProgress() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("customer_id_", id);
		params.addQueryStringParameter("page", String.valueOf(page_progress));
		params.addQueryStringParameter("rows", String.valueOf(rows));
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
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
							JSONArray ja = oJsonObject.getJSONArray("rows");
							if (ja != null && ja.size() > 0) {
								if (page_progress == 1) {
									list_progress.clear();
								}
								for (int i = 0; i < ja.size(); i++) {
									list_progress.add(ja.getObject(i, DetailClientEntity.class));
								}
								if (str_type.equals("progress")) {
									ll_commentList.removeAllViews();
									addView(list_progress);
								}
							}
							isRefresh = true;
						} else {
							// An scode of "1" asks for a new login through EventBus. Otherwise a
							// non-empty server message is shown.
							if ("1".equals(oJsonObject.getString("scode"))) {
								EventBus.getInstance().post(new ReLogin());
							} else if (!"".equals(oJsonObject.getString("msg"))) {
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
				finishPull();
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST,
				URLUtil.querysalesprogress(), params, mRequestCallBack);
	}

	/**
	 * Closes whichever gesture started the last request, then resets pullMode. Nothing is closed
	 * when pullMode is 0.
	 */
	private void finishPull() {
		if (pullMode == 1) {
			ll_refresh.refreshFinish(isRefresh ? 0 : 1);
		} else if (pullMode == 2) {
			// Uses the tab shown now, not the one that sent the request. For example, a load-more
			// that moved page_plan from 2 to 3 and then failed sets it back to 2. The page > 1
			// guard keeps it at 1 or more.
			if (!isRefresh && str_type.equals("plan") && page_plan > 1) {
				page_plan--;
			} else if (!isRefresh && !str_type.equals("plan") && page_progress > 1) {
				page_progress--;
			}
			ll_refresh.loadmoreFinish(isRefresh ? 0 : 1);
		}
		pullMode = 0;
	}

	// 刷新结果：0 成功，1 失败
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// When offline, the refresh is closed as failed at once and no request is sent.
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (ll_refresh != null) {
				ll_refresh.refreshFinish(1);
			}
		} else {
			// The refresh is finished when the request just issued returns.
			pullMode = 1;
			if (str_type.equals("plan")) {
				// Page 1 makes the reply clear the cached list before filling it.
				page_plan = 1;
				netGetPlan();
			} else {
				page_progress = 1;
				netGetProgress();
			}
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// When offline, the load-more is closed as failed and the page number is not touched.
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (ll_refresh != null) {
				ll_refresh.loadmoreFinish(1);
			}
		} else {
			pullMode = 2;
			if (str_type.equals("plan")) {
				// The page is advanced before the request and rolled back when it fails.
				page_plan++;
				netGetPlan();
			} else {
				page_progress++;
				netGetProgress();
			}
		}
	}

	// 更新客户类别
	private void netGetUpdateType() {
		RequestParams params = new RequestParams();
		// customer_type is the spinner index plus one, so the third entry sends "3".
		params.addQueryStringParameter("id_", "" + id);
		params.addQueryStringParameter("customer_type", "" + (sp_type.getSelectedItemPosition() + 1));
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
							bool_update = true;
							// Result code 1 tells the screen that opened this one that the
							// customer changed.
							setResult(1);
							// 记下新值：onResume 从 SP 读回时不会把下拉框改回旧值
							SPUtil.set(context, "client_type", sp_type.getSelectedItem().toString());
						} else {
							// Errors are handled the same way as in netGetProgress.
							if ("1".equals(oJsonObject.getString("scode"))) {
								EventBus.getInstance().post(new ReLogin());
							} else if (!"".equals(oJsonObject.getString("msg"))) {
								Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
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
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST,
				URLUtil.updatecustomerproperty(), params, mRequestCallBack);
	}

	// 更新客户状态
	private void netGetUpdateStatus() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id_", "" + id);
		// istatus is the spinner index plus one, using the same mapping as onCreate.
		params.addQueryStringParameter("istatus", "" + (sp_status.getSelectedItemPosition() + 1));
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
							bool_update = true;
							// Result code 1 tells the screen that opened this one that the
							// customer changed.
							setResult(1);
							// 记下新值：onResume 从 SP 读回时不会把下拉框改回旧值
							SPUtil.set(context, "client_status", sp_status.getSelectedItem().toString());
						} else {
							if ("1".equals(oJsonObject.getString("scode"))) {
								EventBus.getInstance().post(new ReLogin());
							} else if (!"".equals(oJsonObject.getString("msg"))) {
								Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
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
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST,
				URLUtil.updatecustomerproperty(), params, mRequestCallBack);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only the current tab from page 1. The other tab keeps its cache until it is
		// shown again empty, refreshed or loaded further.
		if (requestCode == 1 && resultCode == 1) {
			if (str_type.equals("plan")) {
				page_plan = 1;
				netGetPlan();
			} else {
				page_progress = 1;
				netGetProgress();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the analytics session opened by MobclickAgent.onResume in onResume.
		MobclickAgent.onPause(this);
	}
}
