/*
 * Wraps one ShareSDK OnekeyShare instance. Each setter passes its value on unchanged, and show()
 * applies the sky-blue theme and opens the share UI on the app's topmost activity.
 */
package com.milatec.frame.share;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.milatec.frame.tool.AppManager;

public class QuickShare {

    /**
     * Every setter and show() use this one instance, so all content and callbacks must be set
     * before show() is called.
     */
    private OnekeyShare onekeyShare = new OnekeyShare();

    public void setNotification(int res, String content) {
        // The resource id and text are passed to OnekeyShare together, unchanged.
        onekeyShare.setNotification(res, content);
    }

    public void setSilent(boolean b) {
        onekeyShare.setSilent(b);
    }

    public void disableSSOWhenAuthorize() {
        onekeyShare.disableSSOWhenAuthorize();
    }

    /**
     * The listener is handed to OnekeyShare as is; this class adds no handling of its own.
     */
    public void setCallback(PlatformActionListener callback) {
        onekeyShare.setCallback(callback);
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        onekeyShare.setShareContentCustomizeCallback(callback);
    }

    public void setTitle(String v) {
        onekeyShare.setTitle(v);
    }

    public void setTitleUrl(String v) {
        onekeyShare.setTitleUrl(v);
    }

    public void setText(String v) {
        onekeyShare.setText(v);
    }

    public void setImagePath(String v) {
        onekeyShare.setImagePath(v);
    }

    public void setImageUrl(String v) {
        onekeyShare.setImageUrl(v);
    }

    public void setUrl(String v) {
        onekeyShare.setUrl(v);
    }

    public void setFilePath(String v) {
        onekeyShare.setFilePath(v);
    }

    public void setComment(String v) {
        onekeyShare.setComment(v);
    }

    public void setSite(String v) {
        onekeyShare.setSite(v);
    }

    public void setSiteUrl(String v) {
        onekeyShare.setSiteUrl(v);
    }

    /**
     * Latitude and longitude go through as floats, with no range check here.
     */
    public void setLatitude(float v) {
        onekeyShare.setLatitude(v);
    }

    public void setLongitude(float v) {
        onekeyShare.setLongitude(v);
    }

    public void setMusicUrl(String v) {
        onekeyShare.setMusicUrl(v);
    }

    public void show() {
        // 主题定义
        onekeyShare.setTheme(OnekeyShareTheme.SKYBLUE);
        // The share UI opens on whatever activity AppManager reports as topmost at the time of the
        // call, so call this while an activity is in front.
        onekeyShare.show(AppManager.getInstance().getTopActivity());
    }

}
