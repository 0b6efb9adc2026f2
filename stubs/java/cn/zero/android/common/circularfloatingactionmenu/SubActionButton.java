/* Stand-in for the cn.zero.android.common circular floating menu: one button of the menu, a FrameLayout around a content view. */
package cn.zero.android.common.circularfloatingactionmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SubActionButton extends FrameLayout {

	/**
	 * lp gives the button's size (null means wrap content); its margins become the inset of the
	 * content inside the button. Taps on the content reach the content's own listeners.
	 */
	public SubActionButton(Context context, FrameLayout.LayoutParams lp, Drawable background, View content) {
		super(context);
		FrameLayout.LayoutParams own = lp != null
				? new FrameLayout.LayoutParams(lp.width, lp.height)
				: new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(own);
		if (background != null) {
			Drawable.ConstantState state = background.getConstantState();
			setBackgroundDrawable(state != null ? state.newDrawable(getResources()) : background);
		}
		if (content != null) {
			setContentView(content, lp);
		}
	}

	public void setContentView(View content, FrameLayout.LayoutParams lp) {
		removeAllViews();
		if (content.getParent() instanceof ViewGroup) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		if (lp != null) {
			params.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
		}
		addView(content, params);
	}

	/** Collects the look of the buttons; build() may be called again after changing the content view. */
	public static class Builder {
		private final Activity activity;
		private Drawable background;
		private FrameLayout.LayoutParams layoutParams;
		private View contentView;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		public Builder setBackgroundDrawable(Drawable drawable) {
			background = drawable;
			return this;
		}

		public Builder setLayoutParams(FrameLayout.LayoutParams params) {
			layoutParams = params;
			return this;
		}

		public Builder setContentView(View view) {
			contentView = view;
			return this;
		}

		public SubActionButton build() {
			return new SubActionButton(activity, layoutParams, background, contentView);
		}
	}
}
