package com.lidroid.xutils.http;

/**
 * Stand-in for xUtils 2's HttpHandler: the handle of one request sent by HttpUtils; after cancel()
 * no callback of that request is called any more.
 */
public class HttpHandler {
	private volatile boolean cancelled;

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
