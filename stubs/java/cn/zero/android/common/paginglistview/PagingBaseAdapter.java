/* Stand-in for the cn.zero.android.common paging adapter: a BaseAdapter that owns the rows a PagingListView appends page by page. */
package cn.zero.android.common.paginglistview;

import java.util.ArrayList;
import java.util.List;

import android.widget.BaseAdapter;

public abstract class PagingBaseAdapter<T> extends BaseAdapter {

	/** The rows loaded so far. PagingListView.onFinishLoading adds each new page here. */
	protected List<T> items = new ArrayList<T>();

	/** Adds a page of rows at the end and redraws. A null page only redraws. */
	void addMoreItems(List<? extends T> newItems) {
		if (newItems != null) {
			items.addAll(newItems);
		}
		notifyDataSetChanged();
	}
}
