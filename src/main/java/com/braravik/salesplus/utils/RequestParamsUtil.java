/*
 * Extends xUtils RequestParams with a boolean post flag, changed only through setPost.
 */
package com.braravik.salesplus.utils;

import com.lidroid.xutils.http.RequestParams;

/**
 * 带是否POST标记的请求参数
 */
public class RequestParamsUtil extends RequestParams {
	private boolean post;

	public void setPost(boolean post) {
		this.post = post;
	}
}
