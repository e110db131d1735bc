/*
 * Exercises the approval feature through real activities. ME requests approvals, and seeded
 * colleagues log in to approve, pass on, reject or be copied. Each side checks the two list tabs,
 * their filters, the detail screen and the unread badges. The helpers chain user steps: newApprove
 * opens the request form and picks a type from its popup, pick drives the real one- or many-person
 * chooser and hands its result back, send combines these, open shows a detail, and decide approves
 * or rejects through ToApproveActivity. Activities started for a result are built by hand and
 * answered with receiveResult, because Robolectric does not run a started activity.
 */
package com.braravik.salesplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.braravik.salesplus.activity.ApproveActivity;
import com.braravik.salesplus.activity.ChoiceMoreBodyActivity;
import com.braravik.salesplus.activity.ChoiceOneBodyActivity;
import com.braravik.salesplus.activity.DetailApproveActivity;
import com.braravik.salesplus.activity.MainActivity;
import com.braravik.salesplus.activity.NewApproveActivity;
import com.braravik.salesplus.activity.ToApproveActivity;
import com.braravik.salesplus.entity.ApproveListEntity;
import com.braravik.salesplus.server.FileHandlers;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

/** Request an approval, the two lists and their filters, the detail, cc, approve or reject. */
public class ApproveTest extends AppCase {
	private static final String ME = "13911117777";
	// seed.json 的同事：张经理、李娜、王强（密码 123456）
	private static final String ZHANG = "13800000001", LI = "13800000002";

	@Before
	public void sdcard() {
		// Mounted external storage lets the app write the contacts file that login() waits for,
		// and lets choosePhoto write its image.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		user(ME, "abc123", "赵六");
	}

	/**
	 * Returns the content of the most recent popup window shown anywhere in the app; it is used
	 * for the type list, the photo source menu and the filter menu.
	 */
	private View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private ApproveActivity openApprove(MainActivity main) {
		click(main, R.id.tv_work_approve);
		return next(main, ApproveActivity.class);
	}

	private Fragment tab(ApproveActivity a, int index) throws Exception {
		// fragmentList is private, so it is read by reflection to reach a tab's fragment and its
		// view.
		Field f = ApproveActivity.class.getDeclaredField("fragmentList");
		f.setAccessible(true);
		return ((List<Fragment>) f.get(a)).get(index);
	}

	/** 列表页签 index（0 已发审批，1 批复记录）等到有 n 行 */
	private ListView list(ApproveActivity a, int index, int n) throws Exception {
		ListView lv = tab(a, index).getView().findViewById(R.id.lv_refresh);
		until(() -> lv.getAdapter().getCount() == n);
		// 打开列表时发出两次第一页请求：等后到的回复也处理完
		long end = System.currentTimeMillis() + 300;
		until(() -> System.currentTimeMillis() > end);
		// The count is checked again after the pause, so a later first-page reply that changed the
		// rows fails here.
		assertEquals(n, lv.getAdapter().getCount());
		return lv;
	}

	private ApproveListEntity row(ListView lv, int i) {
		return (ApproveListEntity) lv.getAdapter().getItem(i);
	}

