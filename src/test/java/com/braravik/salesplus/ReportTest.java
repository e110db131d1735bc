/*
 * Runs day, week and month reports end to end. The author signs in, opens a new-report screen from
 * the popup menu, picks receivers and sends, and the tests then check the lists and detail screens
 * each colleague sees. Activity results are answered by hand: pick() fakes the colleague picker's
 * reply, and send() forwards the closed report screen's result to ReportActivity. Lists are read
 * from the pager fragments through list(), and rows are rebuilt with row() to read their fields.
 * Some tests seed the stub server's customer and sign-in stores before opening a report.
 */
package com.braravik.salesplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.braravik.salesplus.activity.ChoiceMoreBodyActivity;
import com.braravik.salesplus.activity.DetailWAMActivity;
import com.braravik.salesplus.activity.MainActivity;
import com.braravik.salesplus.activity.NewDayReportActivity;
import com.braravik.salesplus.activity.NewMonthReportActivity;
import com.braravik.salesplus.activity.NewWeekReportActivity;
import com.braravik.salesplus.activity.ReportActivity;
import com.braravik.salesplus.downrefresh.PullToRefreshLayout;
import com.braravik.salesplus.server.CustomerHandlers;
import com.braravik.salesplus.server.SignHandlers;
import com.braravik.salesplus.server.StubServer;
import com.braravik.salesplus.utils.ToolDateTime;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

/** Day, week and month reports, the two lists, the detail with its comments. */
public class ReportTest extends AppCase {
	// 种子同事：张经理 写报告，李娜 接收，王强 抄送，赵敏 与报告无关
	private static final String ZHANG = "13800000001", LI = "13800000002", WANG = "13800000003", ZHAO = "13800000004";

	private String id(String phone) {
		// Server ids, not phone numbers, are what the picker hands back.
		return server.userByUsername(phone).getString("id");
	}

	private ReportActivity reports(String phone) {
		// Seed colleagues sign in with the password 123456.
		MainActivity main = login(phone, "123456");
		click(main, R.id.tv_work_report);
		return next(main, ReportActivity.class);
	}

	/** 新建菜单里的一项（日报/周报/月报），返回打开的新建界面 */
	private <T extends Activity> T newReport(ReportActivity ra, int item, Class<T> cls) throws Exception {
		click(ra, R.id.ll_new);
		// The menu popup is held only in the private field mPopupwinow, so it is reached by
		// reflection. Renaming that field breaks every test that makes a report.
		Field f = ReportActivity.class.getDeclaredField("mPopupwinow");
		f.setAccessible(true);
		((PopupWindow) f.get(ra)).getContentView().findViewById(item).performClick();
		return next(ra, cls);
	}

	/** 接收人/抄送人：选人界面的回答 */
	private void pick(Activity a, int ll, String... phones) {
		click(a, ll);
		// The screen must have started the multi-colleague picker. Its request is answered with
		// code 200 and the ids, as a confirmed pick would be. With no phones the reply is an empty
		// array, which clears the choice.
		Intent req = shadowOf(a).getNextStartedActivity();
		assertEquals(ChoiceMoreBodyActivity.class.getName(), req.getComponent().getClassName());
		String[] ids = new String[phones.length];
		for (int i = 0; i < phones.length; i++) {
			ids[i] = id(phones[i]);
		}
		shadowOf(a).receiveResult(req, 200, new Intent().putExtra("everybody", ids));
	}

	/** 填写并发送，等新建界面关闭并把结果交给列表页 */
	private void send(ReportActivity ra, Activity a, String summary, String plan, String target) {
		type(a, R.id.et_include, summary);
		type(a, R.id.et_play, plan);
		type(a, R.id.et_target, target);
		click(a, R.id.btn_send);
		// The report screen must close with result code 1. That code is replayed to ReportActivity
		// with the screen's own intent, so its lists can take in the new report.
		until(a::isFinishing);
		assertEquals(1, shadowOf(a).getResultCode());
		shadowOf(ra).receiveResult(a.getIntent(), 1, null);
	}

