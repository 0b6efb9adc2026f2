/* Stand-in for the cn.zero.android.common pull-to-refresh frame: pulling the content down past the header starts a refresh. */
package cn.zero.android.common.view.ptr;

import java.util.ArrayList;
import java.util.List;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class PtrFrameLayout extends ViewGroup {

	/** Finger travel is halved, so the content moves slower than the finger. */
	private static final float RESISTANCE = 2f;
	private static final int SETTLE_MS = 200;

	private View headerView;
	private PtrHandler ptrHandler;
	private final List<PtrUIHandler> uiHandlers = new ArrayList<PtrUIHandler>();
	private int durationToCloseHeader = 500;
	private int touchSlop;

	private int offset;
	private float pull;
	private boolean dragging;
	private boolean refreshing;
	private boolean inCycle;
	private float downX;
	private float downY;
	private float lastY;
	private ValueAnimator animator;

	public PtrFrameLayout(Context context) {
		super(context);
		init(context);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Sets the view shown above the content (the layout's only child) while it is pulled down or refreshing. */
	public void setHeaderView(View header) {
		headerView = header;
		header.setVisibility(INVISIBLE);
		addView(header, 0, new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** The first child that is not the header. */
	private View getContentView() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != headerView) {
				return getChildAt(i);
			}
		}
		return null;
	}

	public void setPtrHandler(PtrHandler handler) {
		ptrHandler = handler;
	}

	public void addPtrUIHandler(PtrUIHandler handler) {
		uiHandlers.add(handler);
	}

	/** How long, in ms, the header takes to slide shut after refreshComplete(). */
	public void setDurationToCloseHeader(int duration) {
		durationToCloseHeader = duration;
	}

	/** Ends the refresh: the header slides shut and the content returns to the top. */
	public void refreshComplete() {
		if (refreshing) {
			refreshing = false;
			for (PtrUIHandler h : uiHandlers) {
				h.onUIRefreshComplete(this);
			}
		}
		animateTo(0, durationToCloseHeader);
	}

	/** The pull distance that starts a refresh, also where the content rests while refreshing. */
	private int getRefreshOffset() {
		return headerView.getMeasuredHeight();
	}

	private void setOffset(int newOffset) {
		newOffset = Math.max(0, newOffset);
		int delta = newOffset - offset;
		if (delta == 0) {
			return;
		}
		offset = newOffset;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetTopAndBottom(delta);
		}
		headerView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
		invalidate();
		int refreshOffset = getRefreshOffset();
		for (PtrUIHandler h : uiHandlers) {
			h.onUIPositionChange(this, offset, refreshOffset);
		}
		if (offset == 0 && !refreshing && !dragging && inCycle) {
			inCycle = false;
			for (PtrUIHandler h : uiHandlers) {
				h.onUIReset(this);
			}
		}
	}

	private void stopAnimation() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
	}

	private void animateTo(int target, int duration) {
		stopAnimation();
		if (offset == target) {
			pull = target;
			return;
		}
		if (duration <= 0) {
			pull = target;
			setOffset(target);
			return;
		}
		animator = ValueAnimator.ofInt(offset, target);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				pull = value;
				setOffset(value);
			}
		});
		animator.start();
	}

	private void release() {
		if (offset >= getRefreshOffset()) {
			refreshing = true;
			animateTo(getRefreshOffset(), SETTLE_MS);
			for (PtrUIHandler h : uiHandlers) {
				h.onUIRefreshBegin(this);
			}
			ptrHandler.onRefreshBegin(this);
		} else {
			animateTo(0, SETTLE_MS);
		}
	}

	private void dispatchAs(MotionEvent ev, int action) {
		MotionEvent copy = MotionEvent.obtain(ev);
		copy.setAction(action);
		super.dispatchTouchEvent(copy);
		copy.recycle();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View content = getContentView();
		if (ptrHandler == null) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			lastY = downY;
			dragging = false;
			return super.dispatchTouchEvent(ev);
		case MotionEvent.ACTION_MOVE:
			float y = ev.getY();
			if (!dragging) {
				float dy = y - downY;
				lastY = y;
				if (!refreshing && dy > touchSlop && dy > Math.abs(ev.getX() - downX)
						&& ptrHandler.checkCanDoRefresh(this, content, headerView)) {
					// The pull takes over this gesture; the content is told to let go of it.
					stopAnimation();
					pull = offset;
					dragging = true;
					dispatchAs(ev, MotionEvent.ACTION_CANCEL);
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					if (!inCycle) {
						inCycle = true;
						for (PtrUIHandler h : uiHandlers) {
							h.onUIRefreshPrepare(this);
						}
					}
					return true;
				}
				return super.dispatchTouchEvent(ev);
			}
			pull += (y - lastY) / RESISTANCE;
			lastY = y;
			if (pull <= 0) {
				// Pushed back to the top: the rest of the gesture goes to the content again.
				pull = 0;
				dragging = false;
				setOffset(0);
				downX = ev.getX();
				downY = y;
				dispatchAs(ev, MotionEvent.ACTION_DOWN);
				return true;
			}
			setOffset(Math.min((int) pull, getHeight()));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				release();
				return true;
			}
			return super.dispatchTouchEvent(ev);
		default:
			if (dragging) {
				return true;
			}
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAnimation();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = 0;
		int contentHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
			if (child != headerView) {
				contentHeight = Math.max(contentHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
			}
		}
		setMeasuredDimension(
				resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = left + lp.leftMargin;
			if (child == headerView) {
				// The header sits just above the content and comes into view as the content moves down.
				int bottom = top + offset - lp.bottomMargin;
				child.layout(x, bottom - h, x + w, bottom);
			} else {
				int y = top + lp.topMargin + offset;
				child.layout(x, y, x + w, y + h);
			}
		}
	}

	/** The layout's content child gets margin parameters, as onMeasure and onLayout expect. */
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}
}
