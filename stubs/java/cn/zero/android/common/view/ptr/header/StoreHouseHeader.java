/* Stand-in for the cn.zero.android.common pull-to-refresh text header: a view that draws its word plainly and ignores the pull's stages. */
package cn.zero.android.common.view.ptr.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import cn.zero.android.common.view.ptr.PtrFrameLayout;
import cn.zero.android.common.view.ptr.PtrUIHandler;

public class StoreHouseHeader extends View implements PtrUIHandler {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String text = "";

	public StoreHouseHeader(Context context) {
		super(context);
		paint.setTextSize(24 * getResources().getDisplayMetrics().density);
		paint.setColor(0xFF888888);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** Sets the word the header shows. */
	public void initWithString(String str) {
		text = str;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawText(text, getWidth() / 2f, getPaddingTop() - paint.ascent(), paint);
	}

	@Override
	public void onUIReset(PtrFrameLayout frame) {
	}

	@Override
	public void onUIRefreshPrepare(PtrFrameLayout frame) {
	}

	@Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {
	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {
	}

	@Override
	public void onUIPositionChange(PtrFrameLayout frame, int offset, int refreshOffset) {
	}
}
