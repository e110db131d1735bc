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
 * 信息中心（xsb/information/...）：类别与下一级类别、文章（按类别、标题搜索、分页）、
 * 文章详情、附件、评论。类别和文章来自 seed.json 的 "info"，评论在内存里。
 */
public class InfoHandlers {
	/** 文章 id → 评论（新的在前） */
	private final Map<String, List<JSONObject>> comments = Collections.synchronizedMap(new LinkedHashMap<String, List<JSONObject>>());
	private final StubServer s;

	public InfoHandlers(final StubServer s) {
		this.s = s;

		// fid_ 为 "0" 是顶层类别，否则是该类别的下一级
		s.on("xsb/information/infotype.action", r -> {
			JSONArray rows = new JSONArray();
			JSONArray types = info().getJSONArray("types");
			for (int i = 0; i < types.size(); i++) {
				JSONObject t = types.getJSONObject(i);
				if (t.getString("fid").equals(r.p("fid_"))) {
					JSONObject row = new JSONObject(true);
					row.put("id", t.getString("id"));
					row.put("information_type_name", t.getString("information_type_name"));
					row.put("company_id", s.seed.getJSONObject("company").getString("id"));
					rows.add(row);
				}
			}
			JSONObject o = StubServer.ok();
			o.put("rows", rows);
			return o;
		});

		// 一个类别的文章，新的在前；information_title_L 是标题里包含的文字
		s.on("xsb/information/information.action", r -> {
			String key = r.p("information_title_L");
			List<JSONObject> found = new ArrayList<JSONObject>();
			JSONArray articles = info().getJSONArray("articles");
			for (int i = 0; i < articles.size(); i++) {
				JSONObject a = articles.getJSONObject(i);
				if (a.getString("information_type_id").equals(r.p("information_type_id_"))
						&& (key == null || a.getString("information_title").contains(key))) {
					found.add(a);
				}
			}
			found.sort((a, b) -> b.getString("release_time").compareTo(a.getString("release_time")));
			JSONArray rows = new JSONArray();
			for (JSONObject a : page(found, r)) {
				JSONObject row = new JSONObject(true);
				row.put("id", a.getString("id"));
				row.put("information_title", a.getString("information_title"));
				row.put("release_time", a.getString("release_time"));
				row.put("information_content", a.getString("information_content"));
				rows.add(row);
			}
			JSONObject o = StubServer.ok();
			o.put("total", found.size());
			o.put("rows", rows);
			return o;
		});

		s.on("xsb/information/findinfo.action", r -> {
			JSONObject a = article(r.p("id_"));
			if (a == null) {
				return StubServer.fail("该信息不存在");
			}
			JSONObject row = new JSONObject(true);
			row.putAll(a);
			row.put("information_type_name", typeName(a.getString("information_type_id")));
			JSONArray rows = new JSONArray();
			rows.add(row);
			JSONObject o = StubServer.ok();
			o.put("rows", rows);
			return o;
		});

		// 种子里的文章没有附件
		s.on("xsb/information/queryinfofile.action", r -> {
			JSONObject a = article(r.p("td_id_"));
			JSONObject o = StubServer.ok();
			o.put("rows", a != null && a.getJSONArray("files") != null ? a.getJSONArray("files") : new JSONArray());
			return o;
		});

		s.on("xsb/information/queryinfocomment.action", r -> {
			List<JSONObject> list = comments(r.p("td_id_"));
			JSONObject o = StubServer.ok();
			o.put("total", list.size());
			o.put("rows", new JSONArray(new ArrayList<Object>(page(list, r))));
			return o;
		});

		s.on("xsb/information/addinfocomment.action", r -> {
			JSONObject a = article(r.p("id_"));
			if (a == null) {
				return StubServer.fail("该信息不存在");
			}
			if (!"1".equals(a.getString("is_commentNum"))) {
				return StubServer.fail("该信息不允许评论");
			}
			String text = r.p("text");
			if (text == null || text.trim().isEmpty()) {
				return StubServer.fail("评论内容不能为空");
			}
			JSONObject c = new JSONObject(true);
			c.put("id", s.nextId());
			c.put("uname", r.user.getString("uname"));
			c.put("user_pic", r.user.getString("user_pic"));
			c.put("text", text);
			c.put("create_time", StubServer.now());
			comments(a.getString("id")).add(0, c);
			JSONObject o = StubServer.ok();
			o.put("msg", "评论成功");
			return o;
		});
	}

	private JSONObject info() {
		return s.seed.getJSONObject("info");
	}

	private JSONObject article(String id) {
		JSONArray articles = info().getJSONArray("articles");
		for (int i = 0; i < articles.size(); i++) {
			if (articles.getJSONObject(i).getString("id").equals(id)) {
				return articles.getJSONObject(i);
			}
		}
		return null;
	}

	private String typeName(String typeId) {
		JSONArray types = info().getJSONArray("types");
		for (int i = 0; i < types.size(); i++) {
			if (types.getJSONObject(i).getString("id").equals(typeId)) {
				return types.getJSONObject(i).getString("information_type_name");
			}
		}
		return "";
	}

	private List<JSONObject> comments(String id) {
		synchronized (comments) {
			List<JSONObject> list = comments.get(id);
			if (list == null) {
				list = Collections.synchronizedList(new ArrayList<JSONObject>());
				comments.put(id, list);
			}
			return list;
		}
	}

	/** 按 page（从 1 起）、rows 取一页；没给时取全部 */
	static List<JSONObject> page(List<JSONObject> all, StubServer.Req r) {
		if (r.p("page") == null || r.p("rows") == null) {
			return new ArrayList<JSONObject>(all);
		}
		synchronized (all) {
			return StubServer.page(all, r);
		}
	}
}
