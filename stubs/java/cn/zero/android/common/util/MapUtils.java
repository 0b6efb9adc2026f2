/* Stand-in for the cn.zero.android.common map helper: null-safe emptiness. */
package cn.zero.android.common.util;

import java.util.Map;

public class MapUtils {

	public static boolean isEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}
}
