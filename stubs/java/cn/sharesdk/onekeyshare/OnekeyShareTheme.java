/* Stand-in for ShareSDK's share-sheet themes. */
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	SKYBLUE
}
