/* Stand-in for ShareSDK's share result listener; Android's chooser reports no result, so it has no calls. */
package cn.sharesdk.framework;

public interface PlatformActionListener {
}
