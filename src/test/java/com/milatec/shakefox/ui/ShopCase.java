package com.milatec.shakefox.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.milatec.shakefox.ServerCase;

/** Steps of the shop's screens: the chosen school, the main screen, taps and the screens they open. */
public abstract class ShopCase extends ServerCase {

	/** The school the picker stores, as FirstLoginAty saves it. */
	protected void chooseSchool() {
		app.getSharedPreferences("PREF_KEY_FIST_FLOG", 0).edit().putString("school_id", "1")
				.putString("school_name", "浙江大学紫金港校区").putString("area_id", "1").commit();
	}

	/** The main screen on its home tab, loaded. */
	protected MainAty main() {
		chooseSchool();
		MainAty aty = start(MainAty.class, null);
		waitFor(() -> "浙江大学紫金港校区".equals(text(aty, R.id.index_school)));
		return aty;
	}

	/** The row at that position as the list shows it. */
	protected static View row(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}
}
