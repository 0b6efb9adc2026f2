/*
 * Keeps the login flag in the private preferences file frame_config so it survives restarts; init
 * must run before either accessor, and WeApplication.onCreate calls it.
 */
package com.milatec.frame.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录状态，保存在偏好设置里，重启后仍有效。
 */
public class Config {

	private static SharedPreferences preferences;

	static void init(Context context) {
		preferences = context.getSharedPreferences("frame_config", Context.MODE_PRIVATE);
	}

	public static boolean isLogin() {
		return preferences.getBoolean("login", false);
	}

	public static void setLoginState(boolean login) {
		// commit writes synchronously, so the flag is on disk when this returns.
		preferences.edit().putBoolean("login", login).commit();
	}
}
