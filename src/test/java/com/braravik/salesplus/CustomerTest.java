/*
 * Exercises the customer features end to end against the test server. Customers are either created
 * through the screens or put directly into CustomerHandlers' customer map, and results are checked
 * both on screen and in that map. The helpers reach the client tab's pager pages by the tags
 * FragmentPagerAdapter gives its fragments, drive the type and status list popups, and hand a
 * finished child screen's result back to its parent through Robolectric's receiveResult. The first
 * group of tests covers tasks a user performs. The second covers rules: matching labels between
 * app and server, who owns a new customer, plan paging, and values kept in SPUtil across screens.
 */
package com.braravik.salesplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.braravik.salesplus.activity.AllUnderActivity;
import com.braravik.salesplus.activity.ContactsInfoActivity;
import com.braravik.salesplus.activity.DetailClientActivity;
import com.braravik.salesplus.activity.DetailClientContactActivity;
import com.braravik.salesplus.activity.DetailSalePlanActivity;
import com.braravik.salesplus.activity.DetailSaleProgressActivity;
import com.braravik.salesplus.activity.InfoDetailClientActivity;
import com.braravik.salesplus.activity.MainActivity;
import com.braravik.salesplus.activity.ModifyClientContactActivity;
import com.braravik.salesplus.activity.ModifyClientInfoActivity;
import com.braravik.salesplus.activity.NewClientActivity;
import com.braravik.salesplus.activity.NewClientContactActivity;
import com.braravik.salesplus.activity.NewSalePlanActivity;
import com.braravik.salesplus.activity.NewSaleProgressActivity;
import com.braravik.salesplus.activity.SaleRecordActivity;
import com.braravik.salesplus.server.CustomerHandlers;
import com.braravik.salesplus.server.StubServer;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;

/** Customers, team customers, customer detail and info, sale plans/progress, contacts, sale record. */
public class CustomerTest extends AppCase {

	// ---------------------------------------------------------------- steps

	/** A customer put straight into the stand-in (as if added earlier), owned by the given user. */
	private String customer(String ownerPhone, String name, String status, String type) {
		// Builds a record with the fields the server keeps for a customer; the owner is the id of
		// the user found by phone, and the optional text fields are empty strings rather than
		// missing.
		JSONObject c = new JSONObject();
		c.put("id", server.nextId());
		c.put("customer_name", name);
		c.put("customer_type", type);
		c.put("istatus", status);
		c.put("belong_user", server.userByUsername(ownerPhone).getString("id"));
		c.put("cid", "1");
		c.put("create_time", "2016-05-01 10:00:00");
		for (String key : new String[] { "full_name", "number", "address", "website", "brief", "remarks" }) {
			c.put(key, "");
		}
		// Stored straight into the handler's map under its id, so the customer exists without any
		// request from the app.
		CustomerHandlers.of(server).customers.put(c.getString("id"), c);
		return c.getString("id");
	}

