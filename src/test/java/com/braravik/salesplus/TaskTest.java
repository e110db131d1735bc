/*
 * Exercises the task screens by logging in as three seeded colleagues: one sends tasks, one is the
 * principal and one the supervisor. fill drives NewTaskActivity through its time and choice
 * dialogs and its person pickers, and send submits the form. The tests then read the sent and
 * received tabs of MyTaskActivity and act in DetailTaskActivity as each role. Pickers and the
 * camera are played by hand: the test builds the started activity or writes the photo file, then
 * feeds the result back through callOnActivityResult.
 */
package com.braravik.salesplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.braravik.salesplus.activity.ChoiceMoreBodyActivity;
import com.braravik.salesplus.activity.ChoiceOneBodyActivity;
import com.braravik.salesplus.activity.DetailTaskActivity;
import com.braravik.salesplus.activity.MainActivity;
import com.braravik.salesplus.activity.MyTaskActivity;
import com.braravik.salesplus.activity.NewTaskActivity;
import com.braravik.salesplus.entity.TaskSendEntity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.util.Calendar;

/** Create a task, the sent and received lists, the detail with reply, urge, complete and stop. */
public class TaskTest extends AppCase {
	// 种子里的同事：张经理发任务，李娜负责，王强监督
	private static final String BOSS = "13800000001", LINA = "13800000002", WANG = "13800000003", PWD = "123456";

