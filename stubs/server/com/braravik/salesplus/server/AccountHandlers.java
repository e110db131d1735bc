package com.braravik.salesplus.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 替身服务端（stubs/server，代替应用自己的服务端）的一部分。
 * 账号与“我的”：验证码、注册、登录、找回/修改密码、通讯录用户、个人资料、头像上传、
 * 意见反馈、静态页面、系统公告、版本检查、退出登录。
 */
public class AccountHandlers {
	/** 意见反馈 */
	public final List<JSONObject> ideas = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** 上传返回的 filename → 地址（update.action 的 user_pic 用） */
	private final Map<String, String> uploaded = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	private final Random random = new Random();
	private final StubServer s;
	private String apkUrl;

	public AccountHandlers(final StubServer s) {
		this.s = s;

		s.onPublic("xsb/phoneCode/send.action", r -> {
			String phone = r.p("phone");
			if (phone == null || phone.isEmpty()) {
				return StubServer.fail("手机号不能为空");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			s.codes.put(phone, code);
			// The code is only printed to the server's standard output and no text message reaches
			// the phone, so during testing it has to be read from this console.
			System.out.println("phone code for " + phone + ": " + code);
			JSONObject o = StubServer.ok();
			o.put("msg", "验证码已发送");
			return o;
		});

		// 客户端把 falg "true" 读作“该手机号已注册”（提示是否覆盖），"false" 则直接注册
		s.onPublic("xsb/user/checkuser.action", r -> {
			JSONObject o = StubServer.ok();
			o.put("falg", s.userByUsername(r.p("phone")) != null ? "true" : "false");
			return o;
		});

		s.onPublic("xsb/user/register.action", r -> {
			String phone = r.p("phone");
			if (s.userByUsername(phone) != null) {
				return StubServer.fail("该手机号已被注册");
			}
			if (!checkCode(phone, r.p("code"))) {
				return StubServer.fail("验证码错误");
			}
			JSONObject u = s.addUser(phone, r.p("pwd"), r.p("uname"), r.p("company"));
			// 每次注册都是一家新公司
			u.put("cid", s.nextId());
			u.put("branch_id", "");
			u.put("iname", "");
			u.put("job_name", "");
			s.codes.remove(phone);
			JSONObject o = StubServer.ok();
			o.put("msg", "注册成功");
			return o;
		});

		s.onPublic("xsb/user/login.action", r -> {
			JSONObject u = s.userByUsername(r.p("username"));
			if (u == null || !u.getString("password").equals(r.p("pwd"))) {
				return StubServer.fail("用户名或密码错误");
			}
			String token = s.newSession(r, u.getString("id"));
			JSONObject session = new JSONObject(true);
			session.put("sessionId", token);
			session.put("sessionPwd", Long.toHexString(random.nextLong()));
			JSONObject o = StubServer.ok();
			o.put("session", session);
			o.put("user", u.clone());
			return o;
		});

		s.onPublic("xsb/user/bind.action", r -> {
			if (r.user != null) {
				r.user.put("baiduId", r.p("baiduId"));
				r.user.put("channelId", r.p("channelId"));
			}
			return StubServer.ok();
		});

		s.onPublic("xsb/user/retrive-pwd.action", r -> {
			JSONObject u = s.userByUsername(r.p("username"));
			if (u == null) {
				return StubServer.fail("该手机号未注册");
			}
			if (!checkCode(r.p("username"), r.p("code"))) {
				return StubServer.fail("验证码错误");
			}
			u.put("password", r.p("pwd"));
			s.codes.remove(r.p("username"));
			JSONObject o = StubServer.ok();
			o.put("msg", "密码已重置");
			return o;
		});

		// 同公司的同事；iname 按姓名搜索，branch_id 按部门，id 取一人，branchisnotnull 只要有部门的
		s.on("xsb/contacts/find-user.action", r -> {
			JSONArray list = new JSONArray();
			int same = 0;
			synchronized (s.users) {
				for (JSONObject u : s.users.values()) {
					if (!u.getString("cid").equals(r.user.getString("cid"))
							|| (r.p("id") != null && !r.p("id").equals(u.getString("id")))
							|| (r.p("iname") != null && !u.getString("uname").contains(r.p("iname")))
							|| (r.p("branch_id") != null && !r.p("branch_id").equals(u.getString("branch_id")))
							|| ("true".equals(r.p("branchisnotnull")) && u.getString("branch_id").isEmpty())) {
						continue;
					}
					// 姓名与 iname 相同的排在前面（同事名片取第一个）
					list.add(u.getString("uname").equals(r.p("iname")) ? same++ : list.size(), publicUser(u));
				}
			}
			// 按姓名没找到：通讯录搜索显示“暂无数据”
			if (r.p("iname") != null && list.isEmpty()) {
				return StubServer.fail("没有找到该同事");
			}
			JSONObject o = StubServer.ok();
			o.put("user", list);
			return o;
		});

		// 通讯录：部门 branch[]（带人数 unum、下级部门数 bnum）和本公司的人 user[]
		s.on("xsb/contacts/find-job.action", r -> {
			JSONArray users = new JSONArray();
			synchronized (s.users) {
				for (JSONObject u : s.users.values()) {
					if (u.getString("cid").equals(r.user.getString("cid"))) {
						users.add(publicUser(u));
					}
				}
			}
			JSONArray branches = new JSONArray();
			JSONArray deps = "1".equals(r.user.getString("cid")) ? s.seed.getJSONArray("departments") : new JSONArray();
			for (int i = 0; i < deps.size(); i++) {
				JSONObject b = (JSONObject) deps.getJSONObject(i).clone();
				int unum = 0;
				int bnum = 0;
				synchronized (s.users) {
					for (JSONObject u : s.users.values()) {
						unum += u.getString("cid").equals(r.user.getString("cid")) && u.getString("branch_id").equals(b.getString("id")) ? 1 : 0;
					}
				}
				for (int j = 0; j < deps.size(); j++) {
					bnum += b.getString("id").equals(deps.getJSONObject(j).getString("fid")) ? 1 : 0;
				}
				b.put("unum", String.valueOf(unum));
				b.put("bnum", String.valueOf(bnum));
				branches.add(b);
			}
			JSONObject o = StubServer.ok();
			o.put("branch", branches);
			o.put("user", users);
			return o;
		});

		s.on("xsb/user/look.action", r -> {
			JSONObject o = StubServer.ok();
			o.put("user", publicUser(r.user));
			return o;
		});

		// falg "true" → 推荐给同事（邀请同事加入本公司）的地址，"false" → 推荐给朋友的下载地址
		s.on("xsb/user/retrive-url.action", r -> {
			JSONObject o = StubServer.ok();
			if ("true".equals(r.p("falg"))) {
				o.put("url", s.base() + "xsb/share/invite.action?cid=" + r.user.getString("cid") + "&uid=" + r.user.getString("id"));
			} else {
				o.put("url", s.base() + "xsb/share/download.action?uid=" + r.user.getString("id"));
			}
			return o;
		});
		s.onPublic("xsb/share/invite.action", r -> {
			JSONObject o = StubServer.ok();
			o.put("msg", "欢迎加入" + s.userById(r.p("uid")).getString("company"));
			return o;
		});
		s.onPublic("xsb/share/download.action", r -> {
			JSONObject o = StubServer.ok();
			o.put("url", apkUrl());
			return o;
		});

		s.on("xsb/user/update.action", r -> {
			JSONObject u = r.user;
			for (String key : new String[] { "uname", "relate_phone", "self_sug", "bus_expe", "email" }) {
				if (r.p(key) != null) {
					u.put(key, r.p(key));
				}
			}
			if ("1".equals(r.p("sex"))) {
				u.put("sex", "先生");
			} else if ("2".equals(r.p("sex"))) {
				u.put("sex", "女士");
			}
			String pic = r.p("user_pic");
			if (pic != null && !pic.isEmpty()) {
				u.put("user_pic", uploaded.containsKey(pic) ? uploaded.get(pic) : pic);
			}
			JSONObject o = StubServer.ok();
			o.put("msg", "保存成功");
			return o;
		});

		s.on("up/common/upload.action", r -> {
			StubServer.Upload file = r.files.get("file");
			if (file == null) {
				return StubServer.fail("没有上传文件");
			}
			String url = s.saveUpload(file.filename, file.bytes);
			String filename = url.substring(s.base().length() + "files/".length());
			uploaded.put(filename, url);
			JSONObject o = StubServer.ok();
			o.put("url", url);
			o.put("filename", filename);
			return o;
		});

		s.on("xsb/idea/create.action", r -> {
			JSONObject idea = new JSONObject(true);
			idea.put("id", s.nextId());
			idea.put("itype", r.p("itype"));
			idea.put("content", r.p("content"));
			idea.put("user_id", r.user.getString("id"));
			idea.put("create_time", StubServer.now());
			ideas.add(idea);
			JSONObject o = StubServer.ok();
			o.put("msg", "提交成功，谢谢您的意见");
			return o;
		});

		s.on("xsb/staticPage/get.action", r -> {
			String content = s.seed.getJSONObject("staticPages").getString(r.p("itype"));
			if (content == null) {
				return StubServer.fail("页面不存在");
			}
			JSONObject page = new JSONObject(true);
			page.put("itype", r.p("itype"));
			page.put("content", content);
			JSONObject o = StubServer.ok();
			o.put("staticPage", page);
			return o;
		});

		// 新的在前，page 从 1 开始
		s.on("xsb/notice/list-notice.action", r -> {
			JSONArray all = s.seed.getJSONArray("notices");
			int page = r.p("page") == null ? 1 : Integer.parseInt(r.p("page"));
			int rows = r.p("rows") == null ? 10 : Integer.parseInt(r.p("rows"));
			JSONArray list = new JSONArray();
			for (int i = all.size() - 1 - (page - 1) * rows; i >= 0 && list.size() < rows; i--) {
				list.add(all.getJSONObject(i));
			}
			JSONObject o = StubServer.ok();
			o.put("total", all.size());
			o.put("rows", list);
			return o;
		});

		s.on("xsb/notice/look-notice.action", r -> {
			JSONArray all = s.seed.getJSONArray("notices");
			for (int i = 0; i < all.size(); i++) {
				if (all.getJSONObject(i).getString("id").equals(r.p("id"))) {
					JSONObject o = StubServer.ok();
					o.put("notice", all.getJSONObject(i));
					return o;
				}
			}
			return StubServer.fail("公告不存在");
		});

		s.on("xsb/user/update-pwd.action", r -> {
			if (!r.user.getString("password").equals(r.p("oldpwd"))) {
				return StubServer.fail("原密码错误");
			}
			if (r.p("newpwd") == null || r.p("newpwd").isEmpty()) {
				return StubServer.fail("新密码不能为空");
			}
			r.user.put("password", r.p("newpwd"));
			JSONObject o = StubServer.ok();
			o.put("msg", "修改成功");
			return o;
		});

		s.on("xsb/user/logout.action", r -> {
			s.endSession(r);
			JSONObject o = StubServer.ok();
			o.put("msg", "已退出登录");
			return o;
		});

		// 最新版本：version_code 比应用的 1 大，url 是本服务上的 apk
		s.onPublic("xsb/version/findByItype.action", r -> {
			JSONObject v = s.seed.getJSONObject("version");
			JSONObject version = new JSONObject(true);
			version.put("itype", r.p("itype"));
			version.put("version_code", v.getInteger("version_code"));
			version.put("version_name", v.getString("version_name"));
			version.put("content", v.getString("content"));
			version.put("url", apkUrl());
			JSONObject o = StubServer.ok();
			o.put("version", version);
			return o;
		});
	}

	/** 验证码是否是最近发给该手机号的那个 */
	private boolean checkCode(String phone, String code) {
		return phone != null && code != null && code.equals(s.codes.get(phone));
	}

	/** 回复里的用户：不带密码 */
	private static JSONObject publicUser(JSONObject u) {
		JSONObject o = (JSONObject) u.clone();
		o.remove("password");
		return o;
	}

	/** 种子版本的 apk 地址（第一次用到时存入） */
	private synchronized String apkUrl() {
		if (apkUrl == null) {
			JSONObject v = s.seed.getJSONObject("version");
			apkUrl = s.saveUpload("salesplus-" + v.getString("version_name") + ".apk", v.getString("apk").getBytes(StandardCharsets.UTF_8));
		}
		return apkUrl;
	}
}
