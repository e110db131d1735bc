package com.braravik.salesplus.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * 代替应用自己的服务端（URLUtil 中的 xsb/...action 路径）：JDK 自带的 HttpServer + fastjson，
 * 数据全在内存中。测试里进程内启动（端口 0 取空闲端口），也可单独运行 main。
 * 每个模块的处理器在各自的 *Handlers 类里登记路径（见构造方法末尾）。
 */
public class StubServer {

	/** 处理一个路径的请求，返回要回复的 JSON */
	public interface Action {
		JSONObject handle(Req r) throws Exception;
	}

	/** 上传的文件（multipart 的文件部分，或 saveUpload 存下的内容） */
	public static class Upload {
		public String filename;
		public byte[] bytes;

		public Upload(String filename, byte[] bytes) {
			this.filename = filename;
			this.bytes = bytes;
		}
	}

	/** 一次请求：参数（查询串与表单合并）、上传的文件、当前登录用户 */
	public static class Req {
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, Upload> files = new LinkedHashMap<String, Upload>();
		/** 已登录的用户；公开路径上没有会话时为 null */
		public JSONObject user;
		/** 请求带的会话令牌（JSESSIONID），没有时为 null */
		public String session;
		public HttpExchange exchange;

		/** 参数值，没有时为 null */
		public String p(String name) {
			return params.get(name);
		}
	}

	private static final SecureRandom RANDOM = new SecureRandom();

	private final HttpServer http;
	private final Map<String, Action> actions = new LinkedHashMap<String, Action>();
	private final Map<String, Boolean> publicPaths = new LinkedHashMap<String, Boolean>();
	/** 会话令牌 → 用户 id */
	private final Map<String, String> sessions = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	/** 上传 id → 文件 */
	private final Map<String, Upload> uploads = Collections.synchronizedMap(new LinkedHashMap<String, Upload>());
	private final AtomicInteger ids = new AtomicInteger(1000);

	/** 用户 id → 用户 */
	public final Map<String, JSONObject> users = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
	/** 手机号 → 最近一次发出的验证码（AccountHandlers 写入，测试可直接读取） */
	public final Map<String, String> codes = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	/** seed.json 的内容 */
	public final JSONObject seed;

