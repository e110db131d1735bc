/*
 * Posts form fields and files as one multipart body and hands the server's reply to a Handler. run
 * calls post on whatever thread runs it, and since post does blocking network I/O, that belongs on
 * a worker thread. post writes every field part, then every file part, then the closing boundary.
 * It returns the UTF-8 body only on HTTP 200 and fixed error JSON otherwise. Each run sends the
 * handler one message carrying the result under "strRet".
 */
package com.braravik.salesplus.getpic;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.util.PreferencesCookieStore;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

/**
 * 上传线程：把参数和文件以multipart表单POST到url，
 * 返回内容放在消息数据的"strRet"里发给handler
 */
public class PalUploadThread implements Runnable {
	/**
	 * Each part opens with "--" plus this text, and the body closes with the same text followed by
	 * "--".
	 */
	private static final String BOUNDARY = "----SalesPlusFormBoundary";
	private Context context;
	private Handler handler;
	private Map<String, String> params;
	private ArrayList<FormFile> files;
	private String url;

	public PalUploadThread(Context context, Handler handler, Map<String, String> params, ArrayList<FormFile> files, String url) {
		this.context = context;
		this.handler = handler;
		this.params = params;
		this.files = files;
		this.url = url;
	}

	@Override
	public void run() {
		String strRet;
		try {
			strRet = post();
		} catch (Exception e) {
			e.printStackTrace();
			// A network or IO failure is reported in the same JSON shape as server replies,
			// errorcode -1, so the handler parses only one format.
			strRet = "{\"errorcode\":-1,\"errormsg\":\"网络不给力\"}";
		}
		// obtainMessage targets this handler, so the result is delivered on the handler's own
		// thread.
		Message msg = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putString("strRet", strRet);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	private String post() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The timeouts are 10 s to connect and 60 s between reads of the reply.
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(60 * 1000);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		// 带上登录会话（与其他请求同一个cookie存储）
		String cookies = new PreferencesCookieStore(context).cookieHeader(conn.getURL().getHost());
		if (cookies != null) {
			conn.setRequestProperty("Cookie", cookies);
		}
		try {
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Each field becomes a part made of the boundary line, a Content-Disposition line
				// with the name, a blank line and the value; a null value is sent as empty text.
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
						+ (entry.getValue() == null ? "" : entry.getValue()) + "\r\n").getBytes("UTF-8"));
			}
		}
		if (files != null) {
			for (FormFile file : files) {
				// The header text is encoded as UTF-8, so a non-ASCII filename goes out as raw
				// UTF-8 bytes inside the quotes.
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getFormname() + "\"; filename=\""
						+ file.getFilname() + "\"\r\nContent-Type: " + file.getContentType() + "\r\n\r\n").getBytes("UTF-8"));
				// File bytes are written unchanged, and the CRLF after them ends the part before
				// the next boundary.
				out.write(file.getData());
				out.write("\r\n".getBytes("UTF-8"));
			}
		}
		// The final boundary with a trailing "--" tells the server that no more parts follow.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.flush();
		out.close();
		// Any status other than 200, even another 2xx, returns the fixed server-error JSON without
		// reading the body.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			return "{\"errorcode\":-1,\"errormsg\":\"服务器异常\"}";
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		in.close();
		// The whole body is buffered in memory and then decoded as UTF-8.
		return bos.toString("UTF-8");
		} finally {
			// Runs on every exit from the try, whether it returns normally or throws.
			conn.disconnect();
		}
	}
}
