/*
 * Drives the home tab of MainAty through its notice, banner advert, shortcut buttons, search
 * screen and sign-in button, and checks the screen each tap leads to. Each test starts from main()
 * on the shared ShopCase setup. Navigation is checked with follow, which is handed the activity
 * class the tap should open. The search test runs two queries on one SerachAty, so the second
 * query is read from the same ListView and adapter. The sign-in test depends on order: the first
 * tap is made logged out, and only after login() does the same button lead to the calendar.
 */
package com.milatec.shakefox.ui.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.milatec.shakefox.ui.MainAty;
import com.milatec.shakefox.ui.R;
import com.milatec.shakefox.ui.ShopCase;
import com.milatec.shakefox.ui.classification.NormalDetailsAty;
import com.milatec.shakefox.ui.explosion.ExplosionAty;
import com.milatec.shakefox.ui.member.LoginAty;
import com.milatec.shakefox.ui.seckill.SeckillAty;

import org.junit.Test;

/** The home page, its advert, search and the sign-in calendar. */
public class HomeTest extends ShopCase {

	@Test
	public void homePageShowsTheSchoolNoticeAndAdvertsAndOpensItsScreens() {
		MainAty aty = main();
		assertEquals("摇尾狐校园超市开业啦！满20减2，满50减6，每天限用2次。", text(aty, R.id.index_notice));
		ViewGroup banner = (ViewGroup) aty.findViewById(R.id.banner);
		// The banner's inner layout is not fixed by an id, so the clickable advert view is found
		// by searching the banner's view tree.
		View advert = findClickable(banner);
		advert.performClick();
		AdvertAty page = follow(aty, AdvertAty.class);
		assertEquals("http://api.store.example/adv/1.html", shadowOf((android.webkit.WebView) page.findViewById(R.id.wb_banner_advert)).getLastLoadedUrl());
		// A non-back key is sent to the advert page, and the assertion below checks that it leaves
		// the page open.
		page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(page.isFinishing());
		// Each shortcut is pressed on the main activity, not on the advert page, so each follow is
		// asked about MainAty.
		press(aty, R.id.index_seckill);
		follow(aty, SeckillAty.class);
		press(aty, R.id.index_explosion);
		follow(aty, ExplosionAty.class);
		// The school shortcut is expected to open FirstLoginAty.
		press(aty, R.id.index_school);
		follow(aty, com.milatec.shakefox.ui.FirstLoginAty.class);
	}

	/**
	 * Depth-first search for the first descendant with a click listener. Children are tried in
	 * index order, and a child with a listener wins at once; otherwise a nested group is searched
	 * before the next sibling. For example, banner -> [ImageView without listener, FrameLayout ->
	 * [ImageView with listener]] returns the inner ImageView. Returns null when nothing in the
	 * tree has a listener, and the caller's performClick would then throw.
	 */
	private static View findClickable(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.hasOnClickListeners()) {
				return child;
			}
			// When the nested search succeeds, that subtree is searched again for the returned
			// view. When it fails, the loop goes on to the next sibling.
			if (child instanceof ViewGroup && findClickable((ViewGroup) child) != null) {
				return findClickable((ViewGroup) child);
			}
		}
		return null;
	}

	@Test
	public void searchListsMatchingGoodsAndToastsWhenNothingMatches() {
		MainAty main = main();
		press(main, R.id.index_scrach);
		SerachAty aty = follow(main, SerachAty.class);
		((android.widget.TextView) aty.findViewById(R.id.textGoodName)).setText("果");
		press(aty, R.id.tvSerach);
		ListView list = (ListView) aty.findViewById(android.R.id.list);
		// The adapter is waited for before it is read, since getCount on a null adapter would
		// throw.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("红富士苹果 500g", ((android.widget.TextView) row(list, 0).findViewById(R.id.listitem_classification_tvName)).getText());
		// Tapping the first row must open the goods details with that good's id, 6, as the g_id
		// extra.
		row(list, 0).performClick();
		assertEquals("6", follow(aty, NormalDetailsAty.class).getIntent().getStringExtra("g_id"));
		((android.widget.TextView) aty.findViewById(R.id.textGoodName)).setText("巧克力");
		press(aty, R.id.tvSerach);
		waitFor(() -> "没有找到“巧克力”相关的商品".equals(toast()));
		assertEquals(0, list.getAdapter().getCount());
		press(aty, R.id.imgv_back);
		assertTrue(aty.isFinishing());
	}

	@Test
	public void signInOpensTheCalendarOrTheLogin() {
		MainAty aty = main();
		press(aty, R.id.index_sign);
		follow(aty, LoginAty.class);
		login();
		press(aty, R.id.index_sign);
		follow(aty, CalendarActivity.class);
	}
}
