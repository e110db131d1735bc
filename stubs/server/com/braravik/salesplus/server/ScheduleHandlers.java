package com.braravik.salesplus.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 替身服务端（stubs/server，代替应用自己的服务端）的一部分。
 * 日程：写日程、我的日程（我写的和我参与的，可按日筛选）、详情、评论。
 */
public class ScheduleHandlers {
	/** 日程 id → 日程（新的在前） */
	private final Map<String, JSONObject> schedules = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
	/** 日程 id → 评论（新的在前） */
	private final Map<String, List<JSONObject>> comments = Collections.synchronizedMap(new LinkedHashMap<String, List<JSONObject>>());
	/** 日程 id + "/" + 用户 id → 该用户看过的评论数 */
	private final Map<String, Integer> seen = Collections.synchronizedMap(new LinkedHashMap<String, Integer>());

	public ScheduleHandlers(final StubServer s) {

		s.on("xsb/schedule/addschedule.action", r -> {
			String start = r.p("start_time"), end = r.p("end_time"), content = r.p("content");
			if (start == null || end == null || start.length() != 19 || end.length() != 19) {
				return StubServer.fail("请选择开始和结束时间");
			}
			// 同为 yyyy-MM-dd HH:mm:ss，按字符串比较即按时间比较
			if (end.compareTo(start) <= 0) {
				return StubServer.fail("结束时间应大于开始时间");
			}
			if (content == null || content.trim().isEmpty()) {
				return StubServer.fail("备注内容不能为空");
			}
			JSONObject o = new JSONObject(true);
			String id = s.nextId();
			o.put("id", id);
			o.put("uid", r.user.getString("id"));
			o.put("start_time", start);
			o.put("end_time", end);
			o.put("content", content);
			o.put("itype", r.p("itype"));
			o.put("userids", TaskHandlers.ids(r.p("userids")));
			synchronized (schedules) {
				Map<String, JSONObject> old = new LinkedHashMap<String, JSONObject>(schedules);
				schedules.clear();
				schedules.put(id, o);
				schedules.putAll(old);
			}
			comments.put(id, new ArrayList<JSONObject>());
			TodoHandlers.of(s).add("1", id, content, r.user, o.getJSONArray("userids"));
			JSONObject reply = StubServer.ok();
			reply.put("msg", "日程创建成功");
			return reply;
		});

		// schedule_time_（yyyy-MM-dd）：只要这一天在开始和结束之间的日程
		s.on("xsb/schedule/infolist.action", r -> {
			String me = r.user.getString("id");
			String day = r.p("schedule_time_");
			List<JSONObject> found = new ArrayList<JSONObject>();
			synchronized (schedules) {
				for (JSONObject o : schedules.values()) {
					if (!member(o, me) || (day != null && !day.isEmpty()
							&& (day.compareTo(o.getString("start_time").substring(0, 10)) < 0
									|| day.compareTo(o.getString("end_time").substring(0, 10)) > 0))) {
						continue;
					}
					JSONObject u = s.userById(o.getString("uid"));
					JSONObject row = new JSONObject(true);
					row.put("id", o.getString("id"));
					row.put("uname", u.getString("uname"));
					row.put("user_pic", u.getString("user_pic"));
					row.put("start_time", o.getString("start_time"));
					row.put("content", o.getString("content"));
					Integer n = seen.get(o.getString("id") + "/" + me);
					row.put("msgnum", comments.get(o.getString("id")).size() - (n == null ? 0 : n));
					found.add(row);
				}
			}
			return TaskHandlers.page(found, r);
		});

		s.on("xsb/schedule/findschedule.action", r -> {
			JSONObject o = r.p("id_") == null ? null : schedules.get(r.p("id_"));
			if (o == null || !member(o, r.user.getString("id"))) {
				return StubServer.fail("日程不存在");
			}
			seen.put(o.getString("id") + "/" + r.user.getString("id"), comments.get(o.getString("id")).size());
			JSONObject u = s.userById(o.getString("uid"));
			JSONObject schedule = new JSONObject(true);
			schedule.put("uname", u.getString("uname"));
			schedule.put("user_pic", u.getString("user_pic"));
			schedule.put("start_time", o.getString("start_time"));
			schedule.put("end_time", o.getString("end_time"));
			schedule.put("content", o.getString("content"));
			JSONArray everybody = new JSONArray();
			for (Object uid : o.getJSONArray("userids")) {
				JSONObject p = s.userById((String) uid);
				if (p != null) {
					JSONObject b = new JSONObject(true);
					b.put("uname", p.getString("uname"));
					b.put("user_pic", p.getString("user_pic"));
					everybody.add(b);
				}
			}
			JSONObject reply = StubServer.ok();
			reply.put("schedule", schedule);
			reply.put("everybody", everybody);
			return reply;
		});

		s.on("xsb/schedule/addschedcomment.action", r -> {
			JSONObject o = r.p("id_") == null ? null : schedules.get(r.p("id_"));
			if (o == null || !member(o, r.user.getString("id"))) {
				return StubServer.fail("日程不存在");
			}
			if (r.p("text") == null || r.p("text").trim().isEmpty()) {
				return StubServer.fail("评论内容不能为空");
			}
			JSONObject c = new JSONObject(true);
			c.put("uname", r.user.getString("uname"));
			c.put("text", r.p("text"));
			c.put("create_time", StubServer.now());
			c.put("user_pic", r.user.getString("user_pic"));
			List<JSONObject> list = comments.get(o.getString("id"));
			list.add(0, c);
			seen.put(o.getString("id") + "/" + r.user.getString("id"), list.size());
			JSONObject reply = StubServer.ok();
			reply.put("msg", "评论成功");
			return reply;
		});

		s.on("xsb/schedule/queryschedcomment.action", r -> {
			List<JSONObject> list = r.p("td_id_") == null ? null : comments.get(r.p("td_id_"));
			if (list == null) {
				return StubServer.fail("日程不存在");
			}
			return TaskHandlers.page(new ArrayList<JSONObject>(list), r);
		});
	}

	/** 写日程的人或参与人 */
	private static boolean member(JSONObject o, String uid) {
		return uid.equals(o.getString("uid")) || o.getJSONArray("userids").contains(uid);
	}
}
