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
	private FloatingActionMenu(Builder builder) {
		activity = builder.activity;
		mainActionView = builder.mainActionView;
		startAngle = builder.startAngle;
		endAngle = builder.endAngle;
		radius = builder.radius;
		subActionViews = new ArrayList<View>(builder.subActionViews);
		mainActionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (open) {
					close(true);
				} else {
					open();
				}
			}
		});
	}

	public void setStateChangeListener(MenuStateChangeListener listener) {
		stateChangeListener = listener;
	}

	/** Adds the sub-action views to the activity's content frame and lets them grow out onto the arc. */
	private void open() {
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		open = true;
		int[] mainLoc = new int[2];
		int[] rootLoc = new int[2];
		mainActionView.getLocationOnScreen(mainLoc);
		root.getLocationOnScreen(rootLoc);
		centerX = mainLoc[0] - rootLoc[0] + mainActionView.getWidth() / 2f;
		centerY = mainLoc[1] - rootLoc[1] + mainActionView.getHeight() / 2f;

		int count = subActionViews.size();
		for (int i = 0; i < count; i++) {
			View view = subActionViews.get(i);
			double rad = Math.toRadians(startAngle + (endAngle - startAngle) * i / (double) Math.max(1, count - 1));
			float x = centerX + (float) (radius * Math.cos(rad));
			float y = centerY + (float) (radius * Math.sin(rad));

			view.animate().setListener(null);
			view.animate().cancel();
			detach(view);
			int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			view.measure(unspecified, unspecified);
			int w = view.getMeasuredWidth();
			int h = view.getMeasuredHeight();
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h, Gravity.TOP | Gravity.LEFT);
			params.leftMargin = Math.round(x - w / 2f);
			params.topMargin = Math.round(y - h / 2f);
			root.addView(view, params);

			view.setTranslationX(centerX - x);
			view.setTranslationY(centerY - y);
			view.setScaleX(0f);
			view.setScaleY(0f);
			view.setAlpha(0f);
			view.animate().translationX(0f).translationY(0f).scaleX(1f).scaleY(1f).alpha(1f)
					.setDuration(ANIM_MS).start();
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
			if (!animated) {
				view.animate().cancel();
				detach(view);
				continue;
			}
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
		}
		if (stateChangeListener != null) {
			stateChangeListener.onMenuClosed(this);
		}
	}

	/** Removes the view from its parent and undoes the animation's changes. */
	private static void detach(View view) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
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
		private int startAngle;
		private int endAngle;
		private int radius;

		public Builder(Activity activity) {
			this.activity = activity;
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

		public FloatingActionMenu build() {
			return new FloatingActionMenu(this);
		}
	}
}
