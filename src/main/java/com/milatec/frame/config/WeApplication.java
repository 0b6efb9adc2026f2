/*
 * Sets up process-wide state at startup: initialises Config, records the screen size in Settings
 * and loads the user map from the user_info preferences as JSON. The map is shared through
 * getUserInfo; only setUserInfo writes it back, so in-place edits are not saved until it is
 * called. startBDLocation starts a Baidu LocationClient and forwards each fix to the caller's
 * listener.
 */
package com.milatec.frame.config;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import cn.zero.android.common.util.JSONUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.milatec.frame.listener.LocationListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用：保存登录用户信息，启动定位。
 */
public class WeApplication extends Application {

	private Map<String, String> userInfo;
	private SharedPreferences preferences;

	@Override
	public void onCreate() {
		super.onCreate();
		Config.init(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Settings.displayWidth = dm.widthPixels;
		Settings.displayHeight = dm.heightPixels;
		preferences = getSharedPreferences("user_info", MODE_PRIVATE);
		// When parsing yields null, an empty map is used below instead, so getUserInfo never
		// returns null.
		userInfo = JSONUtils.parseKeyAndValueToMap(preferences.getString("user", null));
		if (userInfo == null) {
			userInfo = new HashMap<String, String>();
		}
	}

	/** 当前用户信息，可直接修改 */
	public Map<String, String> getUserInfo() {
		return userInfo;
	}

	/** 替换用户信息并保存 */
	public void setUserInfo(Map<String, String> userInfo) {
		this.userInfo = userInfo == null ? new HashMap<String, String>() : userInfo;
		// The map is serialised with JSONObject and committed synchronously; passing null stores
		// an empty object.
		preferences.edit().putString("user", new JSONObject(this.userInfo).toString()).commit();
	}

	public void startBDLocation(final LocationListener locationListener) {
		// Each call creates and starts its own client, and each fix is passed through to the given
		// listener unchanged.
		LocationClient client = new LocationClient(this);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				locationListener.onReceiveLocation(location);
			}
		});
		client.start();
	}
}
