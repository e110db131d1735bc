package com.braravik.salesplus.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 替身服务端（stubs/server，代替应用自己的服务端）的一部分。
 * 客户与销售（xsb/customer/...）：客户、销售计划与进度、评论、联系人、团队与下属统计。
 * 类型和状态上传的是编号（从 1 起），存下并返回的是标签（与 res/values/arrays_clients.xml 同序）。
 * 下属：同公司、部门是自己的部门或其下级部门（按种子 departments 的 pid）的同事，不含自己。
 */
public class CustomerHandlers {
	/** 客户类型标签（编号 1..） */
	public static final String[] TYPES = { "普通客户", "重点客户", "VIP客户" };
	/** 客户状态标签（编号 1..） */
	public static final String[] STATUSES = { "初步接触", "需求确认", "方案报价", "商务谈判", "签约成交", "已流失" };
	/** 算作成交的状态 */
	public static final String SIGNED = "签约成交";

	/** 客户 id → 客户 */
	public final Map<String, JSONObject> customers = new LinkedHashMap<String, JSONObject>();
	/** 销售计划、销售进度：id, customer_id, user_id, text, create_time */
	public final List<JSONObject> plans = new ArrayList<JSONObject>();
	public final List<JSONObject> progresses = new ArrayList<JSONObject>();
	/** 评论：td_id, qt（1 计划，2 进度）, user_id, text, create_time */
	public final List<JSONObject> comments = new ArrayList<JSONObject>();
	/** 联系人 id → 联系人（customer_id, name, phone, job, telephone, email, QQ, wechat） */
	public final Map<String, JSONObject> contacts = new LinkedHashMap<String, JSONObject>();
	private final StubServer s;
	/** 各服务器的客户处理器（其他模块经 of 取来统计） */
	private static final Map<StubServer, CustomerHandlers> ALL = Collections.synchronizedMap(new WeakHashMap<StubServer, CustomerHandlers>());

	/** 该服务器登记的客户处理器 */
	public static CustomerHandlers of(StubServer s) {
		return ALL.get(s);
	}

	public CustomerHandlers(final StubServer s) {
		this.s = s;
		ALL.put(s, this);

		// qt "false"：团队（自己和下属）的客户；qt "true"：自己的，或带 user_id 时某个下属的
		on("querycustomer", r -> {
			List<String> owners = new ArrayList<String>();
			String userId = r.p("user_id");
			if ("false".equals(r.p("qt"))) {
				owners = team(r.user);
				if (owners.size() == 1) {
					return StubServer.fail("您还没有设置下属信息");
				}
			} else if (userId != null && !userId.isEmpty()) {
				if (!team(r.user).contains(userId)) {
					return StubServer.fail("无权查看该同事的客户");
				}
				owners.add(userId);
			} else {
				owners.add(r.user.getString("id"));
			}
			String name = r.p("customer_name_");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject c : customers.values()) {
				if (owners.contains(c.getString("belong_user"))
						&& (name == null || c.getString("customer_name").contains(name))) {
					found.add(0, row(c));
				}
			}
			return page(found, r);
		});

		on("addcustomer", r -> {
			JSONObject c = new JSONObject(true);
			String err = fill(c, r);
			if (err != null) {
				return StubServer.fail(err);
			}
			c.put("id", s.nextId());
			c.put("cid", r.user.getString("cid"));
			c.put("create_user", r.user.getString("id"));
			c.put("create_time", StubServer.now());
			customers.put(c.getString("id"), c);
			// 新建客户时填的联系人记为客户的第一个联系人
			if (!str(r, "contact_name").isEmpty()) {
				JSONObject p = new JSONObject(true);
				p.put("id", s.nextId());
				p.put("customer_id", c.getString("id"));
				p.put("name", str(r, "contact_name"));
				p.put("phone", str(r, "contact_phone"));
				p.put("job", "");
				p.put("telephone", str(r, "tel_phone"));
				p.put("email", "");
				p.put("QQ", "");
				p.put("wechat", "");
				contacts.put(p.getString("id"), p);
			}
			return msg("添加成功");
		});

		on("lookcustomer", r -> {
			JSONObject c = customer(r, r.p("id_"));
			if (c == null) {
				return StubServer.fail("客户不存在");
			}
			JSONObject o = StubServer.ok();
			o.put("customer", c.clone());
			return o;
		});

		on("updatecustomer", r -> {
			JSONObject c = customer(r, r.p("id_"));
			if (c == null) {
				return StubServer.fail("客户不存在");
			}
			JSONObject changed = (JSONObject) c.clone();
			String err = fill(changed, r);
			if (err != null) {
				return StubServer.fail(err);
			}
			c.putAll(changed);
			return msg("修改成功");
		});

