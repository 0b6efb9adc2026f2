/*
 * Wraps the caller's adapter in LoopAdapter, which has two more positions, and keeps the caller's
 * page-change listener in a field behind an internal listener registered with ViewPager. That
 * internal listener records the scroll state, so wrap() jumps from an end position only when the
 * pager is idle. The jump happens either when a scroll settles or right after setCurrentItem.
 */
package com.milatec.shakefox.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 循环ViewPager：页1..n显示第1..n页，页0显示第n页，页n+1显示第1页，停在两端时无动画跳回1..n，
 * 所以onPageSelected只报告1..n。
 */
public class CycleViewPager extends ViewPager {

	private PagerAdapter adapter;
	private OnPageChangeListener listener;
	/**
	 * setCurrentItem reads this to decide whether it can wrap at once or must leave it to the
	 * settle callback.
	 */
	private int scrollState = SCROLL_STATE_IDLE;

	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (listener != null) {
					listener.onPageSelected(toPage(position));
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (listener != null) {
					// Scroll callbacks pass the raw positions 0..n+1 on, unlike onPageSelected.
					listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				scrollState = state;
				if (state == SCROLL_STATE_IDLE) {
					wrap();
				}
				if (listener != null) {
					listener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	/** adapter从0开始，共n页 */
	@Override
	public void setAdapter(PagerAdapter adapter) {
		this.adapter = adapter;
		super.setAdapter(new LoopAdapter());
		super.setCurrentItem(1, false);
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	/** item可为0..n+1，0到第n页，n+1到第1页 */
	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
		if (scrollState == SCROLL_STATE_IDLE) {
			wrap();
		}
	}

	private int toPage(int position) {
		int n = adapter.getCount();
		// Worked example with n = 3: position 0 gives (0+2)%3+1 = 3, position 4 gives 6%3+1 = 1,
		// and 1..3 map to themselves. n must not be zero, which is why wrap checks the count
		// first.
		return (position + n - 1) % n + 1;
	}

	private void wrap() {
		int position = getCurrentItem();
		// adapter is null until setAdapter runs. The jump calls super.setCurrentItem without
		// smooth scrolling, so it does not re-enter this class's override.
		if (adapter != null && adapter.getCount() > 0 && toPage(position) != position) {
			super.setCurrentItem(toPage(position), false);
		}
	}

	private class LoopAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// An empty adapter stays empty rather than showing the two extra end positions.
			return adapter.getCount() == 0 ? 0 : adapter.getCount() + 2;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Subtracting 1 turns the 1-based page into the wrapped adapter's 0-based index, so
			// positions 0 and n both build item n-1.
			return adapter.instantiateItem(container, toPage(position) - 1);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			adapter.destroyItem(container, toPage(position) - 1, object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return adapter.isViewFromObject(view, object);
		}
	}
}
