/* Stand-in for the cn.zero.android.common screen helper: dp to pixels on this device. */
package cn.zero.android.common.util;

import android.content.res.Resources;

public class ScreenUtils {

	public static int dpToPxInt(float dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
