/*
 * Reads a TextView's text with leading and trailing whitespace removed; an empty field gives an
 * empty string.
 */
package com.milatec.frame.tool;

import android.widget.TextView;

/**
 * 界面常用方法
 */
public class Commonly {

	/** 输入框的文字，去掉首尾空格 */
	public static String getViewText(TextView view) {
		return view.getText().toString().trim();
	}
}
