package com.milatec.shakefox.ui;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
