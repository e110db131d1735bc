/*
 * Drives the contacts screens through the shared test base: each test logs in a fresh user, opens
 * a screen from the work tab or starts it directly, and then checks four areas. These are the
 * department tree and its search, a colleague's card, chat history and the pickers used to start a
 * chat. The helpers share the `main` field, which loginNew sets and openContacts clicks from, so
 * loginNew must run before openContacts or openCard. Rows are read back as Node names from the
 * tree adapter, and user ids are looked up by display name in the server's user map. Assertions
 * therefore compare names and server keys rather than fixed positions alone.
 */
package com.braravik.salesplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.braravik.salesplus.activity.ChatActivity;
import com.braravik.salesplus.activity.ContactsActivity;
import com.braravik.salesplus.activity.DetailGroupActivity;
import com.braravik.salesplus.activity.DetailSingleActivity;
import com.braravik.salesplus.activity.ForwardMessageActivity;
import com.braravik.salesplus.activity.LoginActivity;
import com.braravik.salesplus.activity.MainActivity;
import com.braravik.salesplus.activity.MyGroupChatListActivity;
import com.braravik.salesplus.activity.PersonCenterActivity;
import com.braravik.salesplus.contactsbean.Node;
import com.braravik.salesplus.domain.User;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The department tree and search, a colleague's card, chatting, starting a chat, group chat screens. */
public class ContactsTest extends AppCase {

	/**
	 * Only loginNew sets this; openContacts and openCard dereference it, so calling them first
	 * throws NullPointerException.
	 */
	private MainActivity main;

	/**
	 * Adds one account and logs it in; after this the tests expect the tree to hold ten rows,
	 * which is the count passed to openContacts.
	 */
	private MainActivity loginNew() {
		user("13900000031", "abc123", "刘新");
		return main = login("13900000031", "abc123");
	}