	private void sendDay(ReportActivity ra, String summary) throws Exception {
		NewDayReportActivity day = newReport(ra, R.id.tv_day_report, NewDayReportActivity.class);
		pick(day, R.id.ll_jieshou, LI);
		pick(day, R.id.ll_fasong, WANG);
		send(ra, day, summary, "明天拜访两家客户", "签约一家");
	}

	/** 页签 page（0 我的报告，1 已收报告）的列表 */
	private ListView list(ReportActivity ra, int page) {
		// FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>. That tag
		// finds page 0 (my reports) and page 1 (received reports).
		Fragment f = ra.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager2 + ":" + page);
		return (ListView) f.getView().findViewById(R.id.lv_refresh);
	}

	private View row(ListView lv, int i) {
		// Passing null builds a new row, independent of scrolling.
		return lv.getAdapter().getView(i, null, lv);
	}

	@Test
	public void dayReportWithPickedReceiversAppearsInMyList() throws Exception {
		ReportActivity ra = reports(ZHANG);
		NewDayReportActivity day = newReport(ra, R.id.tv_day_report, NewDayReportActivity.class);
		// The date defaults to today, written as yyyy-MM-dd.
		assertEquals(ToolDateTime.formatDateTime(new Date(), "yyyy-MM-dd"), text(day.getWindow().getDecorView(), R.id.tv_date));
		// 接收人走真实的选人界面
		click(day, R.id.ll_jieshou);
		Intent req = shadowOf(day).getNextStartedActivity();
		// The picker runs for real on the request intent and waits for its colleague rows. Only
		// 李娜's row is tapped.
		ChoiceMoreBodyActivity picker = Robolectric.buildActivity(ChoiceMoreBodyActivity.class, req).setup().get();
		ListView bodies = (ListView) picker.findViewById(R.id.lv_body);
		until(() -> bodies.getAdapter() != null && bodies.getAdapter().getCount() > 0);
		for (int i = 0; i < bodies.getAdapter().getCount(); i++) {
			View v = row(bodies, i);
			if (text(v, R.id.tv_name).equals("李娜")) {
				bodies.performItemClick(v, i, i);
			}
		}
		click(picker, R.id.btn_ok);
		// The picker's actual result code and intent are fed back to the day report.
		shadowOf(day).receiveResult(req, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("李娜", text(day.getWindow().getDecorView(), R.id.tv_jieshou));
		pick(day, R.id.ll_fasong, WANG);
		assertEquals("王强", text(day.getWindow().getDecorView(), R.id.tv_fasong));

		// 总结少于6个字被拒绝
		type(day, R.id.et_include, "拜访客户");
		type(day, R.id.et_play, "继续跟进");
		click(day, R.id.btn_send);
		// 拜访客户 is four characters, below the six the summary needs. The later summary passes, and
		// an empty target is accepted.
		assertEquals("本日总结6-400位字符", toast());
		send(ra, day, "今天拜访了三家客户，签了一单", "继续跟进", "");

		// Page 0 lists the author's own reports. The single day report shows its type, summary
		// label, text and author name.
		ListView mine = list(ra, 0);
		until(() -> mine.getAdapter().getCount() == 1);
		View r = row(mine, 0);
		assertEquals("日报", text(r, R.id.tv_type));
		assertEquals("本日工作总结:", text(r, R.id.tv_includeType));
		assertEquals("今天拜访了三家客户，签了一单", text(r, R.id.tv_content));
		assertEquals("张经理", text(r, R.id.tv_name));

		// 服务器的答复读不懂：不报发送成功，等待框也收起
		server.on("xsb/report/add.action", q -> new JSONObject());
		NewDayReportActivity again = newReport(ra, R.id.tv_day_report, NewDayReportActivity.class);
		pick(again, R.id.ll_jieshou, LI);
		// Earlier toasts are cleared, so showedToast judges only this attempt.
		ShadowToast.reset();
		type(again, R.id.et_include, "今天整理了客户资料");
		type(again, R.id.et_play, "继续跟进");
		click(again, R.id.btn_send);
		until(() -> "未知异常".equals(toast()));
		assertFalse(ShadowToast.showedToast("发送日报成功"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private JSONObject record(String key, String uid, String createTime) {
		// Builds a seed record in which key holds the owner's id and create_time holds the given
		// time, even a null one.
		JSONObject o = new JSONObject();
		o.put(key, uid);
		o.put("create_time", createTime);
		return o;
	}

	private DatePicker datePicker(View v) {
		if (v instanceof DatePicker) {
			return (DatePicker) v;
		}
		// A depth-first search. The loop runs only while v is a ViewGroup, and it returns the
		// first DatePicker found, or null when there is none.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			DatePicker d = datePicker(((ViewGroup) v).getChildAt(i));
			if (d != null) {
				return d;
			}
		}
		return null;
	}

	@Test
	public void dayReportSummarisesTheChosenDaysCustomersSignInsPlansAndProgress() throws Exception {
		ReportActivity ra = reports(ZHANG);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -1);
		String yesterday = ToolDateTime.formatDateTime(c.getTime(), "yyyy-MM-dd");
		CustomerHandlers customers = CustomerHandlers.of(server);
		// c1 is the author's and c2 belongs to another colleague, so only one new customer counts
		// for the author. The plan, customer and sign-in are dated now, and only the progress
		// record is dated yesterday.
		customers.customers.put("c1", record("belong_user", id(ZHANG), StubServer.now()));
		customers.customers.put("c2", record("belong_user", id(LI), StubServer.now()));
		customers.plans.add(record("user_id", id(ZHANG), StubServer.now()));
		customers.progresses.add(record("user_id", id(ZHANG), yesterday + " 10:00:00"));
		JSONObject sign = record("user_id", id(ZHANG), null);
		sign.put("add_time", StubServer.now());
		SignHandlers.of(server).signs.add(sign);
		NewDayReportActivity day = newReport(ra, R.id.tv_day_report, NewDayReportActivity.class);
		// The counts wait for server replies. For today tv_numPlay reads 0/1, and the other two
		// counts read 1 each.
		until(() -> "0/1".equals(((TextView) day.findViewById(R.id.tv_numPlay)).getText().toString()));
		assertEquals("1", ((TextView) day.findViewById(R.id.tv_addNum)).getText().toString());
		assertEquals("1", ((TextView) day.findViewById(R.id.tv_finNum)).getText().toString());

		// 改成昨天
		click(day, R.id.ll_date);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's DatePicker is set to yesterday and confirmed.
		datePicker(dialog.getWindow().getDecorView()).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Only the progress record falls on yesterday, so tv_numPlay flips to 1/0 and the other
		// two counts drop to 0.
		until(() -> yesterday.equals(((TextView) day.findViewById(R.id.tv_date)).getText().toString())
				&& "1/0".equals(((TextView) day.findViewById(R.id.tv_numPlay)).getText().toString()));
		assertEquals("0", ((TextView) day.findViewById(R.id.tv_addNum)).getText().toString());
		assertEquals("0", ((TextView) day.findViewById(R.id.tv_finNum)).getText().toString());
	}

	@Test
	public void weekAndMonthReportsTakeThePeriodFromTheSpinner() throws Exception {
		ReportActivity ra = reports(ZHANG);
		NewWeekReportActivity week = newReport(ra, R.id.tv_week_report, NewWeekReportActivity.class);
		// Element 2 of getWeekFive() is the item the spinner must start on, and the month screen
		// uses getMonthFive() the same way.
		String thisWeek = ToolDateTime.getWeekFive()[2];
		assertEquals(thisWeek, ((Spinner) week.findViewById(R.id.sp_week)).getSelectedItem());
		// a receiver picked and then cleared is not sent to
		pick(week, R.id.ll_jieshou, WANG);
		pick(week, R.id.ll_jieshou);
		// WANG was picked and then cleared, so sending must be refused for having no receiver.
		click(week, R.id.btn_send);
		assertEquals("接收人不能为空!", toast());
		pick(week, R.id.ll_jieshou, LI);
		send(ra, week, "本周新增客户五家，回款两笔", "下周拜访老客户", "回款十万");

		NewMonthReportActivity month = newReport(ra, R.id.tv_month_report, NewMonthReportActivity.class);
		String thisMonth = ToolDateTime.getMonthFive()[2];
		assertEquals(thisMonth, ((Spinner) month.findViewById(R.id.sp_week)).getSelectedItem());
		pick(month, R.id.ll_jieshou, LI);
		send(ra, month, "本月完成销售目标的八成", "下月冲刺目标", "");

		ListView mine = list(ra, 0);
		// The newest report comes first. The month report is row 0, titled with the chosen month,
		// and the week report is row 1.
		until(() -> mine.getAdapter().getCount() == 2);
		assertEquals("月报", text(row(mine, 0), R.id.tv_type));
		assertEquals(thisMonth, text(row(mine, 0), R.id.tv_title));
		assertEquals("本月工作总结:", text(row(mine, 0), R.id.tv_includeType));
		assertEquals("周报", text(row(mine, 1), R.id.tv_type));
		assertEquals(thisWeek, text(row(mine, 1), R.id.tv_title));
	}

	@Test
	public void receiverAndCcSeeTheReportInTheReceivedTab() throws Exception {
		sendDay(reports(ZHANG), "今天拜访了三家客户，签了一单");
		// Both the receiver and the cc must find the one report on page 1 after switching to the
		// received tab.
		for (String phone : new String[] {LI, WANG}) {
			ReportActivity ra = reports(phone);
			click(ra, R.id.tv_teamClient);
			ListView received = list(ra, 1);
			until(() -> received.getAdapter().getCount() == 1);
			assertEquals("张经理", text(row(received, 0), R.id.tv_name));
		}
	}

	@Test
	public void receivedTabOfAnUninvolvedColleagueIsEmpty() throws Exception {
		sendDay(reports(ZHANG), "今天拜访了三家客户，签了一单");
		ReportActivity ra = reports(ZHAO);
		// ll_noData sits two levels above the list, and it must be shown while the list stays
		// empty.
		View noData = ((View) list(ra, 1).getParent().getParent()).findViewById(R.id.ll_noData);
		until(() -> noData.getVisibility() == View.VISIBLE);
		assertEquals(0, list(ra, 1).getAdapter().getCount());
	}

	private DetailWAMActivity open(ReportActivity ra, int page) {
		ListView lv = list(ra, page);
		// Waits for at least one row, then opens row 0's detail.
		until(() -> lv.getAdapter().getCount() > 0);
		lv.performItemClick(row(lv, 0), 0, 0);
		return next(ra, DetailWAMActivity.class);
	}

	private void comment(DetailWAMActivity d, String text) {
		type(d, R.id.et_comment, text);
		click(d, R.id.btn_comment);
		ViewGroup comments = (ViewGroup) d.findViewById(R.id.ll_commentList);
		// 新的评论在最前；详情打开时取评论的回复可能先到，所以也等评论自己的回复
		until(() -> comments.getChildCount() > 0 && text(comments.getChildAt(0), R.id.tv_content).equals(text)
				&& "评论成功".equals(toast()));
	}

	@Test
	public void openReportShowsItsFieldsAndTakesComments() throws Exception {
		ReportActivity ra = reports(ZHANG);
		sendDay(ra, "今天拜访了三家客户，签了一单");
		DetailWAMActivity d = open(ra, 0);
		View v = d.getWindow().getDecorView();
		// Fields fill in after the detail loads, so the summary is awaited first.
		until(() -> text(v, R.id.tv_include).length() > 0);
		assertEquals("报告详情", text(v, R.id.tv_title));
		assertEquals("日报日期", text(v, R.id.tv_type));
		assertEquals(ToolDateTime.formatDateTime(new Date(), "yyyy-MM-dd"), text(v, R.id.tv_date));
		assertEquals("今天拜访了三家客户，签了一单", text(v, R.id.tv_include));
		assertEquals("明天拜访两家客户", text(v, R.id.tv_next));
		assertEquals("签约一家", text(v, R.id.tv_target));
		assertEquals(View.VISIBLE, v.findViewById(R.id.tv_target).getVisibility());
		assertEquals("李娜", text(v, R.id.tv_jieshou));
		assertEquals("王强", text(v, R.id.tv_fasong));
		// This test seeded no plans or progress, so the count reads 0/0.
		assertEquals("0/0", text(v, R.id.tv_numPlay));

		comment(d, "写得很好");
		ViewGroup comments = (ViewGroup) d.findViewById(R.id.ll_commentList);
		// One comment must appear at the top, with the author's name.
		assertEquals(1, comments.getChildCount());
		assertEquals(View.VISIBLE, comments.getVisibility());
		assertEquals("写得很好", text(comments.getChildAt(0), R.id.tv_content));
		assertEquals("张经理", text(comments.getChildAt(0), R.id.tv_name));

		// 一个字的评论被拒绝
		type(d, R.id.et_comment, "好");
		click(d, R.id.btn_comment);
		assertEquals("评论内容2-400位字符", toast());
	}

	@Test
	public void commentsPageByTenAndLoadMoreAppendsOlderOnes() throws Exception {
		ReportActivity ra = reports(ZHANG);
		sendDay(ra, "今天拜访了三家客户，签了一单");
		DetailWAMActivity d = open(ra, 0);
		for (int i = 1; i <= 12; i++) {
			comment(d, "第" + i + "条评论");
		}
		ViewGroup comments = (ViewGroup) d.findViewById(R.id.ll_commentList);
		// Twelve comments were posted, but only the first page of ten is shown, newest first.
		assertEquals(10, comments.getChildCount());
		// onLoadMore is called directly instead of dragging. The two oldest comments are appended,
		// which puts 第1条评论 at index 11.
		d.onLoadMore((PullToRefreshLayout) d.findViewById(R.id.ll_refresh));
		until(() -> comments.getChildCount() == 12);
		assertEquals("第1条评论", text(comments.getChildAt(11), R.id.tv_content));
	}

	@Test
	public void newCommentsFromOthersMarkTheRowUntilOpened() throws Exception {
		sendDay(reports(ZHANG), "今天拜访了三家客户，签了一单");
		// 李娜 opens the report from her received tab and comments on it.
		comment(open(reports(LI), 1), "收到，辛苦了");
		ReportActivity ra = reports(ZHANG);
		ListView mine = list(ra, 0);
		until(() -> mine.getAdapter().getCount() == 1);
		// tv_msgnum on the author's row marks the unseen comment.
		assertEquals(View.VISIBLE, row(mine, 0).findViewById(R.id.tv_msgnum).getVisibility());
		DetailWAMActivity d = open(ra, 0);
		until(() -> ((ViewGroup) d.findViewById(R.id.ll_commentList)).getChildCount() == 1);
		// Opening the detail clears the mark, so a new ReportActivity must show it GONE.
		ListView again = list(start(ReportActivity.class, null), 0);
		until(() -> again.getAdapter().getCount() == 1);
		assertEquals(View.GONE, row(again, 0).findViewById(R.id.tv_msgnum).getVisibility());
	}
}