	/**
	 * Runs before every test, so each one starts with external storage reported as mounted and
	 * SignTest.MediaStore registered under the media authority.
	 */
	@Before
	public void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(SignTest.MediaStore.class, "media");
	}

	/** 工作页的任务入口 */
	private MyTaskActivity openTasks(MainActivity main) {
		click(main, R.id.tv_work_task);
		return next(main, MyTaskActivity.class);
	}

	private Fragment tab(MyTaskActivity tasks, int index) {
		// This is the tag FragmentPagerAdapter gives the page fragment at each index. In these
		// tests index 0 is the sent tab and index 1 the received tab.
		return tasks.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager2 + ":" + index);
	}

	private ListView list(MyTaskActivity tasks, int index) {
		return tab(tasks, index).getView().findViewById(R.id.lv_refresh);
	}

	/** 时间对话框：选明年今天的 hour 点 */
	private void pickTime(int hour) {
		// Only year, hour and minute are set; the month and day keep whatever the dialog opened
		// with. Moving the year one ahead keeps the end time later than now, e.g. 18:00 on this
		// month and day next year.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) d.findViewById(R.id.year)).setValue(Calendar.getInstance().get(Calendar.YEAR) + 1);
		((NumberPicker) d.findViewById(R.id.hour)).setValue(hour);
		((NumberPicker) d.findViewById(R.id.min)).setValue(0);
		click(d.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** 单选对话框：点第 which 项，再点确定 */
	private void choose(int which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// clickOnItem selects row which, and the positive button then confirms it. In fill, cycle
		// 0 gives a task that does not repeat and cycle 2 gives a weekly one, while degree 3 shows
		// as 重要紧急.
		shadowOf(d).clickOnItem(which);
		click(d.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** 点 id 打开选人界面，勾选这些人，把结果交回 */
	private void pick(Activity from, int id, String... names) {
		click(from, id);
		// This takes and consumes the launch the click recorded. Its target class tells a
		// single-choice picker from a multi-choice one.
		ShadowActivity.IntentForResult ask = shadowOf(from).getNextStartedActivityForResult();
		boolean one = ask.intent.getComponent().getClassName().equals(ChoiceOneBodyActivity.class.getName());
		// ChoiceOneBodyActivity extends ChoiceMoreBodyActivity, so one class variable can hold
		// either picker.
		Class<? extends ChoiceMoreBodyActivity> cls = one ? ChoiceOneBodyActivity.class : ChoiceMoreBodyActivity.class;
		Activity picker = Robolectric.buildActivity(cls, ask.intent).setup().get();
		ListView lv = picker.findViewById(R.id.lv_body);
		// Each name is matched against every row, using a freshly inflated row view to read
		// tv_name. A row is clicked once for each name it matches, so an unmatched name clicks
		// nothing.
		for (String name : names) {
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				View row = lv.getAdapter().getView(i, null, lv);
				if (text(row, R.id.tv_name).equals(name)) {
					lv.performItemClick(row, i, i);
				}
			}
		}
		// Only the multi-choice picker has its OK button pressed; the single-choice picker's
		// result is whatever its item click left.
		if (!one) {
			click(picker, R.id.btn_ok);
		}
		// Delivers the picker's result code and intent to the opener under the original request
		// code, which is what the framework would do when the picker finished.
		shadowOf(from).callOnActivityResult(ask.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** 添加附件里的拍照：把一张图写到相机要的位置 */
	private void takePhoto(NewTaskActivity nt) throws Exception {
		shadowOf(nt).setCurrentFocus(nt.findViewById(R.id.et_title));
		AdapterView<?> gv = nt.findViewById(R.id.gv_fujian);
		// The grid's last cell is the one clicked here, and it opens the attachment popup whose
		// take-photo row starts the camera.
		gv.performItemClick(null, gv.getCount() - 1, 0);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.ly_takephoto).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(nt).getNextStartedActivityForResult();
		Uri out = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		// Writes a 40x30 JPEG at quality 90 to the file path in EXTRA_OUTPUT. The RESULT_OK
		// delivered next carries no data, so a real image file is at that path when the activity
		// goes to read the output.
		try (FileOutputStream fos = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, fos);
		}
		shadowOf(nt).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
	}

	/** 已发任务页的 ll_new：填好标题、描述、明年的结束时间、循环、紧要度、负责人和监督人 */
	private NewTaskActivity fill(MyTaskActivity tasks, String title, int cycle) {
		click(tasks, R.id.ll_new);
		// The fields are set in form order: title, description, end time, cycle, degree, then the
		// principal and supervisor through the picker activities.
		NewTaskActivity nt = next(tasks, NewTaskActivity.class);
		type(nt, R.id.et_title, title);
		type(nt, R.id.et_describe, "整理本季度的客户数据");
		click(nt, R.id.ll_time);
		pickTime(18);
		click(nt, R.id.ll_circle);
		choose(cycle);
		click(nt, R.id.ll_degree);
		choose(3);
		pick(nt, R.id.ll_fuze, "李娜");
		pick(nt, R.id.ll_jianguan, "王强");
		return nt;
	}

	private void send(NewTaskActivity nt) {
		click(nt, R.id.btn_send);
		// The activity finishing marks a successful submit; the toast confirms it.
		until(nt::isFinishing);
		assertEquals("发起任务成功", toast());
	}

	/** 列表里标题为 title 的行，没有为 -1 */
	private int row(ListView lv, String title) {
		// Compares each row's task title, read straight from the adapter's TaskSendEntity items
		// without building views, and returns the first matching index.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (((TaskSendEntity) lv.getAdapter().getItem(i)).getTask_title().equals(title)) {
				return i;
			}
		}
		return -1;
	}

	private DetailTaskActivity openDetail(String phone, int tabIndex, String title) {
		// Each call logs in afresh as phone. The list may fill after the screen opens, so the test
		// waits for title to appear before clicking its row, then waits for the detail screen to
		// show that title.
		MyTaskActivity tasks = openTasks(login(phone, PWD));
		ListView lv = list(tasks, tabIndex);
		until(() -> row(lv, title) >= 0);
		int i = row(lv, title);
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		DetailTaskActivity d = next(tasks, DetailTaskActivity.class);
		until(() -> text(d, R.id.tv_task_title).equals(title));
		return d;
	}

	@Test
	public void createTaskWithPhotoShowsInSentList() throws Exception {
		MyTaskActivity tasks = openTasks(login(BOSS, PWD));
		// This is a non-repeating task marked as the most urgent degree, and its photo attachment
		// is added just before sending.
		NewTaskActivity nt = fill(tasks, "季度报表", 0);
		assertEquals("李娜", text(nt, R.id.tv_fuze));
		assertEquals("王强", text(nt, R.id.tv_jianguan));
		assertEquals("重要紧急", text(nt, R.id.tv_degree));
		takePhoto(nt);
		send(nt);

		// The test logs in again and reopens the list to see the task that was just sent. Exactly
		// one row is expected, written by the boss and still unfinished.
		MyTaskActivity again = openTasks(login(BOSS, PWD));
		ListView sent = list(again, 0);
		until(() -> sent.getAdapter().getCount() == 1);
		View row = sent.getAdapter().getView(0, null, sent);
		assertEquals("季度报表", text(row, R.id.tv_title));
		assertEquals("张经理", text(row, R.id.tv_name));
		assertEquals("重要紧急", text(row, R.id.tv_type));
		assertEquals("未完成", text(row, R.id.tv_status));
	}

	@Test
	public void missingTitleIsRefused() {
		MyTaskActivity tasks = openTasks(login(BOSS, PWD));
		// The form is filled except for the title, so the send is refused with a toast and the
		// screen stays open.
		NewTaskActivity nt = fill(tasks, "", 0);
		click(nt, R.id.btn_send);
		assertEquals("任务标题不能为空", toast());
		assertFalse(nt.isFinishing());
	}

	@Test
	public void principalSearchesAndFiltersReceivedList() {
		MyTaskActivity tasks = openTasks(login(BOSS, PWD));
		send(fill(tasks, "季度报表", 0));
		send(fill(tasks, "客户回访", 0));
		// 发起人完成“客户回访”
		DetailTaskActivity d = openDetail(BOSS, 0, "客户回访");
		click(d, R.id.btn_finish);
		Dialog rate = ShadowDialog.getLatestDialog();
		((RatingBar) rate.findViewById(R.id.rb_star)).setRating(5);
		rate.findViewById(R.id.btn_ok).performClick();
		until(d::isFinishing);

		MyTaskActivity mine = openTasks(login(LINA, PWD));
		Fragment received = tab(mine, 1);
		ListView lv = list(mine, 1);
		until(() -> lv.getAdapter().getCount() == 2);
		((EditText) received.getView().findViewById(R.id.et_search)).setText("报表");
		until(() -> lv.getAdapter().getCount() == 1 && row(lv, "季度报表") == 0);
		((EditText) received.getView().findViewById(R.id.et_search)).setText("");
		until(() -> lv.getAdapter().getCount() == 2);
		// The filter popup's finished entry leaves only the completed task, and its unfinished
		// entry leaves only the other one.
		received.getView().findViewById(R.id.ly_dressing).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_finish).performClick();
		until(() -> lv.getAdapter().getCount() == 1 && row(lv, "客户回访") == 0);
		assertEquals("已完成", text(lv.getAdapter().getView(0, null, lv), R.id.tv_status));
		received.getView().findViewById(R.id.ly_dressing).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_noFinish).performClick();
		until(() -> lv.getAdapter().getCount() == 1 && row(lv, "季度报表") == 0);
	}

	@Test
	public void detailReplyUrgeStopAndComplete() throws Exception {
		MyTaskActivity tasks = openTasks(login(BOSS, PWD));
		// Cycle index 2 makes the task repeat weekly, which is what gives its detail screen the
		// stop-cycle row. The task is sent with two photos attached.
		NewTaskActivity nt = fill(tasks, "周例会", 2);
		takePhoto(nt);
		takePhoto(nt);
		send(nt);

		// 负责人：成员、两张附件（DetailTaskActivity:480-483 只留最后一个的修正）、回复
		DetailTaskActivity d = openDetail(LINA, 1, "周例会");
		AdapterView<?> gv = d.findViewById(R.id.gv_file);
		// The attachment grid is filled after loading, so the test waits until it holds both
		// photos. Tapping the second one opens a dialog.
		until(() -> gv.getAdapter() != null && gv.getAdapter().getCount() == 2);
		gv.performItemClick(null, 1, 1);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("按周", text(d, R.id.tv_cycle));
		assertEquals("李娜", text(d, R.id.tv_men));
		click(d, R.id.ll_men);
		// The members popup lists the other two people from the principal's point of view: the
		// initiator first, then the supervisor.
		ListView men = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_body);
		assertEquals(2, men.getAdapter().getCount());
		assertEquals("发起人", text(men.getAdapter().getView(0, null, men), R.id.tv_type));
		assertEquals("监督人", text(men.getAdapter().getView(1, null, men), R.id.tv_type));
		click(d, R.id.btn_reply);
		type(d, R.id.et_pinglun, "已开始准备");
		click(d, R.id.btn_send);
		// The reply adds one entry to the progress track, labelled with the principal's role.
		ViewGroup track = d.findViewById(R.id.ll_tasklist);
		until(() -> track.getChildCount() == 1);
		assertEquals("负责人", text(track.getChildAt(0), R.id.tv_menType));

		// 监督人催一下
		DetailTaskActivity s = openDetail(WANG, 1, "周例会");
		assertEquals(View.VISIBLE, s.findViewById(R.id.btn_cui).getVisibility());
		// After the supervisor urges the task the track holds two entries. The newest is at index
		// 0, holding the detail_task_cui text and the supervisor's role.
		click(s, R.id.btn_cui);
		ViewGroup track2 = s.findViewById(R.id.ll_tasklist);
		until(() -> track2.getChildCount() == 2);
		assertEquals(s.getString(R.string.detail_task_cui), text(track2.getChildAt(0), R.id.tv_task_content));
		assertEquals("监督人", text(track2.getChildAt(0), R.id.tv_menType));

		// 发起人停止循环，再完成并评价
		DetailTaskActivity b = openDetail(BOSS, 0, "周例会");
		assertEquals(View.VISIBLE, b.findViewById(R.id.ll_state).getVisibility());
		// Stopping the cycle hides btn_state and sets the state text to 停用. The task is then
		// completed with a four-star rating and a comment.
		click(b, R.id.btn_state);
		until(() -> b.findViewById(R.id.btn_state).getVisibility() == View.GONE);
		assertEquals("停用", text(b, R.id.tv_state));
		click(b, R.id.btn_finish);
		Dialog rate = ShadowDialog.getLatestDialog();
		((RatingBar) rate.findViewById(R.id.rb_star)).setRating(4);
		((EditText) rate.findViewById(R.id.et_ok_pingjia)).setText("按时完成");
		rate.findViewById(R.id.btn_ok).performClick();
		until(b::isFinishing);
		assertEquals("评价成功", toast());

		// The detail is reopened after completion. It shows the finished state, the stored rating
		// and comment, and no reply or stop-cycle button.
		DetailTaskActivity done = openDetail(BOSS, 0, "周例会");
		until(() -> text(done, R.id.tv_taskstate).equals("已完成"));
		assertEquals(4f, ((RatingBar) done.findViewById(R.id.rb_star)).getRating(), 0f);
		assertEquals("按时完成", text(done, R.id.tv_pingjia));
		assertEquals(View.GONE, done.findViewById(R.id.btn_reply).getVisibility());
		assertEquals(View.GONE, done.findViewById(R.id.btn_state).getVisibility());
	}

	@Test
	public void completeWithoutScoreIsRefused() {
		MyTaskActivity tasks = openTasks(login(BOSS, PWD));
		send(fill(tasks, "季度报表", 0));
		DetailTaskActivity d = openDetail(BOSS, 0, "季度报表");
		// 不循环的任务没有停止循环那一行
		assertEquals(View.GONE, d.findViewById(R.id.ll_state).getVisibility());
		click(d, R.id.btn_finish);
		// OK is pressed with no stars set, so completion is refused and the detail stays open.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals("评分不能为空", toast());
		assertFalse(d.isFinishing());
	}

	@Test
	public void endTimeMustBeLaterThanNow() {
		MyTaskActivity tasks = openTasks(login(BOSS, PWD));
		NewTaskActivity nt = fill(tasks, "季度报表", 0);
		click(nt, R.id.ll_time);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) d.findViewById(R.id.year)).setValue(Calendar.getInstance().get(Calendar.YEAR) - 1);
		click(d.getButton(DialogInterface.BUTTON_POSITIVE));
		click(nt, R.id.btn_send);
		assertEquals("结束时间应大于当前时间", toast());
		assertFalse(nt.isFinishing());
	}

	@Test
	public void principalWithNoTasksSeesNoData() {
		MyTaskActivity tasks = openTasks(login(LINA, PWD));
		// A principal with no tasks gets the empty-state view, and the list container stays
		// hidden.
		until(() -> tab(tasks, 1).getView().findViewById(R.id.ll_noData).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, tab(tasks, 1).getView().findViewById(R.id.ll_refresh).getVisibility());
	}
}
