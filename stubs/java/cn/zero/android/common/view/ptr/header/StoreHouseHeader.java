/* Stand-in for the cn.zero.android.common pull-to-refresh text header: draws a word that fills in as you pull and shimmers while refreshing. */
package cn.zero.android.common.view.ptr.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.zero.android.common.view.ptr.PtrFrameLayout;
import cn.zero.android.common.view.ptr.PtrUIHandler;

public class StoreHouseHeader extends View implements PtrUIHandler {

	private static final int FRAME_MS = 80;
	private static final int DIM_ALPHA = 80;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String text = "";
	/** 0 when closed, 1 when pulled to the refresh distance. */
	private float progress;
	private boolean refreshing;
	private boolean ticking;
	private int highlight;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!refreshing) {
				ticking = false;
				return;
			}
			highlight = text.length() == 0 ? 0 : (highlight + 1) % text.length();
			invalidate();
			postDelayed(this, FRAME_MS);
		}
	};

	public StoreHouseHeader(Context context) {
		this(context, null);
	}

	public StoreHouseHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		paint.setTextSize(24 * density);
		paint.setFakeBoldText(true);
		paint.setColor(0xFF888888);
	}

	/** Sets the word the header shows. */
	public void initWithString(String str) {
		text = str == null ? "" : str;
		highlight = 0;
		requestLayout();
		invalidate();
	}

	public void setTextColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize(getPaddingTop() + textHeight + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int length = text.length();
		if (length == 0) {
			return;
		}
		int color = paint.getColor();
		float x = (getWidth() - paint.measureText(text)) / 2f;
		float baseline = getPaddingTop() - paint.getFontMetrics().ascent;
		for (int i = 0; i < length; i++) {
			String ch = text.substring(i, i + 1);
			float shown;
			if (refreshing) {
				shown = i == highlight ? 1f : DIM_ALPHA / 255f;
			} else {
				// Letters appear one after another as the pull grows.
				shown = Math.max(0f, Math.min(1f, progress * length - i));
			}
			paint.setAlpha((int) (Color.alpha(color) * shown));
			canvas.drawText(ch, x, baseline, paint);
			x += paint.measureText(ch);
		}
		paint.setColor(color);
	}

	private void startTicking() {
		if (!ticking) {
			ticking = true;
			postDelayed(tick, FRAME_MS);
		}
	}

	private void stopTicking() {
		removeCallbacks(tick);
		ticking = false;
	}

	@Override
	public void onUIReset(PtrFrameLayout frame) {
		refreshing = false;
		stopTicking();
		progress = 0;
		invalidate();
	}

	@Override
	public void onUIRefreshPrepare(PtrFrameLayout frame) {
		refreshing = false;
		invalidate();
	}

	@Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {
		refreshing = true;
		highlight = 0;
		startTicking();
		invalidate();
	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {
		refreshing = false;
		stopTicking();
		progress = 1;
		invalidate();
	}

	@Override
	public void onUIPositionChange(PtrFrameLayout frame, int offset, int refreshOffset) {
		if (!refreshing) {
			progress = refreshOffset > 0 ? Math.min(1f, offset / (float) refreshOffset) : 1f;
			invalidate();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopTicking();
		super.onDetachedFromWindow();
	}
}
