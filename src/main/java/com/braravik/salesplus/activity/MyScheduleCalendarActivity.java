/*
 * Date picker for filtering the schedule. It starts at the date passed in "date", if there is one.
 * Confirming returns result 2 with the chosen day as yyyy-MM-dd, clearing returns result 3 with no
 * data, and the back key leaves the platform default result.
 */
package com.braravik.salesplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CalendarView;
import android.widget.TextView;

import com.braravik.salesplus.R;
import com.braravik.salesplus.utils.ToolDateTime;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日程日历：选一天筛选日程（结果 2，带 "date" yyyy-MM-dd），或清除筛选（结果 3）
 */
public class MyScheduleCalendarActivity extends BaseActivity implements View.OnClickListener {
	private CalendarView cv_calendar;
	/**
	 * The same pattern is used for output, so a returned "date" can be passed back in next time.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to come before setContentView, because window features cannot be requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_schedule_calendar);
		((TextView) findViewById(R.id.tv_title)).setText("日程日历");
		cv_calendar = (CalendarView) findViewById(R.id.cv_calendar);
		// 上次选的日期
		String date = getIntent().getStringExtra("date");
		if (date != null && !date.equals("")) {
			// A midnight time is appended so that the date-only string fits ToolDateTime's parse.
			cv_calendar.setDate(ToolDateTime.parseDate(date + " 00:00:00").getTime());
		}
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_clear).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:// 按所选日期筛选
			Intent intent = new Intent();
			// getDate returns the selected day as epoch milliseconds, and only the date part
			// survives formatting.
			intent.putExtra("date", formatter.format(new Date(cv_calendar.getDate())));
			setResult(2, intent);
			finish();
			break;
		case R.id.btn_clear:// 清除筛选
			setResult(3);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
