/* Stand-in for the cn.zero.android.common pull-to-refresh frame: the usual "only when the content is at its top" rule. */
package cn.zero.android.common.view.ptr;

import android.view.View;
import android.widget.AbsListView;

public class PtrDefaultHandler {

	/** True when the content (a list, or a scrolling view such as a ScrollView) is scrolled to its top. */
	public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
		if (content instanceof AbsListView) {
			AbsListView list = (AbsListView) content;
			return list.getChildCount() == 0 || list.getFirstVisiblePosition() == 0
					&& list.getChildAt(0).getTop() >= list.getPaddingTop();
		}
		return content.getScrollY() == 0;
	}
}