	/**
	 * Builds the row view itself and passes it with both position and id equal to i, so a listener
	 * reading either one sees the same index.
	 */
	private void tap(AdapterView<?> list, int i) {
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/**
	 * Casts every adapter item to Node, so it only suits the contacts tree; it lists the rows
	 * currently shown, so children of a collapsed node are absent.
	 */
	private List<String> rows(ListView tree) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < tree.getAdapter().getCount(); i++) {
			names.add(((Node) tree.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	/**
	 * Linear scan of the server's users by their "uname" field; returns the first matching key, or
	 * null when no user has that name.
	 */
	private String idOf(String uname) {
		for (Map.Entry<String, com.alibaba.fastjson.JSONObject> e : server.users.entrySet()) {
			if (e.getValue().getString("uname").equals(uname)) {
				return e.getKey();
			}
		}
		return null;
	}

	/**
	 * The tree must reach exactly `rows` entries before it is returned; the null check keeps the
	 * wait from failing while the adapter is not yet set.
	 */
	private ContactsActivity openContacts(int rows) {
		click(main, R.id.tv_work_contacts);
		ContactsActivity c = next(main, ContactsActivity.class);
		ListView tree = (ListView) c.findViewById(R.id.id_tree);
		until(() -> tree.getAdapter() != null && tree.getAdapter().getCount() == rows);
		return c;
	}

	private PersonCenterActivity openCard(String uname) {
		// Fixed at ten rows, so this only suits tests that add no users beyond loginNew's.
		ContactsActivity c = openContacts(10);
		ListView tree = (ListView) c.findViewById(R.id.id_tree);
		// indexOf gives -1 for a name that is not shown, which makes getView fail instead of
		// tapping a wrong row.
		tap(tree, rows(tree).indexOf(uname));
		PersonCenterActivity card = next(c, PersonCenterActivity.class);
		// A non-empty job field is taken as the sign that the card's data has arrived.
		until(() -> !text(card, R.id.tv_job).isEmpty());
		return card;
	}

	@Test
	public void treeExpandAndSearch() {
		loginNew();
		ContactsActivity c = openContacts(10);
		ListView tree = (ListView) c.findViewById(R.id.id_tree);
		// Fully expanded order: the company, then each department followed by its members.
		assertEquals("[演示科技有限公司, 销售部, 张经理, 李娜, 刘新, 市场部, 王强, 赵敏, 技术部, 陈工]", rows(tree).toString());
		// Row 5 is the second department; tapping it collapses that department, so its two members
		// drop out, eight rows remain and its icon switches to the collapsed one.
		tap(tree, 5);
		assertEquals("[演示科技有限公司, 销售部, 张经理, 李娜, 刘新, 市场部, 技术部, 陈工]", rows(tree).toString());
		assertEquals(R.drawable.tree_ec, ((Node) tree.getAdapter().getItem(5)).getIcon());
		// A second tap on the same row expands it again, restoring ten rows and the expanded icon.
		tap(tree, 5);
		assertEquals(10, tree.getAdapter().getCount());
		assertEquals(R.drawable.tree_ex, ((Node) tree.getAdapter().getItem(5)).getIcon());

		// While a query is entered, the tree shows only the matching people, without departments.
		type(c, R.id.et_search, "王");
		until(() -> rows(tree).toString().equals("[王强]"));
		// A query that matches nobody hides the tree and shows the empty view instead.
		type(c, R.id.et_search, "无此人");
		until(() -> c.findViewById(R.id.ll_noData).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, tree.getVisibility());
		// Clearing the box brings back the whole tree with all ten rows.
		type(c, R.id.et_search, "");
		until(() -> tree.getVisibility() == View.VISIBLE && tree.getAdapter().getCount() == 10);
	}

	@Test
	public void colleagueCardCallAndChat() {
		loginNew();
		PersonCenterActivity card = openCard("王强");
		assertEquals("王强", text(card, R.id.tv_username));
		assertEquals("市场部", text(card, R.id.tv_bumen));
		assertEquals("市场专员", text(card, R.id.tv_job));
		assertEquals("13800000003", text(card, R.id.tv_phone));
		assertEquals("wangq@example.com", text(card, R.id.tv_email));
		assertEquals("强", text(card, R.id.tv_face));
		// Tapping the number starts an ACTION_CALL intent whose data is a tel: URI built from that
		// same number.
		click(card, R.id.tv_phone);
		Intent call = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000003", call.getDataString());
		// The chat is keyed by the colleague's server user id, so the id is compared through idOf
		// rather than by name.
		click(card, R.id.btn_send);
		ChatActivity chat = next(card, ChatActivity.class);
		assertEquals(idOf("王强"), chat.getIntent().getStringExtra("userId"));
		assertEquals("王强", text(chat, R.id.tv_title));
	}

	/** The card of a name that another colleague's name contains shows that colleague himself. */
	@Test
	public void cardOfNameInsideAnotherNameShowsThatColleague() {
		// The second name is contained in the first, so the card is identified by its phone
		// number, and the search must still return both people.
		user("13900000041", "abc123", "周海涛");
		user("13900000042", "abc123", "海涛");
		loginNew();
		// The two added users plus the usual ten rows make twelve.
		ContactsActivity c = openContacts(12);
		ListView tree = (ListView) c.findViewById(R.id.id_tree);
		tap(tree, rows(tree).indexOf("海涛"));
		PersonCenterActivity card = next(c, PersonCenterActivity.class);
		until(() -> "13900000042".equals(text(card, R.id.tv_phone)));
		type(c, R.id.et_search, "海涛");
		until(() -> rows(tree).size() == 2 && rows(tree).containsAll(Arrays.asList("周海涛", "海涛")));
	}

	@Test
	public void chatKeepsMessagesAndRefusesMyself() {
		loginNew();
		String id = idOf("赵敏");
		// Chat is opened directly, with the target's id as the "userId" extra.
		Intent in = new Intent().putExtra("userId", id);
		ChatActivity chat = start(ChatActivity.class, in);
		assertEquals("赵敏", text(chat, R.id.tv_title));
		ListView lv = (ListView) chat.findViewById(R.id.lv_chat);
		int before = lv.getAdapter().getCount();
		// The first message includes the id so that the two messages differ; both are sent through
		// the input box and the send button.
		for (String m : new String[] { "你好 " + id, "明天开会" }) {
			type(chat, R.id.et_sendmessage, m);
			click(chat, R.id.btn_send);
		}
		// Each send clears the input box.
		assertEquals("", text(chat, R.id.et_sendmessage));
		assertEquals(before + 2, lv.getAdapter().getCount());
		assertEquals("明天开会", lv.getAdapter().getItem(before + 1));
		chat.finish();
		// Reopening with the same intent must reload both messages in order, starting at the
		// earlier count, so the history outlives the finished activity.
		ChatActivity again = start(ChatActivity.class, in);
		ListView lv2 = (ListView) again.findViewById(R.id.lv_chat);
		assertEquals(before + 2, lv2.getAdapter().getCount());
		assertEquals("你好 " + id, lv2.getAdapter().getItem(before));
		// The static field must point at the most recently created chat screen.
		assertEquals(again, ChatActivity.activityInstance);

		// 聊天详情的开关只提示
		click(again, R.id.ll_detail);
		DetailSingleActivity single = next(again, DetailSingleActivity.class);
		assertEquals("聊天详情", text(single, R.id.tv_title));
		click(single, R.id.sb_top);
		assertEquals("已置顶该消息", toast());

		// 选人时选到自己：不能和自己聊天
		ForwardMessageActivity pick = start(ForwardMessageActivity.class, null);
		ListView list = (ListView) pick.findViewById(R.id.list);
		until(() -> list.getAdapter().getCount() == 6);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((User) list.getAdapter().getItem(i)).getNick().equals("刘新")) {
				tap(list, i);
			}
		}
		assertEquals("不能和自己聊天", toast());
		assertFalse(pick.isFinishing());
		assertEquals(null, shadowOf(pick).getNextStartedActivity());
	}

	@Test
	public void startChatFromWorkTab() {
		loginNew();
		click(main, R.id.tv_work_chat);
		ForwardMessageActivity pick = next(main, ForwardMessageActivity.class);
		ListView list = (ListView) pick.findViewById(R.id.list);
		until(() -> list.getAdapter().getCount() == 6);
		// Keeps the last index whose nick matches; it stays -1 if the name is absent, and the
		// getView call below then fails.
		int li = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			li = ((User) list.getAdapter().getItem(i)).getNick().equals("李娜") ? i : li;
		}
		assertEquals("李娜", ((TextView) list.getAdapter().getView(li, null, list).findViewById(R.id.name)).getText().toString());
		tap(list, li);
		ChatActivity chat = next(pick, ChatActivity.class);
		// Choosing another user finishes the picker as it starts the chat.
		assertTrue(pick.isFinishing());
		assertEquals(idOf("李娜"), chat.getIntent().getStringExtra("userId"));
		assertEquals("李娜", text(chat, R.id.tv_title));
	}

