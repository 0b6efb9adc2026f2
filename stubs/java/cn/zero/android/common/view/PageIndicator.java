/* Stand-in for the cn.zero.android.common PageIndicator widget: a centred row of dots, one per page,
 * with the current page's dot drawn differently. */
package cn.zero.android.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PageIndicator extends LinearLayout {

	private Drawable normalDrawable;
	private Drawable currentDrawable;
	private int page;

	public PageIndicator(Context context) {
		super(context);
		init();
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		normalDrawable = dot(0xFFCCCCCC);
		currentDrawable = dot(0xFFE54C3C);
	}

	private Drawable dot(int color) {
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.OVAL);
		d.setColor(color);
		d.setSize(size, size);
		return d;
	}

	/** Number of dots. */
	public void setMaxPage(int maxPage) {
		removeAllViews();
		int margin = (int) (4 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < maxPage; i++) {
			ImageView dot = new ImageView(getContext());
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, 0, margin, 0);
			addView(dot, lp);
		}
		refresh();
	}

	/** Marks this page (0-based) as the current one. */
	public void setPage(int page) {
		this.page = page;
		refresh();
	}

	public void setNormalDrawable(Drawable drawable) {
		if (drawable != null) {
			normalDrawable = drawable;
			refresh();
		}
	}

	public void setCurrentDrawable(Drawable drawable) {
		if (drawable != null) {
			currentDrawable = drawable;
			refresh();
		}
	}

	private void refresh() {
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageDrawable(copy(i == page ? currentDrawable : normalDrawable));
		}
	}

	/** Each dot gets its own copy, since one Drawable can only belong to one view. */
	private static Drawable copy(Drawable d) {
		Drawable.ConstantState state = d.getConstantState();
		return state != null ? state.newDrawable().mutate() : d;
	}
}
