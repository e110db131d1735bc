/*
 * Checks the to-do list of a freshly registered user. A seeded colleague logs in over plain HTTP
 * and creates a task, a report and an approval, all addressed to that user. The test then expects
 * three to-do rows, newest first, each opening its own detail screen with the item's id as an
 * extra. An empty list shows the no-data view.
 */
package com.braravik.salesplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.braravik.salesplus.activity.DetailApproveActivity;
import com.braravik.salesplus.activity.DetailTaskActivity;
import com.braravik.salesplus.activity.DetailWAMActivity;
import com.braravik.salesplus.activity.MainActivity;
import com.braravik.salesplus.activity.ToDoActivity;
import com.braravik.salesplus.entity.ToDoEntity;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** The to-do list gathers what colleagues sent me and opens each item's detail. */
public class TodoTest extends AppCase {
	private static final String ME = "13900000101";

	/** A colleague's request from another device: POST with the query as given, the session cookie along. */
	private JSONObject post(String cookie, String path, String... kv) throws Exception {
		// kv is read as key, value pairs, with only the values URL-encoded. For example, ("a", "x
		// y", "b", "1") gives ?a=x+y&b=1; an odd count runs off the end of the array.
		StringBuilder q = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			q.append(i == 0 ? "?" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		// The parameters travel in the query string even though the method is POST; no body is
		// written.
		HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path + q).openConnection();
		c.setRequestMethod("POST");
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		// HttpURLConnection's getInputStream throws on an error status, so a failed call fails the
		// test.
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			JSONObject o = JSONObject.parseObject(out.toString("UTF-8"));
			// A call made without a cookie is the login. Its Set-Cookie header is cut at the first
			// ";" to keep only name=value, and stored in the returned JSON under "cookie" for
			// later calls.
			if (cookie == null) {
				o.put("cookie", c.getHeaderField("Set-Cookie").split(";")[0]);
			}
			return o;
		}
	}

	private ToDoActivity openTodo() {
		MainActivity main = login(ME, "abc123");
		click(main, R.id.tv_work_todo);
		return next(main, ToDoActivity.class);
	}

	@Test
	public void colleaguesTaskReportAndApprovalWaitForMe() throws Exception {
		user(ME, "abc123", "刘一");
		// The user's server id is what the task, report and approval name as principal, sendee and
		// reply.
		String me = server.userByUsername(ME).getString("id");
		String cookie = post(null, "xsb/user/login.action", "username", "13800000001", "pwd", "123456").getString("cookie");
		assertTrue(post(cookie, "xsb/usertask/add.action", "task_title", "整理客户资料", "principal", me,
				"over_time", "2030-01-01 10:00", "cycel", "1", "matter", "1").getBoolean("success"));
		assertTrue(post(cookie, "xsb/report/add.action", "type", "1", "title", "2026-12-16", "summary", "今天拜访了三家客户",
				"sendee", me).getBoolean("success"));
		assertTrue(post(cookie, "xsb/approval/add.action", "approval_type_id", "1", "approval_content", "请批准明天请假一天",
				"reply", me).getBoolean("success"));

		ToDoActivity todo = openTodo();
		ListView list = (ListView) todo.findViewById(R.id.lv_refresh);
		until(() -> list.getAdapter().getCount() == 3);
		// 最新的在前：审批、报告、任务，各自打开详情并带上该条的 id
		Class<?>[] screens = { DetailApproveActivity.class, DetailWAMActivity.class, DetailTaskActivity.class };
		String[] keys = { "id_", "id_", "id" };
		for (int i = 0; i < 3; i++) {
			shadowOf(list).performItemClick(i);
			// peekNextStartedActivity leaves the intent recorded, so next can still open that
			// screen from it. This clears the way for the following row's intent.
			Intent intent = shadowOf(todo).peekNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			String id = intent.getStringExtra(keys[i]);
			assertEquals(((ToDoEntity) list.getAdapter().getItem(i)).getTable_id(), id);
			next(todo, screens[i].asSubclass(android.app.Activity.class));
		}
	}

	@Test
	public void emptyListShowsNoData() {
		user(ME, "abc123", "刘一");
		ToDoActivity todo = openTodo();
		// With nothing addressed to the new user, the list container stays hidden and the no-data
		// view shows.
		until(() -> todo.findViewById(R.id.ll_noData).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, todo.findViewById(R.id.ll_refresh).getVisibility());
	}
}
