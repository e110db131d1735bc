/*
 * Shows a message in a dialog-style screen. The intent extras decide whether the title and the
 * cancel button appear. The caller gets RESULT_OK only when the user taps the OK button.
 */
package com.braravik.salesplus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braravik.salesplus.R;

/**
 * 确认框界面：extras titleIsCancel（隐藏标题）、msg、cancel（显示取消）；确定返回 RESULT_OK
 */
public class AlertDialog extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_dialog);
		TextView title = (TextView) findViewById(R.id.title);
		TextView alert_message = (TextView) findViewById(R.id.alert_message);
		Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
		if (getIntent().getBooleanExtra("titleIsCancel", false)) {
			title.setVisibility(View.GONE);
		}
		alert_message.setText(getIntent().getStringExtra("msg"));
		// The cancel button is hidden unless the caller passes "cancel" as true, so by default
		// only OK is shown.
		if (!getIntent().getBooleanExtra("cancel", false)) {
			btn_cancel.setVisibility(View.GONE);
		}
		btn_cancel.setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			setResult(Activity.RESULT_OK);
		}
		finish();
	}
}
