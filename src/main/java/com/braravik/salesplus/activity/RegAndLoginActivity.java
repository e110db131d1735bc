/*
 * First-run entry screen with two buttons: login opens LoginActivity and register opens
 * RegisterActivity, and this screen stays on the back stack beneath either.
 */
package com.braravik.salesplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.braravik.salesplus.R;

/**
 * 首次使用：登录或注册
 */
public class RegAndLoginActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regandlogin);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this activity as their listener, so the view id picks the target; any
		// other id does nothing.
		switch (v.getId()) {
		case R.id.btn_login:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.btn_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		default:
			break;
		}
	}
}
