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
 * 附件（各模块共用）：SERVER_PATH_IMG + up/common/newUpload.action 收下 multipart 的文件并回
 * {errorcode, errormsg, list[]{filename}}；各模块新增记录时用 addFiles 把这些 filename 挂到
 * 记录（td_type_, td_id_）上，xsb/common/filelist.action 按 td_id_、td_type_ 列出附件
 * rows[]{itype "图片"|"文件", thumbnail, sname, iname}（thumbnail、sname 是取回文件的完整地址）。
 */
public class FileHandlers {
	private static final Map<StubServer, FileHandlers> ALL = Collections.synchronizedMap(new WeakHashMap<StubServer, FileHandlers>());

	/** newUpload 返回的 filename → 取回文件的地址 */
	private final Map<String, String> uploaded = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	/** td_type_ + "/" + td_id_ → 附件行 */
	private final Map<String, List<JSONObject>> attached = Collections.synchronizedMap(new LinkedHashMap<String, List<JSONObject>>());
	private final StubServer s;

	public FileHandlers(final StubServer s) {
		this.s = s;
		ALL.put(s, this);

		// 上传线程不带会话 cookie，只带 username、pwd
		s.onPublic("up/common/newUpload.action", r -> {
			JSONObject u = r.user != null ? r.user : s.userByUsername(r.p("username"));
			if (u == null || (r.user == null && !u.getString("password").equals(r.p("pwd")))) {
				return uploadReply(-1, "用户名或密码错误", null);
			}
			if (r.files.isEmpty()) {
				return uploadReply(-1, "没有上传文件", null);
			}
			JSONArray list = new JSONArray();
			for (StubServer.Upload up : r.files.values()) {
				String filename = s.nextId() + "_" + up.filename;
				uploaded.put(filename, s.saveUpload(up.filename, up.bytes));
				JSONObject f = new JSONObject(true);
				f.put("filename", filename);
				list.add(f);
			}
			return uploadReply(0, "", list);
		});

		s.on("xsb/common/filelist.action", r -> {
			JSONObject o = StubServer.ok();
			o.put("rows", files(r.p("td_type_"), r.p("td_id_")));
			return o;
		});
	}

	/** 服务端里登记在 s 上的 FileHandlers（供其他模块的处理器挂附件） */
	public static FileHandlers of(StubServer s) {
		return ALL.get(s);
	}

	/**
	 * 把 newUpload 返回的 filename（逗号分隔，可为 null 或空）挂到记录 (tdType, tdId) 上；
	 * inames 是对应的本地文件名（逗号分隔，可为 null）。不认识的 filename 跳过。返回挂上的条数。
	 */
	public int addFiles(String tdType, String tdId, String files, String inames) {
		if (files == null || files.isEmpty()) {
			return 0;
		}
		String[] names = files.split(",");
		String[] locals = inames == null ? new String[0] : inames.split(",");
		int n = 0;
		for (int i = 0; i < names.length; i++) {
			String url = uploaded.get(names[i]);
			if (url == null) {
				continue;
			}
			boolean image = names[i].toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)$");
			JSONObject row = new JSONObject(true);
			row.put("id", s.nextId());
			row.put("itype", image ? "图片" : "文件");
			row.put("thumbnail", image ? url : "");
			row.put("sname", url);
			row.put("iname", i < locals.length ? locals[i] : names[i].substring(names[i].indexOf('_') + 1));
			row.put("create_time", StubServer.now());
			List<JSONObject> rows = attached.get(tdType + "/" + tdId);
			if (rows == null) {
				rows = Collections.synchronizedList(new ArrayList<JSONObject>());
				attached.put(tdType + "/" + tdId, rows);
			}
			rows.add(row);
			n++;
		}
		return n;
	}

	/** 记录 (tdType, tdId) 的附件行，没有时为空数组 */
	public JSONArray files(String tdType, String tdId) {
		JSONArray rows = new JSONArray();
		List<JSONObject> list = attached.get(tdType + "/" + tdId);
		if (list != null) {
			rows.addAll(list);
		}
		return rows;
	}

	private static JSONObject uploadReply(int errorcode, String errormsg, JSONArray list) {
		JSONObject o = errorcode < 0 ? StubServer.fail(errormsg) : StubServer.ok();
		o.put("errorcode", errorcode);
		o.put("errormsg", errormsg);
		o.put("list", list == null ? new JSONArray() : list);
		return o;
	}
}
