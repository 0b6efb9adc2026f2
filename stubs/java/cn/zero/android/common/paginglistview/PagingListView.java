/* Stand-in for the cn.zero.android.common paging list: a ListView that asks for more rows at its end. */
package cn.zero.android.common.paginglistview;

import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class PagingListView extends ListView {

	/** Told when the user has scrolled to the last row and another page may exist. */
	public interface Pagingable {
		void onLoadMoreItems();
	}

	private Pagingable pagingableListener;
	private boolean loading;
	private boolean hasMoreItems;
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

	public PagingListView(Context context) {
		super(context);
		init();
	}

	public PagingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				scrollState = state;
				requestMoreIfAtEnd();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				requestMoreIfAtEnd();
			}
		});
	}

	/**
	 * Asks for the next page when the last row is on screen. Only while the user is scrolling, so
	 * a relayout after new rows arrive does not by itself start another request.
	 */
	private void requestMoreIfAtEnd() {
		if (pagingableListener == null || loading || !hasMoreItems || scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			return;
		}
		int total = getCount();
		if (total == 0 || getLastVisiblePosition() < total - 1) {
			return;
		}
		// Marked before the call, so the scroll events that follow do not ask again.
		loading = true;
		pagingableListener.onLoadMoreItems();
	}

	public void setPagingableListener(Pagingable listener) {
		pagingableListener = listener;
	}

	/**
	 * Ends the current load. newItems (may be null) are appended to the PagingBaseAdapter's items
	 * and the list redraws. hasMore says whether reaching the end should ask for another page.
	 * Call it after setAdapter, and also when a load fails (hasMore false, newItems null).
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void onFinishLoading(boolean hasMore, List<?> newItems) {
		// An empty page also ends paging, so a short list cannot keep asking for empty pages.
		hasMoreItems = hasMore && newItems != null && !newItems.isEmpty();
		loading = false;
		if (getAdapter() instanceof PagingBaseAdapter) {
			((PagingBaseAdapter) getAdapter()).addMoreItems((List) newItems);
		}
	}
}
