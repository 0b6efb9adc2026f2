/* Stand-in for the cn.zero.android.common swipe menu list: the ordered buttons hidden to the right of one row. */
package cn.zero.android.common.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class SwipeMenu {

	private final Context context;
	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();
	private int viewType;

	public SwipeMenu(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/** Items show left to right in the order they are added; the first one has index 0. */
	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public void removeMenuItem(SwipeMenuItem item) {
		items.remove(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}

	public SwipeMenuItem getMenuItem(int index) {
		return items.get(index);
	}

	/** The adapter view type of the row this menu belongs to. */
	public int getViewType() {
		return viewType;
	}

	void setViewType(int viewType) {
		this.viewType = viewType;
	}
}
