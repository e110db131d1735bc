/*
 * Drives the schedule screens through Robolectric against the backend helpers inherited from
 * AppCase: log in, open My Schedule from the main screen, write a schedule, then check lists,
 * filters and details. The helpers chain in a fixed order: openSchedules, openNew, pickTime for
 * begin and end, pick for participants, then the reminder choice and send inside write. Each
 * screen is built on its own from the launch intent, so every helper reads the recorded launch and
 * hands the child's result back itself through callOnActivityResult. The tests cover the list, the
 * calendar day filter, comments on the detail screen, and refusals for bad times, reminders or
 * cleared participants.
 */
package com.braravik.salesplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.braravik.salesplus.activity.ChoiceMoreBodyActivity;
import com.braravik.salesplus.activity.DetailScheduleActivity;
import com.braravik.salesplus.activity.MainActivity;
import com.braravik.salesplus.activity.MyScheduleActivity;
import com.braravik.salesplus.activity.MyScheduleCalendarActivity;
import com.braravik.salesplus.activity.NewScheduleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/** Write a schedule, my list with the day filter, the detail with comments. */
public class ScheduleTest extends AppCase {
	// 种子里的同事：张经理写日程，李娜、王强参与
	private static final String BOSS = "13800000001", LINA = "13800000002", PWD = "123456";

	/** 明年本月 day 日 hour 点 */
	private static Calendar at(int day, int hour) {
		// Adding the year before setting the day keeps every schedule in the future whatever today
		// is; seconds and milliseconds stay as they are now, but pickTime only passes year through
		// minute on to the dialog.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, 1);
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		return c;
	}

