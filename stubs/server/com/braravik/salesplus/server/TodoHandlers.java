package com.braravik.salesplus.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 替身服务端（stubs/server，代替应用自己的服务端）的一部分。
 * 待办事项：各模块存下一条要别人处理的记录时登记给这些人（table_type 1日程 2任务 3签到 6经验分享
 * 7销售计划 8销售进度 9审批 10工作报告）；xsb/messager/todo.action 列出等我处理的，最新在前，分页。
 */
public class TodoHandlers {
	private static final Map<StubServer, TodoHandlers> ALL = Collections.synchronizedMap(new WeakHashMap<StubServer, TodoHandlers>());
	private final List<JSONObject> items = Collections.synchronizedList(new ArrayList<JSONObject>());
	private final StubServer s;

	public static TodoHandlers of(StubServer s) {
		return ALL.get(s);
	}

	public TodoHandlers(StubServer s) {
		this.s = s;
		ALL.put(s, this);
		s.on("xsb/messager/todo.action", r -> {
			String me = r.user.getString("id");
			List<JSONObject> mine = new ArrayList<JSONObject>();
			synchronized (items) {
				for (JSONObject item : items) {
					if (item.getJSONArray("for").contains(me)) {
						mine.add(0, item);
					}
				}
			}
			JSONArray page = new JSONArray();
			for (JSONObject item : StubServer.page(mine, r)) {
				JSONObject row = (JSONObject) item.clone();
				row.remove("for");
				page.add(row);
			}
			JSONObject o = StubServer.ok();
			o.put("rows", page);
			return o;
		});
	}

	/** 登记一条待办：from 发起，交给 to 中的每个人（发起人自己除外） */
	public void add(String tableType, String tableId, String title, JSONObject from, Iterable<?> to) {
		JSONArray users = new JSONArray();
		for (Object id : to) {
			if (id != null && s.userById(id.toString()) != null && !id.toString().equals(from.getString("id"))
					&& !users.contains(id.toString())) {
				users.add(id.toString());
			}
		}
		JSONObject item = new JSONObject(true);
		item.put("table_type", tableType);
		item.put("table_id", tableId);
		item.put("title", title);
		item.put("uname", from.getString("uname"));
		item.put("create_time", StubServer.now());
		item.put("for", users);
		items.add(item);
	}
}
