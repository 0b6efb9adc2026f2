/* Stand-in for the cn.zero.android.common SliderBanner widget: a swipeable row of pages from a
 * BannerAdapter, with dots along the bottom, that turns to the next page by itself every few seconds
 * once beginPlay() is called (pausing while a finger is down). */
package cn.zero.android.common.view.banner;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.zero.android.common.view.PageIndicator;

public class SliderBanner extends FrameLayout {

	private static final long INTERVAL_MS = 4000;

	private ViewPager pager;
	private PageIndicator dots;
	private BannerAdapter adapter;
	private int dotNum;
	private boolean playing;
	private final Handler handler = new Handler();
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			int count = adapter == null ? 0 : adapter.getCount();
			if (count > 1) {
				int to = (pager.getCurrentItem() + 1) % count;
				pager.setCurrentItem(to, to != 0);
			}
			schedule();
		}
	};

	public SliderBanner(Context context) {
		super(context);
		init();
	}

	public SliderBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		pager = new ViewPager(getContext());
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dots = new PageIndicator(getContext());
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		dots.setPadding(0, pad, 0, pad);
		addView(dots, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
	}

	/** Shows this adapter's pages, starting from the first. Calling it again reloads the pages. */
	public void setAdapter(BannerAdapter bannerAdapter) {
		this.adapter = bannerAdapter;
		pager.setAdapter(new Pages());
		pager.setCurrentItem(0, false);
		showDot(0);
	}

	/** Number of dots under the pages. */
	public void setDotNum(int num) {
		dotNum = num;
		dots.setMaxPage(num);
		showDot(pager.getCurrentItem());
	}

	/** Starts turning the pages by themselves. */
	public void beginPlay() {
		playing = true;
		schedule();
	}

	private void schedule() {
		handler.removeCallbacks(next);
		if (playing && getWindowToken() != null) {
			handler.postDelayed(next, INTERVAL_MS);
		}
	}

	private void showDot(int position) {
		if (dotNum > 0) {
			dots.setPage(position % dotNum);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			handler.removeCallbacks(next);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			schedule();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		schedule();
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(next);
		super.onDetachedFromWindow();
	}

	private class Pages extends PagerAdapter {

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = adapter.getView(LayoutInflater.from(getContext()), position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
