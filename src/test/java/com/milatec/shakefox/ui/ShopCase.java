package com.milatec.shakefox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

	protected static void press(Activity aty, int id) {
		aty.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets up the screen that aty started last, after checking which one it is. */
	protected static <T extends Activity> T follow(Activity aty, Class<T> cls) {
		Intent intent = nextStarted(aty);
		assertNotNull("nothing started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent.getExtras());
	}

	/** The row at that position as the list shows it. */
	protected static View row(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}
}
