package com.braravik.salesplus.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 替身服务端（stubs/server，代替应用自己的服务端）的一部分。
 * 审批：类型（seed.json 的 approvalTypes）、发起、列表、详情、审批（同意可转交下一审批人）、抄送。
 * 附件由 FileHandlers 保存（td_type_ 9）。每条审批在内存中保存 approval 字段、批复记录 log（最后一条待审批的是当前审批人）与抄送人。
 * 列表的 msgnum 是该用户上次查看详情之后别人的发起与批复条数。
 */
public class ApproveHandlers {
	/** 详情 everybody 的 itype：发起人、抄送人、批复人（PublicMethod.getTypeByIType 的编码） */
	static final String IT_APPLY = "4", IT_CC = "3", IT_REPLY = "5";
	/** 筛选 approval_istatus_ 1/2/3 对应的状态 */
	static final String[] STATUS = {"待审批", "同意", "不同意"};

	final StubServer s;
	final List<Approval> approvals = new ArrayList<Approval>();

	static class Approval {
		String id, typeId, iname, content, uid, addTime, status = STATUS[0];
		JSONArray log = new JSONArray();
		Set<String> cc = new LinkedHashSet<String>();
		/** 每个用户上次查看详情时 events 的条数 */
		Map<String, Integer> seen = new HashMap<String, Integer>();
	}

	public ApproveHandlers(StubServer server) {
		s = server;
		s.on("xsb/approval/find-type.action", r -> {
			JSONObject o = s.ok();
			o.put("rows", types());
			return o;
		});
		s.on("xsb/approval/add.action", this::add);
		s.on("xsb/approval/find.action", this::find);
		s.on("xsb/approval/look.action", this::look);
		s.on("xsb/approval/approve.action", this::approve);
		s.on("xsb/approval/cc.action", this::cc);
	}

	JSONArray types() {
		JSONArray a = s.seed.getJSONArray("approvalTypes");
		return a == null ? new JSONArray() : a;
	}

	static String v(StubServer.Req r, String name) {
		String p = r.p(name);
		return p == null ? "" : p.trim();
	}

	/** 逗号分隔的用户id，去掉空项与不存在的用户 */
	List<String> ids(String csv) {
		List<String> l = new ArrayList<String>();
		for (String id : csv.split(",")) {
			if (!id.trim().isEmpty() && s.userById(id.trim()) != null && !l.contains(id.trim()))
				l.add(id.trim());
		}
		return l;
	}

	Approval byId(String id) {
		for (Approval a : approvals)
			if (a.id.equals(id))
				return a;
		return null;
	}

	JSONObject pending(Approval a) {
		JSONObject last = a.log.getJSONObject(a.log.size() - 1);
		return STATUS[0].equals(last.getString("istatus")) ? last : null;
	}

	/** 发起人、批复人与抄送人可以查看 */
	boolean involved(Approval a, String uid) {
		if (a.uid.equals(uid) || a.cc.contains(uid))
			return true;
		for (int i = 0; i < a.log.size(); i++)
			if (uid.equals(a.log.getJSONObject(i).getString("uid")))
				return true;
		return false;
	}

	static JSONObject record(String uid) {
		JSONObject rec = new JSONObject(true);
		rec.put("uid", uid);
		rec.put("istatus", STATUS[0]);
		rec.put("approval_time", null);
		rec.put("reply_content", null);
		return rec;
	}

	JSONObject add(StubServer.Req r) {
		String typeId = v(r, "approval_type_id"), content = v(r, "approval_content"), reply = v(r, "reply");
		JSONObject type = null;
		for (int i = 0; i < types().size(); i++)
			if (types().getJSONObject(i).getString("id").equals(typeId))
				type = types().getJSONObject(i);
		if (type == null)
			return s.fail("请选择审批类型");
		if (content.length() < 6 || content.length() > 400)
			return s.fail("申请内容6-400位字符");
		if (s.userById(reply) == null || reply.equals(r.user.getString("id")))
			return s.fail("请选择审批人");
		Approval a = new Approval();
		a.id = s.nextId();
		a.typeId = typeId;
		a.iname = type.getString("iname");
		a.content = content;
		a.uid = r.user.getString("id");
		a.addTime = s.now();
		a.log.add(record(reply));
		a.cc.addAll(ids(v(r, "cc")));
		approvals.add(0, a);
		// 附件挂到 (9, 审批id)，详情用 filelist td_type_=9 取回
		FileHandlers.of(s).addFiles("9", a.id, r.p("files"), r.p("inames"));
		// 待办（table_type 9）交给审批人
		TodoHandlers.of(s).add("9", a.id, a.content, r.user, Collections.singletonList(reply));
		return s.ok();
	}

