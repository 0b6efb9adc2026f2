/* Stand-in for the cn.zero.android.common pull-to-refresh frame: decides when a pull may start and does the refresh. */
package cn.zero.android.common.view.ptr;

import android.view.View;

public interface PtrHandler {
	/** The header has been pulled far enough and released; call frame.refreshComplete() when done. */
	void onRefreshBegin(PtrFrameLayout frame);

	/** Asked when a downward drag starts; true lets the content be pulled down. */
	boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);
}
