/*
 * Checks the login screen against the ServerCase test server: a good login, a wrong password and
 * the local input checks. fill starts a fresh LoginAty and types a phone and password, so each
 * test begins from the same state. A successful login is observed from outside the screen: the
 * login flag in Config, the member map in app.getUserInfo, the activity's result code, and a
 * broadcast on AppConfig.ACTION_ADD_LOGIN caught by a receiver that sets heard.
 */
package com.milatec.shakefox.ui.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.milatec.frame.config.Config;
import com.milatec.shakefox.ServerCase;
import com.milatec.shakefox.config.AppConfig;
import com.milatec.shakefox.ui.R;

import org.junit.Test;

public class LoginAtyTest extends ServerCase {

	/**
	 * Set by the receiver registered in the login test when the login broadcast arrives; it stays
	 * false otherwise.
	 */
	private boolean heard;

	private LoginAty fill(String phone, String password) {
		LoginAty aty = start(LoginAty.class, null);
		((TextView) aty.findViewById(R.id.aty_login_textAccount)).setText(phone);
		((TextView) aty.findViewById(R.id.aty_login_textPass)).setText(password);
		return aty;
	}

	@Test
	public void logInKeepsTheMemberAndTellsTheWaitingScreens() {
		// The receiver is registered before the click, because a broadcast sent before
		// registration would not reach it.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard = true;
			}
		}, new IntentFilter(AppConfig.ACTION_ADD_LOGIN));
		final LoginAty aty = fill(PHONE, PASSWORD);
		aty.findViewById(R.id.aty_login_fbtnLogin).performClick();
		// The state checks below run only once the screen is finishing after the server's answer.
		waitFor(aty::isFinishing);
		assertTrue(Config.isLogin());
		assertEquals("1", app.getUserInfo().get("m_id"));
		assertEquals("100.00", app.getUserInfo().get("balance"));
		// The login screen hands 1638 back as its result code to whoever started it.
		assertEquals(1638, shadowOf(aty).getResultCode());
		assertTrue(heard);
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		LoginAty aty = fill(PHONE, "654321");
		aty.findViewById(R.id.aty_login_fbtnLogin).performClick();
		// The toast carries the server's message for the wrong password. The screen stays open and
		// nobody is logged in.
		waitFor(() -> "密码错误".equals(toast()));
		assertFalse(Config.isLogin());
		assertFalse(aty.isFinishing());
	}

	@Test
	public void inputIsCheckedBeforeAnyCall() {
		LoginAty aty = fill("", "");
		// No wait is used here because no server call is expected. The rules are checked in order:
		// empty phone first, then a malformed phone, then an empty password, each with its own
		// toast.
		aty.findViewById(R.id.aty_login_fbtnLogin).performClick();
		assertEquals("请输入手机号", toast());
		((TextView) aty.findViewById(R.id.aty_login_textAccount)).setText("12345");
		aty.findViewById(R.id.aty_login_fbtnLogin).performClick();
		assertEquals("手机格式错误", toast());
		((TextView) aty.findViewById(R.id.aty_login_textAccount)).setText(PHONE);
		aty.findViewById(R.id.aty_login_fbtnLogin).performClick();
		assertEquals("请输入密码", toast());
	}
}