	/** 在真实的选人界面里按姓名勾选，把结果交回 caller */
	private void pick(Activity caller, String... names) {
		ShadowActivity.IntentForResult ask = shadowOf(caller).getNextStartedActivityForResult();
		// The started Intent shows whether the caller asked for one person or several; only the
		// many-person chooser needs its OK button.
		boolean one = ask.intent.getComponent().getClassName().equals(ChoiceOneBodyActivity.class.getName());
		Class<? extends Activity> cls = one ? ChoiceOneBodyActivity.class : ChoiceMoreBodyActivity.class;
		Activity picker = Robolectric.buildActivity(cls, ask.intent).setup().get();
		ListView lv = picker.findViewById(R.id.lv_body);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row view is built from the adapter to read its name, and every row whose name
			// matches any argument is clicked, so an unknown name selects nothing.
			View v = lv.getAdapter().getView(i, null, lv);
			for (String name : names) {
				if (name.equals(((TextView) v.findViewById(R.id.tv_name)).getText().toString())) {
					lv.performItemClick(v, i, i);
				}
			}
		}
		if (!one) {
			click(picker, R.id.btn_ok);
		}
		// The chooser's own result code and Intent are handed to the caller, as if the chooser had
		// finished normally.
		shadowOf(caller).receiveResult(ask.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** 新建审批界面：等类型取回后从弹窗选第 type 个 */
	private NewApproveActivity newApprove(ApproveActivity a, int type) {
		click(a, R.id.ll_new);
		NewApproveActivity na = next(a, NewApproveActivity.class);
		click(na, R.id.ly_approve_type);
		// The popup list fills once the types arrive, and five are expected. type is a zero-based
		// row, e.g. 1 gives the type text asserted in the first test.
		ListView lv = popup().findViewById(R.id.lv_type);
		until(() -> lv.getAdapter().getCount() == 5);
		lv.performItemClick(null, type, type);
		return na;
	}

	/** 选一张照片：加号格子，再从相册（ly_photo）或文件夹（ly_file）选回一张 jpg */
	private void choosePhoto(NewApproveActivity na, int source) throws Exception {
		shadowOf(na).setCurrentFocus(na.findViewById(R.id.et_content));
		AdapterView<?> gv = na.findViewById(R.id.gv_fujian);
		// The last grid cell is the add cell, so clicking position count - 1 opens the photo
		// source popup.
		gv.performItemClick(null, gv.getCount() - 1, 0);
		popup().findViewById(source).performClick();
		File jpg = new File(Environment.getExternalStorageDirectory(), "fapiao.jpg");
		try (FileOutputStream fos = new FileOutputStream(jpg)) {
			// Writes a real 40x30 JPEG, so the chosen source hands back an existing image file.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, fos);
		}
		// The folder path goes through AppCase.pickFile; the album path answers the gallery
		// request with RESULT_OK and the file's Uri.
		if (source == R.id.ly_file) {
			pickFile(na, jpg.getName());
		} else {
			ShadowActivity.IntentForResult gallery = shadowOf(na).getNextStartedActivityForResult();
			shadowOf(na).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
		}
	}

	/** 发起一条审批：类型、内容、审批人，可选抄送人 */
	private void send(ApproveActivity a, int type, String content, String approver, String... cc) {
		NewApproveActivity na = newApprove(a, type);
		type(na, R.id.et_content, content);
		click(na, R.id.ll_shen);
		pick(na, approver);
		// The cc chooser is opened only when cc names are given.
		if (cc.length > 0) {
			click(na, R.id.ll_chao);
			pick(na, cc);
		}
		click(na, R.id.btn_send);
		// Waits for the form to close after the send.
		until(na::isFinishing);
	}

	/** 打开列表第 i 行的详情，等内容显示 */
	private DetailApproveActivity open(ApproveActivity a, ListView lv, int i) {
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		DetailApproveActivity d = next(a, DetailApproveActivity.class);
		// The detail counts as ready once tv_content has been filled from the server reply.
		until(() -> text(d, R.id.tv_content).length() > 0);
		return d;
	}

	/** 详情的批复记录：每条 "姓名 状态 意见" */
	private String records(DetailApproveActivity d) {
		StringBuilder sb = new StringBuilder();
		// Each child of ll_recordList is one record, and each entry ends with ';'. An empty
		// opinion still leaves the trailing space, as in the pending case.
		android.view.ViewGroup g = d.findViewById(R.id.ll_recordList);
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			sb.append(((TextView) v.findViewById(R.id.tv_name)).getText()).append(' ')
					.append(((TextView) v.findViewById(R.id.tv_istatus)).getText()).append(' ')
					.append(((TextView) v.findViewById(R.id.tv_content)).getText()).append(';');
		}
		return sb.toString();
	}

