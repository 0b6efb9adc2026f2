/* Stand-in for the cn.zero.android.common pull-to-refresh frame: hears each stage of a pull so a header can draw it. */
package cn.zero.android.common.view.ptr;

public interface PtrUIHandler {
	/** The content is back at rest at the top; the cycle is over. */
	void onUIReset(PtrFrameLayout frame);

	/** A pull has just started. */
	void onUIRefreshPrepare(PtrFrameLayout frame);

	/** The pull was released far enough and the refresh is running. */
	void onUIRefreshBegin(PtrFrameLayout frame);

	/** refreshComplete() was called; the header is closing. */
	void onUIRefreshComplete(PtrFrameLayout frame);

	/** The content moved: offset is how far it is pulled down, refreshOffset the distance that starts a refresh. */
	void onUIPositionChange(PtrFrameLayout frame, int offset, int refreshOffset);
}
