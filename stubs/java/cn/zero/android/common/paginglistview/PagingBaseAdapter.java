/* Stand-in for the cn.zero.android.common paging adapter: a BaseAdapter that owns the rows a PagingListView appends page by page. */
package cn.zero.android.common.paginglistview;

import java.util.ArrayList;
import java.util.List;

import android.widget.BaseAdapter;

public abstract class PagingBaseAdapter<T> extends BaseAdapter {

	/** The rows loaded so far. PagingListView.onFinishLoading adds each new page here. */
	protected List<T> items;

	public PagingBaseAdapter() {
		this(null);
	}

	public PagingBaseAdapter(List<T> items) {
		this.items = items != null ? items : new ArrayList<T>();
	}

	/** Adds a page of rows at the end and redraws. A null or empty page only redraws. */
	public void addMoreItems(List<? extends T> newItems) {
		if (newItems != null && !newItems.isEmpty()) {
			items.addAll(new ArrayList<T>(newItems));
		}
		notifyDataSetChanged();
	}

	/** Drops every row and redraws. */
	public void removeAllItems() {
		items.clear();
		notifyDataSetChanged();
	}

	public List<T> getItems() {
		return items;
	}
}
