/*
 * Stand-in for ShareSDK's one-key share sheet: show() hands the title, the text with its link,
 * and the image file to Android's share chooser. Settings that only the real platforms use are kept
 * and ignored.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.PlatformActionListener;

import java.io.File;

public class OnekeyShare {

	private String title;
	private String text;
	private String url;
	private String imagePath;

	public void setNotification(int icon, String title) {
	}

	public void setSilent(boolean silent) {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setCallback(PlatformActionListener callback) {
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		// The title link fills url only when setUrl has not set one, so setUrl wins in any call
		// order; ShareSDK keeps titleUrl and url as separate settings.
		if (url == null) {
			url = titleUrl;
		}
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setFilePath(String filePath) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setLatitude(float latitude) {
	}

	public void setLongitude(float longitude) {
	}

	public void setMusicUrl(String musicUrl) {
	}

	public void setTheme(OnekeyShareTheme theme) {
	}

	public void show(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, url == null ? text : text + " " + url);
		if (imagePath != null && new File(imagePath).exists()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		} else {
			intent.setType("text/plain");
		}
		context.startActivity(Intent.createChooser(intent, title));
	}
}