	/** 绑定端口（0 = 空闲端口），读种子，登记各模块的处理器；start 才开始服务 */
	public StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		seed = loadSeed();
		JSONObject company = seed.getJSONObject("company");
		JSONArray staff = seed.getJSONArray("staff");
		for (int i = 0; staff != null && i < staff.size(); i++) {
			JSONObject s = staff.getJSONObject(i);
			JSONObject u = addUser(s.getString("phone"), s.getString("pwd"), s.getString("uname"), company.getString("name"));
			for (String key : s.keySet()) {
				if (!key.equals("pwd")) {
					u.put(key, s.get(key));
				}
			}
			u.put("iname", departmentName(s.getString("branch_id")));
		}
		new AccountHandlers(this);
		new ReportHandlers(this);
		new TodoHandlers(this);
		new ApproveHandlers(this);
		new TaskHandlers(this);
		new ScheduleHandlers(this);
		new FileHandlers(this);
		new SignHandlers(this);
		new CustomerHandlers(this);
		new TrainingHandlers(this);
		new InfoHandlers(this);
		new ShareHandlers(this);
	}

	// ---------------------------------------------------------------- 启动与停止

	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer(port);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** "http://127.0.0.1:PORT/" */
	public String base() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.base());
	}

	// ---------------------------------------------------------------- 登记与帮手

	/** 登记要求会话的路径，如 "xsb/sign/add-sign.action" */
	public void on(String path, Action action) {
		actions.put(path, action);
		publicPaths.put(path, false);
	}

	/** 登记不要求会话的路径 */
	public void onPublic(String path, Action action) {
		actions.put(path, action);
		publicPaths.put(path, true);
	}

	/** 按 page（从 1 起，没给为 1）、rows（没给为 10）取 all 的一页 */
	public static <T> List<T> page(List<T> all, Req r) {
		int rows = r.p("rows") == null ? 10 : Integer.parseInt(r.p("rows"));
		int page = r.p("page") == null ? 1 : Math.max(1, Integer.parseInt(r.p("page")));
		int from = Math.min(all.size(), (page - 1) * rows);
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + rows)));
	}

	public static JSONObject ok() {
		JSONObject o = new JSONObject(true);
		o.put("success", true);
		o.put("msg", "");
		return o;
	}

	public static JSONObject fail(String msg) {
		JSONObject o = new JSONObject(true);
		o.put("success", false);
		o.put("msg", msg);
		return o;
	}

	/** 新的数字 id（字符串） */
	public String nextId() {
		return String.valueOf(ids.incrementAndGet());
	}

	/** 当前时间 "yyyy-MM-dd HH:mm:ss" */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public JSONObject userById(String id) {
		return id == null ? null : users.get(id);
	}

	public JSONObject userByUsername(String username) {
		synchronized (users) {
			for (JSONObject u : users.values()) {
				if (u.getString("username").equals(username)) {
					return u;
				}
			}
		}
		return null;
	}

	/** 新增用户；同名公司的用户共用一个 cid，种子公司的新用户进第一个部门 */
	public JSONObject addUser(String phone, String pwd, String uname, String company) {
		JSONObject u = new JSONObject(true);
		String id = nextId();
		u.put("id", id);
		u.put("username", phone);
		u.put("phone", phone);
		u.put("password", pwd);
		u.put("uname", uname);
		u.put("company", company);
		String cid = null;
		synchronized (users) {
			for (JSONObject o : users.values()) {
				if (o.getString("company").equals(company)) {
					cid = o.getString("cid");
				}
			}
		}
		JSONObject seedCompany = seed.getJSONObject("company");
		boolean inSeed = seedCompany.getString("name").equals(company);
		if (cid == null) {
			cid = inSeed ? seedCompany.getString("id") : nextId();
		}
		u.put("cid", cid);
		u.put("user_pic", "");
		u.put("email", "");
		u.put("sex", "");
		u.put("job_name", inSeed ? "职员" : "");
		String branch = inSeed ? seed.getJSONArray("departments").getJSONObject(1).getString("id") : "";
		u.put("branch_id", branch);
		u.put("iname", departmentName(branch));
		u.put("relate_phone", "");
		u.put("self_sug", "");
		u.put("bus_expe", "");
		u.put("score", "0");
		u.put("create_time", now());
		users.put(id, u);
		return u;
	}

	/** 部门 id → 名称（没有时 ""） */
	public String departmentName(String branchId) {
		JSONArray deps = seed.getJSONArray("departments");
		for (int i = 0; i < deps.size(); i++) {
			if (deps.getJSONObject(i).getString("id").equals(branchId)) {
				return deps.getJSONObject(i).getString("name");
			}
		}
		return "";
	}

	/** 存下上传的内容，返回取回它的完整地址 */
	public String saveUpload(String filename, byte[] bytes) {
		String id = nextId();
		uploads.put(id, new Upload(filename, bytes));
		try {
			return base() + "files/" + id + "/" + URLEncoder.encode(filename, "UTF-8").replace("+", "%20");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** 为用户开一个会话：回复带 Set-Cookie JSESSIONID，返回令牌 */
	public String newSession(Req r, String userId) {
		String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
		sessions.put(token, userId);
		r.exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + token + "; Path=/");
		r.session = token;
		r.user = userById(userId);
		return token;
	}

	/** 结束请求所带的会话 */
	public void endSession(Req r) {
		if (r.session != null) {
			sessions.remove(r.session);
		}
	}

	// ---------------------------------------------------------------- 请求处理

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			if (path.startsWith("files/")) {
				String[] parts = path.split("/");
				Upload up = parts.length > 1 ? uploads.get(parts[1]) : null;
				if (up == null) {
					send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "application/octet-stream", up.bytes);
				}
				return;
			}
			Action action = actions.get(path);
			if (action == null) {
				send(ex, 404, "text/plain; charset=UTF-8", ("no handler for " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Req r = parse(ex);
			JSONObject reply;
			if (r.user == null && !publicPaths.get(path)) {
				reply = fail("登录已过期");
				reply.put("scode", "1");
			} else {
				try {
					reply = action.handle(r);
				} catch (Exception e) {
					e.printStackTrace();
					reply = fail(e.getMessage() == null ? e.toString() : e.getMessage());
				}
			}
			send(ex, 200, "application/json; charset=UTF-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
	}

	private Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.exchange = ex;
		putForm(r.params, ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart(r, body, type);
		} else if (body.length > 0) {
			putForm(r.params, new String(body, StandardCharsets.UTF_8));
		}
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String c : cookie.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("JSESSIONID") && sessions.containsKey(kv[1])) {
					r.session = kv[1];
					r.user = userById(sessions.get(kv[1]));
				}
			}
		}
		return r;
	}

	private static void putForm(Map<String, String> params, String form) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
	}

	private static void parseMultipart(Req r, byte[] body, String type) throws IOException {
		String boundary = null;
		for (String part : type.split(";")) {
			part = part.trim();
			if (part.startsWith("boundary=")) {
				boundary = part.substring(9).replace("\"", "");
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // \r\n
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataStart = headEnd + 4;
			int dataEnd = Math.max(dataStart, next - 2); // 去掉分隔前的 \r\n
			byte[] data = new byte[dataEnd - dataStart];
			System.arraycopy(body, dataStart, data, 0, data.length);
			String name = headerParam(head, "name");
			String filename = headerParam(head, "filename");
			if (name != null) {
				if (filename != null) {
					// 同名的多个文件依次存为 name、name1、name2…
					String key = name;
					for (int n = 1; r.files.containsKey(key); n++) {
						key = name + n;
					}
					r.files.put(key, new Upload(filename, data));
				} else {
					r.params.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String headerParam(String head, String key) {
		for (String line : head.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition")) {
				continue;
			}
			for (String part : line.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(key)) {
					return kv[1].replace("\"", "");
				}
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static JSONObject loadSeed() {
		try {
			InputStream in = StubServer.class.getResourceAsStream("seed.json");
			byte[] bytes = in != null ? readAll(in)
					: Files.readAllBytes(Paths.get("stubs/server/com/braravik/salesplus/server/seed.json"));
			return JSON.parseObject(new String(bytes, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException("seed.json 读取失败", e);
		}
	}
}