	/** 审批人在详情里点审批，在审批界面提交，详情随结果重新加载 */
	private void decide(DetailApproveActivity d, boolean agree, String reply, String next, String cc) {
		// Fails unless the approve button is shown, so decide works only for the current approver.
		assertEquals(View.VISIBLE, d.findViewById(R.id.btn_approve).getVisibility());
		click(d, R.id.btn_approve);
		ShadowActivity.IntentForResult go = shadowOf(d).getNextStartedActivityForResult();
		// ToApproveActivity is built from the Intent the detail started for a result.
		ToApproveActivity ta = Robolectric.buildActivity(ToApproveActivity.class, go.intent).setup().get();
		if (!agree) {
			click(ta, R.id.rb_no);
		}
		if (next != null) {
			click(ta, R.id.ly_chose);
			pick(ta, next);
			assertEquals(next, text(ta, R.id.tv_shenpi));
		}
		if (cc != null) {
			// Agree and disagree have separate cc rows and labels; agree picks which one is used.
			click(ta, agree ? R.id.ll_chaosong : R.id.ll_no_chaosong);
			pick(ta, cc);
			assertEquals(cc, text(ta, agree ? R.id.tv_chaosong : R.id.tv_no_chaosong));
		}
		type(ta, R.id.et_content, reply);
		click(ta, R.id.btn_send);
		until(ta::isFinishing);
		assertEquals("审批成功", toast());
		// Only the result code is passed back; the detail gets a null Intent.
		shadowOf(d).receiveResult(go.intent, shadowOf(ta).getResultCode(), null);
	}

	@Test
	public void requestWithTypeContentApproverCcAndPhoto() throws Exception {
		ApproveActivity a = openApprove(login(ME, "abc123"));
		NewApproveActivity na = newApprove(a, 1);
		assertEquals("报销", text(na, R.id.tv_type));
		type(na, R.id.et_content, "报销五元");
		click(na, R.id.ll_shen);
		pick(na, "张经理");
		click(na, R.id.ll_chao);
		pick(na, "李娜", "王强");
		assertEquals("张经理", text(na, R.id.tv_shenpi));
		assertEquals("李娜,王强", text(na, R.id.tv_chaosong));
		click(na, R.id.btn_send);
		// The first content is too short for the 6-400 character rule, so the form stays open and
		// the same fields are reused.
		assertEquals("申请内容6-400位字符", toast());
		assertFalse(na.isFinishing());

		type(na, R.id.et_content, "报销三月份差旅费五百元");
		choosePhoto(na, R.id.ly_photo);
		click(na, R.id.btn_send);
		until(na::isFinishing);
		assertEquals("发起审批成功", toast());

		// A fresh ApproveActivity is started to read the list after the request.
		a = start(ApproveActivity.class, null);
		ListView mine = list(a, 0, 1);
		assertEquals("报销", row(mine, 0).getIname());
		assertEquals("赵六", row(mine, 0).getUname());
		assertEquals("待审批", row(mine, 0).getApproval_istatus());
		// The server holds exactly one attachment for this request under the key queried here.
		assertEquals(1, FileHandlers.of(server).files("9", row(mine, 0).getId()).size());
		DetailApproveActivity d = open(a, mine, 0);
		assertEquals("报销三月份差旅费五百元", text(d, R.id.tv_content));
		assertEquals("赵六", text(d, R.id.tv_apply));
		assertEquals("李娜,王强", text(d, R.id.tv_copy));
		assertEquals("张经理 待审批 ;", records(d));
		until(() -> ((AdapterView<?>) d.findViewById(R.id.gv_file)).getAdapter().getCount() == 1);
		// 发起人不是当前审批人：没有审批按钮
		assertEquals(View.GONE, d.findViewById(R.id.btn_approve).getVisibility());
	}

	@Test
	public void fileChosenFromTheFolderBecomesAnAttachment() throws Exception {
		NewApproveActivity na = newApprove(openApprove(login(ME, "abc123")), 1);
		choosePhoto(na, R.id.ly_file);
		// Two grid cells: the chosen file and the add cell.
		assertEquals(2, ((AdapterView<?>) na.findViewById(R.id.gv_fujian)).getAdapter().getCount());
	}

