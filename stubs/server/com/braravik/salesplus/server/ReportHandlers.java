package com.braravik.salesplus.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 替身服务端（stubs/server，代替应用自己的服务端）的一部分。
 * 工作报告: 日报/周报/月报的新建与修改、我的/收到的列表、详情、评论，以及新建报告时的工作自动汇总。
 */
public class ReportHandlers {
	private static final String[] TYPES = {"日报", "周报", "月报"};// type 1/2/3 对应的名称
	private static final String ITYPE_SENDEE = "2";// everybody 中接收人的 itype
	private static final String ITYPE_CC = "3";// everybody 中抄送人的 itype

	private final StubServer s;
	// 报告: id, user_id, type (1/2/3), title, summary, plan, target, gather, sendee, cc (id 以逗号分隔), add_time
	private final List<JSONObject> reports = new ArrayList<JSONObject>();
	// 报告id → 评论 (按发表先后)
	private final Map<String, List<JSONObject>> comments = new HashMap<String, List<JSONObject>>();
	// 报告id/用户id → 该用户上次查看时的评论条数
	private final Map<String, Integer> seen = new HashMap<String, Integer>();

	public ReportHandlers(StubServer s) {
		this.s = s;
		s.on("xsb/report/add.action", this::add);
		s.on("xsb/report/find.action", this::find);
		s.on("xsb/report/look.action", this::look);
		s.on("xsb/report/find-comment.action", this::findComment);
		s.on("xsb/report/add-comment.action", this::addComment);
		s.on("xsb/customer/lookusercount.action", this::lookUserCount);
	}

