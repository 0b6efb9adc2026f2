/*
 * Runs HTTP requests on a shared cached thread pool and hands each reply to an ApiListener on the
 * main thread. send calls onStarted at once; request builds the URL from the query parameters,
 * writes a form or multipart body for POST and reads the whole reply, and deliver parses it into a
 * flat map to choose onException, onError or onComplete. Any IOException, including a non-200
 * status, reaches onException with a fixed user-facing message and the real cause attached.
 * readAll also serves ImageLoader for reading whole streams.
 */
package com.milatec.frame.web;

import android.os.Handler;
import android.os.Looper;

import cn.zero.android.common.util.JSONUtils;

import com.lidroid.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 接口请求工具：getApi发送查询参数，postApi发送表单（含文件时为multipart），请求在后台线程执行，结果回到主线程。
 */
public class ApiTool {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	/**
	 * Separator between multipart parts; the same value goes into the Content-Type header and into
	 * the body.
	 */
	private static final String BOUNDARY = "----ApiToolBoundary7MA4YWxk";

	public void getApi(String url, RequestParams params, ApiListener apiListener) {
		send("GET", url, params, apiListener);
	}

	public void postApi(String url, RequestParams params, ApiListener apiListener) {
		send("POST", url, params, apiListener);
	}

	private void send(final String method, final String url, final RequestParams params, final ApiListener apiListener) {
		// Bound to the main looper so callbacks reach the UI thread whichever thread calls send.
		final Handler handler = new Handler(Looper.getMainLooper());
		apiListener.onStarted();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final String reply = request(method, url, params);
					handler.post(new Runnable() {
						@Override
						public void run() {
							deliver(url, reply, apiListener);
						}
					});
				} catch (final IOException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The original exception is kept as the cause, while the message is
							// the one listeners show to users.
							apiListener.onException(new IOException("网络连接失败，请稍后重试", e));
						}
					});
				}
			}
		});
	}

	private void deliver(String url, String reply, ApiListener apiListener) {
		// Only the first level of the reply is mapped; its flag and data keys decide the callback
		// below.
		Map<String, String> map = JSONUtils.parseKeyAndValueToMap(reply);
		// A null map from the parser is reported through onException as a data error.
		if (map == null) {
			apiListener.onException(new IOException("服务器返回数据错误"));
		} else if ("error".equals(map.get("flag"))) {
			apiListener.onError(map);
		} else {
			// containsKey is used, so a data key whose value is null passes null rather than the
			// whole reply.
			apiListener.onComplete(url, map.containsKey("data") ? map.get("data") : reply);
		}
	}

	private String request(String method, String url, RequestParams params) throws IOException {
		// Query parameters go on the URL for GET and POST alike; e.g. {a=1, b=x y} becomes
		// a=1&b=x+y.
		String query = encode(params.getQueryStringParams());
		// Without query parameters the URL is used unchanged, with no trailing question mark.
		HttpURLConnection conn = (HttpURLConnection) new URL(query.length() == 0 ? url : url + "?" + query).openConnection();
		// 15 s to connect and 30 s between reads.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod(method);
		if ("POST".equals(method)) {
			conn.setDoOutput(true);
			Map<String, Object> body = params.getBodyParams();
			byte[] data;
			// A single File value switches the whole body to multipart; otherwise it is
			// URL-encoded like the query.
			if (!hasFile(body)) {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				data = encode(body).getBytes("UTF-8");
			} else {
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				data = multipart(body);
			}
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
		}
		// Any status but 200, including other 2xx codes, becomes an IOException and so reaches
		// onException.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		// The reply is decoded as UTF-8 whatever charset the server declares.
		return new String(readAll(conn.getInputStream()), "UTF-8");
	}

	private static boolean hasFile(Map<String, Object> body) {
		for (Object value : body.values()) {
			if (value instanceof File) {
				return true;
			}
		}
		return false;
	}

	private static String encode(Map<String, ?> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, ?> entry : params.entrySet()) {
			// The ampersand goes only between pairs, so an empty map gives an empty string.
			if (sb.length() > 0) {
				sb.append('&');
			}
			Object value = entry.getValue();
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(value == null ? "" : URLEncoder.encode(value.toString(), "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * The whole body, file contents included, is built in memory before anything is sent.
	 */
	private static byte[] multipart(Map<String, Object> body) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (Map.Entry<String, Object> entry : body.entrySet()) {
			// Each part is --boundary and CRLF, then its headers, a blank line and the content,
			// then CRLF; file parts also carry a filename and an octet-stream type.
			out.write(("--" + BOUNDARY + "\r\n").getBytes("UTF-8"));
			if (entry.getValue() instanceof File) {
				File file = (File) entry.getValue();
				out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				out.write(readAll(in));
			} else {
				out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n").getBytes("UTF-8"));
				out.write((entry.getValue() == null ? "" : entry.getValue().toString()).getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The closing delimiter adds two dashes after the boundary.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return bytes.toByteArray();
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		// read returns -1 at end of stream; only the n bytes actually read are copied each time.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		// The stream is closed here, so callers must not use it afterwards.
		in.close();
		return out.toByteArray();
	}
}
