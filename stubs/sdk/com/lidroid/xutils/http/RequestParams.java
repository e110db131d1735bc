package com.lidroid.xutils.http;

import java.io.File;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for xUtils 2's RequestParams: query-string parameters (sent in the URL) and body
 * parameters (sent form-encoded, or as multipart/form-data when one of them is a File).
 */
public class RequestParams {
	private final List<Map.Entry<String, String>> queryParams = new ArrayList<Map.Entry<String, String>>();
	private final List<Map.Entry<String, Object>> bodyParams = new ArrayList<Map.Entry<String, Object>>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new SimpleEntry<String, String>(name, value));
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new SimpleEntry<String, Object>(name, value));
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.add(new SimpleEntry<String, Object>(name, file));
	}

	public List<Map.Entry<String, String>> getQueryStringParams() {
		return queryParams;
	}

	/** Values are Strings or Files. */
	public List<Map.Entry<String, Object>> getBodyParams() {
		return bodyParams;
	}
}