	@Test
	public void approverPassesOnAndNextApproverDisagrees() throws Exception {
		send(openApprove(login(ME, "abc123")), 0, "请假三天回老家办事", "张经理");

		// 张经理同意并转交李娜
		ApproveActivity a = openApprove(login(ZHANG, "123456"));
		// The approver finds the request in tab 1, the reply records.
		DetailApproveActivity d = open(a, list(a, 1, 1), 0);
		decide(d, true, "同意，请李娜复核", "李娜", null);
		// After the request is passed on, LI is pending and the overall result stays pending, so
		// ZHANG no longer gets the button.
		until(() -> records(d).equals("张经理 同意 同意，请李娜复核;李娜 待审批 ;"));
		assertEquals("待审批", text(d, R.id.tv_result));
		assertEquals(View.GONE, d.findViewById(R.id.btn_approve).getVisibility());

		// 李娜不同意，抄送王强（抄送人的姓名取自通讯录）
		a = openApprove(login(LI, "123456"));
		DetailApproveActivity d2 = open(a, list(a, 1, 1), 0);
		// Rejecting with a cc and no next approver ends the request as disagreed.
		decide(d2, false, "时间冲突", null, "王强");
		until(() -> text(d2, R.id.tv_result).equals("不同意"));
		assertEquals("张经理 同意 同意，请李娜复核;李娜 不同意 时间冲突;", records(d2));
		assertEquals("王强", text(d2, R.id.tv_copy));
		a = start(ApproveActivity.class, null);
		// Both the approver's records tab and, below, the applicant's sent tab show the final
		// status.
		assertEquals("不同意", row(list(a, 1, 1), 0).getApproval_istatus());

		a = openApprove(login(ME, "abc123"));
		assertEquals("不同意", row(list(a, 0, 1), 0).getApproval_istatus());
	}

