/*
 * Checks that a request made while the server is down ends in the listener's onException, carrying
 * the message ApiTool gives.
 */
package com.milatec.frame.web;

import static org.junit.Assert.assertEquals;

import com.milatec.shakefox.ServerCase;
import com.milatec.shakefox.https.Area;

import org.junit.Test;

/** The app's calls travel through ApiTool to the stand-in server and back. */
public class ApiToolTest extends ServerCase {

	private Exception exception;

	private final ApiListener listener = new Listener() {
		@Override
		public void onException(Exception e) {
			exception = e;
		}
	};

	@Test
	public void failedConnectionReachesTheListenerWithAMessage() {
		// Stopping the server before the call makes the connection fail.
		server.stop();
		new Area().addressList(listener);
		waitFor(() -> exception != null);
		assertEquals("网络连接失败，请稍后重试", exception.getMessage());
	}
}
