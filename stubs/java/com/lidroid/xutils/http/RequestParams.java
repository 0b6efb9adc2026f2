/* Stand-in for xUtils 2's RequestParams: the query and body parameters of one request, in order. */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

	private Map<String, String> queryParams = new LinkedHashMap<String, String>();
	private Map<String, Object> bodyParams = new LinkedHashMap<String, Object>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.put(name, value);
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.put(name, value);
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.put(name, file);
	}

	public Map<String, String> getQueryStringParams() {
		return queryParams;
	}

	/** Values are Strings or Files. */
	public Map<String, Object> getBodyParams() {
		return bodyParams;
	}
}
