package com.milatec.shakefox.ui.menu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.milatec.frame.web.ApiListener;
import com.milatec.shakefox.ServerCase;
import com.milatec.shakefox.https.Exchange;
import com.milatec.shakefox.https.MemberCenter;
import com.milatec.shakefox.ui.R;
import com.milatec.shakefox.ui.member.LoginAty;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** Helpers for the menu screens: reading views, following started screens, asking the server. */
abstract class MenuCase extends ServerCase {

	/** Logs a member in on the login screen aty opened, as the user does. */
	static void logInOn(Activity aty, String phone) {
		logInOn(next(aty, LoginAty.class), phone);
	}

	static void logInOn(Intent intent, String phone) {
		LoginAty login = start(LoginAty.class, intent.getExtras());
		((TextView) login.findViewById(R.id.aty_login_textAccount)).setText(phone);
		((TextView) login.findViewById(R.id.aty_login_textPass)).setText(PASSWORD);
		press(login, R.id.aty_login_fbtnLogin);
		waitFor(login::isFinishing);
	}

	/** Pulls the screen's list down by touch, as a user does, and lets the refresh start. */
	static void pullToRefresh(Activity aty) {
		View frame = aty.findViewById(R.id.ptrFrameLayout);
		for (int y = 100; y <= 1300; y += 100) {
			frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 100 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 1300, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
	}

	/** What the server hands on for this call: its data, or the error message. */
	static String ask(Consumer<ApiListener> call) {
		String reply = call(call);
		return reply.startsWith("error:") ? reply.substring(6) : reply;
	}

	static String beans(String mId) {
		return JSONUtils.parseKeyAndValueToMap(ask(l -> new Exchange().exchangeIndex(mId, l))).get("j_dou");
	}

	/** The member's exchange records, newest first. */
	static List<Map<String, String>> exchanges(String mId) {
		return JSONUtils.parseKeyAndValueToMapList(ask(l -> new MemberCenter().myExchange(mId, l)));
	}
}
