/*
 * One-to-one chat with the user named by the "userId" extra. The list on screen is rebuilt from
 * the conversation's text messages each time it is opened and after every send. The static
 * activityInstance points at the live screen from onCreate until onDestroy.
 */
package com.braravik.salesplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braravik.salesplus.R;
import com.braravik.salesplus.application.DemoApplication;
import com.braravik.salesplus.domain.User;
import com.braravik.salesplus.utils.T;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊：与"userId"的会话，已发的消息、输入框和发送按钮；标题栏的"详情"打开聊天详情
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while a chat screen exists.
	 */
	public static ChatActivity activityInstance;

	private String toChatUsername;
	private EMConversation conversation;
	private EditText et_sendmessage;
	/**
	 * The adapter is built on this same list, so refresh must mutate it in place rather than
	 * replace it.
	 */
	private List<String> messages = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		activityInstance = this;
		toChatUsername = getIntent().getStringExtra("userId");
		// 标题为对方姓名（通讯录中没有时显示id）
		User user = DemoApplication.getInstance().getContactList().get(toChatUsername);
		((TextView) findViewById(R.id.tv_title)).setText(user == null ? toChatUsername : user.getNick());
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.ll_detail).setOnClickListener(this);
		adapter = new ArrayAdapter<String>(this, R.layout.row_chat_message, R.id.tv_chatcontent, messages);
		((ListView) findViewById(R.id.lv_chat)).setAdapter(adapter);
		// The conversation is fetched once by user id, and refresh reads from it each time.
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		refresh();
	}

	// 按会话中的消息重建列表
	private void refresh() {
		// Non-text messages (any body that is not a TextMessageBody) are skipped, so the list can
		// be shorter than the conversation.
		messages.clear();
		for (EMMessage message : conversation.getAllMessages()) {
			if (message.getBody() instanceof TextMessageBody) {
				messages.add(((TextMessageBody) message.getBody()).getMessage());
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			String content = et_sendmessage.getText().toString();
			// Empty input is ignored, so no empty message is ever created.
			if (TextUtils.isEmpty(content)) {
				break;
			}
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			message.addBody(new TextMessageBody(content));
			message.setReceipt(toChatUsername);
			try {
				EMChatManager.getInstance().sendMessage(message);
				// The input is cleared only after sendMessage returns without an exception, so the
				// text stays for a retry when sending fails.
				et_sendmessage.setText("");
			} catch (EaseMobException e) {
				T.showShort(this, "发送失败");
			}
			// Refresh runs on both success and failure, so the list always mirrors what the
			// conversation now holds.
			refresh();
			break;
		case R.id.ll_detail:
			startActivity(new Intent(this, DetailSingleActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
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
		activityInstance = null;
	}
}
