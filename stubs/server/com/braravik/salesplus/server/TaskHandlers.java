package com.braravik.salesplus.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 替身服务端（stubs/server，代替应用自己的服务端）的一部分。
 * 任务：发起、已发/收到列表（标题搜索、状态筛选）、详情、评论（回复、催一下）、完成并评分、停止循环。
 * 附件登记到 filelist（td_type_ "2"）。
 */
public class TaskHandlers {
	static final String[] CYCEL = { "无", "按日", "按周", "按月" };
	static final String[] MATTER = { "不重要不紧急", "重要", "紧急", "重要紧急" };
	static final String[] ISTATUS = { "未完成", "已完成" };

	/** 任务 id → 任务（新的在前） */
	private final Map<String, JSONObject> tasks = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
	/** 任务 id → 评论 */
	private final Map<String, List<JSONObject>> comments = Collections.synchronizedMap(new LinkedHashMap<String, List<JSONObject>>());
	/** 任务 id + "/" + 用户 id → 该用户看过的评论数 */
	private final Map<String, Integer> seen = Collections.synchronizedMap(new LinkedHashMap<String, Integer>());
	private final StubServer s;

	public TaskHandlers(final StubServer s) {
		this.s = s;

		s.on("xsb/usertask/add.action", r -> {
			String title = r.p("task_title");
			if (title == null || title.trim().isEmpty()) {
				return StubServer.fail("任务标题不能为空");
			}
			if (s.userById(r.p("principal")) == null) {
				return StubServer.fail("请选择负责人");
			}
			JSONObject t = new JSONObject(true);
			String id = s.nextId();
			t.put("id", id);
			t.put("task_title", title);
			t.put("task_describe", r.p("task_describe") == null ? "" : r.p("task_describe"));
			t.put("over_time", r.p("over_time"));
			t.put("cycel", index(r.p("cycel"), CYCEL));
			t.put("matter", index(r.p("matter"), MATTER));
			t.put("istatus", 1);
			t.put("rstatus", "启用");
			t.put("sender", r.user.getString("id"));
			t.put("principal", r.p("principal"));
			t.put("supervisor", ids(r.p("supervisor")));
			t.put("perticipants", ids(r.p("perticipants")));
			t.put("add_time", StubServer.now());
			synchronized (tasks) {
				Map<String, JSONObject> old = new LinkedHashMap<String, JSONObject>(tasks);
				tasks.clear();
				tasks.put(id, t);
				tasks.putAll(old);
			}
			comments.put(id, new ArrayList<JSONObject>());
			FileHandlers.of(s).addFiles("2", id, r.p("files"), r.p("inames"));
			JSONArray to = ids(r.p("principal") + "," + r.p("supervisor") + "," + r.p("perticipants"));
			TodoHandlers.of(s).add("2", id, title, r.user, to);
			JSONObject o = StubServer.ok();
			o.put("msg", "发起任务成功");
			return o;
		});

		// list_type 1 我发的，2 我负责、监督或参与的
		s.on("xsb/usertask/find.action", r -> {
			String me = r.user.getString("id");
			String search = r.p("task_title_L");
			String status = r.p("istatus_");
			List<JSONObject> found = new ArrayList<JSONObject>();
			synchronized (tasks) {
				for (JSONObject t : tasks.values()) {
					boolean mine = "1".equals(r.p("list_type")) ? me.equals(t.getString("sender")) : isReceiver(t, me);
					if (!mine || (search != null && !t.getString("task_title").contains(search))
							|| (status != null && !status.equals(t.getString("istatus")))) {
						continue;
					}
					JSONObject row = new JSONObject(true);
					row.put("id", t.getString("id"));
					row.put("task_title", t.getString("task_title"));
					row.put("uname", s.userById(t.getString("sender")).getString("uname"));
					row.put("matter", MATTER[t.getIntValue("matter") - 1]);
					row.put("istatus", ISTATUS[t.getIntValue("istatus") - 1]);
					row.put("msgnum", unread(t.getString("id"), me));
					found.add(row);
				}
			}
			return page(found, r);
		});

		s.on("xsb/usertask/look.action", r -> {
			JSONObject t = task(r.p("id_"));
			String me = r.user.getString("id");
			if (t == null || !(me.equals(t.getString("sender")) || isReceiver(t, me))) {
				return StubServer.fail("任务不存在");
			}
			seen.put(t.getString("id") + "/" + me, comments.get(t.getString("id")).size());
			JSONObject u = new JSONObject(true);
			u.put("task_title", t.getString("task_title"));
			u.put("task_describe", t.getString("task_describe"));
			u.put("over_time", t.getString("over_time"));
			u.put("istatus", ISTATUS[t.getIntValue("istatus") - 1]);
			u.put("cycel", CYCEL[t.getIntValue("cycel") - 1]);
			u.put("rstatus", t.getIntValue("cycel") == 1 ? null : t.getString("rstatus"));
			u.put("comment", t.getString("comment"));
			u.put("score", t.getString("score"));
			JSONArray everybody = new JSONArray();
			everybody.add(body(t.getString("sender"), ITYPE_SENDER));
			everybody.add(body(t.getString("principal"), ITYPE_PRINCIPAL));
			for (Object uid : t.getJSONArray("supervisor")) {
				everybody.add(body((String) uid, ITYPE_SUPERVISOR));
			}
			for (Object uid : t.getJSONArray("perticipants")) {
				everybody.add(body((String) uid, ITYPE_PARTICIPANT));
			}
			JSONObject o = StubServer.ok();
			o.put("usertask", u);
			o.put("everybody", everybody);
			return o;
		});

		s.on("xsb/usertask/add-comment.action", r -> {
			JSONObject t = task(r.p("id_"));
			String text = r.p("text");
			if (t == null) {
				return StubServer.fail("任务不存在");
			}
			if (text == null || text.trim().isEmpty()) {
				return StubServer.fail("评论内容不能为空");
			}
			JSONObject c = new JSONObject(true);
			c.put("user_id", r.user.getString("id"));
			c.put("uname", r.user.getString("uname"));
			c.put("text", text);
			c.put("create_time", StubServer.now());
			c.put("user_pic", r.user.getString("user_pic"));
			List<JSONObject> list = comments.get(t.getString("id"));
			list.add(0, c);
			seen.put(t.getString("id") + "/" + r.user.getString("id"), list.size());
			JSONObject o = StubServer.ok();
			o.put("msg", "评论成功");
			return o;
		});

		s.on("xsb/usertask/find-comment.action", r -> {
			JSONObject t = task(r.p("id_"));
			if (t == null) {
				return StubServer.fail("任务不存在");
			}
			return page(new ArrayList<JSONObject>(comments.get(t.getString("id"))), r);
		});

		// 只有发起人能完成任务，评分 1-5
		s.on("xsb/usertask/complete.action", r -> {
			JSONObject t = task(r.p("id_"));
			if (t == null || !r.user.getString("id").equals(t.getString("sender"))) {
				return StubServer.fail("只有发起人能完成任务");
			}
			if (t.getIntValue("istatus") == 2) {
				return StubServer.fail("任务已完成");
			}
			int score = r.p("score") == null ? 0 : Integer.parseInt(r.p("score"));
			if (score < 1 || score > 5) {
				return StubServer.fail("评分不能为空");
			}
			t.put("istatus", 2);
			t.put("score", String.valueOf(score));
			t.put("comment", r.p("comment") == null ? "" : r.p("comment"));
			JSONObject o = StubServer.ok();
			o.put("msg", "评价成功");
			return o;
		});

		s.on("xsb/usertask/stop.action", r -> {
			JSONObject t = task(r.p("id_"));
			if (t == null || t.getIntValue("cycel") == 1) {
				return StubServer.fail("不是循环任务");
			}
			t.put("rstatus", "停用");
			JSONObject o = StubServer.ok();
			o.put("msg", "已停止循环");
			return o;
		});
	}

