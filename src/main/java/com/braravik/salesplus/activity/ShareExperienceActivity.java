/*
 * Shows a paged, pull-to-refresh list of shared experience posts loaded from the server. The list
 * can be searched by title, sorted by likes or comments through a popup, and filtered by tags
 * picked in a multi-choice dialog. Each change of search text, sort or tag filter sets page to 1
 * and calls netGetData, which builds its query from the shared fields str_search, map_dressing and
 * the one-shot tag_flag/str_tag_id pair, then replaces or extends the list the inner adapter
 * draws. netGetlabel fills list_label once from onCreate, and dialogTag reads it later. Pull
 * gestures set flags so that finishPull closes the matching indicator and steps page back when a
 * load-more fails.
 */
package com.braravik.salesplus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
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
import com.braravik.salesplus.application.DemoApplication;
import com.braravik.salesplus.downrefresh.PullToRefreshLayout;
import com.braravik.salesplus.downrefresh.PullToRefreshLayout.OnRefreshListener;
import com.braravik.salesplus.downrefresh.PullableListView;
import com.braravik.salesplus.entity.ShareEXPLabelEntity;
import com.braravik.salesplus.entity.ShareExperienceEntity;
import com.braravik.salesplus.events.ReLogin;
import com.braravik.salesplus.utils.CommonUtils;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.ErrUtilLogin;
import com.braravik.salesplus.utils.EventBus;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.T;
import com.braravik.salesplus.utils.URLUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is itself the listener for the header views, the popup rows, the list, the pull
 * layout and the search box, as wired in setListener, so onClick tells the callers apart by view
 * id.
 */
