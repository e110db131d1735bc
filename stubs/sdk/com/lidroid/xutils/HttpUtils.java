package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.PreferencesCookieStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for xUtils 2's HttpUtils: an HTTP client on HttpURLConnection.
 * send(method, url, params, callBack): query-string parameters go in the URL (UTF-8 URL-encoded),
 * body parameters form-encoded, or multipart/form-data (each File a part named by its key) when
 * one of them is a File. download(url, target, callBack) saves the reply's body to target.
 * Requests run on a small pool of worker threads; onStart (before sending), onSuccess and
 * onFailure (non-2xx reply or I/O error) are posted to the main looper; once the returned
 * HttpHandler is cancelled, onCancelled is posted in their place. With configCookieStore, every request sends the store's
 * cookies and the replies' Set-Cookie headers are saved in it.
 */
public class HttpUtils {
	/** No reply is cached by this client, so clear() has nothing to drop. */
	public static final HttpCache sHttpCache = new HttpCache();

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtils");
			t.setDaemon(true);
			return t;
		}
	});

	private final int connTimeout;
	private int soTimeout;
	private String charset = "UTF-8";
	private PreferencesCookieStore cookieStore;

	public HttpUtils(int connTimeout) {
		this.connTimeout = connTimeout;
		this.soTimeout = connTimeout;
	}

	public HttpUtils configSoTimeout(int timeout) {
		soTimeout = timeout;
		return this;
	}

	/**
	 * The expiry is ignored and no reply is ever cached, whereas xUtils 2 keeps GET replies in its
	 * HttpCache for the configured time.
	 */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		return this;
	}

	public HttpUtils configResponseTextCharset(String charSet) {
		charset = charSet;
		return this;
	}

	public HttpUtils configCookieStore(PreferencesCookieStore store) {
		cookieStore = store;
		return this;
	}

	public HttpHandler send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		return run(callBack, new Call<String>() {
			@Override
			public String call() throws Exception {
				HttpURLConnection conn = open(url, params);
				conn.setRequestMethod(method.name());
				writeBody(conn, params);
				return new String(readAll(reply(conn)), charset);
			}
		});
	}

	/**
	 * No progress is reported: xUtils 2 calls onLoading while the body arrives, but here the
	 * callback gets only onStart and then onSuccess, onFailure or onCancelled, and the autoResume
	 * and autoRename options of xUtils 2 are absent.
	 */
	public HttpHandler download(final String url, final String target, final RequestCallBack<File> callBack) {
		return run(callBack, new Call<File>() {
			@Override
			public File call() throws Exception {
				InputStream in = reply(open(url, null));
				File file = new File(target);
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				OutputStream out = new FileOutputStream(file);
				try {
					copy(in, out);
				} finally {
					out.close();
					in.close();
				}
				return file;
			}
		});
	}

	private interface Call<T> {
		T call() throws Exception;
	}

	private <T> HttpHandler run(final RequestCallBack<T> callBack, final Call<T> call) {
		final HttpHandler handler = new HttpHandler();
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!handler.isCancelled()) {
					callBack.onStart();
				}
			}
		});
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				T result = null;
				HttpException error = null;
				// Cancelling only skips a request that has not started yet; one already running
				// still finishes, and its result is then dropped in favour of onCancelled, whereas
				// xUtils 2's cancel aborts the underlying request.
				if (!handler.isCancelled()) {
					try {
						result = call.call();
					} catch (HttpException e) {
						error = e;
					} catch (Exception e) {
						error = new HttpException(e);
					}
				}
				final T reply = result;
				final HttpException failure = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (handler.isCancelled()) {
							callBack.onCancelled();
						} else if (failure != null) {
							callBack.onFailure(failure, failure.getMessage());
						} else {
							callBack.onSuccess(new ResponseInfo<T>(reply));
						}
					}
				});
			}
		});
		return handler;
	}

	private HttpURLConnection open(String url, RequestParams params) throws IOException {
		StringBuilder sb = new StringBuilder(url);
		if (params != null && !params.getQueryStringParams().isEmpty()) {
			sb.append(url.contains("?") ? '&' : '?');
			appendEncoded(sb, params.getQueryStringParams());
		}
		URL u = new URL(sb.toString());
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		conn.setConnectTimeout(connTimeout);
		conn.setReadTimeout(soTimeout);
		conn.setUseCaches(false);
		if (cookieStore != null) {
			// Cookies are matched by exact host name only, so a cookie saved for one host is not
			// sent to its subdomains, and paths are not checked as a full cookie store would.
			String cookies = cookieStore.cookieHeader(u.getHost());
			if (cookies != null) {
				conn.setRequestProperty("Cookie", cookies);
			}
		}
		return conn;
	}

	private static void appendEncoded(StringBuilder sb, List<? extends Map.Entry<String, ?>> pairs) throws IOException {
		for (int i = 0; i < pairs.size(); i++) {
			Object value = pairs.get(i).getValue();
			sb.append(i == 0 ? "" : "&").append(URLEncoder.encode(pairs.get(i).getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
		}
	}

	private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
		List<Map.Entry<String, Object>> body = params == null ? null : params.getBodyParams();
		if (body == null || body.isEmpty()) {
			return;
		}
		boolean multipart = false;
		for (Map.Entry<String, Object> e : body) {
			multipart |= e.getValue() instanceof File;
		}
		conn.setDoOutput(true);
		if (!multipart) {
			StringBuilder sb = new StringBuilder();
			appendEncoded(sb, body);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(sb.toString().getBytes("UTF-8"));
			out.close();
			return;
		}
		String boundary = "----HttpUtils" + System.nanoTime();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		for (Map.Entry<String, Object> e : body) {
			StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
					.append("Content-Disposition: form-data; name=\"").append(e.getKey()).append('"');
			if (e.getValue() instanceof File) {
				File file = (File) e.getValue();
				head.append("; filename=\"").append(file.getName()).append("\"\r\n")
						.append("Content-Type: application/octet-stream\r\n\r\n");
				out.write(head.toString().getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
			} else {
				head.append("\r\n\r\n")
						.append(e.getValue() == null ? "" : e.getValue());
				out.write(head.toString().getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	/** Saves the reply's cookies and gives its body, or throws an HttpException for a non-2xx code. */
	private InputStream reply(HttpURLConnection conn) throws IOException, HttpException {
		int code = conn.getResponseCode();
		for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
			if (cookieStore != null && "Set-Cookie".equalsIgnoreCase(h.getKey())) {
				cookieStore.save(conn.getURL().getHost(), h.getValue());
			}
		}
		if (code < 200 || code >= 300) {
			InputStream err = conn.getErrorStream();
			String body = err == null ? "" : new String(readAll(err), charset);
			// The failure message is the server's error body when there is one, whereas xUtils 2
			// passes the status line's reason phrase.
			throw new HttpException(code, body.length() > 0 ? body : code + " " + conn.getResponseMessage());
		}
		return conn.getInputStream();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}

	public static class HttpCache {
		public void clear() {
		}
	}
}
