/* Stand-in for the cn.zero.android.common FButton widget: a flat Button whose colour can be set. */
package cn.zero.android.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class FButton extends Button {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	private static final int DEFAULT_COLOR = 0xFFE54C3C;

	public FButton(Context context) {
		super(context);
		setButtonColor(DEFAULT_COLOR);
	}

	public FButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A background given in the layout wins until setButtonColor is called.
		if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "background") == null) {
			setButtonColor(DEFAULT_COLOR);
		}
	}

	/** Paints the button as a rounded rectangle of this colour, a little darker while pressed. */
	@SuppressWarnings("deprecation")
	public void setButtonColor(int color) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, shape(darker(color)));
		states.addState(new int[0], shape(color));
		setBackgroundDrawable(states);
	}

	private GradientDrawable shape(int color) {
		GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.RECTANGLE);
		d.setCornerRadius(4 * getResources().getDisplayMetrics().density);
		d.setColor(color);
		return d;
	}

	private static int darker(int color) {
		return Color.argb(Color.alpha(color), Color.red(color) * 4 / 5, Color.green(color) * 4 / 5,
				Color.blue(color) * 4 / 5);
	}
}
