/*
 * Checks for a newer version: fetches the JSON at UPDATE_URL from config.properties through
 * ApiTool, compares its versionCode with the installed one and, if higher, shows a dialog whose
 * download button opens the url field. The activity on top of AppManager's stack at call time is
 * used for every toast and dialog. update stays silent unless a new version exists; update_hint
 * also reports failures and being up to date.
 */
package com.milatec.frame.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import cn.zero.android.common.util.JSONUtils;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.tool.AppManager;
import com.milatec.frame.tool.Toolkit;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

import java.util.Map;

/**
 * 版本更新：与配置UPDATE_URL发布的版本比较，有新版本时提示下载。
 */
public class UpdateManager {

	/** 检查更新，已是最新时不提示 */
	public static void update() {
		check(false);
	}

	/** 检查更新，已是最新时也提示 */
	public static void update_hint() {
		check(true);
	}

	private static void check(final boolean hint) {
		// Taken before the request starts, so the reply is shown on this activity even if another
		// has opened meanwhile.
		final Activity activity = AppManager.getInstance().getTopActivity();
		new ApiTool().getApi(Toolkit.getConfigProperties("UPDATE_URL"), new RequestParams(), new ApiListener() {
			@Override
			public void onStarted() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onException(Exception e) {
				if (hint) {
					Toast.makeText(activity, "检查更新失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(Map<String, String> error) {
				// Server-reported errors are treated like network failures and toast only in hint
				// mode.
				onException(null);
			}

			@Override
			public void onComplete(String requestUrl, String jsonStr) {
				// The reply must carry versionCode, versionName and url; when the server wraps
				// them in a data field, ApiTool passes that field's content here.
				final Map<String, String> version = JSONUtils.parseKeyAndValueToMap(jsonStr);
				if (version == null) {
					onException(null);
				} else if (Integer.parseInt(version.get("versionCode")) > currentVersion(activity)) {
					new AlertDialog.Builder(activity).setTitle("发现新版本 " + version.get("versionName"))
							.setMessage("是否现在下载新版本？")
							.setPositiveButton("下载", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Hands the url to whichever app handles ACTION_VIEW for it.
									activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.get("url"))));
								}
							}).setNegativeButton("以后再说", null).show();
				} else if (hint) {
					Toast.makeText(activity, "已是最新版本", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onCancelled() {
			}
		});
	}

	private static int currentVersion(Activity activity) {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, 0 is used, so any published versionCode above 0 counts
			// as newer.
			return 0;
		}
	}
}
