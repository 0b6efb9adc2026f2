/* Stand-in for the cn.zero.android.common swipe menu list: the ordered buttons hidden to the right of one row. */
package cn.zero.android.common.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	/** Items show left to right in the order they are added; the first one has index 0. */
	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
