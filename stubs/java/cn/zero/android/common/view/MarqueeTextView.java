/* Stand-in for the cn.zero.android.common MarqueeTextView widget: a one-line TextView whose text
 * scrolls sideways without end, whether or not it has focus. */
package cn.zero.android.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
		init();
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
		setSelected(true);
	}

	/** The marquee only runs in a focused view, so this one always says it is focused. */
	@Override
	public boolean isFocused() {
		return true;
	}
}
