/* Stand-in for the cn.zero.android.common pull-to-refresh frame: the usual "only when the content is at its top" rule. */
package cn.zero.android.common.view.ptr;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

public abstract class PtrDefaultHandler implements PtrHandler {

	/** True when view, or a scrolling view inside it, is not at its top and could scroll up. */
	public static boolean canChildScrollUp(View view) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof AbsListView) {
			AbsListView list = (AbsListView) view;
			return list.getChildCount() > 0 && (list.getFirstVisiblePosition() > 0
					|| list.getChildAt(0).getTop() < list.getPaddingTop());
		}
		if (view.getScrollY() > 0 || view.canScrollVertically(-1)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (canChildScrollUp(group.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/** True when the content is scrolled to its top, so pulling it down should show the header. */
	public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
		return content != null && !canChildScrollUp(content);
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		return checkContentCanBePulledDown(frame, content, header);
	}
}
