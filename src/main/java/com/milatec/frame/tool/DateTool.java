/*
 * Formats Unix timestamps and finds the Chinese weekday name of a date, using the China locale and
 * the device's default time zone.
 */
package com.milatec.frame.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateTool {

	private static final String[] WEEKS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/** 时间戳（秒）转为“日期 时间”，如 2015-06-01 08:30 */
	public static String timestampToStrTime(String seconds) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		// Seconds are multiplied by 1000 for Date; a non-numeric string throws
		// NumberFormatException.
		return sdf.format(new Date(Long.parseLong(seconds) * 1000L));
	}

	/** 日期（yyyy-M-d）是星期几 */
	public static String getWeekStr(String date) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat("yyyy-M-d", Locale.CHINA).parse(date));
		} catch (ParseException e) {
			// An unparseable date yields an empty string rather than an exception.
			return "";
		}
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, matching WEEKS once one is
		// subtracted.
		return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
