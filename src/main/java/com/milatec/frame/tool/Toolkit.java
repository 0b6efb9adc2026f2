/*
 * Small static helpers: a mobile number check, list-to-JSON conversion, screen width, lazy reading
 * of a bundled properties file and drawable lookup by name.
 */
package com.milatec.frame.tool;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * 常用工具
 */
public class Toolkit {

	/**
	 * Matches exactly 11 digits: a 1, then a digit from 3 to 9, then nine more; spaces or a
	 * country prefix make it fail.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static Properties config;

	/** 是否为手机号 */
	public static boolean isMobile(String phone) {
		return phone != null && MOBILE.matcher(phone).matches();
	}

	/** 列表转为JSON数组文本 */
	public static String getJson(List<Map<String, String>> list) {
		JSONArray array = new JSONArray();
		// Each map becomes one JSON object in list order.
		for (Map<String, String> map : list) {
			array.put(new JSONObject(map));
		}
		return array.toString();
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 读取随应用发布的config.properties中的配置 */
	public static synchronized String getConfigProperties(String key) {
		// Loaded on the first call and kept; the method is synchronized so concurrent first calls
		// do not load it twice.
		if (config == null) {
			config = new Properties();
			try {
				InputStream in = Toolkit.class.getResourceAsStream("/config.properties");
				config.load(in);
				in.close();
			} catch (IOException e) {
				// A read failure is rethrown unchecked with the cause attached.
				throw new IllegalStateException("config.properties", e);
			}
		}
		// Returns null for a key absent from the file.
		return config.getProperty(key);
	}

	/** 按名称取drawable资源id */
	public static int getBitmapRes(Context context, String name) {
		// getIdentifier returns 0 when no drawable has that name.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
