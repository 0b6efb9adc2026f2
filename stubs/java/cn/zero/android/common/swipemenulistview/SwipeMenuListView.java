/* Stand-in for the cn.zero.android.common swipe menu list: a ListView whose rows slide left to show a row of buttons. */
package cn.zero.android.common.swipemenulistview;

import java.util.List;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

	/** Told when a menu button is tapped: the row's adapter position and the button's index. */
	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private static final int TOUCH_IDLE = 0;
	private static final int TOUCH_SWIPE = 1;
	private static final int TOUCH_SCROLL = 2;
	private static final int TOUCH_SWALLOW = 3;
	private static final int ANIM_MS = 200;

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private int touchSlop;
	private int touchState;
	private float downX;
	private float downY;
	private float swipeStartX;
	private int swipeStartOffset;
	private MenuRow touchRow;
	private MenuRow openRow;

	public SwipeMenuListView(Context context) {
		super(context);
		init(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** The creator is asked once for each row view, so set it before the list first lays out its rows. */
	public void setMenuCreator(SwipeMenuCreator creator) {
		menuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		menuItemClickListener = listener;
	}

	/** The adapter is wrapped so each row carries its menu; positions stay those of the given adapter. */
	@Override
	public void setAdapter(ListAdapter adapter) {
		openRow = null;
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	/** Slides any open menu shut. */
	private void closeMenu() {
		if (openRow != null) {
			openRow.slideTo(0);
			openRow = null;
		}
	}

	private MenuRow rowAt(float x, float y) {
		int position = pointToPosition((int) x, (int) y);
		if (position == INVALID_POSITION) {
			return null;
		}
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof MenuRow ? (MenuRow) child : null;
	}

	private void cancelChildren(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			touchState = TOUCH_IDLE;
			touchRow = rowAt(downX, downY);
			if (openRow != null) {
				boolean onOpenMenu = touchRow == openRow
						&& downX >= openRow.getLeft() + openRow.getWidth() - openRow.getScrollX();
				if (!onOpenMenu) {
					// A touch anywhere but on the open menu only closes it.
					closeMenu();
					touchState = TOUCH_SWALLOW;
					return true;
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		if (touchState == TOUCH_SWALLOW) {
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE) {
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			if (touchState == TOUCH_IDLE) {
				if (Math.abs(dy) > touchSlop && Math.abs(dy) >= Math.abs(dx)) {
					touchState = TOUCH_SCROLL;
				} else if (touchRow != null && touchRow.menuWidth > 0 && Math.abs(dx) > touchSlop
						&& Math.abs(dx) > Math.abs(dy)) {
					touchState = TOUCH_SWIPE;
					swipeStartX = ev.getX();
					swipeStartOffset = touchRow.getScrollX();
					touchRow.stopSliding();
					cancelChildren(ev);
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
			}
			if (touchState == TOUCH_SWIPE) {
				int offset = swipeStartOffset + (int) (swipeStartX - ev.getX());
				touchRow.scrollTo(Math.max(0, Math.min(touchRow.menuWidth, offset)), 0);
				return true;
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (touchState == TOUCH_SWIPE) {
				touchState = TOUCH_IDLE;
				if (action == MotionEvent.ACTION_UP && touchRow.getScrollX() > touchRow.menuWidth / 2) {
					if (openRow != null && openRow != touchRow) {
						openRow.slideTo(0);
					}
					touchRow.slideTo(touchRow.menuWidth);
					openRow = touchRow;
				} else {
					touchRow.slideTo(0);
					if (openRow == touchRow) {
						openRow = null;
					}
				}
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void onMenuButtonClick(MenuRow row, int index) {
		if (menuItemClickListener != null) {
			menuItemClickListener.onMenuItemClick(row.position, row.menu, index);
		}
		row.slideTo(0);
		if (openRow == row) {
			openRow = null;
		}
	}

	/** One list row: the adapter's view at full width with the menu buttons laid out to its right. */
	private final class MenuRow extends ViewGroup {
		View content;
		LinearLayout menuView;
		SwipeMenu menu;
		int position;
		int menuWidth;
		private ValueAnimator animator;

		MenuRow(Context context) {
			super(context);
		}

		void setContent(View view) {
			if (view == content) {
				return;
			}
			if (content != null) {
				removeView(content);
			}
			content = view;
			addView(view, 0);
		}

		void buildMenu() {
			menu = new SwipeMenu();
			menuCreator.create(menu);
			menuView = new LinearLayout(getContext());
			menuView.setOrientation(LinearLayout.HORIZONTAL);
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				SwipeMenuItem item = items.get(i);
				ImageView button = new ImageView(getContext());
				button.setScaleType(ImageView.ScaleType.CENTER);
				// Not focusable, so the ListView still delivers ordinary item clicks for the row.
				button.setFocusable(false);
				button.setBackgroundDrawable(item.getBackground());
				button.setImageDrawable(item.getIcon());
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onMenuButtonClick(MenuRow.this, index);
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
						LinearLayout.LayoutParams.MATCH_PARENT));
				menuWidth += item.getWidth();
			}
			addView(menuView);
		}

		void stopSliding() {
			if (animator != null) {
				animator.cancel();
				animator = null;
			}
		}

		void reset() {
			stopSliding();
			scrollTo(0, 0);
		}

		void slideTo(int target) {
			stopSliding();
			if (getScrollX() == target) {
				return;
			}
			animator = ValueAnimator.ofInt(getScrollX(), target);
			animator.setDuration(ANIM_MS);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					scrollTo((Integer) animation.getAnimatedValue(), 0);
				}
			});
			animator.start();
		}

		@Override
		protected LayoutParams generateDefaultLayoutParams() {
			return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			LayoutParams lp = content.getLayoutParams();
			int lpHeight = lp != null ? lp.height : LayoutParams.WRAP_CONTENT;
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int contentWidthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
					? widthMeasureSpec : MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			content.measure(contentWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, lpHeight));
			if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
				width = content.getMeasuredWidth();
			}
			int height = content.getMeasuredHeight();
			menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			int height = b - t;
			content.layout(0, 0, width, height);
			menuView.layout(width, 0, width + menuWidth, height);
		}
	}

	/** Hands each adapter row to a MenuRow; everything else goes straight to the wrapped adapter. */
	private final class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter wrapped;

		MenuAdapter(ListAdapter wrapped) {
			this.wrapped = wrapped;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return wrapped;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
			row.setContent(wrapped.getView(position, row.content, parent));
			if (row.menu == null) {
				row.buildMenu();
			}
			row.position = position;
			row.reset();
			if (openRow == row) {
				openRow = null;
			}
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return wrapped.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return wrapped.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			wrapped.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			wrapped.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return wrapped.getCount();
		}

		@Override
		public Object getItem(int position) {
			return wrapped.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return wrapped.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return wrapped.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return wrapped.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return wrapped.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return wrapped.isEmpty();
		}
	}
}