	@Test
	public void groupChatScreensOpen() {
		loginNew();
		click(main, R.id.tv_work_group);
		MyGroupChatListActivity groups = next(main, MyGroupChatListActivity.class);
		assertEquals("我的群聊", text(groups, R.id.tv_title));
		// A newly registered user belongs to no group, so the list is empty.
		assertEquals(0, ((ListView) groups.findViewById(R.id.lv_mygroup)).getAdapter().getCount());
		DetailGroupActivity group = start(DetailGroupActivity.class, null);
		assertEquals("聊天详情", text(group, R.id.tv_title));
		// The switch toggles on each tap, with one toast for checking and another for unchecking.
		click(group, R.id.sb_agree);
		assertTrue(((CompoundButton) group.findViewById(R.id.sb_agree)).isChecked());
		assertEquals("已允许拉人", toast());
		click(group, R.id.sb_agree);
		assertEquals("拉人已取消", toast());
	}

	@Test
	public void colleagueWithoutDepartmentListedOnceAtTop() {
		// An empty branch_id puts this user in no department; the tree grows to eleven rows, and
		// this user must appear once, as a root with no parent, while department members are not
		// duplicated.
		server.addUser("13900000032", "abc123", "孙总", "演示科技有限公司").put("branch_id", "");
		loginNew();
		ListView tree = (ListView) openContacts(11).findViewById(R.id.id_tree);
		List<String> names = rows(tree);
		assertEquals(1, names.stream().filter("孙总"::equals).count());
		assertEquals(1, names.stream().filter("王强"::equals).count());
		assertEquals(null, ((Node) tree.getAdapter().getItem(names.indexOf("孙总"))).getParent());
	}

	@Test
	public void searchOnExpiredSessionLogsInAgain() throws Exception {
		loginNew();
		ContactsActivity c = openContacts(10);
		// Reflection empties the server's private session map, so the next request made with the
		// old session is rejected.
		Field sessions = server.getClass().getDeclaredField("sessions");
		sessions.setAccessible(true);
		((Map<?, ?>) sessions.get(server)).clear();
		type(c, R.id.et_search, "王");
		// The search request on the dead session must lead to the login screen, started from the
		// main activity.
		until(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
