/*
 * Shows the privacy-policy screen on a plain Activity rather than BaseActivity. It sets the title,
 * shows the back button and wires the back button and seven rows to one onClick. Back closes the
 * screen, and each row shows a short toast with its own number. The options menu is inflated from
 * R.menu.secret.
 */
package com.braravik.salesplus.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braravik.salesplus.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 隐私策略
 */
public class SecretActivity extends Activity implements View.OnClickListener {

	private LinearLayout ly_title, ll_back, ly_my1, ly_my2, ly_my3, ly_my4,
			ly_my5, ly_my6, ly_my7;
	private TextView tv_title;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secret);
		initView();
		setListener();
	}

	private void initView() {
		context = this;
		// The title text is looked up inside the title container, not across the whole layout.
		ly_title = (LinearLayout) findViewById(R.id.title);
		tv_title = (TextView) ly_title.findViewById(R.id.tv_title);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		// The back button is made visible here, and setListener then makes it close the screen.
		ll_back.setVisibility(View.VISIBLE);

		tv_title.setText("我的隐私策略");

		ly_my1 = (LinearLayout) findViewById(R.id.ly_my1);
		ly_my2 = (LinearLayout) findViewById(R.id.ly_my2);
		ly_my3 = (LinearLayout) findViewById(R.id.ly_my3);
		ly_my4 = (LinearLayout) findViewById(R.id.ly_my4);
		ly_my5 = (LinearLayout) findViewById(R.id.ly_my5);
		ly_my6 = (LinearLayout) findViewById(R.id.ly_my6);
		ly_my7 = (LinearLayout) findViewById(R.id.ly_my7);

	}

	/**
	 * One listener covers the back button and all seven rows; onClick tells them apart by view id.
	 */
	private void setListener() {
		ll_back.setOnClickListener(this);
		ly_my1.setOnClickListener(this);
		ly_my2.setOnClickListener(this);
		ly_my3.setOnClickListener(this);
		ly_my4.setOnClickListener(this);
		ly_my5.setOnClickListener(this);
		ly_my6.setOnClickListener(this);
		ly_my7.setOnClickListener(this);
	}

	/**
	 * Returning true makes the inflated menu show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.secret, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Back calls finish. Each row toasts its own index, so tapping ly_my3 shows "3".
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ly_my1:
			Toast.makeText(context, "1", Toast.LENGTH_SHORT).show();
			break;
		case R.id.ly_my2:
			Toast.makeText(context, "2", Toast.LENGTH_SHORT).show();
			break;
		case R.id.ly_my3:
			Toast.makeText(context, "3", Toast.LENGTH_SHORT).show();
			break;
		case R.id.ly_my4:
			Toast.makeText(context, "4", Toast.LENGTH_SHORT).show();
			break;
		case R.id.ly_my5:
			Toast.makeText(context, "5", Toast.LENGTH_SHORT).show();
			break;
		case R.id.ly_my6:
			Toast.makeText(context, "6", Toast.LENGTH_SHORT).show();
			break;
		case R.id.ly_my7:
			Toast.makeText(context, "7", Toast.LENGTH_SHORT).show();
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics pairs this call with the onPause call below to time each visit.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