	private int badge(ListView lv) {
		// Visibility of the unread count in the first row's view.
		return lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_msgnum).getVisibility();
	}

	/** A new request is unread for the approver until opened; a decision is unread for the applicant. */
	@Test
	public void unreadBadgeForNewRequestAndDecision() throws Exception {
		send(openApprove(login(ME, "abc123")), 0, "请假三天回老家办事", "张经理");
		ApproveActivity a = openApprove(login(ZHANG, "123456"));
		ListView rec = list(a, 1, 1);
		assertEquals(View.VISIBLE, badge(rec));
		decide(open(a, rec, 0), true, "同意", null, null);
		// Checked on a freshly started list, so the badge reflects the server state after the
		// decision.
		assertEquals(View.GONE, badge(list(start(ApproveActivity.class, null), 1, 1)));

		a = openApprove(login(ME, "abc123"));
		assertEquals(View.VISIBLE, badge(list(a, 0, 1)));
		open(a, list(a, 0, 1), 0);
		assertEquals(View.GONE, badge(list(start(ApproveActivity.class, null), 0, 1)));
	}

	@Test
	public void addCcFromDetail() throws Exception {
		ApproveActivity a = openApprove(login(ME, "abc123"));
		send(a, 2, "出差北京拜访客户两天", "张经理");
		a = start(ApproveActivity.class, null);
		DetailApproveActivity d = open(a, list(a, 0, 1), 0);
		// The cc button opens the chooser. The detail finishes once the cc is saved, and it is
		// then reopened to check the cc.
		click(d, R.id.btn_copy);
		pick(d, "王强");
		until(d::isFinishing);
		assertEquals("抄送成功", toast());
		d = open(a, list(a, 0, 1), 0);
		assertEquals("王强", text(d, R.id.tv_copy));
	}

	@Test
	public void filterByStatusAndTypeAndSearchByContent() throws Exception {
		ApproveActivity a = openApprove(login(ME, "abc123"));
		send(a, 0, "请假三天回老家办事", "张经理");
		send(a, 1, "报销三月份差旅费五百元", "张经理");
		a = start(ApproveActivity.class, null);
		ListView mine = list(a, 0, 2);
		Fragment f = tab(a, 0);

		// 审批类型：报销
		f.getView().findViewById(R.id.ly_dressing).performClick();
		View pop = popup();
		// Top rows pick the category (0 status, 1 type), and the sub list holds that category's
		// values; sub row 1 under type has the text asserted next.
		ListView top = pop.findViewById(R.id.listView), sub = pop.findViewById(R.id.subListView);
		top.performItemClick(null, 1, 1);
		until(() -> sub.getAdapter().getCount() == 5);
		assertEquals("报销", sub.getAdapter().getItem(1));
		sub.performItemClick(null, 1, 1);
		until(() -> mine.getAdapter().getCount() == 1);
		assertEquals("报销", row(mine, 0).getIname());

		// 审批状态：已同意（没有）→ 无数据；待审批 → 两条
		f.getView().findViewById(R.id.ly_dressing).performClick();
		top.performItemClick(null, 0, 0);
		sub.performItemClick(null, 1, 1);
		until(() -> f.getView().findViewById(R.id.ll_noData).getVisibility() == View.VISIBLE);
		// This pass clicks only the sub list, without selecting the top row again.
		f.getView().findViewById(R.id.ly_dressing).performClick();
		sub.performItemClick(null, 0, 0);
		list(a, 0, 2);

		// 搜索内容
		((TextView) f.getView().findViewById(R.id.et_search)).setText("请假");
		// Only the text is set in et_search, with no submit step, and the list narrows to the
		// matching request.
		until(() -> mine.getAdapter().getCount() == 1 && row(mine, 0).getIname().equals("请假"));
	}

	@Test
	public void missingTypeOrApproverIsRefused() throws Exception {
		ApproveActivity a = openApprove(login(ME, "abc123"));
		click(a, R.id.ll_new);
		NewApproveActivity na = next(a, NewApproveActivity.class);
		// Sends without a type and then without an approver, checking the form's two refusals in
		// that order.
		type(na, R.id.et_content, "请假三天回老家办事");
		click(na, R.id.btn_send);
		assertEquals("请选择审批类型", toast());
		click(na, R.id.ly_approve_type);
		ListView lv = popup().findViewById(R.id.lv_type);
		until(() -> lv.getAdapter().getCount() == 5);
		lv.performItemClick(null, 0, 0);
		click(na, R.id.btn_send);
		assertEquals("请选择审批人!", toast());
		assertFalse(na.isFinishing());
	}

	@Test
	public void agreeAfterSwitchingBackWithoutNextApproverEndsIt() throws Exception {
		send(openApprove(login(ME, "abc123")), 0, "请假三天回老家办事", "张经理", "王强");
		ApproveActivity a = openApprove(login(ZHANG, "123456"));
		DetailApproveActivity d = open(a, list(a, 1, 1), 0);
		click(d, R.id.btn_approve);
		ShadowActivity.IntentForResult go = shadowOf(d).getNextStartedActivityForResult();
		ToApproveActivity ta = Robolectric.buildActivity(ToApproveActivity.class, go.intent).setup().get();
		// 切到不同意再切回同意：没有下一审批人（界面发出 turn_user_id "null"）
		click(ta, R.id.rb_no);
		click(ta, R.id.rb_allow);
		click(ta, R.id.btn_send);
		until(ta::isFinishing);
		shadowOf(d).receiveResult(go.intent, shadowOf(ta).getResultCode(), null);
		// The result text and a single record with an empty opinion show the request ended at the
		// first approver.
		until(() -> text(d, R.id.tv_result).equals("同意"));
		assertEquals("张经理 同意 ;", records(d));
	}

	@Test
	public void ccSeesItInRecordsWithoutApproveButton() throws Exception {
		send(openApprove(login(ME, "abc123")), 3, "采购笔记本电脑两台", "张经理", "王强");
		// This login is the copied colleague, not an approver: the sent tab shows no data, the
		// request appears in tab 1, and no approve button is shown.
		ApproveActivity a = openApprove(login("13800000003", "123456"));
		View mine = tab(a, 0).getView();
		until(() -> mine.findViewById(R.id.ll_noData).getVisibility() == View.VISIBLE);
		DetailApproveActivity d = open(a, list(a, 1, 1), 0);
		assertEquals("采购", text(d, R.id.tv_type));
		assertEquals(View.GONE, d.findViewById(R.id.btn_approve).getVisibility());
	}
}
