/*
 * Drives the first-run screens. splash() builds LogoAty, waits until it starts another screen and
 * returns that screen's short class name, while the AppConfig flags decide which screen it is. The
 * other tests each start one screen and feed it taps, touch moves or back presses, then follow the
 * Intent it starts. fling and tapSubAction are the input helpers for the guide pager and for the
 * main screen's floating menu.
 */
package com.milatec.shakefox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.milatec.shakefox.config.AppConfig;
import com.milatec.shakefox.ui.cart.CartFgt;
import com.milatec.shakefox.ui.classification.ClassiFicationFgt;
import com.milatec.shakefox.ui.member.LoginAty;
import com.milatec.shakefox.ui.member.MineFgt;
import com.milatec.shakefox.ui.menu.exchange.ExchangeAty;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: splash, welcome guide, city and school, the main screen. */
public class StartTest extends ShopCase {

	private String splash() {
		final LogoAty logo = Robolectric.buildActivity(LogoAty.class).setup().get();
		// peek leaves the queued Intent in place, so nextStarted below can still take it.
		waitFor(() -> shadowOf(logo).peekNextStartedActivity() != null);
		// The splash is expected to finish itself as it hands over.
		assertTrue(logo.isFinishing());
		return nextStarted(logo).getComponent().getShortClassName();
	}

	@Test
	public void splashOpensTheGuideThenThePickerThenTheMainScreen() {
		// With both first-run flags unchanged the guide opens. Setting them false one at a time
		// moves the target to the picker and then to the main screen.
		assertEquals(".FistPageAty", splash());
		AppConfig.setFirstComingState(app, false);
		assertEquals(".FirstLoginAty", splash());
		AppConfig.setFirstLoginState(app, false);
		assertEquals(".MainAty", splash());
	}

	@Test
	public void aLeftwardFlingOnTheLastGuidePageOpensThePicker() {
		FistPageAty aty = start(FistPageAty.class, null);
		ViewPager pager = (ViewPager) aty.findViewById(R.id.viewPager);
		// There are four guide pages, so index 3 is the last.
		assertEquals(4, pager.getAdapter().getCount());
		fling(aty);
		// A fling on the first page starts nothing.
		assertEquals(null, nextStarted(aty));
		pager.setCurrentItem(3);
		fling(aty);
		follow(aty, FirstLoginAty.class);
		assertTrue(aty.isFinishing());
	}

	private static void fling(FistPageAty aty) {
		long t = SystemClock.uptimeMillis();
		// x falls by 150 px per step from 600 to 150 at y 400, a right-to-left swipe, and the
		// events are 10 ms apart so the move counts as a fling.
		float[] xs = { 600, 450, 300, 150 };
		for (int i = 0; i < xs.length; i++) {
			// The first event is DOWN, the last is UP and the two in between are MOVE.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			aty.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, xs[i], 400, 0));
		}
	}

	@Test
	public void choosingCityThenSchoolSavesThemAndOpensTheMainScreen() {
		FirstLoginAty aty = start(FirstLoginAty.class, null);
		// Waits until the content frame holds its one child before any tap.
		waitFor(() -> ((android.view.ViewGroup) aty.findViewById(android.R.id.content)).getChildCount() == 1);
		assertEquals("随便逛逛", text(aty, R.id.aty_first_login_btnStorl));
		press(aty, R.id.aty_first_login_btnLogin);
		follow(aty, LoginAty.class);
		press(aty, R.id.aty_firstlogin_tvSchool);
		// Tapping school before any city is chosen only gives a toast.
		assertEquals("请先选择城市", toast());
		press(aty, R.id.aty_firstlogion_tvCity);
		shadowOf((AlertDialog) dialog()).clickOnItem(1);
		assertEquals("宁波", text(aty, R.id.aty_firstlogion_tvCity));
		press(aty, R.id.aty_firstlogin_tvSchool);
		ShadowAlertDialog schools = shadowOf((AlertDialog) dialog());
		assertEquals(1, schools.getItems().length);
		schools.clickOnItem(0);
		press(aty, R.id.aty_first_login_btnStorl);
		SharedPreferences chosen = app.getSharedPreferences(AppConfig.PREF_KEY_FIST_FLOG, 0);
		// Name, school id and area id are joined with spaces so that one assert checks all three:
		// school 3 in area 2.
		assertEquals("宁波大学 3 2", chosen.getString("school_name", "") + " " + chosen.getString("school_id", "") + " "
				+ chosen.getString("area_id", ""));
		follow(aty, MainAty.class);

		// A new city without a school chosen for it keeps no school of the city before.
		FirstLoginAty again = start(FirstLoginAty.class, null);
		waitFor(() -> ((android.view.ViewGroup) again.findViewById(android.R.id.content)).getChildCount() == 1);
		press(again, R.id.aty_firstlogion_tvCity);
		shadowOf((AlertDialog) dialog()).clickOnItem(1);
		press(again, R.id.aty_first_login_btnStorl);
		// school_id is now empty while area_id stays 2, so the joined string starts with a space.
		assertEquals(" 2", chosen.getString("school_id", "") + " " + chosen.getString("area_id", ""));
	}

	@Test
	public void mainTabsFloatingMenuAndDoubleBack() {
		MainAty aty = main();
		press(aty, R.id.main_classification);
		assertTrue(aty.getFragmentManager().findFragmentById(R.id.main_content) instanceof ClassiFicationFgt);
		press(aty, R.id.main_mine);
		assertTrue(aty.getFragmentManager().findFragmentById(R.id.main_content) instanceof MineFgt);
		press(aty, R.id.main_cart);
		// While logged out, the cart tab asks for login first. The positive button opens LoginAty,
		// and the cart fragment is still the one shown.
		assertEquals("查看购物车需先登录，是否现在去登陆？", shadowOf(dialog()).getMessage());
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		follow(aty, LoginAty.class);
		assertTrue(aty.getFragmentManager().findFragmentById(R.id.main_content) instanceof CartFgt);

		// main_menu opens the floating menu with the outside view as its backdrop, and tapping
		// that backdrop hides the menu again.
		press(aty, R.id.main_menu);
		assertEquals(View.VISIBLE, aty.findViewById(R.id.outside).getVisibility());
		// While logged out, the list sub-button opens LoginAty, and the exchange sub-button opens
		// ExchangeAty.
		tapSubAction(aty, R.drawable.tab_main_bottom_menu_item_list);
		follow(aty, LoginAty.class);
		tapSubAction(aty, R.drawable.tab_main_bottom_menu_item_exchange);
		follow(aty, ExchangeAty.class);
		press(aty, R.id.outside);
		assertEquals(View.GONE, aty.findViewById(R.id.outside).getVisibility());

		// The first back press only toasts, and a second one finishes the screen.
		aty.onBackPressed();
		assertEquals("再按一次返回桌面", toast());
		assertFalse(aty.isFinishing());
		aty.onBackPressed();
		assertTrue(aty.isFinishing());
	}

	/** Taps the icon of the sub-button that shows this picture on the screen. */
	private static void tapSubAction(MainAty aty, int picture) {
		// The loop expects every child of the content frame to be a group whose first child may be
		// an icon. It matches on the resource id the icon's drawable was made from.
		ViewGroup content = aty.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			View icon = ((ViewGroup) content.getChildAt(i)).getChildAt(0);
			if (icon instanceof ImageView && shadowOf(((ImageView) icon).getDrawable()).getCreatedFromResId() == picture) {
				icon.performClick();
				return;
			}
		}
		// Reached only when no child shows that picture.
		fail("no sub-button on the screen");
	}
}
