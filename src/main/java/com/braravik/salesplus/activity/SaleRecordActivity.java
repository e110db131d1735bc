/*
 * Builds the sales-record screen: a title bar with back and add icons, a pull-to-refresh
 * container, and five rows inflated from item_salerecord_activity into ly_reply. initView fills
 * the rows through addView, and setListener then attaches this activity to ll_new and to
 * ll_toReply, which ends up holding the last row's view. onClick has only a default branch, so
 * none of these clicks leads to an action.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravik.salesplus.R;
import com.braravik.salesplus.downrefresh.MyListener;
import com.braravik.salesplus.downrefresh.PullToRefreshLayout;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 销售记录
 */
public class SaleRecordActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private LinearLayout ll_back, ll_new;
	private LinearLayout ly_reply, ll_toReply;
	private TextView tv_title;
	private ImageView iv_new;
	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_record);
		initView();
		ll_back.setVisibility(View.VISIBLE);
		tv_title.setText("销售记录");
		iv_new.setImageResource(R.drawable.icon_news_add);
		setListener();
	}

	private void initView() {
		context = this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_new = (LinearLayout) findViewById(R.id.ll_new);
		iv_new = (ImageView) findViewById(R.id.iv_new);
		tv_title = (TextView) findViewById(R.id.tv_title);

		((PullToRefreshLayout) findViewById(R.id.pfl_reply))
				.setOnRefreshListener(new MyListener());

		ly_reply = (LinearLayout) findViewById(R.id.ly_reply);
		addView();
	}

	/**
	 * Each of the five passes inflates a row with no parent, takes its ll_selereply view and
	 * appends that view to ly_reply.
	 */
	private void addView() {
		inflater = LayoutInflater.from(context);
		for (int i = 0; i < 5; i++) {
			View view = inflater.inflate(R.layout.item_salerecord_activity,
					null);
			View ll_comment = view
					.findViewById(R.id.ll_selereply);
			ly_reply.addView(ll_comment);

			// These views are found on each row but are given no content in this method.
			ImageView icon = (ImageView) ll_comment
					.findViewById(R.id.iv_icon);
			TextView name = (TextView) ll_comment.findViewById(R.id.tv_name);
			TextView time = (TextView) ll_comment.findViewById(R.id.tv_time);
			TextView from = (TextView) ll_comment.findViewById(R.id.tv_from);
			EditText reply = (EditText) ll_comment.findViewById(R.id.et_reply);
			TextView saleType = (TextView) ll_comment
					.findViewById(R.id.tv_saleType);
			// Replaced on every pass, so after the loop it holds the fifth row's view only.
			ll_toReply = (LinearLayout) ll_comment
					.findViewById(R.id.ll_toReply);
		}
	}

	/**
	 * Depends on addView having run, because ll_toReply is set only inside its loop.
	 */
	private void setListener() {
		ll_new.setOnClickListener(this);
		ll_toReply.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The switch has only a default branch, so clicks on any view end here without an effect.
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics pairs this call with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
