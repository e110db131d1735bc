/*
 * Multi-select picker for coworkers. It reads the contact map from the "contacts" file on external
 * storage, drops the ids in "no_bodys", sorts the rest by name and pre-checks the ids given in
 * "everybody". When the file is missing, it asks ContactBiz to fetch contacts and waits for a
 * GetContactsCompleteEvent on the event bus, then reloads. Subclasses can change the layout and
 * title through getLayout and getTitleText. The adapter reads the shared ids, users and selected
 * fields.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.braravik.salesplus.R;
import com.braravik.salesplus.application.DemoApplication;
import com.braravik.salesplus.biz.ContactBiz;
import com.braravik.salesplus.events.GetContactsCompleteEvent;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.EventBus;
import com.braravik.salesplus.utils.FileUtil;
import com.braravik.salesplus.utils.T;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 选择多个同事：列出通讯录（"contacts"文件，没有就先从服务器取），去掉"no_bodys"，
 * 预先勾选"everybody"；点确定返回200和勾选的用户id数组"everybody"，返回键不带数据
 */
public class ChoiceMoreBodyActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	protected Context context;
	private TextView tv_title;
	private ListView lv_body;
	// 列表里的用户id，按姓名排序
	protected List<String> ids = new ArrayList<String>();
	/**
	 * Maps a user id to that user's fields; the code reads "uname" and "user_pic". It is null
	 * until the contacts file exists.
	 */
	protected HashMap<String, Map<String, String>> users;
	/**
	 * The checked ids. After a successful load this only holds ids that appear in the list.
	 */
	private Set<String> selected = new HashSet<String>();
	private DialogTools dialogTools = new DialogTools();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayout());
		context = this;
		// Registered here and unregistered in onDestroy, so contactsRefreshed only fires while the
		// screen exists.
		EventBus.getInstance().register(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getTitleText());
		lv_body = (ListView) findViewById(R.id.lv_body);
		lv_body.setOnItemClickListener(this);
		Button btn_ok = (Button) findViewById(R.id.btn_ok);
		if (btn_ok != null) {
			btn_ok.setOnClickListener(this);
		}
		String[] everybody = getIntent().getStringArrayExtra("everybody");
		if (everybody != null) {
			selected.addAll(Arrays.asList(everybody));
		}
		// When the file is missing, the list stays empty and a progress dialog stays up until
		// contactsRefreshed dismisses it.
		if (!loadContacts()) {
			// 还没有通讯录，先从服务器取
			dialogTools.showDialog(context, "正在获取联系人...");
			ContactBiz.getInstance().netGetAllContacts();
		}
	}

	protected int getLayout() {
		return R.layout.activity_choice_more_body;
	}

	protected String getTitleText() {
		return "选择人员";
	}

	@Subscribe
	public void contactsRefreshed(GetContactsCompleteEvent event) {
		dialogTools.dismissDialog();
		if (!event.getStrMsg().equals("")) {
			T.showShort(context, event.getStrMsg());
		}
		loadContacts();
	}

	/**
	 * 读通讯录文件，文件不存在返回false
	 */
	@SuppressWarnings("unchecked")
	protected boolean loadContacts() {
		// The file holds a serialized HashMap. A null result means no contacts have been saved
		// yet.
		users = (HashMap<String, Map<String, String>>) FileUtil.getObjectFromFile(Environment.getExternalStorageDirectory().toString(),
				"contacts");
		// Cleared before filling, so a reload after the network fetch does not duplicate rows.
		ids.clear();
		if (users != null) {
			Set<String> no_bodys = new HashSet<String>();
			String[] strs_no = getIntent().getStringArrayExtra("no_bodys");
			if (strs_no != null) {
				no_bodys.addAll(Arrays.asList(strs_no));
			}
			for (String id : users.keySet()) {
				if (!no_bodys.contains(id)) {
					ids.add(id);
				}
			}
			Collections.sort(ids, new Comparator<String>() {
				@Override
				public int compare(String a, String b) {
					// String.valueOf turns a missing name into the text "null" instead of
					// throwing. Equal names fall back to comparing ids, so two users both named
					// "Li" always come out in the same order.
					int c = String.valueOf(users.get(a).get("uname")).compareTo(String.valueOf(users.get(b).get("uname")));
					return c != 0 ? c : a.compareTo(b);
				}
			});
		}
		// 只保留列表里有的预选
		if (users != null) {
			// Drops pre-selected ids that are excluded or unknown. For example, if "everybody" is
			// {a, x} and only a is listed, then selected becomes {a}.
			selected.retainAll(ids);
		}
		// A new adapter is set on every load, including when users is null and ids is empty.
		lv_body.setAdapter(new BodyAdapter());
		return users != null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String uid = ids.get(position);
		// Toggles the row: remove returns false when the id was not checked, and then it is added.
		if (!selected.remove(uid)) {
			selected.add(uid);
		}
		((BaseAdapter) lv_body.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			List<String> list = new ArrayList<String>();
			// Walks ids rather than selected, so the returned array follows the on-screen name
			// order.
			for (String uid : ids) {
				if (selected.contains(uid)) {
					list.add(uid);
				}
			}
			Intent intent = new Intent();
			intent.putExtra("everybody", list.toArray(new String[list.size()]));
			// Result code 200 marks a confirmed pick; the back key leaves the default result with
			// no extras.
			setResult(200, intent);
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getInstance().unregister(this);
	}

	/**
	 * 同事列表：头像、姓名、是否勾选
	 */
	class BodyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return ids.size();
		}

		@Override
		public Object getItem(int position) {
			return ids.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_choice_body, parent, false);
			}
			ImageView iv_face = (ImageView) convertView.findViewById(R.id.iv_face);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			CheckBox cb_choice = (CheckBox) convertView.findViewById(R.id.cb_choice);
			String uid = ids.get(position);
			Map<String, String> user = users.get(uid);
			tv_name.setText(user.get("uname"));
			String pic = user.get("user_pic");
			if (pic != null && !pic.equals("")) {
				ImageLoader.getInstance().displayImage(pic, iv_face, DemoApplication.getInstance().options_face_yuan);
			} else {
				iv_face.setImageResource(R.drawable.default_avatar);
			}
			// The checkbox only shows when the base layout is in use, so subclasses that return
			// another layout get plain rows.
			cb_choice.setVisibility(getLayout() == R.layout.activity_choice_more_body ? View.VISIBLE : View.GONE);
			cb_choice.setChecked(selected.contains(uid));
			return convertView;
		}
	}
}
