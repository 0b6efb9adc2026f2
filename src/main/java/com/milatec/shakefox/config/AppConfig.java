/*
 * Holds app-wide constants (broadcast action names, preference keys, request and result codes,
 * pay-mode numbers and the API base URL) and static helpers that read the saved area, school and
 * address and the first-run flags from SharedPreferences. AREA_ID, SCHOOL_ID, the action strings
 * and the two state flags are non-final statics, so any code can reassign them at runtime.
 */
package com.milatec.shakefox.config;

import android.content.Context;
import android.content.SharedPreferences;

import cn.zero.android.common.util.PreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppConfig {
	public final static String PREF_KEY_LOGIN_FIRST 			= "PREF_KEY_LOGIN_FIRST";
	public final static String PREF_KEY_COMING_FIRST			= "PREF_KEY_COMING_FIRST";
	public static String ACTION_ADD_LOGIN = "ACTION_LOGIN_SUCCESS";
	public static String ACTION_WX_PAY = "ACTION_WX_PAY";
	/**
	 * Same value as the fallback getArea_id returns; getSchool_id likewise falls back to the "1"
	 * held in SCHOOL_ID.
	 */
	public static String AREA_ID = "-1";
	public static String SCHOOL_ID = "1";
	public static boolean ACTION_ANMIMATION_STATE = true;
	public static boolean ACTION_SHAKE_STATE = true;
	public static String ACTION_ADD_CART = "ACTION_ADD_CART";
	public static String ACTION_REFRESH_CART = "ACTION_REFRESH_CART";
	public static String ACTION_ADD_ORDER = "ACTION_ADD_ORDER";
	public final static String SHARE = "share";
	public static final int CODE_CHOOSE_ADDRESS = 100;
	public static final int RESULT_CODE = 0x666;
	/**
	 * Base of every request in the https classes: each appends its class name and an action, so
	 * Cart.addCart posts to HTTP_URL + "Cart/addCart".
	 */
	public static final String HTTP_URL = "http://api.store.example/index.php/Api/";
	/**
	 * Also used as the name of the preferences file that holds area_id and school_id.
	 */
	public static final String PREF_KEY_FIST_FLOG ="PREF_KEY_FIST_FLOG" ;
	/*
	 * 支付方式：1余额支付，2支付宝支付，3微信，4银行卡
	 */
	public static final int PAY_MODE_YE=1;
	public static final int PAY_MODE_ZFB=2;
	public static final int PAY_MODE_WX=3;
	public static final int PAY_MODE_XX=4;
	
	/**
	 * Reads area_id from the PREF_KEY_FIST_FLOG file and returns "-1" when none is saved; it never
	 * reads the AREA_ID field.
	 */
	public static String getArea_id(Context context){
		SharedPreferences share = context.getSharedPreferences(PREF_KEY_FIST_FLOG,Context.MODE_PRIVATE );
		String area_id="-1";
		if(share!=null){
			area_id = share.getString("area_id", "-1");
		}
		return area_id;
	}
	/**
	 * Reads school_id from the same file and returns "1" when none is saved.
	 */
	public static String getSchool_id(Context context){
		SharedPreferences share = context.getSharedPreferences(PREF_KEY_FIST_FLOG,Context.MODE_PRIVATE );
		String school_id="1";
		if(share!=null){
			school_id = share.getString("school_id", "1");
		}
		return school_id;
	}

	/**
	 * Defaults to true, so a fresh install counts as a first login until setFirstLoginState stores
	 * false.
	 */
	public static boolean isFirstLogin(Context context) {
		return PreferencesUtils.getBoolean(context, PREF_KEY_LOGIN_FIRST, true);
	}

	public static void setFirstLoginState(Context context, boolean isFirstComing) {
		PreferencesUtils.putBoolean(context, PREF_KEY_LOGIN_FIRST, isFirstComing);
	}


	/**
	 * Defaults to true, in the same way, until setFirstComingState stores false.
	 */
	public static boolean isFirstIn(Context context) {
		return PreferencesUtils.getBoolean(context, PREF_KEY_COMING_FIRST, true);
	}

	public static void setFirstComingState(Context context, boolean isFirstComing) {
		PreferencesUtils.putBoolean(context, PREF_KEY_COMING_FIRST, isFirstComing);
	}
	

	public final static String SP_ADDRESS = "SP_ADDRESS";

	/**
	 * Returns "0" when no address id has been saved.
	 */
	public static String getaddress_id(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_ADDRESS, Context.MODE_PRIVATE);
		return sp.getString("address_id", "0");
	}
	/**
	 * Returns null when no address has been saved, so callers must check before using the result.
	 */
	public static String getaddress(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_ADDRESS, Context.MODE_PRIVATE);
		return sp.getString("address", null);
	}
	/**
	 * 将时间戳（秒）转换为日期字符串
	 */
	public static String timestampToStrTime( String timestamp){
		// The pattern yyyy-M-d drops leading zeros, so month and day have one or two digits;
		// formatting uses the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		// A null or non-numeric string makes Long.valueOf throw NumberFormatException; the seconds
		// are multiplied by 1000 because Date takes milliseconds.
		long seconds = Long.valueOf(timestamp);
		return sdf.format(new Date(seconds*1000L));
	}
}
