/*
 * Shows the contact list inherited from the pick-contact screen and opens a chat with the tapped
 * contact, then closes itself. A contacts-refreshed event rebuilds the adapter over the refreshed
 * list. Tapping a row stores the chosen user. A later successful activity result reuses that user
 * to reopen the chat.
 */
package com.braravik.salesplus.activity;

import android.content.Intent;
import android.os.Bundle;

import com.squareup.otto.Subscribe;
import com.braravik.salesplus.R;
import com.braravik.salesplus.adapter.ContactAdapter;
import com.braravik.salesplus.domain.User;
import com.braravik.salesplus.events.GetContactsCompleteEvent;
import com.braravik.salesplus.utils.SPUtil;
import com.braravik.salesplus.utils.T;
import com.umeng.analytics.MobclickAgent;

public class ForwardMessageActivity extends PickContactNoCheckboxActivity {
	/**
	 * The contact tapped last. It is set in onListItemClick and read again in onActivityResult, so
	 * it stays null until a row is tapped.
	 */
	private User selectUser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * 刷新好友列表
	 */
	@Override
	@Subscribe
	public void contactsRereshed(GetContactsCompleteEvent event){
		// The progress dialog is dismissed first, and the event's message is shown only when it is
		// not empty.
		dialog.dismissDialog();
		if(!event.getStrMsg().equals("")){
			T.showShort(this, event.getStrMsg());
		}
		// This is called before the adapter is built, so the new adapter wraps whatever
		// contactList holds afterwards; a fresh adapter replaces the old one on every refresh.
		getContactListByMap();
		contactAdapter = new ContactAdapter(this, R.layout.row_contact, contactList);
		listView.setAdapter(contactAdapter);
	}
	
	@Override
	protected void onListItemClick(int position) {
		selectUser = contactAdapter.getItem(position);
		// Matching the stored user_id blocks chatting with oneself: a "can't chat with yourself"
		// toast is shown and no chat starts.
		if (selectUser.getUsername().equals(SPUtil.get(ForwardMessageActivity.this,
				"user_id"))) {
			T.showShort(ForwardMessageActivity.this, "不能和自己聊天");
		}else{
			// For any other user, ChatActivity gets the username as the userId extra and this
			// screen finishes.
			Intent intent = new Intent(ForwardMessageActivity.this, ChatActivity.class);
			if (selectUser != null) {
			    intent.putExtra("userId", selectUser.getUsername());
			    startActivity(intent);
			    finish();
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On RESULT_OK the open chat screen is closed, with any exception swallowed, and a new
		// chat is opened for the stored user. With no stored user or a self match it returns early
		// and super is not called.
		if (resultCode == RESULT_OK) {
			try {
				ChatActivity.activityInstance.finish();
			} catch (Exception e) {
			}
			Intent intent = new Intent(ForwardMessageActivity.this, ChatActivity.class);
			if (selectUser == null) {
				return;
			}
			if (selectUser.getUsername().equals(SPUtil.get(ForwardMessageActivity.this, "user_id"))) {
				T.showShort(ForwardMessageActivity.this, "不能和自己聊天");
				return;
			} else {
				intent.putExtra("userId", selectUser.getUsername());
				startActivity(intent);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onResume() {
		super.onResume();
		// Session resume and pause are reported to the Umeng analytics agent in matching pairs.
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
