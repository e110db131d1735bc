/*
 * Uses five NumberPickers found in a supplied view as a year, month, day, hour and minute
 * selector, and formats the choice as text. initDateTimePicker must run before getTime, because it
 * looks up the pickers and sets their ranges. Changes to the year or month recompute the day
 * picker's maximum, so the day count follows the calendar.
 */
package com.braravik.salesplus.view.timer;

import android.view.View;
import android.widget.NumberPicker;

import com.braravik.salesplus.R;

import java.util.Calendar;

/**
 * 年月日时分选择（timepicker布局里的五个NumberPicker）
 */
public class WheelMain {
	public int screenheight;
	private View view;
	private NumberPicker np_year, np_month, np_day, np_hour, np_min;

	public WheelMain(View view, int type) {
		this.view = view;
	}

	/**
	 * 初始化，month为0-11
	 */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		np_year = (NumberPicker) view.findViewById(R.id.year);
		np_month = (NumberPicker) view.findViewById(R.id.month);
		np_day = (NumberPicker) view.findViewById(R.id.day);
		np_hour = (NumberPicker) view.findViewById(R.id.hour);
		np_min = (NumberPicker) view.findViewById(R.id.min);
		init(np_year, year - 10, year + 10, year);
		// The picker shows months 1-12, so the 0-based month is shifted up by one; setDayMax
		// shifts it back.
		init(np_month, 1, 12, month + 1);
		init(np_day, 1, 31, day);
		init(np_hour, 0, 23, hour);
		init(np_min, 0, 59, minute);
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				setDayMax();
			}
		};
		np_year.setOnValueChangedListener(listener);
		np_month.setOnValueChangedListener(listener);
		setDayMax();
	}

	private void init(NumberPicker np, int min, int max, int value) {
		np.setMinValue(min);
		np.setMaxValue(max);
		np.setValue(value);
	}

	// 每月的天数随年月变化
	private void setDayMax() {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time fields, so only the year, the month and day 1 define the
		// date. For example, picker month 2 gives a maximum of 29 in a leap year and 28 otherwise.
		c.clear();
		c.set(np_year.getValue(), np_month.getValue() - 1, 1);
		np_day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 选中的时间 "yyyy-MM-dd HH:mm"
	 */
	public String getTime() {
		return String.format("%04d-%02d-%02d %02d:%02d", np_year.getValue(), np_month.getValue(), np_day.getValue(),
				np_hour.getValue(), np_min.getValue());
	}
}
