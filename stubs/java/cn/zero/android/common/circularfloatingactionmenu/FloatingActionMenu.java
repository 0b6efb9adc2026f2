/* Stand-in for the cn.zero.android.common circular floating menu: tapping a view fans its sub-action views out on an arc around it. */
package cn.zero.android.common.circularfloatingactionmenu;

import java.util.ArrayList;
import java.util.List;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FloatingActionMenu {

	/** Told after the menu opens and after it closes. */
	public interface MenuStateChangeListener {
		void onMenuOpened(FloatingActionMenu menu);

		void onMenuClosed(FloatingActionMenu menu);
	}

	private static final int ANIM_MS = 250;

	private final Activity activity;
	private final View mainActionView;
	private final List<View> subActionViews;
	private final int startAngle;
	private final int endAngle;
	private final int radius;
	private MenuStateChangeListener stateChangeListener;
	private boolean open;
	private float centerX;
	private float centerY;

	/**
	 * Angles are in degrees, clockwise from the positive x axis (screen y points down, so -90 is
	 * straight up); radius is in pixels. The first sub-action sits at startAngle, the last at endAngle.
	 */
	public FloatingActionMenu(Activity activity, View mainActionView, int startAngle, int endAngle,
			int radius, List<View> subActionViews) {
		this.activity = activity;
		this.mainActionView = mainActionView;
		this.startAngle = startAngle;
		this.endAngle = endAngle;
		this.radius = radius;
		this.subActionViews = new ArrayList<View>(subActionViews);
		if (mainActionView != null) {
			mainActionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle(true);
				}
			});
		}
	}

	public void setStateChangeListener(MenuStateChangeListener listener) {
		stateChangeListener = listener;
	}

	public boolean isOpen() {
		return open;
	}

	public List<View> getSubActionViews() {
		return subActionViews;
	}

	public void toggle(boolean animated) {
		if (open) {
			close(animated);
		} else {
			open(animated);
		}
	}

	/** Adds the sub-action views to the activity's content frame, spread on the arc. */
	public void open(boolean animated) {
		if (open || mainActionView == null) {
			return;
		}
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		if (root == null) {
			return;
		}
		open = true;
		int[] mainLoc = new int[2];
		int[] rootLoc = new int[2];
		mainActionView.getLocationOnScreen(mainLoc);
		root.getLocationOnScreen(rootLoc);
		centerX = mainLoc[0] - rootLoc[0] + mainActionView.getWidth() / 2f;
		centerY = mainLoc[1] - rootLoc[1] + mainActionView.getHeight() / 2f;

		int count = subActionViews.size();
		int span = endAngle - startAngle;
		// A full circle would put the first and last views on the same spot, so it gets one more gap.
		int gaps = Math.abs(span) >= 360 ? count : Math.max(1, count - 1);
		for (int i = 0; i < count; i++) {
			View view = subActionViews.get(i);
			double angle = count == 1 ? startAngle + span / 2.0 : startAngle + span * i / (double) gaps;
			double rad = Math.toRadians(angle);
			float x = centerX + (float) (radius * Math.cos(rad));
			float y = centerY + (float) (radius * Math.sin(rad));

			view.animate().setListener(null);
			view.animate().cancel();
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			view.measure(specFor(lp != null ? lp.width : ViewGroup.LayoutParams.WRAP_CONTENT),
					specFor(lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT));
			int w = view.getMeasuredWidth();
			int h = view.getMeasuredHeight();
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h, Gravity.TOP | Gravity.LEFT);
			params.leftMargin = Math.round(x - w / 2f);
			params.topMargin = Math.round(y - h / 2f);
			root.addView(view, params);

			if (animated) {
				view.setTranslationX(centerX - x);
				view.setTranslationY(centerY - y);
				view.setScaleX(0f);
				view.setScaleY(0f);
				view.setAlpha(0f);
				view.animate().translationX(0f).translationY(0f).scaleX(1f).scaleY(1f).alpha(1f)
						.setDuration(ANIM_MS).start();
			} else {
				resetProperties(view);
			}
		}
		if (stateChangeListener != null) {
			stateChangeListener.onMenuOpened(this);
		}
	}

	/** Takes the sub-action views off the screen, drawing them back into the centre if animated. */
	public void close(boolean animated) {
		if (!open) {
			return;
		}
		open = false;
		for (final View view : subActionViews) {
			if (view.getParent() == null) {
				continue;
			}
			if (animated) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
				float x = params.leftMargin + params.width / 2f;
				float y = params.topMargin + params.height / 2f;
				view.animate().translationX(centerX - x).translationY(centerY - y).scaleX(0f).scaleY(0f)
						.alpha(0f).setDuration(ANIM_MS).setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								view.animate().setListener(null);
								if (!open) {
									detach(view);
								}
							}
						}).start();
			} else {
				view.animate().setListener(null);
				view.animate().cancel();
				detach(view);
			}
		}
		if (stateChangeListener != null) {
			stateChangeListener.onMenuClosed(this);
		}
	}

	private static int specFor(int size) {
		return size > 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	}

	private static void detach(View view) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		resetProperties(view);
	}

	private static void resetProperties(View view) {
		view.setTranslationX(0f);
		view.setTranslationY(0f);
		view.setScaleX(1f);
		view.setScaleY(1f);
		view.setAlpha(1f);
	}

	/** Collects the sub-action views, the view to attach to, the arc and the radius. */
	public static class Builder {
		private final Activity activity;
		private final List<View> subActionViews = new ArrayList<View>();
		private View mainActionView;
		private int startAngle = 180;
		private int endAngle = 270;
		private int radius;
		private MenuStateChangeListener stateChangeListener;

		public Builder(Activity activity) {
			this.activity = activity;
			radius = (int) (100 * activity.getResources().getDisplayMetrics().density);
		}

		public Builder addSubActionView(View view) {
			subActionViews.add(view);
			return this;
		}

		public Builder attachTo(View view) {
			mainActionView = view;
			return this;
		}

		public Builder setStartAngle(int degrees) {
			startAngle = degrees;
			return this;
		}

		public Builder setEndAngle(int degrees) {
			endAngle = degrees;
			return this;
		}

		public Builder setRadius(int pixels) {
			radius = pixels;
			return this;
		}

		public Builder setStateChangeListener(MenuStateChangeListener listener) {
			stateChangeListener = listener;
			return this;
		}

		public FloatingActionMenu build() {
			FloatingActionMenu menu = new FloatingActionMenu(activity, mainActionView, startAngle, endAngle,
					radius, subActionViews);
			menu.setStateChangeListener(stateChangeListener);
			return menu;
		}
	}
}