	/**
	 * Page 0 is the user's own customers and page 1 the team's, as the tests use them; the lookup
	 * uses the pager tag format "android:switcher:<pager id>:<position>".
	 */
	private Fragment clientPage(MainActivity main, int page) {
		click(main, R.id.btn_container_client);
		Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// The pager creates its page fragments after the tab is shown, so the lookup repeats until
		// the fragment exists.
		until(() -> tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager2 + ":" + page) != null);
		return tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager2 + ":" + page);
	}

	/**
	 * Both pages use the same list id, so this works for either page.
	 */
	private ListView list(Fragment page) {
		return (ListView) page.getView().findViewById(R.id.lv_refresh);
	}

	/**
	 * peek leaves the intent queued, so a later next(...) can still take it.
	 */
	private Intent waitStarted(Activity from) {
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).peekNextStartedActivity();
	}

	/**
	 * Returns the newest popup shown anywhere in the application, which is the one just opened.
	 */
	private PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Picks a row in the list popup of the type/status fields. */
	private void pickInPopup(int position) {
		PopupWindow pop = popup();
		ListView lv = (ListView) pop.getContentView().findViewById(R.id.lv_type);
		// Only the position is supplied; the view is null and the id is 0.
		lv.performItemClick(null, position, 0);
	}

	/** Fills the fields a new customer needs, with the first type and status. */
	private void fillRequired(NewClientActivity add, String name, String contact, String phone) {
		// Name, contact and phone are typed first; type and status each take row 0 of their popup.
		type(add, R.id.et_name, name);
		type(add, R.id.et_contact, contact);
		type(add, R.id.et_phone, phone);
		click(add, R.id.ly_type);
		pickInPopup(0);
		click(add, R.id.ly_status);
		pickInPopup(0);
	}

	/** Opens the logged-in user's first customer from the customers tab. */
	private DetailClientActivity openFirstCustomer(MainActivity main) {
		// Waits for the list to load, then taps its first row, so the test's only customer is
		// opened.
		Fragment mine = clientPage(main, 0);
		until(() -> list(mine).getAdapter().getCount() > 0);
		list(mine).performItemClick(null, 0, 0);
		return next(main, DetailClientActivity.class);
	}

	/** Lets the screen that {@code from} started for a result finish, then hands its result back. */
	private void returnResult(Activity from, Activity child) {
		// The child must finish first so its result code is final; the child's own intent tells
		// the parent which request is answered, and the result data is null, so parents see only
		// the code.
		until(child::isFinishing);
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), null);
	}

	/**
	 * Reads the server's copy, to check what the app actually saved.
	 */
	private JSONObject stored(String id) {
		return CustomerHandlers.of(server).customers.get(id);
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void addCustomerThenFindItInMyList() {
		user("13900000801", "abc123", "孙销售");
		MainActivity main = login("13900000801", "abc123");
		Fragment mine = clientPage(main, 0);
		click(main, R.id.ll_new);
		NewClientActivity add = next(main, NewClientActivity.class);
		// An empty form is refused with a toast before anything is sent.
		click(add, R.id.btn_save);
		assertEquals("客户名称不能为空", toast());
		type(add, R.id.et_name, "星河贸易");
		type(add, R.id.et_contact, "刘经理");
		type(add, R.id.et_phone, "13712345678");
		click(add, R.id.ly_type);
		// Type row 1 and status row 2; the list row later shows the labels these rows stand for.
		pickInPopup(1);
		click(add, R.id.ly_status);
		pickInPopup(2);
		// Expands the optional section so that its fields can be typed.
		click(add, R.id.ll_addInfo);
		assertEquals(View.VISIBLE, add.findViewById(R.id.ll_more).getVisibility());
		type(add, R.id.et_quancheng, "星河国际贸易有限公司");
		type(add, R.id.et_website, "www.xinghe.com");
		click(add, R.id.btn_save);
		// A successful save finishes the form.
		until(add::isFinishing);
		// the list reloads on each keystroke of the search box
		type(main, R.id.et_search, "星河");
		until(() -> list(mine).getAdapter().getCount() == 1);
		View row = list(mine).getAdapter().getView(0, null, list(mine));
		assertEquals("星河贸易", ((TextView) row.findViewById(R.id.tv_client_name)).getText().toString());
		// In a list row, tv_meeting shows the status, tv_vip the type and tv_name the owner's
		// name.
		assertEquals("方案报价", ((TextView) row.findViewById(R.id.tv_meeting)).getText().toString());
		assertEquals("重点客户", ((TextView) row.findViewById(R.id.tv_vip)).getText().toString());
		assertEquals("孙销售", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		// A query that matches nothing leaves the list empty.
		type(main, R.id.et_search, "没有这个");
		until(() -> list(mine).getAdapter().getCount() == 0);

		// 保存并新建 saves this customer and opens an empty form
		NewClientActivity more = start(NewClientActivity.class, null);
		fillRequired(more, "东湖物流", "周主管", "13787654321");
		// The button saves, finishes this form and starts a fresh, empty one, and the customer
		// still reaches the server.
		click(more, R.id.btn_save_new);
		until(more::isFinishing);
		NewClientActivity empty = next(more, NewClientActivity.class);
		assertEquals("", text(empty, R.id.et_name));
		assertTrue(CustomerHandlers.of(server).customers.values().stream()
				.anyMatch(c -> "东湖物流".equals(c.getString("customer_name"))));
	}

	@Test
	public void teamCustomersNarrowToOneSubordinate() {
		// a new user of the demo company joins 销售部, with 张经理 and 李娜
		user("13900000802", "abc123", "周组长");
		// Each customer belongs to a different existing colleague, found by phone, so the team
		// page sees two owners.
		customer("13800000002", "李娜的客户", "签约成交", "普通客户");
		customer("13800000001", "张经理的客户", "初步接触", "VIP客户");
		MainActivity main = login("13900000802", "abc123");
		Fragment team = clientPage(main, 1);
		until(() -> list(team).getAdapter().getCount() == 2);
		// Opens the list of subordinates with their totals.
		team.getView().findViewById(R.id.ll_allUnder).performClick();
		until(() -> shadowOf(main).peekNextStartedActivity() != null);
		AllUnderActivity under = next(main, AllUnderActivity.class);
		// Two customers in total; the signed count below is 1, since only one of the two has the
		// signed status.
		until(() -> "2".equals(text(under, R.id.tv_allNum)) && ((ListView) under.findViewById(R.id.lv_refresh)).getAdapter().getCount() == 2);
		assertEquals("1", text(under, R.id.tv_successNum));
		ListView subs = (ListView) under.findViewById(R.id.lv_refresh);
		// The order of the two subordinates is not fixed, so the row index is found by name.
		int lina = "李娜".equals(((TextView) subs.getAdapter().getView(0, null, subs).findViewById(R.id.tv_name)).getText().toString()) ? 0 : 1;
		// Picking a subordinate closes the list, and the team page then shows only that person's
		// customers.
		subs.performItemClick(null, lina, 0);
		assertTrue(under.isFinishing());
		until(() -> list(team).getAdapter().getCount() == 1);
		View row = list(team).getAdapter().getView(0, null, list(team));
		assertEquals("李娜的客户", ((TextView) row.findViewById(R.id.tv_client_name)).getText().toString());
		// a search keeps the chosen subordinate
		((TextView) team.getView().findViewById(R.id.et_search)).setText("张经理");
		until(() -> list(team).getAdapter().getCount() == 0);
	}

	@Test
	public void changeStatusAndTypeThenModifyInfo() {
		user("13900000803", "abc123", "吴销售");
		String id = customer("13900000803", "远航科技", "初步接触", "普通客户");
		MainActivity main = login("13900000803", "abc123");
		DetailClientActivity detail = openFirstCustomer(main);
		assertEquals("远航科技", text(detail, R.id.tv_clientName));
		((Spinner) detail.findViewById(R.id.sp_status)).setSelection(4);
		until(() -> "签约成交".equals(stored(id).getString("istatus")));
		((Spinner) detail.findViewById(R.id.sp_type)).setSelection(2);
		until(() -> "VIP客户".equals(stored(id).getString("customer_type")));
		click(detail, R.id.tv_clientInfo);
		InfoDetailClientActivity info = next(detail, InfoDetailClientActivity.class);
		// The info screen shows the values just written to the server.
		until(() -> "签约成交".equals(text(info, R.id.tv_state)));
		assertEquals("VIP客户", text(info, R.id.tv_rank));
		click(info, R.id.ll_new);
		ModifyClientInfoActivity modify = next(info, ModifyClientInfoActivity.class);
		until(() -> "远航科技".equals(text(modify, R.id.et_name)));
		// The edit form opens already filled with the current values.
		assertEquals("VIP客户", text(modify, R.id.tv_type));
		until(() -> "吴销售".equals(text(modify, R.id.tv_belong)));
		type(modify, R.id.et_quancheng, "远航科技股份有限公司");
		click(modify, R.id.btn_save);
		// After saving, the result reaches the info screen, which then shows the new full name.
		returnResult(info, modify);
		until(() -> "远航科技股份有限公司".equals(text(info, R.id.tv_quanName)));
		assertEquals("签约成交", stored(id).getString("istatus"));
		// The changed type is also kept in SP under "client_type".
		assertEquals("VIP客户", SPUtil.get(info, "client_type"));
		// leaving the detail hands the recorded change back to the list
		detail.finish();
		// Result code 1 is what the detail returns when finished after the change.
		assertEquals(1, shadowOf(detail).getResultCode());
	}

	@Test
	public void addPlanAndProgressThenComment() {
		user("13900000804", "abc123", "郑销售");
		customer("13900000804", "东方物流", "需求确认", "重点客户");
		MainActivity main = login("13900000804", "abc123");
		DetailClientActivity detail = openFirstCustomer(main);
		ViewGroup rows = (ViewGroup) detail.findViewById(R.id.ly_clientDetail);

		click(detail, R.id.ll_new);
		// The new-item button opens a popup that offers a plan or a record.
		popup().getContentView().findViewById(R.id.ll_salePlan).performClick();
		NewSalePlanActivity plan = next(detail, NewSalePlanActivity.class);
		type(plan, R.id.et_content, "下周拜访客户，介绍新产品方案");
		click(plan, R.id.btn_send);
		returnResult(detail, plan);
		// The new plan appears as the single row of the detail's list.
		until(() -> rows.getChildCount() == 1);
		rows.getChildAt(0).performClick();
		DetailSalePlanActivity planDetail = next(detail, DetailSalePlanActivity.class);
		until(() -> "下周拜访客户，介绍新产品方案".equals(text(planDetail, R.id.tv_content)));
		type(planDetail, R.id.et_pinglun, "记得带上报价单");
		// The comment is shown under the plan with the commenting user's name.
		click(planDetail, R.id.btn_send);
		ViewGroup planComments = (ViewGroup) planDetail.findViewById(R.id.ll_commentlist);
		until(() -> planComments.getChildCount() == 1);
		assertEquals("记得带上报价单", ((TextView) planComments.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
		assertEquals("郑销售", ((TextView) planComments.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

		// ly_process switches the same row container to progress entries.
		click(detail, R.id.ly_process);
		click(detail, R.id.ll_new);
		popup().getContentView().findViewById(R.id.ll_saleRecord).performClick();
		NewSaleProgressActivity progress = next(detail, NewSaleProgressActivity.class);
		type(progress, R.id.et_content, "已发送报价，客户正在内部审批");
		click(progress, R.id.btn_send);
		returnResult(detail, progress);
		// The container now holds the progress entry instead of the plan.
		until(() -> rows.getChildCount() == 1 && "已发送报价，客户正在内部审批".equals(((TextView) rows.getChildAt(0).findViewById(R.id.tv_content)).getText().toString()));
		rows.getChildAt(0).performClick();
		DetailSaleProgressActivity progressDetail = next(detail, DetailSaleProgressActivity.class);
		until(() -> text(progressDetail, R.id.tv_content).startsWith("已发送报价"));
		type(progressDetail, R.id.et_pinglun, "跟进审批结果");
		click(progressDetail, R.id.btn_send);
		ViewGroup progressComments = (ViewGroup) progressDetail.findViewById(R.id.ll_commentlist);
		until(() -> progressComments.getChildCount() == 1);
		// comments belong to their own plan or progress
		assertEquals(1, planComments.getChildCount());
		// Neither the plan's comment list nor the server's plan count for this user changes
		// because of the progress entry.
		assertEquals(1, CustomerHandlers.of(server).planCount(SPUtil.get(detail, "user_id"), null, null));
	}

	@Test
	public void addContactPersonThenOpenAndModifyIt() {
		user("13900000805", "abc123", "王销售");
		customer("13900000805", "南山建材", "初步接触", "普通客户");
		MainActivity main = login("13900000805", "abc123");
		DetailClientActivity detail = openFirstCustomer(main);
		click(detail, R.id.tv_contact);
		ContactsInfoActivity contacts = next(detail, ContactsInfoActivity.class);
		// The empty view shows before any contact exists.
		until(() -> contacts.findViewById(R.id.ll_noData).getVisibility() == View.VISIBLE);
		// the job is optional
		String[][] people = { { "李工", "13611110000", "li@nanshan.com" }, { "陈采购", "13698765432", "chen@nanshan.com" } };
		for (String[] p : people) {
			click(contacts, R.id.ll_new);
			NewClientContactActivity add = next(contacts, NewClientContactActivity.class);
			type(add, R.id.et_name, p[0]);
			type(add, R.id.et_phone, p[1]);
			type(add, R.id.et_email, p[2]);
			click(add, R.id.btn_send);
			// Each added contact returns its result, so the list reloads twice.
			returnResult(contacts, add);
		}
		ListView lv = (ListView) contacts.findViewById(R.id.lv_contacts);
		until(() -> lv.getAdapter().getCount() == 2);
		// Opens the second contact.
		lv.performItemClick(null, 1, 1);
		DetailClientContactActivity person = next(contacts, DetailClientContactActivity.class);
		until(() -> "陈采购".equals(text(person, R.id.tv_name)));
		assertEquals("chen@nanshan.com", text(person, R.id.tv_email));
		click(person, R.id.ll_new);
		ModifyClientContactActivity modify = next(person, ModifyClientContactActivity.class);
		until(() -> "13698765432".equals(text(modify, R.id.et_phone)));
		// The phone is changed and a job is added.
		type(modify, R.id.et_phone, "13611112222");
		type(modify, R.id.et_job, "采购经理");
		click(modify, R.id.btn_send);
		returnResult(person, modify);
		until(() -> "13611112222".equals(text(person, R.id.tv_phone)));
		assertEquals("采购经理", text(person, R.id.tv_job));
		// back on the list, the edited contact shows the new phone
		person.back(null);
		returnResult(contacts, person);
		until(() -> "13611112222".equals(text(lv.getAdapter().getView(1, null, lv), R.id.tv_phone)));
	}

	@Test
	public void saleRecordOpensFromWorkTab() {
		user("13900000806", "abc123", "冯销售");
		MainActivity main = login("13900000806", "abc123");
		click(main, R.id.tv_work_sale);
		SaleRecordActivity record = next(main, SaleRecordActivity.class);
		assertEquals("销售记录", text(record, R.id.tv_title));
		// The reply bar holds five child views.
		assertEquals(5, ((ViewGroup) record.findViewById(R.id.ly_reply)).getChildCount());
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void labelsAndNumbersAgreeAcrossScreensAndServer() {
		// The resource label arrays must equal the server's constants, and each label maps to its
		// 1-based position, e.g. the first status gives 1.
		String[] status = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.clientstatus);
		String[] types = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.clienttype);
		assertArrayEquals(CustomerHandlers.STATUSES, status);
		assertArrayEquals(CustomerHandlers.TYPES, types);
		for (int i = 0; i < status.length; i++) {
			assertEquals(i + 1, PublicMethod.getPositionByClientStatus(status[i]));
		}
		for (int i = 0; i < types.length; i++) {
			assertEquals(i + 1, PublicMethod.getPositionByClientType(types[i]));
		}
	}

	@Test
	public void choosingAnOwnerKeepsTheLoggedInUser() {
		user("13900000807", "abc123", "褚销售");
		MainActivity main = login("13900000807", "abc123");
		String me = SPUtil.get(main, "user_id");
		NewClientActivity add = start(NewClientActivity.class, null);
		// The click is repeated until the owner list dialog shows, since a ProgressDialog, which
		// is also an AlertDialog, may show first while the owners load.
		until(() -> {
			add.findViewById(R.id.iv_belong).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && !(d instanceof ProgressDialog) && d.isShowing();
		});
		AlertDialog owners = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] names = shadowOf(owners).getItems();
		// Index of the colleague in the dialog's items.
		int lina = java.util.Arrays.asList(names).indexOf("李娜");
		shadowOf(owners).clickOnItem(lina);
		// The positive button confirms the checked row.
		owners.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> !owners.isShowing());
		assertEquals("李娜", text(add, R.id.tv_belong));
		// a row tapped and then cancelled changes nothing
		add.findViewById(R.id.iv_belong).performClick();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// A different row is checked and then the dialog is cancelled, so the earlier choice
		// stays.
		shadowOf(again).clickOnItem(lina == 0 ? 1 : 0);
		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("李娜", text(add, R.id.tv_belong));
		fillRequired(add, "北岸餐饮", "高店长", "13755556666");
		click(add, R.id.btn_save);
		until(add::isFinishing);
		// Choosing an owner leaves the logged-in user id in SP unchanged.
		assertEquals(me, SPUtil.get(add, "user_id"));
		JSONObject c = CustomerHandlers.of(server).customers.values().iterator().next();
		// This is the test's only customer, so the first value of the map is the one just saved,
		// and its owner is the chosen colleague.
		assertEquals(server.userByUsername("13800000002").getString("id"), c.getString("belong_user"));
	}

	@Test
	public void firstLoadMoreOfPlansAddsTheSecondPage() throws Exception {
		user("13900000808", "abc123", "卫销售");
		String id = customer("13900000808", "西城电子", "初步接触", "普通客户");
		MainActivity main = login("13900000808", "abc123");
		String me = SPUtil.get(main, "user_id");
		// Twelve plans for this customer are stored directly, more than the ten rows of the first
		// page.
		for (int i = 0; i < 12; i++) {
			JSONObject p = new JSONObject();
			p.put("id", server.nextId());
			p.put("customer_id", id);
			p.put("user_id", me);
			p.put("text", "第" + i + "条销售计划的内容");
			p.put("create_time", "2016-05-02 10:00:00");
			CustomerHandlers.of(server).plans.add(p);
		}
		DetailClientActivity detail = openFirstCustomer(main);
		ViewGroup rows = (ViewGroup) detail.findViewById(R.id.ly_clientDetail);
		// The first page shows ten plans.
		until(() -> rows.getChildCount() == 10);
		detail.onLoadMore(null);
		// Load-more adds the remaining two, giving twelve.
		until(() -> rows.getChildCount() == 12);
		// a progress reply that comes after the user went back to plans leaves the plan rows shown,
		// and the next load-more asks for page 3 instead of page 2 again
		CountDownLatch hold = new CountDownLatch(1);
		// The progress handler blocks on the latch, so its reply only arrives after the screen has
		// already switched back to plans.
		server.on("xsb/customer/querysalesprogress.action", r -> {
			hold.await();
			JSONObject row = new JSONObject();
			row.put("id", "p1");
			row.put("customer_name", "西城电子");
			row.put("text", "进度");
			JSONObject reply = StubServer.ok();
			reply.put("rows", Collections.singletonList(row));
			return reply;
		});
		// ly_process asks for progress, and ly_play switches back to plans before the reply comes.
		click(detail, R.id.ly_process);
		click(detail, R.id.ly_play);
		// Releases the held reply; settle then lets it be handled.
		hold.countDown();
		settle();
		assertEquals(12, rows.getChildCount());
		detail.onLoadMore(null);
		settle();
		// Twelve plans fill pages 1 and 2 only, so an unchanged count shows the load-more did not
		// fetch page 2 a second time, which would add its two rows again.
		assertEquals(12, rows.getChildCount());
	}

	@Test
	public void changedTypeSurvivesComingBackToTheDetail() {
		user("13900000809", "abc123", "蒋销售");
		String id = customer("13900000809", "中原食品", "初步接触", "普通客户");
		login("13900000809", "abc123");
		// The detail is built directly, so the intent extras and SP keys it is given are set by
		// hand first.
		Intent intent = new Intent().putExtra("id", id).putExtra("type", "普通客户").putExtra("status", "初步接触");
		SPUtil.set(RuntimeEnvironment.getApplication(), "client_id", id);
		SPUtil.set(RuntimeEnvironment.getApplication(), "client_uname", "中原食品");
		SPUtil.set(RuntimeEnvironment.getApplication(), "client_belong", "蒋销售");
		SPUtil.set(RuntimeEnvironment.getApplication(), "client_type", "普通客户");
		SPUtil.set(RuntimeEnvironment.getApplication(), "client_status", "初步接触");
		SPUtil.set(RuntimeEnvironment.getApplication(), "client_belong_user", server.userByUsername("13900000809").getString("id"));
		ActivityController<DetailClientActivity> c = Robolectric.buildActivity(DetailClientActivity.class, intent).setup();
		((Spinner) c.get().findViewById(R.id.sp_type)).setSelection(1);
		until(() -> "重点客户".equals(stored(id).getString("customer_type")) && "重点客户".equals(SPUtil.get(c.get(), "client_type")));
		// leaving for a child screen and coming back re-reads the spinners from SP
		c.pause().stop().restart().start().resume();
		// After the lifecycle round trip the spinner must still be at 1, not back at the intent's
		// original type.
		until(() -> ((Spinner) c.get().findViewById(R.id.sp_type)).getSelectedItemPosition() == 1);
		assertEquals("重点客户", stored(id).getString("customer_type"));
	}

	@Test
	public void modifyNamesTheOwnerOfAColleaguesCustomer() {
		user("13900000811", "abc123", "韩组长");
		String id = customer("13800000002", "李娜的老客户", "方案报价", "普通客户");
		login("13900000811", "abc123");
		// The owner is passed as the "belong_user" extra, and the form must show that colleague's
		// name, not the logged-in user's.
		Intent intent = new Intent().putExtra("id", id).putExtra("belong_user", server.userByUsername("13800000002").getString("id"));
		ModifyClientInfoActivity modify = start(ModifyClientInfoActivity.class, intent);
		until(() -> "李娜".equals(text(modify, R.id.tv_belong)));
	}

	@Test
	public void teamTabWithoutSubordinatesSaysSo() {
		// a new company (registered alone) has no departments and so no subordinates
		server.addUser("13900000810", "abc123", "独立老板", "独立公司").put("branch_id", "");
		MainActivity main = login("13900000810", "abc123");
		Fragment team = clientPage(main, 1);
		// The team page shows its empty view.
		until(() -> team.getView().findViewById(R.id.ll_noData).getVisibility() == View.VISIBLE);
		team.getView().findViewById(R.id.ll_allUnder).performClick();
		// Tapping the subordinates entry only shows a toast and starts no screen.
		until(() -> "您还没有设置下属信息".equals(toast()));
		assertFalse(shadowOf(main).peekNextStartedActivity() != null);
	}
}
