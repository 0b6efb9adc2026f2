/* Stand-in for the cn.zero.android.common circular floating menu: one button of the menu, a FrameLayout around a content view. */
package cn.zero.android.common.circularfloatingactionmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class SubActionButton extends FrameLayout {

	/** lp's margins become the inset of the content, whose taps reach its own listeners. */
	private SubActionButton(Context context, FrameLayout.LayoutParams lp, Drawable background, View content) {
		super(context);
		// Each button gets its own copy, since one Drawable can only belong to one view.
		Drawable.ConstantState state = background.getConstantState();
		setBackgroundDrawable(state != null ? state.newDrawable(getResources()) : background);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		params.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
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
