/* Stand-in for ShareSDK's per-platform content hook; Android's chooser has no platforms to customize for. */
package cn.sharesdk.onekeyshare;

public interface ShareContentCustomizeCallback {
}
