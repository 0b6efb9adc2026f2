/* Stand-in for the cn.zero.android.common BadgeView widget: a small rounded label (for example a
 * count) drawn over the top right corner or the centre of another view. The target is moved into a
 * FrameLayout that takes its place, index and LayoutParams in its parent, and the badge sits in
 * that frame. */
package cn.zero.android.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

	private final View target;
	private GradientDrawable shape;
	private boolean centered;
	private FrameLayout frame;

	@SuppressWarnings("deprecation")
	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		float dp = getResources().getDisplayMetrics().density;
		shape = new GradientDrawable();
		shape.setCornerRadius(8 * dp);
		shape.setColor(0xFFE54C3C);
		setBackgroundDrawable(shape);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setGravity(Gravity.CENTER);
		setSingleLine(true);
		setPadding((int) (5 * dp), 0, (int) (5 * dp), 0);
		setMinWidth((int) (16 * dp));
		setVisibility(View.GONE);
		attach();
	}

	/** Colour of the badge's rounded background. */
	public void setBadgeBackgroundColor(int color) {
		if (shape != null) {
			shape.setColor(color);
			invalidate();
		}
	}

	/** Same as setBadgeBackgroundColor, so the badge keeps its rounded shape. */
	@Override
	public void setBackgroundColor(int color) {
		if (shape == null) {
			super.setBackgroundColor(color); // only while the super constructor runs
		} else {
			setBadgeBackgroundColor(color);
		}
	}

	/** 5 puts the badge on the centre of the target; the app passes no other value. */
	public void setBadgePosition(int position) {
		centered = position == 5;
		applyPosition();
	}

	public void show() {
		attach();
		setVisibility(View.VISIBLE);
	}

	/** Wraps the target once it has a parent; until then the badge waits. */
	private void attach() {
		if (frame != null || target == null || !(target.getParent() instanceof ViewGroup)) {
			return;
		}
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		frame = new FrameLayout(getContext());
		frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		frame.setVisibility(target.getVisibility());
		if (lp != null) {
			parent.addView(frame, index, lp);
		} else {
			parent.addView(frame, index);
		}
		applyPosition();
	}

	private void applyPosition() {
		if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
			return;
		}
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.gravity = centered ? Gravity.CENTER : Gravity.TOP | Gravity.RIGHT;
		setLayoutParams(lp);
	}
}