	/** 新建报告；带 id_ 时修改自己报告的总结、计划和目标 */
	private synchronized JSONObject add(StubServer.Req r) {
		String uid = r.user.getString("id");
		if (r.p("id_") != null) {
			JSONObject report = byId(r.p("id_"));
			if (report == null || !uid.equals(report.getString("user_id"))) {
				return StubServer.fail("报告不存在");
			}
			for (String k : new String[]{"summary", "plan", "target"}) {
				if (r.p(k) != null) {
					report.put(k, r.p(k));
				}
			}
			JSONObject o = StubServer.ok();
			o.put("msg", "修改成功");
			return o;
		}
		String type = r.p("type");
		if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type)) {
			return StubServer.fail("报告类型错误");
		}
		if (isBlank(r.p("summary")) || isBlank(r.p("sendee"))) {
			return StubServer.fail("总结和接收人不能为空");
		}
		JSONObject report = new JSONObject();
		report.put("id", s.nextId());
		report.put("user_id", uid);
		report.put("type", type);
		for (String k : new String[]{"title", "summary", "plan", "target", "gather", "sendee", "cc"}) {
			report.put(k, r.p(k) == null ? "" : r.p(k));
		}
		report.put("add_time", s.now());
		reports.add(report);
		comments.put(report.getString("id"), new ArrayList<JSONObject>());
		// 接收人、抄送人的待办
		List<String> to = new ArrayList<String>(Arrays.asList(report.getString("sendee").split(",")));
		to.addAll(Arrays.asList(report.getString("cc").split(",")));
		TodoHandlers.of(s).add("10", report.getString("id"), label(report) + " " + report.getString("title"), r.user, to);
		JSONObject o = StubServer.ok();
		o.put("msg", "发送成功");
		return o;
	}

	/** list_type 1 我发的，2 我作为接收人或抄送人收到的；新的在前 */
	private synchronized JSONObject find(StubServer.Req r) {
		String uid = r.user.getString("id");
		boolean mine = !"2".equals(r.p("list_type"));
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (int i = reports.size() - 1; i >= 0; i--) {
			JSONObject report = reports.get(i);
			if (mine ? uid.equals(report.getString("user_id")) : received(report, uid)) {
				hits.add(report);
			}
		}
		JSONArray rows = new JSONArray();
		for (JSONObject report : StubServer.page(hits, r)) {
			JSONObject row = new JSONObject();
			JSONObject author = s.userById(report.getString("user_id"));
			row.put("id", report.getString("id"));
			row.put("type", label(report));
			row.put("msgnum", unread(report, uid) + "");
			row.put("user_pic", author.getString("user_pic"));
			row.put("uname", author.getString("uname"));
			row.put("title", report.getString("title"));
			row.put("summary", report.getString("summary"));
			rows.add(row);
		}
		JSONObject o = StubServer.ok();
		o.put("total", hits.size());
		o.put("rows", rows);
		return o;
	}

	/** 报告详情及接收人、抄送人；查看后该报告的评论记为已读 */
	private synchronized JSONObject look(StubServer.Req r) {
		String uid = r.user.getString("id");
		JSONObject report = byId(r.p("id_"));
		if (report == null || !(uid.equals(report.getString("user_id")) || received(report, uid))) {
			return StubServer.fail("报告不存在");
		}
		JSONArray everybody = new JSONArray();
		addBodies(everybody, report.getString("sendee"), ITYPE_SENDEE);
		addBodies(everybody, report.getString("cc"), ITYPE_CC);
		JSONObject out = new JSONObject();
		out.put("id", report.getString("id"));
		out.put("type", label(report));
		for (String k : new String[]{"title", "summary", "plan", "target", "gather", "add_time"}) {
			out.put(k, report.getString(k));
		}
		seen.put(report.getString("id") + "/" + uid, comments.get(report.getString("id")).size());
		JSONObject o = StubServer.ok();
		o.put("report", out);
		o.put("everybody", everybody);
		return o;
	}

	/** 评论列表，新的在前 */
	private synchronized JSONObject findComment(StubServer.Req r) {
		String uid = r.user.getString("id");
		JSONObject report = byId(r.p("id_"));
		if (report == null || !(uid.equals(report.getString("user_id")) || received(report, uid))) {
			return StubServer.fail("报告不存在");
		}
		List<JSONObject> all = new ArrayList<JSONObject>(comments.get(report.getString("id")));
		java.util.Collections.reverse(all);
		JSONArray rows = new JSONArray();
		for (JSONObject c : StubServer.page(all, r)) {
			JSONObject author = s.userById(c.getString("user_id"));
			JSONObject row = new JSONObject();
			row.put("uname", author.getString("uname"));
			row.put("user_pic", author.getString("user_pic"));
			row.put("text", c.getString("text"));
			row.put("create_time", c.getString("create_time"));
			rows.add(row);
		}
		JSONObject o = StubServer.ok();
		o.put("total", all.size());
		o.put("rows", rows);
		return o;
	}

	private synchronized JSONObject addComment(StubServer.Req r) {
		String uid = r.user.getString("id");
		JSONObject report = byId(r.p("id_"));
		if (report == null || !(uid.equals(report.getString("user_id")) || received(report, uid))) {
			return StubServer.fail("报告不存在");
		}
		if (isBlank(r.p("text"))) {
			return StubServer.fail("评论内容不能为空");
		}
		JSONObject c = new JSONObject();
		c.put("user_id", uid);
		c.put("text", r.p("text"));
		c.put("create_time", s.now());
		List<JSONObject> list = comments.get(report.getString("id"));
		list.add(c);
		seen.put(report.getString("id") + "/" + uid, list.size());
		JSONObject o = StubServer.ok();
		o.put("msg", "评论成功");
		return o;
	}

	/**
	 * 工作自动汇总：当前用户在 startDate~endDate（"yyyy-MM-dd HH:mm:ss"，按日期含两端）之间新增的客户、
	 * 签到、销售进展和销售计划条数。客户、计划、进展由 CustomerHandlers 统计，签到由 SignHandlers 统计。
	 */
	private JSONObject lookUserCount(StubServer.Req r) {
		String uid = r.user.getString("id");
		String from = day(r.p("startDate")), to = day(r.p("endDate"));
		CustomerHandlers customers = CustomerHandlers.of(s);
		JSONObject count = new JSONObject();
		count.put("customer_num", customers == null ? 0 : customers.customerCount(uid, from, to));
		count.put("signed_num", SignHandlers.of(s).signCount(uid, from, to));
		count.put("progress_num", customers == null ? 0 : customers.progressCount(uid, from, to));
		count.put("plan_num", customers == null ? 0 : customers.planCount(uid, from, to));
		JSONObject o = StubServer.ok();
		o.put("userCount", count);
		return o;
	}

	/** "yyyy-MM-dd HH:mm:ss" 取日期部分；没有时 null（不限） */
	private static String day(String dateTime) {
		return dateTime == null || dateTime.length() < 10 ? null : dateTime.substring(0, 10);
	}

	private JSONObject byId(String id) {
		for (JSONObject report : reports) {
			if (report.getString("id").equals(id)) {
				return report;
			}
		}
		return null;
	}

	private static boolean received(JSONObject report, String uid) {
		return Arrays.asList(report.getString("sendee").split(",")).contains(uid)
				|| Arrays.asList(report.getString("cc").split(",")).contains(uid);
	}

	private static String label(JSONObject report) {
		return TYPES[Integer.parseInt(report.getString("type")) - 1];
	}

	/** 别人在该用户上次查看之后发表的评论条数 */
	private int unread(JSONObject report, String uid) {
		List<JSONObject> list = comments.get(report.getString("id"));
		Integer from = seen.get(report.getString("id") + "/" + uid);
		int n = 0;
		for (int i = from == null ? 0 : from; i < list.size(); i++) {
			if (!uid.equals(list.get(i).getString("user_id"))) {
				n++;
			}
		}
		return n;
	}

	private void addBodies(JSONArray everybody, String ids, String itype) {
		for (String id : ids.split(",")) {
			JSONObject u = s.userById(id);
			if (u != null) {
				JSONObject body = new JSONObject();
				body.put("uid", id);
				body.put("uname", u.getString("uname"));
				body.put("itype", itype);
				everybody.add(body);
			}
		}
	}

	private static boolean isBlank(String v) {
		return v == null || v.trim().isEmpty();
	}
}
