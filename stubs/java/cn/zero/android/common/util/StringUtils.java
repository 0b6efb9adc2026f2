/* Stand-in for the cn.zero.android.common string helper: null-safe emptiness and equality. */
package cn.zero.android.common.util;

public class StringUtils {

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEquals(String actual, String expected) {
		return actual == null ? expected == null : actual.equals(expected);
	}
}