	/** 点 id 打开时间对话框，选 c，确定 */
	private void pickTime(Activity a, int id, Calendar c) {
		// The clicked row opens the time dialog; the latest AlertDialog is taken as that dialog,
		// so nothing else may open one in between.
		click(a, id);
		// Calendar months are zero-based while the month picker is given month + 1, so a Calendar
		// in its first month sets the picker to 1.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) d.findViewById(R.id.year)).setValue(c.get(Calendar.YEAR));
		((NumberPicker) d.findViewById(R.id.month)).setValue(c.get(Calendar.MONTH) + 1);
		((NumberPicker) d.findViewById(R.id.day)).setValue(c.get(Calendar.DAY_OF_MONTH));
		((NumberPicker) d.findViewById(R.id.hour)).setValue(c.get(Calendar.HOUR_OF_DAY));
		((NumberPicker) d.findViewById(R.id.min)).setValue(c.get(Calendar.MINUTE));
		// Confirming is what copies the picked values onto the screen; without this click the row
		// keeps its old time.
		click(d.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** 启动的界面（带请求码），两个记录都取走 */
	private ShadowActivity.IntentForResult asked(Activity from) {
		// Both records for this launch are removed, so a later next() or asked() starts from a
		// clean queue; only the for-result record carries the request code.
		shadowOf(from).getNextStartedActivity();
		return shadowOf(from).getNextStartedActivityForResult();
	}

	/** 参与人：打开选人，点这些人（已勾的再点即取消），确定 */
	private void pick(NewScheduleActivity ns, String... names) {
		// The participant row launches the multi-person picker for a result.
		click(ns, R.id.ll_chaosong);
		ShadowActivity.IntentForResult ask = asked(ns);
		ChoiceMoreBodyActivity picker = Robolectric.buildActivity(ChoiceMoreBodyActivity.class, ask.intent).setup().get();
		ListView lv = picker.findViewById(R.id.lv_body);
		// Each name is matched against every row's tv_name and clicked; a name with no matching
		// row is silently skipped, and a name given twice is clicked twice, which toggles it back
		// off.
		for (String name : names) {
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				View row = lv.getAdapter().getView(i, null, lv);
				if (text(row, R.id.tv_name).equals(name)) {
					lv.performItemClick(row, i, i);
				}
			}
		}
		click(picker, R.id.btn_ok);
		// The picker's own result code and intent go back under the request code of the launch, as
		// the system would deliver them.
		shadowOf(ns).callOnActivityResult(ask.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private MyScheduleActivity openSchedules(MainActivity main) {
		click(main, R.id.tv_work_schedule);
		// next, from AppCase, returns the screen the main screen launched.
		return next(main, MyScheduleActivity.class);
	}

	/** 我的日程的 ll_new：写日程界面 */
	private NewScheduleActivity openNew(MyScheduleActivity list) {
		click(list, R.id.ll_new);
		ShadowActivity.IntentForResult ask = asked(list);
		// The request code is checked because write later returns the new screen's result under a
		// literal 1.
		assertEquals(1, ask.requestCode);
		return Robolectric.buildActivity(NewScheduleActivity.class, ask.intent).setup().get();
	}

	/** 写一条日程并发送，结果交回列表 */
	private void write(MyScheduleActivity list, Calendar begin, Calendar end, String content, String... names) {
		NewScheduleActivity ns = openNew(list);
		pickTime(ns, R.id.ll_begin, begin);
		pickTime(ns, R.id.ll_end, end);
		pick(ns, names);
		// The reminder row opens a list dialog; item 2 is chosen and then confirmed.
		click(ns, R.id.ly_if_notAlarm);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(2);
		click(d.getButton(DialogInterface.BUTTON_POSITIVE));
		type(ns, R.id.et_content, content);
		click(ns, R.id.btn_send);
		// Sending goes to the server asynchronously, so the test polls until the screen finishes
		// rather than checking at once.
		until(ns::isFinishing);
		assertEquals("日程创建成功", toast());
		// Only the result code is passed, with no data; the list's refresh depends on request code
		// 1 matching what openNew asserted.
		shadowOf(list).callOnActivityResult(1, shadowOf(ns).getResultCode(), null);
	}

	/**
	 * Both the schedule list and the calendar-filtered list use the lv_refresh id.
	 */
	private ListView rows(Activity a) {
		return a.findViewById(R.id.lv_refresh);
	}

	@Test
	public void writeScheduleShowsInMineAndParticipantsLists() {
		MyScheduleActivity mine = openSchedules(login(BOSS, PWD));
		write(mine, at(5, 9), at(5, 10), "季度客户拜访", "李娜", "王强");
		// The list loads after the result comes back, so the row count is polled.
		until(() -> rows(mine).getAdapter().getCount() == 1);
		View row = rows(mine).getAdapter().getView(0, null, rows(mine));
		assertEquals("季度客户拜访", text(row, R.id.tv_content));
		assertEquals("张经理", text(row, R.id.tv_name));
		// %tF prints year-month-day, so a Calendar on the 5th prints as its year and month, then
		// -05, followed by the fixed 09:00:00.
		assertEquals(String.format("%tF 09:00:00", at(5, 9)), text(row, R.id.tv_time));

		// Logging in as the second colleague shows the same schedule in that colleague's own list,
		// because they were picked as a participant.
		MyScheduleActivity lina = openSchedules(login(LINA, PWD));
		until(() -> rows(lina).getAdapter().getCount() == 1);
		assertEquals("季度客户拜访", text(rows(lina).getAdapter().getView(0, null, rows(lina)), R.id.tv_content));
	}

	@Test
	public void endBeforeStartIsRefused() {
		// No participants or reminder are picked here; the time check must fire first.
		NewScheduleActivity ns = openNew(openSchedules(login(BOSS, PWD)));
		pickTime(ns, R.id.ll_begin, at(5, 10));
		pickTime(ns, R.id.ll_end, at(5, 9));
		type(ns, R.id.et_content, "季度客户拜访");
		click(ns, R.id.btn_send);
		assertEquals("结束时间应大于开始时间", toast());
		// The refusal is shown as a toast and the screen stays open.
		assertFalse(ns.isFinishing());
	}

	@Test
	public void filterByCalendarDayAndClear() {
		MyScheduleActivity mine = openSchedules(login(BOSS, PWD));
		// Two schedules on consecutive days give the filter something to drop.
		write(mine, at(5, 9), at(5, 10), "拜访客户", "李娜");
		write(mine, at(6, 9), at(6, 10), "产品培训", "李娜");
		until(() -> rows(mine).getAdapter().getCount() == 2);

		click(mine, R.id.btn_calender);
		ShadowActivity.IntentForResult ask = asked(mine);
		// The calendar screen is built from the list's launch intent; setting noon on the 6th
		// picks that day no matter which hour is used.
		MyScheduleCalendarActivity cal = Robolectric.buildActivity(MyScheduleCalendarActivity.class, ask.intent).setup().get();
		((CalendarView) cal.findViewById(R.id.cv_calendar)).setDate(at(6, 12).getTimeInMillis());
		click(cal, R.id.btn_ok);
		// After the day filter, only the schedule on the 6th is left.
		shadowOf(mine).callOnActivityResult(ask.requestCode, shadowOf(cal).getResultCode(), shadowOf(cal).getResultIntent());
		until(() -> rows(mine).getAdapter().getCount() == 1);
		assertEquals("产品培训", text(rows(mine).getAdapter().getView(0, null, rows(mine)), R.id.tv_content));

		click(mine, R.id.btn_calender);
		ShadowActivity.IntentForResult again = asked(mine);
		MyScheduleCalendarActivity cal2 = Robolectric.buildActivity(MyScheduleCalendarActivity.class, again.intent).setup().get();
		// Clear removes the day filter, and both schedules come back.
		click(cal2, R.id.btn_clear);
		shadowOf(mine).callOnActivityResult(again.requestCode, shadowOf(cal2).getResultCode(), shadowOf(cal2).getResultIntent());
		until(() -> rows(mine).getAdapter().getCount() == 2);
	}

	@Test
	public void detailShowsTimesParticipantsAndTakesComments() {
		MyScheduleActivity boss = openSchedules(login(BOSS, PWD));
		write(boss, at(5, 9), at(5, 10), "季度客户拜访", "李娜", "王强");

		MyScheduleActivity lina = openSchedules(login(LINA, PWD));
		until(() -> rows(lina).getAdapter().getCount() == 1);
		// The participant opens the detail by tapping the only row.
		rows(lina).performItemClick(rows(lina).getAdapter().getView(0, null, rows(lina)), 0, 0);
		DetailScheduleActivity d = next(lina, DetailScheduleActivity.class);
		until(() -> text(d, R.id.tv_content).equals("季度客户拜访"));
		assertEquals("张经理", text(d, R.id.tv_name));
		assertEquals(String.format("开始时间:%tF 09:00:00", at(5, 9)), text(d, R.id.tv_time));
		assertEquals(String.format("结束时间:%tF 10:00:00", at(5, 10)), text(d, R.id.tv_endtime));
		ViewGroup body = d.findViewById(R.id.ll_body);
		// The detail lists one child view per participant, in the order they were picked.
		assertEquals(2, body.getChildCount());
		assertEquals("李娜", text(body.getChildAt(0), R.id.tv_name));
		assertEquals("王强", text(body.getChildAt(1), R.id.tv_name));

		type(d, R.id.et_comment, "收到，准时参加");
		click(d, R.id.btn_send);
		ViewGroup comments = d.findViewById(R.id.ll_detaillist);
		// The posted comment appears once the server answers; its author is the logged-in
		// participant, not the schedule's writer.
		until(() -> comments.getChildCount() == 1);
		assertEquals("收到，准时参加", text(comments.getChildAt(0), R.id.tv_content));
		assertEquals("李娜", text(comments.getChildAt(0), R.id.tv_name));
	}

	/** NewScheduleActivity:527-531：清空参与人后不再发旧的人 */
	@Test
	public void clearedParticipantsAreNotSent() {
		MyScheduleActivity mine = openSchedules(login(BOSS, PWD));
		NewScheduleActivity ns = openNew(mine);
		pickTime(ns, R.id.ll_begin, at(5, 9));
		pickTime(ns, R.id.ll_end, at(5, 10));
		// Picking the same name a second time unticks it, so the label goes back to empty.
		pick(ns, "李娜");
		assertEquals("李娜", text(ns, R.id.tv_chaosong));
		pick(ns, "李娜");
		assertEquals("", text(ns, R.id.tv_chaosong));
		type(ns, R.id.et_content, "个人计划");
		click(ns, R.id.btn_send);
		// The schedule is still sent, just with no participants.
		until(ns::isFinishing);

		MyScheduleActivity lina = openSchedules(login(LINA, PWD));
		// The former participant sees the empty-list view, because no participant was sent.
		until(() -> lina.findViewById(R.id.ll_noData).getVisibility() == View.VISIBLE);
	}

	@Test
	public void reminderLongerThanTimeLeftIsRefused() {
		NewScheduleActivity ns = openNew(openSchedules(login(BOSS, PWD)));
		// Begin is two minutes from now and end two minutes later, so only a short time is left
		// before the start.
		Calendar begin = Calendar.getInstance();
		begin.add(Calendar.MINUTE, 2);
		Calendar end = (Calendar) begin.clone();
		end.add(Calendar.MINUTE, 2);
		pickTime(ns, R.id.ll_begin, begin);
		pickTime(ns, R.id.ll_end, end);
		click(ns, R.id.ly_if_notAlarm);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Item 3 of the reminder list is the choice this test expects to exceed the two minutes
		// left, so sending is refused.
		shadowOf(d).clickOnItem(3);
		click(d.getButton(DialogInterface.BUTTON_POSITIVE));
		type(ns, R.id.et_content, "临时会议");
		click(ns, R.id.btn_send);
		assertEquals("提醒时间有误,请重新选择", toast());
		assertFalse(ns.isFinishing());
	}
}
