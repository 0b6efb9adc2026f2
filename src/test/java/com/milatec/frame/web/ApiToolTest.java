package com.milatec.frame.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.zero.android.common.util.JSONUtils;

import com.milatec.shakefox.ServerCase;
import com.milatec.shakefox.https.Area;
import com.milatec.shakefox.https.Member;

import org.junit.Test;

import java.util.Map;

/** The app's calls travel through ApiTool to the stand-in server and back. */
public class ApiToolTest extends ServerCase {

	private String url, text;
	private Map<String, String> error;
	private Exception exception;

	private final ApiListener listener = new Listener() {
		@Override
		public void onComplete(String requestUrl, String jsonStr) {
			url = requestUrl;
			text = jsonStr;
		}

		@Override
		public void onError(Map<String, String> map) {
			error = map;
		}

		@Override
		public void onException(Exception e) {
			exception = e;
		}
	};

	@Test
	public void successHandsOnTheReplysData() {
		new Area().addressList(listener);
		waitFor(() -> text != null);
		assertTrue(url.endsWith("Area/addressList"));
		Map<String, String> data = JSONUtils.parseKeyAndValueToMap(text);
		assertNotNull(JSONUtils.parseKeyAndValueToMapList(data.get("school_list")));
		assertNotNull(data.get("area_list"));
	}

	@Test
	public void errorReplyGoesToOnErrorWithItsMessage() {
		new Member().login(PHONE, "wrong", listener);
		waitFor(() -> error != null);
		assertEquals("error", error.get("flag"));
		assertEquals("密码错误", error.get("message"));
		assertEquals(null, text);
	}

	@Test
	public void failedConnectionReachesTheListenerWithAMessage() {
		server.stop();
		new Area().addressList(listener);
		waitFor(() -> exception != null);
		assertEquals("网络连接失败，请稍后重试", exception.getMessage());
	}
}
