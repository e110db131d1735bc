package com.lidroid.xutils.http.client;

/**
 * Stand-in for xUtils 2's HttpRequest: only its method enum, which the callers pass to
 * MHttpUtils (POST is the only one they use).
 */
public class HttpRequest {
	public enum HttpMethod {
		POST
	}
}