		// 详情页的下拉框：只改类型或只改状态
		on("updatecustomerproperty", r -> {
			JSONObject c = customer(r, r.p("id_"));
			if (c == null) {
				return StubServer.fail("客户不存在");
			}
			String type = r.p("customer_type") == null ? null : label(TYPES, r.p("customer_type"));
			String status = r.p("istatus") == null ? null : label(STATUSES, r.p("istatus"));
			if (type == null && status == null) {
				return StubServer.fail("客户类型或状态不正确");
			}
			if (type != null) {
				c.put("customer_type", type);
			}
			if (status != null) {
				c.put("istatus", status);
			}
			return StubServer.ok();
		});

		on("querysalesplan", r -> queryRecords(r, plans));
		on("querysalesprogress", r -> queryRecords(r, progresses));
		on("addsalesplan", r -> addRecord(r, plans));
		on("addsalesprogress", r -> addRecord(r, progresses));
		on("looksplanInfo", r -> lookRecord(r, plans, "salesPlan"));
		on("looksprogressInfo", r -> lookRecord(r, progresses, "salesProgress"));

		// 计划（qt 1）或进度（qt 2）的评论，先发的在前
		on("querycomment", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject m : comments) {
				if (m.getString("td_id").equals(r.p("td_id_")) && m.getString("qt").equals(r.p("qt"))) {
					JSONObject u = s.userById(m.getString("user_id"));
					JSONObject o = new JSONObject(true);
					o.put("uname", u.getString("uname"));
					o.put("text", m.getString("text"));
					o.put("create_time", m.getString("create_time"));
					o.put("user_pic", u.getString("user_pic"));
					rows.add(o);
				}
			}
			JSONObject o = StubServer.ok();
			o.put("rows", rows);
			return o;
		});

		on("addsplancomment", r -> {
			String qt = r.p("qt");
			if (record("1".equals(qt) ? plans : "2".equals(qt) ? progresses : null, r, r.p("id_")) == null) {
				return StubServer.fail("销售计划或进度不存在");
			}
			if (str(r, "text").trim().isEmpty()) {
				return StubServer.fail("评论内容不能为空");
			}
			JSONObject m = new JSONObject(true);
			m.put("td_id", r.p("id_"));
			m.put("qt", qt);
			m.put("user_id", r.user.getString("id"));
			m.put("text", r.p("text"));
			m.put("create_time", StubServer.now());
			comments.add(m);
			return msg("评论成功");
		});

		// 团队（自己和下属）的客户数、本月新增、成交数
		on("lookymyteamcount", r -> {
			List<String> team = team(r.user);
			JSONObject o = StubServer.ok();
			o.put("team", counts(team, "customer_num"));
			return o;
		});

		on("querysubordinates", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject u : subordinates(r.user)) {
				JSONObject o = counts(Collections.singletonList(u.getString("id")), "custom_num");
				o.put("id", u.getString("id"));
				o.put("user_pic", u.getString("user_pic"));
				o.put("uname", u.getString("uname"));
				rows.add(o);
			}
			return page(rows, r);
		});

		on("querycontactorlist", r -> {
			if (customer(r, r.p("customer_id_")) == null) {
				return StubServer.fail("客户不存在");
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject p : contacts.values()) {
				if (p.getString("customer_id").equals(r.p("customer_id_"))) {
					rows.add((JSONObject) p.clone());
				}
			}
			JSONObject o = StubServer.ok();
			o.put("rows", rows);
			return o;
		});

		on("addcontactperson", r -> {
			if (customer(r, r.p("id_")) == null) {
				return StubServer.fail("客户不存在");
			}
			JSONObject p = new JSONObject(true);
			p.put("customer_id", r.p("id_"));
			String err = fillContact(p, r);
			if (err != null) {
				return StubServer.fail(err);
			}
			p.put("id", s.nextId());
			contacts.put(p.getString("id"), p);
			return msg("添加成功");
		});

		on("lookcontactperson", r -> {
			JSONObject p = contact(r);
			if (p == null) {
				return StubServer.fail("联系人不存在");
			}
			JSONObject o = StubServer.ok();
			o.put("contact_person", p.clone());
			return o;
		});

		on("updatecontactperson", r -> {
			JSONObject p = contact(r);
			if (p == null) {
				return StubServer.fail("联系人不存在");
			}
			JSONObject changed = (JSONObject) p.clone();
			String err = fillContact(changed, r);
			if (err != null) {
				return StubServer.fail(err);
			}
			p.putAll(changed);
			return msg("修改成功");
		});
	}

	// ---------------------------------------------------------------- 统计（供其他模块调用）

	/** 某人在两个日期（"yyyy-MM-dd"，含两端；null 不限）之间新增的归属于他的客户数 */
	public synchronized int customerCount(String userId, String from, String to) {
		return count(customers.values(), "belong_user", userId, from, to);
	}

	/** 某人在两个日期之间写的销售计划数 */
	public synchronized int planCount(String userId, String from, String to) {
		return count(plans, "user_id", userId, from, to);
	}

	/** 某人在两个日期之间写的销售进度数 */
	public synchronized int progressCount(String userId, String from, String to) {
		return count(progresses, "user_id", userId, from, to);
	}

	private static int count(Iterable<JSONObject> items, String key, String userId, String from, String to) {
		int n = 0;
		for (JSONObject o : items) {
			String day = o.getString("create_time").substring(0, 10);
			if (o.getString(key).equals(userId) && (from == null || day.compareTo(from) >= 0)
					&& (to == null || day.compareTo(to) <= 0)) {
				n++;
			}
		}
		return n;
	}

	// ---------------------------------------------------------------- 帮手

	/** 登记路径 xsb/customer/NAME.action；处理时锁住本对象 */
	private void on(String name, StubServer.Action action) {
		s.on("xsb/customer/" + name + ".action", r -> {
			synchronized (this) {
				return action.handle(r);
			}
		});
	}

	private static JSONObject msg(String msg) {
		JSONObject o = StubServer.ok();
		o.put("msg", msg);
		return o;
	}

	private static String str(StubServer.Req r, String name) {
		return r.p(name) == null ? "" : r.p(name);
	}

	/** 编号（从 1 起）→ 标签，不合法时 null */
	private static String label(String[] items, String number) {
		try {
			return items[Integer.parseInt(number) - 1];
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** 新建与修改客户共用：校验并写入表单字段，返回错误信息或 null */
	private String fill(JSONObject c, StubServer.Req r) {
		String type = label(TYPES, r.p("customer_type"));
		String status = label(STATUSES, r.p("istatus"));
		JSONObject owner = s.userById(r.p("belong_user"));
		if (str(r, "customer_name").trim().isEmpty()) {
			return "客户名称不能为空";
		} else if (type == null || status == null) {
			return "客户类型或状态不正确";
		} else if (owner == null || !owner.getString("cid").equals(r.user.getString("cid"))) {
			return "归属人不存在";
		}
		c.put("customer_name", r.p("customer_name"));
		c.put("customer_type", type);
		c.put("istatus", status);
		c.put("belong_user", owner.getString("id"));
		for (String key : new String[] { "full_name", "number", "address", "website", "brief", "remarks" }) {
			c.put(key, str(r, key));
		}
		return null;
	}

	/** 新建与修改联系人共用 */
	private static String fillContact(JSONObject p, StubServer.Req r) {
		if (str(r, "name").trim().isEmpty()) {
			return "姓名不能为空";
		} else if (str(r, "phone").trim().isEmpty()) {
			return "手机号不能为空";
		}
		for (String key : new String[] { "name", "phone", "job", "telephone", "email", "QQ", "wechat" }) {
			p.put(key, str(r, key));
		}
		return null;
	}

	/** 本公司的客户，没有时 null */
	private JSONObject customer(StubServer.Req r, String id) {
		JSONObject c = id == null ? null : customers.get(id);
		return c != null && c.getString("cid").equals(r.user.getString("cid")) ? c : null;
	}

	private JSONObject contact(StubServer.Req r) {
		JSONObject p = r.p("id_") == null ? null : contacts.get(r.p("id_"));
		return p != null && customer(r, p.getString("customer_id")) != null ? p : null;
	}

	/** 列表中的一行 */
	private JSONObject row(JSONObject c) {
		JSONObject o = new JSONObject(true);
		o.put("id", c.getString("id"));
		o.put("customer_name", c.getString("customer_name"));
		o.put("uname", s.userById(c.getString("belong_user")).getString("uname"));
		o.put("customer_type", c.getString("customer_type"));
		o.put("istatus", c.getString("istatus"));
		o.put("belong_user", c.getString("belong_user"));
		// 今天新建的显示“新”标记
		o.put("is_new", c.getString("create_time").startsWith(StubServer.now().substring(0, 10)) ? "true" : "false");
		return o;
	}

	/** 分页回复：rows 与 total（字符串）；page 从 1 起，0 当作 1 */
	private static JSONObject page(List<JSONObject> all, StubServer.Req r) {
		JSONObject o = StubServer.ok();
		o.put("rows", new JSONArray(new ArrayList<Object>(StubServer.page(all, r))));
		o.put("total", String.valueOf(all.size()));
		return o;
	}

	/** 客户数、本月新增、成交数；客户数的键名由调用方给（团队 customer_num，下属 custom_num） */
	private JSONObject counts(List<String> owners, String totalKey) {
		int total = 0, month = 0, signed = 0;
		String thisMonth = StubServer.now().substring(0, 7);
		for (JSONObject c : customers.values()) {
			if (owners.contains(c.getString("belong_user"))) {
				total++;
				month += c.getString("create_time").startsWith(thisMonth) ? 1 : 0;
				signed += SIGNED.equals(c.getString("istatus")) ? 1 : 0;
			}
		}
		JSONObject o = new JSONObject(true);
		o.put(totalKey, String.valueOf(total));
		o.put("month_num", String.valueOf(month));
		o.put("signed_num", String.valueOf(signed));
		return o;
	}

	/** 自己和下属的 id */
	private List<String> team(JSONObject user) {
		List<String> ids = new ArrayList<String>();
		ids.add(user.getString("id"));
		for (JSONObject u : subordinates(user)) {
			ids.add(u.getString("id"));
		}
		return ids;
	}

	/** 同公司、部门在自己部门之内或之下的同事 */
	private List<JSONObject> subordinates(JSONObject user) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		String top = user.getString("branch_id");
		synchronized (s.users) {
			for (JSONObject u : s.users.values()) {
				if (!top.isEmpty() && !u.getString("id").equals(user.getString("id"))
						&& u.getString("cid").equals(user.getString("cid")) && under(u.getString("branch_id"), top)) {
					list.add(u);
				}
			}
		}
		return list;
	}

	/** 部门 branch 是否是 top 或在它之下（沿种子 departments 的 pid 向上找） */
	private boolean under(String branch, String top) {
		JSONArray deps = s.seed.getJSONArray("departments");
		for (int guard = 0; branch != null && !branch.isEmpty() && guard <= deps.size(); guard++) {
			if (branch.equals(top)) {
				return true;
			}
			String parent = null;
			for (int i = 0; i < deps.size(); i++) {
				if (deps.getJSONObject(i).getString("id").equals(branch)) {
					parent = deps.getJSONObject(i).getString("pid");
				}
			}
			branch = parent;
		}
		return false;
	}

	// ---------------------------------------------------------------- 计划与进度

	/** 本公司客户的一条计划或进度，没有时 null */
	private JSONObject record(List<JSONObject> list, StubServer.Req r, String id) {
		for (int i = 0; list != null && i < list.size(); i++) {
			if (list.get(i).getString("id").equals(id) && customer(r, list.get(i).getString("customer_id")) != null) {
				return list.get(i);
			}
		}
		return null;
	}

	/** 客户的计划或进度，新的在前 */
	private JSONObject queryRecords(StubServer.Req r, List<JSONObject> list) {
		JSONObject c = customer(r, r.p("customer_id_"));
		if (c == null) {
			return StubServer.fail("客户不存在");
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject e : list) {
			if (e.getString("customer_id").equals(c.getString("id"))) {
				JSONObject o = new JSONObject(true);
				o.put("id", e.getString("id"));
				o.put("user_pic", s.userById(e.getString("user_id")).getString("user_pic"));
				o.put("customer_name", c.getString("customer_name"));
				o.put("create_time", e.getString("create_time"));
				o.put("text", e.getString("text"));
				rows.add(0, o);
			}
		}
		return page(rows, r);
	}

	private JSONObject addRecord(StubServer.Req r, List<JSONObject> list) {
		if (customer(r, r.p("customer_id")) == null) {
			return StubServer.fail("客户不存在");
		}
		if (str(r, "text").trim().isEmpty()) {
			return StubServer.fail("内容不能为空");
		}
		JSONObject e = new JSONObject(true);
		e.put("id", s.nextId());
		e.put("customer_id", r.p("customer_id"));
		e.put("user_id", r.user.getString("id"));
		e.put("text", r.p("text"));
		e.put("create_time", StubServer.now());
		list.add(e);
		// 别人给我的客户加的计划、进度，等我查看
		TodoHandlers.of(s).add(list == plans ? "7" : "8", e.getString("id"), r.p("text"), r.user,
				Collections.singletonList(customer(r, r.p("customer_id")).getString("belong_user")));
		return msg("添加成功");
	}

	private JSONObject lookRecord(StubServer.Req r, List<JSONObject> list, String key) {
		JSONObject e = record(list, r, r.p("id_"));
		if (e == null) {
			return StubServer.fail("销售计划或进度不存在");
		}
		JSONObject o = new JSONObject(true);
		o.put("id", e.getString("id"));
		o.put("customer_name", customers.get(e.getString("customer_id")).getString("customer_name"));
		o.put("uname", s.userById(e.getString("user_id")).getString("uname"));
		o.put("text", e.getString("text"));
		o.put("create_time", e.getString("create_time"));
		JSONObject reply = StubServer.ok();
		reply.put(key, o);
		return reply;
	}
}
