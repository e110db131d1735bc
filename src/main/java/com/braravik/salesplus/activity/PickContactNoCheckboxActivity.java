/*
 * Lets the user tap one contact and returns that contact's username as the activity result. The
 * list first shows contacts read from local storage. A loading dialog then stays up while
 * ContactBiz fetches contacts from the server. The GetContactsCompleteEvent posted on the EventBus
 * reloads the same list object and refreshes the adapter. Bus registration happens in onCreate and
 * is undone in onDestroy.
 */
package com.braravik.salesplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.braravik.salesplus.R;
import com.braravik.salesplus.adapter.ContactAdapter;
import com.braravik.salesplus.application.DemoApplication;
import com.braravik.salesplus.biz.ContactBiz;
import com.braravik.salesplus.domain.User;
import com.braravik.salesplus.events.GetContactsCompleteEvent;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.EventBus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择一个联系人（无复选框）：先显示已存的通讯录，同时从服务器刷新
 */
public class PickContactNoCheckboxActivity extends BaseActivity {

	protected ListView listView;
	protected ContactAdapter contactAdapter;
	protected List<User> contactList;
	protected DialogTools dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_contact_no_checkbox);
		listView = (ListView) findViewById(R.id.list);
		contactList = new ArrayList<User>();
		// Filled before the adapter is built, so the first layout already shows the stored
		// contacts.
		getContactListByMap();
		contactAdapter = new ContactAdapter(this, R.layout.row_contact, contactList);
		listView.setAdapter(contactAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemClick(position);
			}
		});
		// Registered before the request starts, so a completion event posted for it finds this
		// subscriber.
		EventBus.getInstance().register(this);
		dialog = new DialogTools();
		dialog.showDialog(this, "");
		ContactBiz.getInstance().netGetAllContacts();
	}

	// 通讯录刷新完成（otto只找注册对象自己类里的@Subscribe，子类需再声明）
	@Subscribe
	public void contactsRereshed(GetContactsCompleteEvent event) {
		dialog.dismissDialog();
		getContactListByMap();
		contactAdapter.notifyDataSetChanged();
	}

	// 从通讯录文件重新填充contactList，按id排序
	protected void getContactListByMap() {
		// Clears and refills the same list instance the adapter was built with, so
		// notifyDataSetChanged alone is enough to show the new data; assigning a new list here
		// would leave the adapter on the old one.
		contactList.clear();
		contactList.addAll(DemoApplication.getInstance().getContactList().values());
		// Orders by username using String.compareTo, so the order follows character codes, not the
		// nick shown in each row.
		Collections.sort(contactList, new Comparator<User>() {
			@Override
			public int compare(User a, User b) {
				return a.getUsername().compareTo(b.getUsername());
			}
		});
	}

	// 选中一个联系人：返回其username
	protected void onListItemClick(int position) {
		// The adapter shares contactList, so the tapped position maps to the sorted order on
		// screen.
		setResult(RESULT_OK, new Intent().putExtra("username", contactAdapter.getItem(position).getUsername()));
		finish();
	}

	@Override
	protected void onDestroy() {
		// Otto keeps a reference to every registered object and keeps delivering to it, so this
		// pairs with the register call in onCreate.
		EventBus.getInstance().unregister(this);
		dialog.dismissDialog();
		super.onDestroy();
	}
}