	// 人员类型（PublicMethod.getTypeByIType 读的值）
	static final String ITYPE_PRINCIPAL = "1", ITYPE_SUPERVISOR = "6", ITYPE_PARTICIPANT = "7", ITYPE_SENDER = "4";

	private JSONObject task(String id) {
		return id == null ? null : tasks.get(id);
	}

	private boolean isReceiver(JSONObject t, String uid) {
		return uid.equals(t.getString("principal")) || t.getJSONArray("supervisor").contains(uid)
				|| t.getJSONArray("perticipants").contains(uid);
	}

	private int unread(String taskId, String uid) {
		Integer n = seen.get(taskId + "/" + uid);
		return comments.get(taskId).size() - (n == null ? 0 : n);
	}

	private JSONObject body(String uid, String itype) {
		JSONObject b = new JSONObject(true);
		b.put("uid", uid);
		b.put("uname", s.userById(uid).getString("uname"));
		b.put("itype", itype);
		return b;
	}

	/** "1".."n" 或标签 → 1..n（其他为 1） */
	static int index(String v, String[] labels) {
		int i = Arrays.asList(labels).indexOf(v);
		if (i >= 0) {
			return i + 1;
		}
		try {
			int n = Integer.parseInt(v);
			return n >= 1 && n <= labels.length ? n : 1;
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	static JSONArray ids(String csv) {
		JSONArray a = new JSONArray();
		if (csv != null) {
			for (String id : csv.split(",")) {
				if (!id.trim().isEmpty()) {
					a.add(id.trim());
				}
			}
		}
		return a;
	}

	/** 按 page/rows 取一页，放在 rows 里 */
	static JSONObject page(List<JSONObject> all, StubServer.Req r) {
		JSONObject o = StubServer.ok();
		o.put("rows", new JSONArray(new ArrayList<Object>(StubServer.page(all, r))));
		o.put("total", all.size());
		return o;
	}
}
