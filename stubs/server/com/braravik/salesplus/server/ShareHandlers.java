package com.braravik.salesplus.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 替身服务端（stubs/server，代替应用自己的服务端）的一部分。
 * 经验分享（xsb/expshare/...）：列表（标题搜索、按点赞数或评论数排序、按标签筛选、分页）、
 * 发布（标签必填，图片经 FileHandlers 挂为附件 td_type_ 6）、标签（seed.json 的 "shareLabels"）、
 * 点赞（再点一次取消）、评论、详情。分享、点赞和评论都在内存里。
 */
public class ShareHandlers {
	/** 分享，新的在前 */
	private final List<Post> posts = Collections.synchronizedList(new ArrayList<Post>());
	private final StubServer s;

	private static class Post {
		String id, userId, title, context, addTime;
		List<String> labelIds;
		final Set<String> likes = Collections.synchronizedSet(new LinkedHashSet<String>());
		final List<JSONObject> comments = Collections.synchronizedList(new ArrayList<JSONObject>());
	}

	public ShareHandlers(final StubServer s) {
		this.s = s;

		s.on("xsb/expshare/querylabel.action", r -> {
			JSONObject o = StubServer.ok();
			o.put("rows", s.seed.getJSONArray("shareLabels"));
			return o;
		});

		s.on("xsb/expshare/addexpshare.action", r -> {
			String title = r.p("share_title");
			String context = r.p("share_context");
			String labels = r.p("label_ids");
			if (title == null || title.trim().isEmpty()) {
				return StubServer.fail("标题不能为空");
			}
			if (context == null || context.trim().isEmpty()) {
				return StubServer.fail("分享内容不能为空");
			}
			if (labels == null || labels.trim().isEmpty()) {
				return StubServer.fail("请添加标签");
			}
			Post p = new Post();
			p.id = s.nextId();
			p.userId = r.user.getString("id");
			p.title = title;
			p.context = context;
			p.addTime = StubServer.now();
			p.labelIds = new ArrayList<String>(Arrays.asList(labels.split(",")));
			FileHandlers.of(s).addFiles("6", p.id, r.p("files"), r.p("inames"));
			posts.add(0, p);
			List<String> colleagues = new ArrayList<String>();
			synchronized (s.users) {
				for (JSONObject u : s.users.values()) {
					if (u.getString("cid").equals(r.user.getString("cid"))) {
						colleagues.add(u.getString("id"));
					}
				}
			}
			TodoHandlers.of(s).add("6", p.id, title, r.user, colleagues);
			JSONObject o = StubServer.ok();
			o.put("msg", "发布成功");
			return o;
		});

		// tag：逗号分隔的标签 id，带其中任一标签的分享；sort 为 praise_count 或 com_count，order 为 desc 或 asc
		s.on("xsb/expshare/expsharelist.action", r -> {
			String key = r.p("share_title_");
			String tag = r.p("tag");
			List<String> tags = tag == null || tag.isEmpty() ? null : Arrays.asList(tag.split(","));
			List<JSONObject> found = new ArrayList<JSONObject>();
			synchronized (posts) {
				for (Post p : posts) {
					if ((key == null || p.title.contains(key)) && (tags == null || !Collections.disjoint(tags, p.labelIds))) {
						found.add(row(p, r.user));
					}
				}
			}
			final String sort = r.p("sort");
			if ("praise_count".equals(sort) || "com_count".equals(sort)) {
				final int sign = "asc".equals(r.p("order")) ? 1 : -1;
				found.sort((a, b) -> sign * Integer.compare(a.getIntValue(sort), b.getIntValue(sort)));
			}
			JSONObject o = StubServer.ok();
			o.put("total", found.size());
			o.put("rows", new JSONArray(new ArrayList<Object>(InfoHandlers.page(found, r))));
			return o;
		});

		s.on("xsb/expshare/findexpshare.action", r -> {
			Post p = post(r.p("id_"));
			if (p == null) {
				return StubServer.fail("该分享不存在");
			}
			JSONObject o = StubServer.ok();
			o.put("expshare", row(p, r.user));
			return o;
		});

		// 点赞；已赞过则取消
		s.on("xsb/expshare/addcountzan.action", r -> {
			Post p = post(r.p("id_"));
			if (p == null) {
				return StubServer.fail("该分享不存在");
			}
			String uid = r.user.getString("id");
			JSONObject o = StubServer.ok();
			if (p.likes.remove(uid)) {
				o.put("msg", "取消点赞");
			} else {
				p.likes.add(uid);
				o.put("msg", "点赞成功");
			}
			return o;
		});

		s.on("xsb/expshare/addcomment.action", r -> {
			Post p = post(r.p("id_"));
			if (p == null) {
				return StubServer.fail("该分享不存在");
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
			p.comments.add(0, c);
			JSONObject o = StubServer.ok();
			o.put("msg", "评论成功");
			return o;
		});

		s.on("xsb/expshare/queryexpsharecomment.action", r -> {
			Post p = post(r.p("td_id_"));
			List<JSONObject> list = p == null ? new ArrayList<JSONObject>() : p.comments;
			JSONObject o = StubServer.ok();
			o.put("total", String.valueOf(list.size()));
			o.put("rows", new JSONArray(new ArrayList<Object>(InfoHandlers.page(list, r))));
			return o;
		});
	}

	private Post post(String id) {
		synchronized (posts) {
			for (Post p : posts) {
				if (p.id.equals(id)) {
					return p;
				}
			}
		}
		return null;
	}

	/** 列表和详情共用的一条：no_zan 为 "0" 表示当前用户赞过 */
	private JSONObject row(Post p, JSONObject me) {
		JSONObject author = s.userById(p.userId);
		List<String> names = new ArrayList<String>();
		JSONArray labels = s.seed.getJSONArray("shareLabels");
		for (int i = 0; i < labels.size(); i++) {
			if (p.labelIds.contains(labels.getJSONObject(i).getString("id"))) {
				names.add(labels.getJSONObject(i).getString("label_name"));
			}
		}
		JSONObject o = new JSONObject(true);
		o.put("id", p.id);
		o.put("uname", author.getString("uname"));
		o.put("user_pic", author.getString("user_pic"));
		o.put("add_time", p.addTime);
		o.put("share_title", p.title);
		o.put("share_context", p.context);
		o.put("labeltag", names.isEmpty() ? null : String.join(",", names));
		o.put("com_count", p.comments.size());
		o.put("praise_count", p.likes.size());
		o.put("no_zan", p.likes.contains(me.getString("id")) ? "0" : "1");
		return o;
	}
}
