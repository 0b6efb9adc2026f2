/* Stand-in for the cn.zero.android.common banner adapter: supplies the pages of a SliderBanner. */
package cn.zero.android.common.view.banner;

import android.view.LayoutInflater;
import android.view.View;

public abstract class BannerAdapter {

	/** Builds the page shown at this position. */
	public abstract View getView(LayoutInflater layoutInflater, int position);

	/** Number of pages. */
	public abstract int getCount();
}
