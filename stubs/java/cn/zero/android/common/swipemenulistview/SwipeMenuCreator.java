/* Stand-in for the cn.zero.android.common swipe menu list: fills the menu that a swiped row reveals. */
package cn.zero.android.common.swipemenulistview;

public interface SwipeMenuCreator {
	/** Called once for each row view the list builds; add the row's items with menu.addMenuItem. */
	void create(SwipeMenu menu);
}