	JSONObject find(StubServer.Req r) {
		String me = r.user.getString("id"), search = v(r, "approval_content_L"),
				status = v(r, "approval_istatus_"), typeId = v(r, "approval_type_id_");
		int page = Math.max(1, Integer.parseInt(v(r, "page").isEmpty() ? "1" : v(r, "page")));
		int rows = Integer.parseInt(v(r, "rows").isEmpty() ? "10" : v(r, "rows"));
		List<Approval> hits = new ArrayList<Approval>();
		for (Approval a : approvals) {
			// 1 我发起的，2 我批复过、正待我批复或抄送给我的
			boolean mine = "1".equals(v(r, "list_type")) ? a.uid.equals(me) : !a.uid.equals(me) && involved(a, me);
			if (!mine || !a.content.contains(search) || !typeId.isEmpty() && !typeId.equals(a.typeId))
				continue;
			if (!status.isEmpty() && !STATUS[Integer.parseInt(status) - 1].equals(a.status))
				continue;
			hits.add(a);
		}
		JSONArray ja = new JSONArray();
		for (int i = (page - 1) * rows; i < Math.min(hits.size(), page * rows); i++) {
			Approval a = hits.get(i);
			JSONObject o = new JSONObject(true);
			o.put("id", a.id);
			o.put("td_id", a.id);
			o.put("iname", a.iname);
			o.put("uname", s.userById(a.uid).getString("uname"));
			o.put("approval_istatus", a.status);
			o.put("msgnum", unread(a, me) + "");
			ja.add(o);
		}
		JSONObject o = s.ok();
		o.put("total", hits.size());
		o.put("rows", ja);
		return o;
	}

	JSONObject look(StubServer.Req r) {
		Approval a = byId(v(r, "id_"));
		if (a == null || !involved(a, r.user.getString("id"))) {
			JSONObject o = s.fail("审批不存在");
			o.put("approvalLog", new JSONArray());
			return o;
		}
		a.seen.put(r.user.getString("id"), events(a).size());
		JSONObject o = s.ok();
		o.put("approvalLog", a.log);
		JSONObject ap = new JSONObject(true);
		ap.put("approval_istatus", a.status);
		ap.put("iname", a.iname);
		ap.put("approval_content", a.content);
		ap.put("add_time", a.addTime);
		o.put("approval", ap);
		JSONArray every = new JSONArray();
		every.add(body(a.uid, IT_APPLY));
		for (int i = 0; i < a.log.size(); i++)
			every.add(body(a.log.getJSONObject(i).getString("uid"), IT_REPLY));
		for (String id : a.cc)
			every.add(body(id, IT_CC));
		o.put("everybody", every);
		return o;
	}

	/** 发起人与每个已批复记录的批复人，按先后（只有最后一条记录可能待审批） */
	static List<String> events(Approval a) {
		List<String> l = new ArrayList<String>();
		l.add(a.uid);
		for (int i = 0; i < a.log.size(); i++)
			if (!STATUS[0].equals(a.log.getJSONObject(i).getString("istatus")))
				l.add(a.log.getJSONObject(i).getString("uid"));
		return l;
	}

	static int unread(Approval a, String uid) {
		List<String> events = events(a);
		Integer from = a.seen.get(uid);
		int n = 0;
		for (int i = from == null ? 0 : from; i < events.size(); i++)
			if (!uid.equals(events.get(i)))
				n++;
		return n;
	}

	JSONObject body(String uid, String itype) {
		JSONObject b = new JSONObject(true);
		b.put("uid", uid);
		b.put("uname", s.userById(uid).getString("uname"));
		b.put("itype", itype);
		return b;
	}

	JSONObject approve(StubServer.Req r) {
		Approval a = byId(v(r, "approval_id_"));
		String me = r.user.getString("id"), istatus = v(r, "istatus"), turn = v(r, "turn_user_id");
		JSONObject rec = a == null ? null : pending(a);
		if (rec == null || !me.equals(rec.getString("uid")))
			return s.fail("您不是当前审批人");
		if (!"2".equals(istatus) && !"3".equals(istatus))
			return s.fail("请选择是否同意");
		if (v(r, "reply_content").length() > 400)
			return s.fail("意见说明0-400位字符");
		rec.put("istatus", STATUS[Integer.parseInt(istatus) - 1]);
		rec.put("approval_time", s.now());
		rec.put("reply_content", v(r, "reply_content"));
		// 同意并转交：加一条待审批记录，审批仍为待审批；客户端未选时发来 "" 或 "null"
		if ("2".equals(istatus) && s.userById(turn) != null && !turn.equals(me) && !turn.equals(a.uid)) {
			a.log.add(record(turn));
			TodoHandlers.of(s).add("9", a.id, a.content, r.user, Collections.singletonList(turn));
		} else
			a.status = rec.getString("istatus");
		a.cc.addAll(ids(v(r, "cc")));
		JSONObject o = s.ok();
		o.put("msg", "审批成功");
		return o;
	}

	JSONObject cc(StubServer.Req r) {
		Approval a = byId(v(r, "approval_id_"));
		if (a == null || !involved(a, r.user.getString("id")))
			return s.fail("审批不存在");
		List<String> l = ids(v(r, "cc"));
		if (l.isEmpty())
			return s.fail("请选择抄送人");
		a.cc.addAll(l);
		JSONObject o = s.ok();
		o.put("msg", "抄送成功");
		return o;
	}
}
