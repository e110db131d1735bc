package com.braravik.salesplus.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 替身服务端（stubs/server，代替应用自己的服务端）的一部分。
 * 签到：发起签到（附件 td_type_ "3"）、我发起的、我收到的（接收人含我）、签到详情。
 */
public class SignHandlers {
	/** 签到，新的在前；每条另存 receivers（接收人 id）与 readers（看过的接收人 id） */
	public final List<JSONObject> signs = Collections.synchronizedList(new ArrayList<JSONObject>());
	private final StubServer s;
	private static final Map<StubServer, SignHandlers> ALL = Collections.synchronizedMap(new WeakHashMap<StubServer, SignHandlers>());

	/** 该服务器登记的签到处理器（工作汇总经它统计签到数） */
	public static SignHandlers of(StubServer s) {
		return ALL.get(s);
	}

	/** userId 在 from~to（"yyyy-MM-dd"，含两端，null 为不限）之间发起的签到条数 */
	public int signCount(String userId, String from, String to) {
		int n = 0;
		synchronized (signs) {
			for (JSONObject sign : signs) {
				String day = sign.getString("add_time").substring(0, 10);
				if (userId.equals(sign.getString("user_id")) && (from == null || day.compareTo(from) >= 0)
						&& (to == null || day.compareTo(to) <= 0)) {
					n++;
				}
			}
		}
		return n;
	}

	public SignHandlers(final StubServer s) {
		this.s = s;
		ALL.put(s, this);

		s.on("xsb/sign/add-sign.action", r -> {
			String context = r.p("sign_context");
			if (context == null || context.trim().isEmpty()) {
				return StubServer.fail("签到内容不能为空");
			}
			Set<String> receivers = new LinkedHashSet<String>();
			for (String id : (r.p("everybodys") == null ? "" : r.p("everybodys")).split(",")) {
				if (s.userById(id) != null) {
					receivers.add(id);
				}
			}
			if (receivers.isEmpty()) {
				return StubServer.fail("接收人不能为空");
			}
			JSONObject sign = new JSONObject(true);
			sign.put("id", s.nextId());
			sign.put("user_id", r.user.getString("id"));
			sign.put("sign_context", context);
			sign.put("position", r.p("position"));
			sign.put("latitude", r.p("latitude"));
			sign.put("longitude", r.p("longitude"));
			sign.put("add_time", StubServer.now());
			sign.put("receivers", receivers);
			sign.put("readers", new LinkedHashSet<String>());
			FileHandlers.of(s).addFiles("3", sign.getString("id"), r.p("files"), r.p("inames"));
			signs.add(0, sign);
			TodoHandlers.of(s).add("3", sign.getString("id"), context, r.user, receivers);
			JSONObject o = StubServer.ok();
			o.put("msg", "发起签到成功");
			return o;
		});

		s.on("xsb/sign/find-sign-my.action", r -> page(r, false));
		s.on("xsb/sign/find-sign-rec.action", r -> page(r, true));

		s.on("xsb/sign/look-sign.action", r -> {
			JSONObject sign = find(r.p("id_"));
			String me = r.user.getString("id");
			if (sign == null || !(me.equals(sign.getString("user_id")) || receivers(sign).contains(me))) {
				return StubServer.fail("签到不存在");
			}
			if (receivers(sign).contains(me)) {
				readers(sign).add(me);
			}
			JSONObject userSign = row(sign, me);
			userSign.put("add_time", sign.getString("add_time"));
			userSign.put("latitude", number(sign.getString("latitude")));
			userSign.put("longitude", number(sign.getString("longitude")));
			JSONArray everybodys = new JSONArray();
			for (String id : receivers(sign)) {
				JSONObject u = s.userById(id);
				JSONObject man = new JSONObject(true);
				man.put("user_pic", u.getString("user_pic"));
				man.put("uname", u.getString("uname"));
				everybodys.add(man);
			}
			JSONObject o = StubServer.ok();
			o.put("userSign", userSign);
			o.put("everybodys", everybodys);
			return o;
		});
	}

	/** 一页签到：received 为 false 时是我发起的，true 时是接收人含我的 */
	private JSONObject page(StubServer.Req r, boolean received) {
		String me = r.user.getString("id");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		synchronized (signs) {
			for (JSONObject sign : signs) {
				if (received ? receivers(sign).contains(me) : me.equals(sign.getString("user_id"))) {
					mine.add(sign);
				}
			}
		}
		JSONArray ja = new JSONArray();
		for (JSONObject sign : StubServer.page(mine, r)) {
			ja.add(row(sign, me));
		}
		JSONObject o = StubServer.ok();
		o.put("rows", ja);
		o.put("total", mine.size());
		return o;
	}

	/** 列表一行：发起人头像与姓名、内容、位置；msgnum 是我作为接收人还没看过的条数 */
	private JSONObject row(JSONObject sign, String me) {
		JSONObject u = s.userById(sign.getString("user_id"));
		JSONObject o = new JSONObject(true);
		o.put("id", sign.getString("id"));
		o.put("msgnum", receivers(sign).contains(me) && !readers(sign).contains(me) ? "1" : "0");
		o.put("user_pic", u.getString("user_pic"));
		o.put("uname", u.getString("uname"));
		o.put("sign_context", sign.getString("sign_context"));
		o.put("position", sign.getString("position"));
		return o;
	}

	private JSONObject find(String id) {
		synchronized (signs) {
			for (JSONObject sign : signs) {
				if (sign.getString("id").equals(id)) {
					return sign;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Set<String> receivers(JSONObject sign) {
		return (Set<String>) sign.get("receivers");
	}

	@SuppressWarnings("unchecked")
	private static Set<String> readers(JSONObject sign) {
		return (Set<String>) sign.get("readers");
	}

	/** 坐标转成数字，不是数字时为 null（详情里就不能看地图） */
	private static Double number(String v) {
		try {
			return Double.valueOf(v);
		} catch (Exception e) {
			return null;
		}
	}
}
