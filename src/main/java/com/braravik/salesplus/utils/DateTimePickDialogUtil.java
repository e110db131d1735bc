/*
 * Builds and shows an AlertDialog holding a DatePicker that starts at the date stored in the
 * constructor. On confirm it writes the picked date into the given TextView.
 */
package com.braravik.salesplus.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 日期选择对话框，选中后写入"yyyy-MM-dd"
 */
public class DateTimePickDialogUtil {
	private Activity activity;
	private String initDateTime;

	/**
	 * initDateTime：初始日期"yyyy-MM-dd"，空则为今天
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public AlertDialog dateTimePicKDialog(final TextView inputDate) {
		final DatePicker datePicker = new DatePicker(activity);
		Calendar calendar = Calendar.getInstance();
		// Reads characters 0–3 as year, 5–6 as month and 8–9 as day. A null or shorter string, or
		// a parse failure thrown before set runs, leaves the calendar at the current date.
		if (initDateTime != null && initDateTime.length() >= 10) {
			try {
				calendar.set(Integer.parseInt(initDateTime.substring(0, 4)), Integer.parseInt(initDateTime.substring(5, 7)) - 1,
						Integer.parseInt(initDateTime.substring(8, 10)));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
		return new AlertDialog.Builder(activity).setTitle("请选择日期").setView(datePicker)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// DatePicker months are 0-based, so index 2 is written as month 03; the
						// format zero-pads to four, two and two digits.
						inputDate.setText(String.format("%04d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1,
								datePicker.getDayOfMonth()));
					}
				}).setNegativeButton("取消", null).show();
	}
}