public class ShareExperienceActivity extends BaseActivity implements OnClickListener, OnItemClickListener,
		OnRefreshListener, OnEditorActionListener {
	private PullableListView lv_refresh;
	private PullToRefreshLayout ll_refresh;
	private LinearLayout ll_noData, ll_new, ll_search, ly_dressing;
	private EditText et_search;
	private ShareExperienceAdapter mAdapter;
	private Context context;
	private DialogTools dialogTools;
	/**
	 * Title filter, sent as share_title_ only when non-empty; both the editor action and the text
	 * watcher overwrite it.
	 */
	private String str_search = "";
	/**
	 * Page size sent with every list request.
	 */
	private int rows = 10;
	/**
	 * 1-based page number: 1 makes the reply replace the list, and any higher value appends to it.
	 */
	private int page = 1;

	/**
	 * Result of the last list request, which finishPull turns into 0 (success) or 1 (failure) for
	 * the pull layout.
	 */
	private boolean isRefresh = true;
	/**
	 * Handle of the list request still in flight, kept so that the next request can cancel it.
	 */
	private HttpHandler listHandler;
	/**
	 * Set by onRefresh and onLoadMore and cleared by finishPull, so only the gesture that started
	 * a request has its indicator closed.
	 */
	private boolean pullRefreshing = false;
	private boolean pullLoading = false;
	/**
	 * This single instance is shared with the adapter by reference, and the reply handler clears
	 * and fills it in place.
	 */
	private List<ShareExperienceEntity> list = new ArrayList<ShareExperienceEntity>();
	private TextView tv_title;

	/**
	 * Popup content is inflated once in initView, where its sort and tag rows are looked up;
	 * showPop wraps it in a PopupWindow only when the popup is first needed.
	 */
	private View view_pop;
	private PopupWindow mPopupwinow;
	private LinearLayout ll_agree, ll_comment;
	private ImageView iv_agree1, iv_comment1;
	private LinearLayout ll_tag;

	// 当用点赞或者评论排序时存放点赞或者评论的个数。
	private Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
	// 排序的集合，包含点赞和评论
	private Map<String, String> map_dressing;
	// 用于判断是否按标签筛选
	private boolean tag_flag = false;
	/**
	 * Recreated every time dialogTag opens the tag dialog.
	 */
	private android.app.AlertDialog.Builder dialog_tag;
	private NewShareEXPActivity.TagGridAdapter adapter_tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: the window feature must be requested before setContentView, and
		// initView needs the inflated layout. The first list load is left to onResume, which
		// follows onCreate, while tags are fetched only once, here.
		super.onCreate(savedInstanceState);
		// 无title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share_experience);
		EventBus.getInstance().register(this);
		initView();
		setListener();

		tv_title.setText("经验分享");
		ll_new.setVisibility(View.VISIBLE);
		lv_refresh.setAdapter(mAdapter);
		netGetlabel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page 1 every time the screen comes back, for example from the new-post or detail
		// screen, so new posts and changed counts appear. The current search text and sort are
		// used.
		MobclickAgent.onResume(this);
		// 重新加载数据
		page = 1;
		netGetData();
	}

	private void initView() {
		// context is this activity; onEditorAction casts it back to Activity.
		context = this;
		dialogTools = new DialogTools();
		tv_title = (TextView) findViewById(R.id.tv_title);
		ll_new = (LinearLayout) findViewById(R.id.ll_new);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ly_dressing = (LinearLayout) findViewById(R.id.ly_dressing);

		// Inflated without a parent because the view is shown inside a PopupWindow and not in the
		// activity layout.
		view_pop = LayoutInflater.from(context).inflate(R.layout.pop_share_exp, null);
		ll_agree = (LinearLayout) view_pop.findViewById(R.id.ll_agree);
		ll_comment = (LinearLayout) view_pop.findViewById(R.id.ll_comment);
		iv_agree1 = (ImageView) view_pop.findViewById(R.id.iv_zan);
		iv_comment1 = (ImageView) view_pop.findViewById(R.id.iv_comm);
		ll_tag = (LinearLayout) view_pop.findViewById(R.id.ll_tag);

		ll_noData = (LinearLayout) findViewById(R.id.ll_noData);
		lv_refresh = (PullableListView) findViewById(R.id.lv_refresh);
		ll_refresh = (PullToRefreshLayout) findViewById(R.id.ll_refresh);
		// The adapter receives the same list instance that the reply handler fills later.
		mAdapter = new ShareExperienceAdapter(context, list);

		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ly_dressing = (LinearLayout) findViewById(R.id.ly_dressing);
		et_search = (EditText) findViewById(R.id.et_search);

	}

	private void setListener() {
		// Every view used here is assigned in initView, so this must run after it.
		ll_new.setOnClickListener(this);
		ll_search.setOnClickListener(this);
		ly_dressing.setOnClickListener(this);
		et_search.setOnEditorActionListener(this);
		// The watcher reloads on every edit, while the editor action reloads on the search key.
		et_search.addTextChangedListener(textWatcher);
		ll_agree.setOnClickListener(this);
		ll_tag.setOnClickListener(this);
		ll_comment.setOnClickListener(this);
		lv_refresh.setOnItemClickListener(this);
		ll_refresh.setOnRefreshListener(this);
	}

	// 查询经验分享
	private void netGetData() {

		// Paging values are sent as strings; with rows 10 and page 3 the request asks for the
		// third block of ten.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("page", page + "");
		params.addQueryStringParameter("rows", rows + "");

		// Empty search text adds no title parameter, so the request carries no title filter.
		if (!str_search.equals("")) {
			params.addQueryStringParameter("share_title_", str_search + "");
		}
		// 当点击评论和点赞时
		// sort为排序字段，order为desc降序或者asc升序
		if (map_dressing != null) {
			// The click handler stores the order under the key oder, so it is read back under that
			// same key.
			params.addQueryStringParameter("sort", map_dressing.get("sort"));
			params.addQueryStringParameter("order", map_dressing.get("oder"));
		}

		// The tag filter covers this one request only, because the flag is cleared as soon as it
		// is used; a later refresh or load-more goes out without it.
		if (tag_flag) {
			// 把id传给后台
			params.addQueryStringParameter("tag", str_tag_id);
			tag_flag = false;
		}

		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// Dialog calls are guarded by isFinishing so that a reply arriving while the
				// activity closes does not touch its window.
				if (!ShareExperienceActivity.this.isFinishing()) {
					dialogTools.showDialog(context, "");
				}
			}

			@Override
			public void onFailure(HttpException error, String arg1) {
				if (!ShareExperienceActivity.this.isFinishing()) {
					dialogTools.dismissDialog();
				}
				PublicMethod.errorToast(context, error);
				// A network failure marks the request as failed, so finishPull reports failure
				// and, for a load-more, steps page back.
				isRefresh = false;
				finishPull();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				if (!ShareExperienceActivity.this.isFinishing()) {
					dialogTools.dismissDialog();
				}
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							// A successful reply may still carry a message, which is shown as a
							// toast when non-empty.
							if (!oJsonObject.getString("msg").equals("")) {
								Toast.makeText(ShareExperienceActivity.this.context, oJsonObject.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
							// On page 1 the list is emptied before rows are appended, so a
							// refresh, new search or new sort starts from an empty list.
							if (page == 1) {
								list.clear();
								mAdapter.setData(list);
							}

							JSONArray ja = oJsonObject.getJSONArray("rows");
							if (ja != null && ja.size() > 0) {
								// Each row is appended to the list, and its comment count and like
								// flag are stored in map under the post id; a later reply with the
								// same id overwrites that entry.
								for (int i = 0; i < ja.size(); i++) {
									ShareExperienceEntity entity = ja.getObject(i, ShareExperienceEntity.class);
									list.add(entity);
									String id = entity.getId();
									Map<String, String> map_item = new HashMap<String, String>();
									map_item.put("com_count", entity.getCom_count() + "");
									map_item.put("no_zan", entity.getNo_zan() + "");
									map.put(id, map_item);
									ll_refresh.setVisibility(View.VISIBLE);
									ll_noData.setVisibility(View.GONE);
								}
								mAdapter.setData(list);
							} else {
								// An empty page after the first means the end was reached: page is
								// stepped back, for example from 3 to 2, so the next load-more
								// asks for page 3 again, and the existing rows stay visible. An
								// empty first page shows the no-data view instead.
								if (page != 1) {
									page--;
									ll_refresh.setVisibility(View.VISIBLE);
									ll_noData.setVisibility(View.GONE);
								} else {
									ll_refresh.setVisibility(View.GONE);
									ll_noData.setVisibility(View.VISIBLE);
								}
							}
							isRefresh = true;
						} else {
							ErrUtilLogin el = new ErrUtilLogin();
							// ErrUtilLogin decides from the reply whether the session has expired,
							// and a login is started only in that case.
							if (el.isOvertime(context, oJsonObject)) {
								el.login();
							}
							isRefresh = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						isRefresh = false;
						Toast.makeText(ShareExperienceActivity.this.context, "未知异常", Toast.LENGTH_SHORT).show();
					}
				} else {
					isRefresh = false;
					Toast.makeText(ShareExperienceActivity.this.context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
				// Reached on every path through onSuccess, as in onFailure, so an indicator opened
				// by a gesture is closed once the reply is handled.
				finishPull();
			}
		};
		// A newer list request cancels the one still pending, so its late reply cannot replace newer rows.
		if (listHandler != null) {
			listHandler.cancel();
		}
		listHandler = MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpMethod.POST, URLUtil.expsharelist(), params,
				mRequestCallBack);
	}

	// 获取标签
	private void netGetlabel() {

		RequestParams params = new RequestParams();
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

						if (oJsonObject.getBoolean("success")) {
							JSONArray ja = oJsonObject.getJSONArray("rows");
							if (ja != null && ja.size() > 0) {
								for (int i = 0; i < ja.size(); i++) {
									ShareEXPLabelEntity entity = ja.getObject(i, ShareEXPLabelEntity.class);
									// list_label is filled only here, so dialogTag has no tags to
									// offer until this reply has arrived.
									list_label.add(entity);
								}
							}
						} else {
							// An scode of 1 posts a ReLogin event instead of showing the message.
							if ("1".equals(oJsonObject.getString("scode"))) {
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
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpMethod.POST, URLUtil.querylabel(), params,
				mRequestCallBack);
	}

	private void netGetZan(String id) {
		RequestParams params = new RequestParams();
		// Only the post id is sent; the same request serves both the like and the unlike taps in
		// the adapter.
		params.addQueryStringParameter("id_", id + "");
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
						if (oJsonObject.getBoolean("success")) {
							// On success the list is fetched again from the first page with the
							// current sort and filters, so the like icon and count show the server's state.
							page = 1;
							netGetData();
						}
					} catch (Exception e) {
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpMethod.POST, URLUtil.addcountzan(), params,
				mRequestCallBack);
	}

	// 点赞、评论排序的升降序切换
	private boolean agreeflag = true;
	/**
	 * Together with agreeflag: true means the next tap on that sort row asks for descending order,
	 * false means ascending, and each tap flips it. When map_dressing is null, the first sort tap
	 * starts with descending order.
	 */
	private boolean commentflag = true;
	// 标签model类的LIST

	private List<ShareEXPLabelEntity> list_label = new ArrayList<ShareEXPLabelEntity>();
	// 已选择的标签
	private List<ShareEXPLabelEntity> list_label_id = new ArrayList<ShareEXPLabelEntity>();
	// 在dialog中展示的标签
	private List<ShareEXPLabelEntity> list_tag_show = new ArrayList<ShareEXPLabelEntity>();
	// 用于存放勾选标签的id
	private List<String> list_tag_show_id = new ArrayList<String>();
	// 用于存放标签id转换成字符串
	private String str_tag_id = "";

	/**
	 * Offers the tags in list_label that are not in list_label_id, pre-checks those whose ids are
	 * in list_tag_show_id, and on confirm joins the checked ids into str_tag_id for one filtered
	 * netGetData call.
	 */
	private void dialogTag() {
		if (list_label.size() != 0) {
			list_tag_show.clear();
			boolean isShow = false;
			// isShow is reset after each tag, so a match for one tag does not hide the next one.
			for (ShareEXPLabelEntity entity : list_label) {
				for (int j = 0; j < list_label_id.size(); j++) {
					if (list_label_id.get(j).getId().equals(entity.getId())) {
						isShow = true;
						break;
					}
				}
				if (!isShow) {
					list_tag_show.add(entity);
				}
				isShow = false;
			}
			Log.e("WX", "list_tag_show:" + list_tag_show.size());
			if (list_tag_show.size() == 0) {
				Toast.makeText(context, "没有可选标签", Toast.LENGTH_SHORT).show();
				return;
			}
			// select_index and str_selete run parallel to list_tag_show, so dialog position i maps
			// back to list_tag_show.get(i).
			final boolean[] select_index = new boolean[list_tag_show.size()];
			String[] str_selete = new String[list_tag_show.size()];

			for (int i = 0; i < list_tag_show.size(); i++) {
				ShareEXPLabelEntity entity = list_tag_show.get(i);

				// 包含标签名的String[]
				str_selete[i] = entity.getLabel_name();

				// 判断默认的勾选标签
				if (list_tag_show_id.size() != 0) {
					for (int j = 0; j < list_tag_show_id.size(); j++) {
						String str = list_tag_show_id.get(j);
						if (str != null) {
							if (str.equals(entity.getId())) {
								select_index[i] = true;
								break;
							}
						}
					}
				} else {
					select_index[i] = false;
				}
			}

			dialog_tag = new android.app.AlertDialog.Builder(context);
			dialog_tag.setTitle("请选择标签");
			// arg1 is the tapped position in list_tag_show and arg2 its new checked state;
			// checking appends the id to list_tag_show_id, and unchecking removes the first entry
			// equal to it.
			dialog_tag.setMultiChoiceItems(str_selete, select_index, new OnMultiChoiceClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1, boolean arg2) {
					String jianguan_id = list_tag_show.get(arg1).getId();
					if (arg2) {
						// 实现能够选择多个的问题。
						if (list_tag_show_id.size() != 0) {
							for (int i = 0; i < list_tag_show_id.size(); i++) {
								if (i == list_tag_show_id.size() - 1) {
									list_tag_show_id.add(jianguan_id);
									break;
								}
							}
						} else {
							list_tag_show_id.add(jianguan_id);
						}
					} else if (!arg2) {
						for (int i = 0; i < list_tag_show_id.size(); i++) {
							if (jianguan_id.equals("" + list_tag_show_id.get(i))) {
								list_tag_show_id.remove(i);
								break;
							}
						}
					}
				}
			});
			dialog_tag.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// netGetData reads this flag and clears it during the call below.
					tag_flag = true;
					// Checked ids are mapped back to entities in list_label order, so with
					// list_label ids [3, 5, 7] and checked ids 7 then 3, list_label_id becomes the
					// entities for 3 and 7 in that order.
					for (int i = 0; i < list_label.size(); i++) {
						String id = list_label.get(i).getId();
						for (int j = 0; j < list_tag_show_id.size(); j++) {
							if (id.equals(list_tag_show_id.get(j))) {
								list_label_id.add(list_label.get(i));
								break;
							}
						}
					}
					list_tag_show_id.clear();
					StringBuffer sb_id = new StringBuffer();
					for (int i = 0; i < list_label_id.size(); i++) {
						sb_id.append(list_label_id.get(i).getId() + ",");
					}
					// 去掉最后一个逗号
					if (sb_id != null) {
						if (sb_id.length() > 0) {
							sb_id.deleteCharAt(sb_id.length() - 1);
						}
					}
					str_tag_id = sb_id.toString();
					Log.e("WX", "str_tag_id:" + str_tag_id);
					// netGetData builds its parameters synchronously from str_tag_id, so clearing
					// the selection and the id string right after it does not change this request.
					netGetData();

					list_label_id.clear();
					list_tag_show.clear();
					str_tag_id = "";
				}
			});
			dialog_tag.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog_tag.show();
		} else {
			Toast.makeText(context, "没有标签可选", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		// These rows sit inside the popup, which showPop creates before they can be tapped, so
		// mPopupwinow is set by the time this runs.
		case R.id.ll_agree:// 点赞排序
			if (map_dressing != null) {
				if (agreeflag) {
					iv_agree1.setImageResource(R.drawable.icon_arrows_top);
					map_dressing.put("oder", "desc");
					agreeflag = false;
					mPopupwinow.dismiss();
				} else {
					iv_agree1.setImageResource(R.drawable.icon_arrow_bottom);
					map_dressing.put("oder", "asc");
					agreeflag = true;
					mPopupwinow.dismiss();
				}
			} else {
				map_dressing = new HashMap<String, String>();
				iv_agree1.setImageResource(R.drawable.icon_arrows_top);
				map_dressing.put("oder", "desc");
				agreeflag = false;
				mPopupwinow.dismiss();
			}
			// sort is written after the order branch and replaces any earlier value, so tapping
			// comments after likes switches to com_count with the order this tap chose.
			map_dressing.put("sort", "praise_count");
			page = 1;
			netGetData();
			break;
		case R.id.ll_comment:// 评论排序
			if (map_dressing != null) {
				if (commentflag) {
					iv_comment1.setImageResource(R.drawable.icon_arrows_top);
					map_dressing.put("oder", "desc");
					commentflag = false;
					mPopupwinow.dismiss();
				} else {
					iv_comment1.setImageResource(R.drawable.icon_arrow_bottom);
					map_dressing.put("oder", "asc");
					commentflag = true;
					mPopupwinow.dismiss();
				}
			} else {
				map_dressing = new HashMap<String, String>();
				iv_comment1.setImageResource(R.drawable.icon_arrows_top);
				map_dressing.put("oder", "desc");
				commentflag = false;
				mPopupwinow.dismiss();
			}
			map_dressing.put("sort", "com_count");
			page = 1;
			netGetData();
			break;
		case R.id.ll_tag:// 点击标签进入dialog
			dialogTag();
			mPopupwinow.dismiss();
			break;
		case R.id.ll_new:
			// The new-post screen is started without a result; onResume reloads page 1 when this
			// screen comes back.
			startActivity(new Intent(context, NewShareEXPActivity.class));
			break;
		case R.id.ib_back:
			finish();
			break;
		case R.id.ly_dressing:// 点击排序按钮
			showPop();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Opens the detail screen for the tapped row, passing its post id under the key id.
		Intent intent = new Intent(context, DetailShareEXPActivity.class);
		intent.putExtra("id", list.get(arg2).getId());
		startActivityForResult(intent, 1);
	}

	private void showPop() {
		// The window is built once and then reused; it is focusable, and a background drawable is
		// set so it can be closed by touching outside it.
		if (mPopupwinow == null) {
			mPopupwinow = new PopupWindow(view_pop, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			// The literal is octal zero, so the drawable is fully transparent.
			mPopupwinow.setBackgroundDrawable(new ColorDrawable(00000000));
		}
		// 设置popwindow出现的位置
		mPopupwinow.showAsDropDown(ly_dressing, 0, 0);
	}

	// 判断是否输入内容
	@Override
	public boolean onEditorAction(TextView arg0, int actionId, KeyEvent event) {
		// Handles the search action or a search key event; the method returns true for every
		// action, so the event is consumed in either case.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			// Both branches reset page, clear the sort and the tag filter, and reload; empty text
			// just sends no title filter.
			str_search = et_search.getText().toString();
			if (TextUtils.isEmpty(str_search)) {
				page = 1;
				map_dressing = null;
				tag_flag = false;
				netGetData();
			} else {
				page = 1;
				map_dressing = null;
				tag_flag = false;
				netGetData();
			}
		}
		return true;
	}

	// 监听输入框变化
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each edit, including each typed character, reloads page 1 with the sort and tag
			// filter cleared, and the cancel in netGetData keeps only the newest of these requests
			// running.
			str_search = et_search.getText().toString();
			page = 1;
			map_dressing = null;
			tag_flag = false;
			netGetData();
		}
	};

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// 1为失败，0为成功
		if (!CommonUtils.isNetWorkConnected(context)) {
			// With no network the indicator is closed right away as failed and no request is sent,
			// so page and the pull flags stay unchanged.
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (ll_refresh != null) {
				ll_refresh.refreshFinish(1);
			}
		} else {
			page = 1;
			pullRefreshing = true;
			netGetData();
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
			// page moves forward before the request; finishPull moves it back if the request
			// fails, and the reply handler moves it back if the page comes back empty.
			page++;
			pullLoading = true;
			netGetData();
		}
	}

	private void finishPull() {
		// Closes only indicators that a gesture opened; requests started by search, sort, likes or
		// onResume leave both flags false, and then nothing happens here.
		if (pullRefreshing) {
			pullRefreshing = false;
			ll_refresh.refreshFinish(isRefresh ? 0 : 1);
		}
		if (pullLoading) {
			pullLoading = false;
			// A failed load-more steps page back, for example from 4 to 3, so the next pull asks
			// for page 4 again; the page > 1 check keeps it from going below 1 here.
			if (!isRefresh && page > 1) {
				page--;
			}
			ll_refresh.loadmoreFinish(isRefresh ? 0 : 1);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isFinishing()) {
			dialogTools = null;
		}
		// Matches the register call in onCreate.
		EventBus.getInstance().unregister(this);
	}

	/**
	 * Draws rows from the list it was given, which is the activity's own list. setData is called
	 * with that same instance, so its effect here is notifyDataSetChanged.
	 */
	public class ShareExperienceAdapter extends BaseAdapter {
		private List<ShareExperienceEntity> list;
		private LayoutInflater inflater;
		private ImageLoader imageLoader;

		public ShareExperienceAdapter(Context context, List<ShareExperienceEntity> list) {
			this.list = list;
			inflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance();
		}

		public void setData(List<ShareExperienceEntity> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for an empty list instead of indexing into it.
			return list != null && list.size() > 0 ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row view is inflated only when no recycled view is given, and its child views are
			// cached in a ViewHolder stored as the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_shareexperience, null);
				holder.iv_face = (ImageView) convertView.findViewById(R.id.iv_face);
				holder.tv_face = (TextView) convertView.findViewById(R.id.tv_face);
				holder.ll_photo = (LinearLayout) convertView.findViewById(R.id.ll_photo);
				holder.iv_comment = (ImageView) convertView.findViewById(R.id.iv_comment);
				holder.iv_agree = (ImageView) convertView.findViewById(R.id.iv_agree);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_sendtime = (TextView) convertView.findViewById(R.id.tv_sendtime);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tv_tagname = (TextView) convertView.findViewById(R.id.tv_tag);
				holder.ll_tag = (LinearLayout) convertView.findViewById(R.id.ll_tag);
				holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
				holder.tv_agree = (TextView) convertView.findViewById(R.id.tv_agree);
				holder.ll_comment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
				holder.ll_agree = (LinearLayout) convertView.findViewById(R.id.ll_agree);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ShareExperienceEntity entity = list.get(position);
			holder.tv_name.setText(entity.getUname());
			holder.tv_sendtime.setText(entity.getAdd_time());
			holder.tv_content.setText(entity.getShare_title());

			String tag = entity.getLabeltag();
			// The tag row is hidden when the post has a null or empty label, and shows the label
			// otherwise.
			if (tag == null || tag.length() == 0) {
				holder.ll_tag.setVisibility(View.GONE);
			} else {
				holder.ll_tag.setVisibility(View.VISIBLE);
				holder.tv_tagname.setText(tag);
			}

			// 头像的问题,取文字的最后一个字
			holder.iv_face.setVisibility(View.VISIBLE);
			holder.tv_face.setVisibility(View.GONE);
			if (entity.getUser_pic() == null || entity.getUser_pic().equals("")) {
				holder.iv_face.setVisibility(View.GONE);
				holder.tv_face.setVisibility(View.VISIBLE);
				String uname = entity.getUname();
				// Without a picture, the last character of the user name is shown as the avatar,
				// for example 明 for a name ending in 明; a null or empty name shows nothing.
				String count = (uname == null || uname.length() == 0) ? "" : uname.charAt(uname.length() - 1) + "";
				holder.tv_face.setText(count);
			} else {
				imageLoader.displayImage(entity.getUser_pic(), holder.iv_face,
						DemoApplication.getInstance().options_face_ju);
			}

			// 大于等于100条的用99+来表示
			holder.tv_comment.setText("评论");
			// Counts arrive as strings: null, empty or 0 keeps the text label, and any other value
			// is shown capped, so 5 shows 5 and 100 shows 99+.
			String comment = entity.getCom_count();
			if (comment != null) {
				if (comment.length() > 0 && !comment.equals("0")) {
					int int_comment = Integer.parseInt(comment);
					holder.tv_comment.setText((int_comment > 99 ? "99+" : int_comment) + "");
				}
			}
			holder.tv_agree.setText("赞");
			String agree = entity.getPraise_count();
			if (agree != null) {
				if (agree.length() > 0 && !agree.equals("0")) {
					int int_agree = Integer.parseInt(agree);
					holder.tv_agree.setText((int_agree > 99 ? "99+" : int_agree) + "");
				}
			}
			final String isAgree = entity.getNo_zan();
			// 1未点赞 0点赞
			if ("0".equals(isAgree)) {
				holder.iv_agree.setImageResource(R.drawable.qzone_picviewer_bottom_praise_icon);
			} else {
				holder.iv_agree.setImageResource(R.drawable.qzone_picviewer_bottom_unpraise_icon);
			}

			// Both branches send the same request, and only the toast differs, chosen from the
			// like state captured when this row was bound; the reload after a successful reply
			// redraws the icon and count.
			holder.ll_agree.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if ("0".equals(isAgree)) {
						T.showShort(context, "取消点赞");
						netGetZan(entity.getId());
					} else {
						T.showShort(context, "点赞成功");
						netGetZan(entity.getId());
					}
				}
			});

			// A tap anywhere on the row starts the detail screen directly with the post id.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, DetailShareEXPActivity.class);
					intent.putExtra("id", entity.getId());
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Holds a row's child views so that getView looks them up only when the row is first
		 * inflated.
		 */
		class ViewHolder {
			ImageView iv_face;
			TextView tv_face;
			LinearLayout ll_photo;
			TextView tv_name;
			TextView tv_sendtime;
			TextView tv_content;
			TextView tv_comment;
			TextView tv_agree;
			ImageView iv_comment;
			ImageView iv_agree;
			ImageView iv_down;
			LinearLayout ll_comment;
			LinearLayout ll_agree;
			LinearLayout ll_tag;
			TextView tv_tagname;
		}
	}
}
