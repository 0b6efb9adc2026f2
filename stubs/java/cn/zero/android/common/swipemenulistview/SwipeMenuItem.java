/* Stand-in for the cn.zero.android.common swipe menu list: one button (background, icon, width) of a row's menu. */
package cn.zero.android.common.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

	private final Context context;
	private Drawable background;
	private Drawable icon;
	private int width;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	/** resId may name a color or a drawable resource. */
	public void setBackground(int resId) {
		background = context.getResources().getDrawable(resId);
	}

	public Drawable getBackground() {
		return background;
	}

	public void setIcon(int resId) {
		icon = context.getResources().getDrawable(resId);
	}

	public Drawable getIcon() {
		return icon;
	}

	/** Width in pixels. */
	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}
}
