/*
 * Screen for editing an existing customer record, whose id and owner id arrive as intent extras.
 * On create it sends two asynchronous POST requests: one loads every user into list for the owner
 * picker and sets the owner label, the other loads the customer and fills the form through
 * updateSP. The type and status popups and the owner dialog record the choices in TYPE, STATE and
 * id_belong. These fields, with the text inputs, are read when save is pressed. After validation
 * netGetData posts the update, copies the saved summary into SPUtil under client_* keys, sets
 * result code 1 and finishes.
 */
package com.braravik.salesplus.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.braravik.salesplus.R;
import com.braravik.salesplus.entity.UserEntity;
import com.braravik.salesplus.events.ReLogin;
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

public class ModifyClientInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_title;
	private Context context;
	private DialogTools dialogTools;
	private LinearLayout ll_back;
	private TextView tv_state, tv_type;// 状态，类别
	private EditText et_quancheng, et_address, et_website, et_number,
			et_jieshao, et_beizhu, et_name;
	private LinearLayout ly_type, ly_status;// 状态，类别
	private TextView tv_belong;
	/**
	 * Each popup content view is inflated again every time its window is about to be shown.
	 */
	private View type_pop, status_pop;
	private ArrayAdapter<String> adapter_status, adapter_type;
	private String[] items_status, items_types;
	private ListView lv_type, lv_status;
	/**
	 * Each popup window is built on its first show and reused after that, so its width is fixed
	 * from the label width at that moment.
	 */
	private PopupWindow tPopupwinow = null;
	private PopupWindow sPopupwinow = null;
	/**
	 * Zero-based indexes into the type and status string arrays; both start at 0 and are sent to
	 * the server as index plus one.
	 */
	private int STATE, TYPE;
	private ImageView iv_belong;
	private String id_belong = "";
	/**
	 * Users returned by netGetContacts, in server order; the owner picker and getBelongUname both
	 * read it, so it stays empty until that request succeeds.
	 */
	private List<UserEntity> list;
	private AlertDialog.Builder dialog_belong;
	/**
	 * Row checked in the owner dialog; it is carried between dialog openings and read by the OK
	 * button.
	 */
	private int int_belong;
	private String belong_user;
	/**
	 * Customer id from the intent, sent as id_ both when loading and when saving the record.
	 */
	private String id;
	private Button btn_save;
	private ImageView iv_addInfo;
	private Spinner sp_type, sp_status;
	private LinearLayout ll_addInfo;
	private View ll_more;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modify_client_info);
		// Registered here and unregistered in onDestroy, so the activity receives bus events only
		// while it exists.
		EventBus.getInstance().register(this);

		id = getIntent().getStringExtra("id");
		belong_user = getIntent().getStringExtra("belong_user");
		// Views must be looked up before listeners are attached to them, hence this order.
		initView();
		initListener();
		ll_back.setVisibility(View.VISIBLE);
		tv_title.setText("修改客户");
		// Both adapters read the same resource arrays that updateSP indexes, so a list position, a
		// label and TYPE/STATE all refer to the same entry.
		items_types = getResources().getStringArray(R.array.clienttype);
		adapter_type = new ArrayAdapter<String>(context,
				R.layout.item_client, items_types);
		items_status = getResources().getStringArray(R.array.clientstatus);
		adapter_status = new ArrayAdapter<String>(context,
				R.layout.item_client, items_status);
		adapter_type.setDropDownViewResource(R.layout.item_spinner_tv);
		adapter_status.setDropDownViewResource(R.layout.item_spinner_tv);
		// id_belong must be non-empty for save to pass. It starts as the belong_user extra (the
		// owner's user id).
		id_belong = belong_user;
		// Shows the stored user name until netGetContacts finds the real owner and replaces it.
		tv_belong.setText(SPUtil.get(context, "uname"));
		// Both requests run at the same time and can finish in either order; each one shows and
		// dismisses the same progress dialog.
		netGetContacts();
		netGetInfo();
	}

	private void initView() {
		context = this;
		dialogTools = new DialogTools();
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_name = (EditText) findViewById(R.id.et_name);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_state = (TextView) findViewById(R.id.tv_state);
		ly_type = (LinearLayout) findViewById(R.id.ly_type);
		ly_status = (LinearLayout) findViewById(R.id.ly_status);
		tv_belong = (TextView) findViewById(R.id.tv_belong);
		iv_belong = (ImageView) findViewById(R.id.iv_belong);

		ll_addInfo = (LinearLayout) findViewById(R.id.ll_addInfo);
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		et_quancheng = (EditText) findViewById(R.id.et_quancheng);
		et_number = (EditText) findViewById(R.id.et_number);
		et_jieshao = (EditText) findViewById(R.id.et_jieshao);
		et_address = (EditText) findViewById(R.id.et_address);
		et_website = (EditText) findViewById(R.id.et_website);
		iv_addInfo = (ImageView) findViewById(R.id.iv_addInfo);
		et_beizhu = (EditText) findViewById(R.id.et_beizhu);
		btn_save = (Button) findViewById(R.id.btn_save);
		// Starts empty, so the owner picker shows its toast until the user list has loaded.
		list = new ArrayList<UserEntity>();
	}

	private void initListener() {
		context = this;
		iv_belong.setOnClickListener(this);

		ll_addInfo.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		ly_type.setOnClickListener(this);
		ly_status.setOnClickListener(this);

	}

	@SuppressLint("InflateParams")
	private void initTypePopwindow() {
		type_pop = LayoutInflater.from(context).inflate(
				R.layout.pop_activity_newapprove_type, null);
		lv_type = (ListView) type_pop.findViewById(R.id.lv_type);
		lv_type.setAdapter(adapter_type);
		lv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// The adapter is built from items_types, so the clicked position indexes that
				// array directly and becomes the type sent on save.
				tv_type.setText(items_types[position]);
				TYPE = position;
				tPopupwinow.dismiss();
			}

		});
	}

	private void showTypeWindow() {
		initTypePopwindow();
		if (tPopupwinow == null) {
			// Width is the label width plus 20 px. Passing true makes the window focusable, so a
			// tap outside closes it.
			tPopupwinow = new PopupWindow(type_pop, tv_type.getWidth() + 20,
					LayoutParams.WRAP_CONTENT, true);
			// A transparent background is set so that touches outside the window dismiss it.
			tPopupwinow.setBackgroundDrawable(new ColorDrawable(0));
			tPopupwinow.setOutsideTouchable(true);
		}
		// The y offset drops the list by half the gap between row and label; for a 60 px row and a
		// 40 px label it moves down 10 px.
		tPopupwinow.showAsDropDown(tv_type, 0, (ly_type.getHeight() - tv_type
				.getHeight()) / 2);
	}

	@SuppressLint("InflateParams")
	private void initStatusPopwindow() {
		status_pop = LayoutInflater.from(context).inflate(
				R.layout.pop_activity_newapprove_type, null);
		// The status popup reuses the type layout, so its list still has the id lv_type.
		lv_status = (ListView) status_pop.findViewById(R.id.lv_type);
		lv_status.setAdapter(adapter_status);
		lv_status.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// The position indexes items_status and becomes the zero-based status sent on
				// save.
				tv_state.setText(items_status[position]);
				STATE = position;
				sPopupwinow.dismiss();
			}

		});
	}

	private void showStatusWindow() {
		initStatusPopwindow();
		if (sPopupwinow == null) {
			sPopupwinow = new PopupWindow(status_pop, tv_state.getWidth() + 20,
					LayoutParams.WRAP_CONTENT, true);
			sPopupwinow.setBackgroundDrawable(new ColorDrawable(0));
			sPopupwinow.setOutsideTouchable(true);
		}
		// The x offset is the status label width minus the type label width; with 120 and 100 px
		// the list moves 20 px to the right.
		sPopupwinow.showAsDropDown(tv_state, tv_state.getWidth()
				- tv_type.getWidth(), (ly_status.getHeight() - tv_state
				.getHeight()) / 2);
	}

	private void netGetContacts() {
		// The user-list request carries no parameters.
		RequestParams params = new RequestParams();
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				if (!isFinishing())
					dialogTools.showDialog(context, "");
			}

			@Override
			public void onFailure(HttpException error, String message) {
				if (!isFinishing())
					dialogTools.dismissDialog();
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject
								.parseObject(responseInfo.result);
						JSONArray ja;
						// When success is false the list stays empty and no message is shown; the
						// dialog is still dismissed below.
						if (oJsonObject.getBoolean("success")) {
							ja = oJsonObject.getJSONArray("user");
							// Users are appended, not replaced; the method is called only once,
							// from onCreate.
							for (int i = 0; i < ja.size(); i++) {
								UserEntity entity = ja.getObject(i,
										UserEntity.class);
								list.add(entity);
								// The user whose id equals belong_user gives the label its name.
								if (entity.getId().equals(belong_user)) {
									tv_belong.setText(entity.getUname() + "");
									id_belong = entity.getId();
								}
							}
						}
						if (!isFinishing())
							dialogTools.dismissDialog();
					} catch (Exception e) {
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT)
								.show();
						if (!isFinishing())
							dialogTools.dismissDialog();
					}
				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
					if (!isFinishing())
						dialogTools.dismissDialog();
				}
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST,
				URLUtil.getAllUser(), params, mRequestCallBack);
	}

	private void netGetData() {

		RequestParams params = new RequestParams();
		// Concatenating with an empty string turns a null id into the text "null".
		params.addQueryStringParameter("id_", id + "");
		params.addQueryStringParameter("customer_name", et_name.getText()
				.toString());
		// The server's type and status codes are one-based; index 0 is sent as "1", index 2 as
		// "3".
		params.addQueryStringParameter("customer_type", (TYPE + 1) + "");
		params.addQueryStringParameter("full_name", et_quancheng.getText()
				.toString());
		// id_belong is the belong_user extra (the owner's id) until another owner is chosen.
		params.addQueryStringParameter("belong_user", id_belong);
		params.addQueryStringParameter("istatus", (STATE + 1) + "");
		params.addQueryStringParameter("number", et_number.getText()
				.toString() + "");
		params.addQueryStringParameter("brief", et_jieshao.getText().toString()
				+ "");
		params.addQueryStringParameter("website", et_website.getText()
				.toString() + "");
		params.addQueryStringParameter("address", et_address.getText()
				.toString() + "");
		params.addQueryStringParameter("remarks", et_beizhu.getText()
				.toString() + "");

		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				if (!isFinishing())
					dialogTools.showDialog(context, "");

			}

			@Override
			public void onFailure(HttpException error, String message) {
				if (!isFinishing())
					dialogTools.dismissDialog();
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The dialog is dismissed before parsing, so it closes even if parsing throws.
				if (!isFinishing())
					dialogTools.dismissDialog();
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject
								.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							// A non-empty server message is shown before leaving the screen.
							if (!oJsonObject.getString("msg").equals("")) {
								Toast.makeText(context,
										oJsonObject.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
							// The edited values are stored under client_* keys; the owner name is
							// looked up from id_belong, and type and status use the label text.
							SPUtil.set(context, "client_id", id);
							SPUtil.set(context, "client_uname", et_name
									.getText().toString());
							et_name.requestFocus();
							PublicMethod.getFocus(et_name);
							SPUtil.set(context, "client_belong",
									getBelongUname(id_belong));
							SPUtil.set(context, "client_type", tv_type.getText()
									.toString());
							SPUtil.set(context, "client_status", tv_state
									.getText().toString());
							// The result code is set before finish so the calling screen receives
							// 1.
							setResult(1);
							finish();
						} else {
							// An scode of "1" posts a ReLogin event on the bus instead of showing
							// the message.
							if ("1".equals(oJsonObject.getString("scode"))) {
								EventBus.getInstance().post(new ReLogin());
							} else {
								if (!"".equals(oJsonObject.getString("msg")))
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
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST,
				URLUtil.updatecustomer(), params, mRequestCallBack);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_save:
			// Name checks use the trimmed text, but netGetData sends the untrimmed field.
			String name = et_name.getText().toString().trim();

			// Checks run in order and the first failure returns after one toast, so the request is
			// sent only when every check passes.
			if (name.equals("")) {
				T.show(context, "客户名称不能为空", 0);
				return;
			}
			// The trimmed length must be 2 to 40 characters; "A" is rejected and "AB" passes.
			if (name.length() < 2 || name.length() > 40) {
				T.showShort(context, "客户名称2-40位字符");
				return;
			}
			if (id_belong.equals("")) {
				T.show(context, "请选择归属人", 0);
				return;
			}
			if (et_quancheng.getText().toString().trim().length() < 0
					|| et_quancheng.getText().toString().trim().length() > 40) {
				T.showShort(context, "全称0-40位字符");
				return;
			}
			if (FormatTools.containsEmoji(et_number.getText().toString())) {
				T.showShort(context, "客户编号不能输入表情");
				return;
			}
			// Spaces anywhere in the number are rejected, not just at the ends.
			if (et_number.getText().toString().contains(" ")) {
				T.showShort(context, "客户编号不能输入空格");
				return;
			}
			if (et_number.getText().toString().length() > 20) {
				T.showShort(context, "客户编号0-20位字符");
				return;
			}
			if (FormatTools.containsEmoji(et_jieshao.getText().toString())) {
				T.showShort(context, "介绍不能输入表情");
				return;
			}
			if (et_jieshao.getText().toString().length() > 400) {
				T.showShort(context, "介绍0-400位字符");
				return;
			}
			if (FormatTools.containsEmoji(et_address.getText().toString())) {
				T.showShort(context, "地址不能输入表情");
				return;
			}
			if (et_address.getText().toString().length() > 400) {
				T.showShort(context, "地址0-400位字符");
				return;
			}
			if (et_website.getText().toString().length() > 0
					&& et_website.getText().toString().length() > 400) {
				T.showShort(context, "网址0-400位字符");
				return;
			}
			// The website format is checked only when the field is non-empty, so an empty website
			// is allowed.
			if (!et_website.getText().toString().equals("")
					&& !FormatTools.isWebSite(et_website.getText().toString())) {
				T.showShort(context, "网址格式错误");
				return;
			}
			if (FormatTools.containsEmoji(et_beizhu.getText().toString())) {
				T.showShort(context, "备注不能输入表情");
				return;
			}
			if (et_beizhu.getText().toString().length() > 400) {
				T.showShort(context, "备注0-400位字符");
				return;
			}
			netGetData();
			break;

		case R.id.ly_type:
			showTypeWindow();
			break;
		case R.id.ly_status:
			showStatusWindow();
			break;
		case R.id.iv_belong:
			dialogCircle();
			break;
		case R.id.ll_addInfo:
			// Toggles the extra-fields section, swaps its icon and moves focus to the first
			// visible field.
			if (ll_more.getVisibility() == View.VISIBLE) {
				ll_more.setVisibility(View.GONE);
				iv_addInfo.setBackgroundResource(R.drawable.icon_tjyh_gd0);
				et_name.requestFocus();
				setEditTextCursorLocation(et_name);
			} else {
				ll_more.setVisibility(View.VISIBLE);
				iv_addInfo.setBackgroundResource(R.drawable.icon_tjyh_gd);
				setEditTextCursorLocation(et_quancheng);
				et_quancheng.requestFocus();
			}
			break;
		default:
			break;

		}
	}

	private void setEditTextCursorLocation(EditText editText) {
		String text = editText.getText().toString();
		// Putting the selection at the text length places the cursor after the last character.
		editText.setSelection(text.length());
	}

	/**
	 * Returns the name of the user whose id matches. If none matches, for example when the user
	 * list failed to load, it falls back to the owner label's current text.
	 */
	private String getBelongUname(String userId) {
		for (UserEntity entity : list) {
			if (entity.getId() != null && entity.getId().equals(userId)) {
				return entity.getUname();
			}
		}
		return tv_belong.getText().toString();
	}

	private void dialogCircle() {
		// Without a loaded user list there is nothing to choose, so only a toast is shown.
		if (list == null || list.size() == 0) {
			Toast.makeText(context, "没有其他可选归属人", Toast.LENGTH_SHORT).show();
			return;
		}
		String[] str_selete = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			UserEntity entity = list.get(i);
			// The current owner's row is pre-checked. If the owner is not in the list, int_belong
			// keeps its earlier value, which starts at 0.
			if (entity.getId().equals(id_belong))
				int_belong = i;
			str_selete[i] = entity.getUname();
		}
		dialog_belong = new AlertDialog.Builder(context);
		dialog_belong.setTitle("请选择归属人:");
		dialog_belong.setSingleChoiceItems(str_selete, int_belong,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// A tap only marks the row. The id and label are updated only when OK is
						// pressed.
						int_belong = which;
					}
				});
		dialog_belong.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Uses the last row tapped, or the pre-checked row if nothing was tapped.
						id_belong = list.get(int_belong).getId();
						tv_belong.setText(list.get(int_belong).getUname());
					}
				});
		dialog_belong.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		dialog_belong.show();
	}

	private void netGetInfo() {
		RequestParams params = new RequestParams();
		// The customer is fetched by the same id that the save request sends.
		params.addQueryStringParameter("id_", id);
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				if (!isFinishing())
					dialogTools.showDialog(context, "");
			}

			@Override
			public void onFailure(HttpException error, String message) {
				if (!isFinishing())
					dialogTools.dismissDialog();

				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!isFinishing())
					dialogTools.dismissDialog();
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject
								.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							JSONObject jo = oJsonObject
									.getJSONObject("customer");
							// Each field is read as a string; optional fields that are null become
							// empty text below, while the name is set as returned.
							String customer_name = jo.getString("customer_name");
							String full_name = jo.getString("full_name");
							String number = jo.getString("number");
							String address = jo.getString("address");
							String website = jo.getString("website");
							String brief = jo.getString("brief");
							String istatus = jo.getString("istatus");
							String customer_type = jo
									.getString("customer_type");
							String remarks = jo.getString("remarks");
							et_name.setText(customer_name);
							et_quancheng.setText(full_name == null ? "" : full_name);
							et_number.setText(number == null ? "" : number);
							et_address.setText(address == null ? "" : address);
							et_website.setText(website == null ? "" : website);
							et_jieshao.setText(brief == null ? "" : brief);
							et_beizhu.setText(remarks == null ? "" : remarks);
							// Type and status are passed as the server's codes and converted to
							// labels and indexes there.
							updateSP(istatus, customer_type);
						} else {
							if ("1".equals(oJsonObject.getString("scode"))) {
								EventBus.getInstance().post(new ReLogin());
							} else {
								if (!"".equals(oJsonObject.getString("msg")))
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
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST,
				URLUtil.lookcustomer(), params, mRequestCallBack);
	}

	/*
	 * 更新界面
	 */
	private void updateSP(String istatus, String customer_type) {
		// The arrays are loaded again, so the labels match the ones the popups show.
		String[] items_type = getResources().getStringArray(R.array.clienttype);
		String[] items_status = getResources().getStringArray(
				R.array.clientstatus);
		// The helper's positions are treated as one-based and decremented to array indexes; a
		// returned 1 selects entry 0. This mirrors the +1 in netGetData.
		int position_status = PublicMethod.getPositionByClientStatus(istatus);
		int position_type = PublicMethod
				.getPositionByClientType(customer_type);
		position_status--;
		position_type--;
		// The labels show the loaded values before the user changes anything.
		tv_type.setText(items_type[position_type]);
		tv_state.setText(items_status[position_status]);
		// keep the values sent on save in step with the loaded customer
		TYPE = position_type;
		STATE = position_status;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics session resumed here is paired with the pause in onPause.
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
		// The dialog helper is dropped here when finishing; callbacks that arrive later check
		// isFinishing before using it.
		if (isFinishing()) {
			dialogTools = null;
		}
		// Unregistering pairs with the register in onCreate and runs whether or not the activity
		// is finishing.
		EventBus.getInstance().unregister(this);
	}
}
