/*
 * Static screen size in pixels, set by WeApplication.onCreate and zero before that.
 */
package com.milatec.frame.config;

/**
 * 屏幕尺寸（像素），应用启动时填入。
 */
public class Settings {

	public static int displayWidth;

	public static int displayHeight;
}
