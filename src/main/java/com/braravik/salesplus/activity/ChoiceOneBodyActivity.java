/*
 * Single-pick variant of the coworker picker. It reuses the parent's loading, filtering and
 * sorting, but uses its own layout, which hides the checkboxes. A tap on a row returns that id
 * right away instead of toggling it.
 */
package com.braravik.salesplus.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.squareup.otto.Subscribe;
import com.braravik.salesplus.R;
import com.braravik.salesplus.events.GetContactsCompleteEvent;

/**
 * 选择一个同事：列表同ChoiceMoreBodyActivity（去掉"no_bodys"），点一行返回该用户id"username"，
 * 返回键不带数据。带"fuze"时标题为选择负责人
 */
public class ChoiceOneBodyActivity extends ChoiceMoreBodyActivity {

	@Override
	protected int getLayout() {
		return R.layout.activity_choice_one_body;
	}

	@Override
	protected String getTitleText() {
		// Only the presence of "fuze" matters; its value is never read.
		return getIntent().getStringExtra("fuze") != null ? "选择负责人" : "选择人员";
	}

	// otto只找注册对象自己类里的@Subscribe，这里再声明一次
	@Subscribe
	@Override
	public void contactsRefreshed(GetContactsCompleteEvent event) {
		super.contactsRefreshed(event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// The position indexes the parent's sorted ids, so the id returned is the one shown on
		// that row.
		intent.putExtra("username", ids.get(position));
		setResult(200, intent);
		finish();
	}
}
