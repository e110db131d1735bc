/*
 * Shows a contact book as a tree of branches and users, and a flat list of users found by name.
 * Loading runs as a chain: netGetData fetches branches and all users, then on success calls
 * netGetUser for users that have a branch, which calls updateContact, then updateContactByjob,
 * then initAdapter to rebuild the tree from mDatas. Editing the search box or pressing its search
 * key either restarts that chain (empty text) or runs netGetSearch, which replaces mDatas with the
 * matches. The shared counter mRequestSeq lets each callback drop its response once a newer load
 * or search has started.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.braravik.salesplus.adapter.SimpleTreeAdapter;
import com.braravik.salesplus.contactsbean.FileBean;
import com.braravik.salesplus.contactsbean.Node;
import com.braravik.salesplus.contactsbean.TreeListViewAdapter;
import com.braravik.salesplus.entity.ContactJobEntity;
import com.braravik.salesplus.entity.ContactUserEntity;
import com.braravik.salesplus.events.ReLogin;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.ErrUtilLogin;
import com.braravik.salesplus.utils.EventBus;
import com.braravik.salesplus.utils.FileUtil;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.URLUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the click handler for the header views and as the editor-action handler for
 * the search box.
 */
public class ContactsActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

	private Context context;
	private DialogTools dialogTools;
	
	private TextView tv_title;
	private EditText et_search;
	private LinearLayout ly_dressing;
	private LinearLayout ll_search;
	private PopupWindow mPopupwinow;
	private View view_pop;
	private LinearLayout ll_noData;
	
	/**
	 * Branches from the first response; each becomes a tree node with a negated id.
	 */
	private List<ContactJobEntity> list_job;
	/**
	 * All users from the first response; each is placed at the tree root.
	 */
	private List<ContactUserEntity> list_user;
	/**
	 * Users from the second response; each is hung under its branch node.
	 */
	private List<ContactUserEntity> list_user_byjob;
	/**
	 * Users matching the last search, shown as a flat list.
	 */
	private List<ContactUserEntity> list_user_search; 
	/**
	 * Last text read from the search box; netGetSearch sends it as the iname parameter.
	 */
	private String str_search = "";
	/**
	 * Raised by each new load or search; a callback whose captured value no longer matches
	 * discards its response.
	 */
	private int mRequestSeq = 0;
	
	private ListView mTree;
	private TreeListViewAdapter mAdapter;  
	/**
	 * Flat node list the tree adapter builds from: branches get negative ids, users positive ids,
	 * and 0 as parent means root.
	 */
	private List<FileBean> mDatas = new ArrayList<FileBean>();  
	
	/**
	 * User id to its uname and user_pic, filled by both load responses and saved to external
	 * storage by netGetUser.
	 */
	HashMap<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_contacts);
		EventBus.getInstance().register(this);
		initView();
		setLinsener();
		tv_title.setText("通讯录");
		ly_dressing.setVisibility(View.GONE);
		et_search.clearFocus();
		
		mTree = (ListView) findViewById(R.id.id_tree);
		// mDatas is still empty here, so this shows the no-data view and sets no adapter until the
		// load finishes.
		initAdapter();
		
		netGetData();
	}

	private void initView() {
		context = this;
		dialogTools = new DialogTools();
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ly_dressing = (LinearLayout) findViewById(R.id.ly_dressing);
		view_pop = LayoutInflater.from(context).inflate(R.layout.pop_share_exp, null);
		list_user = new ArrayList<ContactUserEntity>();
		list_job = new ArrayList<ContactJobEntity>();
		list_user_search = new ArrayList<ContactUserEntity>();
		et_search = (EditText) findViewById(R.id.et_search);
		ll_noData = (LinearLayout) findViewById(R.id.ll_noData);
	}

	private void setLinsener() {
		ly_dressing.setOnClickListener(this);
		ll_search.setOnClickListener(this);
		//回车事件监听
		et_search.setOnEditorActionListener(this);
		//文本变化监听
		et_search.addTextChangedListener(textWatcher);
	}
	
	private void netGetData() {
		// Only map is cleared here; list_job, list_user and mDatas are appended to, so callers
		// must empty them first or entries would be duplicated.
		map.clear();
		final int seq = ++mRequestSeq;
		RequestParams params = new RequestParams();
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
				// The dialog is closed before the staleness check, so a superseded request still
				// closes the spinner its onStart opened.
				if (!isFinishing()) {
					dialogTools.dismissDialog();
				}
				if (seq != mRequestSeq) {
					return;
				}
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						// Any parse error, missing success key or later failure in the chain lands
						// in the catch below and shows a generic toast.
						if (oJsonObject.getBoolean("success")) {
							
							JSONArray ja_job = oJsonObject.getJSONArray("branch");
							if (ja_job != null && ja_job.size() > 0) {
								for (int i = 0; i < ja_job.size(); i++) {
									ContactJobEntity entity = ja_job.getObject(i,ContactJobEntity.class);
									list_job.add(entity);
									
								}
							}
							
							JSONArray ja_user = oJsonObject.getJSONArray("user");
							if (ja_user != null && ja_user.size() > 0) {
								for (int i = 0; i < ja_user.size(); i++) {
									ContactUserEntity entity = ja_user.getObject(i, ContactUserEntity.class);
									list_user.add(entity);
									String str_pic = entity.getUser_pic();
									Map<String, String> map_id = new HashMap<String, String>();
									map_id.put("uname", entity.getUname());
									// A missing picture is stored as an empty string so every map
									// entry has both keys.
									map_id.put("user_pic", str_pic == null ? "" : str_pic);
									map.put(entity.getId(), map_id);
								}
							}
							
							// The second request starts only after this one succeeds.
							netGetUser();
						} else {
							ErrUtilLogin el = new ErrUtilLogin();
							if (el.isOvertime(context, oJsonObject)) {
								el.login();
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
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,
				HttpRequest.HttpMethod.POST, URLUtil.getCantacts(), params,
				mRequestCallBack);
	}
	
	private void netGetUser() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("branchisnotnull", "true");
		// Reads the counter without raising it, so this request counts as part of the same load; a
		// search or reload started meanwhile makes its response stale.
		final int seq = mRequestSeq;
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
						if (seq != mRequestSeq) {
							return;
						}
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						// A fresh list each time, so a response with success false leaves it
						// empty.
						list_user_byjob = new ArrayList<ContactUserEntity>();
						if (oJsonObject.getBoolean("success")) {
							JSONArray ja_user = oJsonObject.getJSONArray("user");
							if ((ja_user != null) && (ja_user.size() != 0)) {
								
								
								for (int i = 0; i < ja_user.size(); i++) {
									ContactUserEntity entity = ja_user.getObject(i, ContactUserEntity.class);
									String str_pic = entity.getUser_pic();
									HashMap<String, String> map_id = new HashMap<String, String>();
									map_id.put("uname", entity.getUname());
									map_id.put("user_pic", str_pic == null ? "" : str_pic);
									map.put(entity.getId(), map_id);
									list_user_byjob.add(entity);
									
								}
							}
							// The map now holds users from both responses; it is written only when
							// success is true.
							FileUtil.saveObjectToFile(
									Environment.getExternalStorageDirectory()
											.toString(), "contacts", map);
						} 
						
						// Runs even when success is false, in which case the tree is built from
						// the first response alone.
						updateContact();
						
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,
				HttpRequest.HttpMethod.POST, URLUtil.getAllUser(), params,
				mRequestCallBack);
	}
	
	private void updateContact() {
		
		if (list_job != null && !"".equals(list_job) && list_job.size() != 0) {
			for (int i = 0; i < list_job.size(); i++) {
				ContactJobEntity entity = list_job.get(i);
				// Called from inside the onSuccess try block, so a non-numeric id throws
				// NumberFormatException that is caught there and shown as a toast.
				int id = Integer.parseInt(entity.getId());
				String unum = entity.getUnum();
				String bnum = entity.getBnum();
				String fids = entity.getFid();
				if (fids == null) {
					fids = "0";
				}
				int int_fids = Integer.parseInt(fids);
				// Ids and parents are negated to keep branches apart from users: branch 5 with fid
				// 2 becomes node -5 under -2, and a null fid becomes 0, placing the branch at the
				// root. A unum of "0" is stored as "-1".
				mDatas.add(new FileBean(-id, -int_fids, entity.getIname(),
						"", "1", unum.equals("0")?"-1":unum, bnum,""));
				
			}
		}
		
		if (list_user != null && !"".equals(list_user) && list_user.size() != 0) {
			for (int i = 0; i < list_user.size(); i++) {
				ContactUserEntity entity = list_user.get(i);
				int id = Integer.parseInt(entity.getId());
				// Type "2" marks a user node; parent 0 puts it at the root.
				mDatas.add(new FileBean(id, 0, entity.getUname(), entity.getUser_pic(),
						"2", "-1" , "" , entity.getJob_name()));
			}
		}
		
		updateContactByjob();
	}
	
	private void updateContactByjob() {
		
		
		
		if (list_user_byjob != null && !"".equals(list_user_byjob)
				&& list_user_byjob.size() != 0) {
			for (int i = 0; i < list_user_byjob.size(); i++) {
				ContactUserEntity entity = list_user_byjob.get(i);
				int id = Integer.parseInt(entity.getId());
				// The parent is the negated branch id, so a user with branch_id 5 lands under
				// branch node -5.
				int job_id = Integer.parseInt(entity.getBranch_id());
				mDatas.add(new FileBean(id, -job_id, entity.getUname(), entity
						.getUser_pic(), "2","-1","", entity.getJob_name()));
			}
		}
		
		initAdapter();
		
	}
	
	private void initAdapter() {
		// Reset before each rebuild; the empty case only shows the no-data view and leaves the
		// tree visible.
		mTree.setVisibility(View.VISIBLE);
		ll_noData.setVisibility(View.GONE);
		try {
			if (mDatas.size() == 0) {
				//暂无数据
				ll_noData.setVisibility(View.VISIBLE);
			} else {
				// Built only for a non-empty list; otherwise setAdapter below receives the
				// previous adapter, or null before the first load.
				mAdapter = new SimpleTreeAdapter<FileBean>(mTree, this, mDatas,
						10);
				mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
					@Override
					public void onClick(Node node, int position) {
						// Only user nodes (type "2") open the person page; clicks on branch nodes
						// get no handling here.
						if (node.getType() != null && node.getType().equals("2")) {
							Intent i = new Intent(context,
									PersonCenterActivity.class);
							i.putExtra("iname", node.getName());
							// Root-level users have no parent node, so an empty branch name is
							// passed.
							if (node.getParent() != null) {
								i.putExtra("bname", node.getParent().getName());
							} else {
								i.putExtra("bname", "");
							}
							startActivity(i);
						}

					}
				});
			}
			mTree.setAdapter(mAdapter);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// ll_search is registered too, but falls through to default and does nothing.
		switch (v.getId()) {
		case R.id.ly_dressing://更多
			showPop();
			break;

		default:
			break;
		}
	}
	
	private void showPop() {
		// Created on first use and reused afterwards.
		if (mPopupwinow == null) {
			mPopupwinow = new PopupWindow(view_pop, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			// Fully transparent background (ARGB value 0).
			mPopupwinow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		}
		mPopupwinow.showAsDropDown(ly_dressing, 0, 0);
	}
			
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		//隐藏软键盘
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					ContactsActivity.this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// Same branching as afterTextChanged: empty text reloads everything, other text runs a
			// name search.
			str_search = et_search.getText().toString();
			if (TextUtils.isEmpty(str_search)) {
				// Cleared before netGetData because its chain appends to these lists.
				list_job.clear();
				mDatas.clear();
				list_user.clear();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				netGetData();
			} else {
				list_user_search.clear();
				netGetSearch();
			}
			break;

		default:
			break;
		}
		// Returns true for every action id, so the box consumes all editor actions.
		return true;
	}
	
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			// Fires on every edit, so typing sends one request per change; the sequence counter
			// discards responses from the ones that were overtaken.
			str_search = et_search.getText().toString();
			if (TextUtils.isEmpty(str_search)) {
				list_job.clear();
				mDatas.clear();
				list_user.clear();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				netGetData();
			} else {
				list_user_search.clear();
				netGetSearch();
			}
		}
	};
	
	private void netGetSearch() {
		// 按姓名搜索用户
		final int seq = ++mRequestSeq;
		RequestParams params = new RequestParams();
		// Same endpoint as netGetUser, filtered by name instead of by branch.
		params.addQueryStringParameter("iname",
				"" + str_search);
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
						if (seq != mRequestSeq) {
							return;
						}

						JSONObject oJsonObject = JSONObject
								.parseObject(responseInfo.result);

						if (oJsonObject.getBoolean("success")) {
							if (!oJsonObject.getString("msg").equals("")) {
								Toast.makeText(context,
										oJsonObject.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
							JSONArray ja_user = oJsonObject
									.getJSONArray("user");
							list_user_search = new ArrayList<ContactUserEntity>();
							// An empty user array leaves the tree showing whatever it held before.
							if ((ja_user != null) && (ja_user.size() != 0)) {
								list_user_search.clear();
								for (int i = 0; i < ja_user.size(); i++) {
									ContactUserEntity entity = ja_user
											.getObject(i,
													ContactUserEntity.class);
									list_user_search.add(entity);
								}
								updateContactBySearch();
							} 
						} else {
							// scode "1" posts a ReLogin event on the event bus instead of showing
							// an error.
							if ("1".equals(oJsonObject.getString("scode"))) {
								EventBus.getInstance().post(new ReLogin());
							} else {
								// Any other failure with a message hides the tree and shows the
								// no-data view.
								if (!"".equals(oJsonObject.getString("msg"))) {
									mTree.setVisibility(View.GONE);
									ll_noData.setVisibility(View.VISIBLE);
								}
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
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,
				HttpRequest.HttpMethod.POST, URLUtil.getAllUser(), params,
				mRequestCallBack);
	}
	
	private void updateContactBySearch() {
		
		// Replaces the tree with a flat list: every match has parent 0 and type "2", so a click
		// passes an empty branch name.
		mDatas.clear();
		for (int i = 0; i < list_user_search.size(); i++) {
			ContactUserEntity entity = list_user_search.get(i);
			int id = Integer.parseInt(entity.getId());
			mDatas.add(new FileBean(id, 0, entity.getUname(), entity.getUser_pic(),
					"2","-1","", entity.getJob_name()));
		}
		
		initAdapter();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause to report this screen's session to the analytics agent.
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
		// The dialog helper is dropped only when the activity is really finishing, not on a
		// configuration change.
		if (isFinishing()) {
			dialogTools = null;
		}
		// Matches the register call in onCreate.
		EventBus.getInstance().unregister(this);
	}
}
