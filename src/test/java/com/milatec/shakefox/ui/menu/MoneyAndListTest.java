/*
 * Checks the two tabs of the money-making screen, which are the invite code with its share chooser
 * and the rules article. Also checks the leaderboard screen's tabs, refresh and banner. The
 * leaderboard test steps through a table of expected headers and first rows for each tab. It then
 * changes the member's beans through the server and pulls to refresh to see the new total.
 */
package com.milatec.shakefox.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.milatec.shakefox.https.Exchange;
import com.milatec.shakefox.ui.R;
import com.milatec.shakefox.ui.index.AdvertAty;
import com.milatec.shakefox.ui.menu.exchange.WantMakeMoneyAty;
import com.milatec.shakefox.ui.menu.list.ListAty;

import org.junit.Test;

/** Making money (inviting friends, the rules) and the leaderboards. */
public class MoneyAndListTest extends MenuCase {

	@Test
	public void inviteTabShowsTheCodeAndSharesIt() {
		login();
		WantMakeMoneyAty aty = start(WantMakeMoneyAty.class, null);
		// The invite code shown is the member's phone number, and the shared text must carry the
		// same code.
		assertEquals(PHONE, text(aty, R.id.fgt_invitefriend_tvCode));
		press(aty, R.id.fgt_invitefriend_fbtnShare);
		Intent chooser = nextStarted(aty);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("免费零食，送上你的床！", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("邀请码" + PHONE));
	}

	@Test
	public void rulesTabShowsTheArticle() {
		login();
		WantMakeMoneyAty aty = start(WantMakeMoneyAty.class, null);
		press(aty, R.id.aty_wangtmakemoney_radbtnRegulations);
		waitFor(() -> aty.findViewById(R.id.fgt_radbtnregulations_tvContent) != null
				&& text(aty, R.id.fgt_radbtnregulations_tvContent).startsWith("我要赚钱"));
		assertTrue(text(aty, R.id.fgt_radbtnregulations_tvContent).contains("邀请好友注册，你和好友都能获得金豆奖励。"));
		// Once the rules tab is showing, the invite tab's views are no longer in the screen.
		assertEquals(null, aty.findViewById(R.id.fgt_invitefriend_tvCode));
	}

	/**
	 * Reads a laid-out child view, not an adapter item, so only rows already on screen can be
	 * read.
	 */
	private static String row(ViewGroup list, int i, int id) {
		return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
	}

	@Test
	public void leaderboardsSwitchTabsAndTheBannerOpensItsAdvert() {
		login();
		ListAty aty = start(ListAty.class, null);
		ViewGroup list = aty.findViewById(R.id.fgt_fox_list);
		waitFor(() -> list.getChildCount() == 4);
		// tab, my rank, my figure, column, first row's name and figure
		Object[][] tabs = {
				{ R.id.aty_list_radbtnSoilfox, "当前排名:3", "总金豆数：260", "金豆", "金狐狸", "1200", 4 },
				{ R.id.aty_list_radbtnGoldenfox, "当前排名:3", "总兑换奖品：0", "兑换个数", "金狐狸", "2", 4 },
				{ R.id.aty_list_radbtnSmallfox, "当前排名:2", "总金豆数：260", "金豆", "阿土", "520", 3 },
				{ R.id.aty_list_radbtnSoilfox, "当前排名:3", "总金豆数：260", "金豆", "金狐狸", "1200", 4 } };
		for (Object[] tab : tabs) {
			// The table is compared by reference: the first entry is the tab the screen opens on
			// and is not pressed, while the last entry has the same content in a separate array,
			// so it presses the first tab again and checks that switching back restores it.
			if (tab != tabs[0]) {
				press(aty, (Integer) tab[0]);
			}
			assertEquals(tab[1], text(aty, R.id.aty_list_tvRank));
			assertEquals(tab[2], text(aty, R.id.aty_list_tvJindou));
			assertEquals(tab[3], text(aty, R.id.fgt_fox_tvJindou));
			// The row count differs per tab: four, four, then three on the third tab.
			assertEquals(tab[6], list.getChildCount());
			assertEquals("1", row(list, 0, R.id.listitem_fox_user_ranking));
			assertEquals(tab[4], row(list, 0, R.id.listitem_fox_user_name));
			assertEquals(tab[5], row(list, 0, R.id.listitem_fox_user_number));
		}
		// A pull to refresh on the first tab redraws its header with the new figures.
		call(l -> new Exchange().exchangeCash("1", "1", "", l));
		pullToRefresh(aty);
		waitFor(() -> text(aty, R.id.aty_list_tvJindou).equals("总金豆数：210"));

		// The banner's first child holds its pages; one page is expected, and tapping it must open
		// the advert screen on the advert's page.
		ViewGroup pages = (ViewGroup) ((ViewGroup) aty.findViewById(R.id.banner)).getChildAt(0);
		waitFor(() -> pages.getChildCount() == 1);
		pages.getChildAt(0).performClick();
		AdvertAty advert = follow(aty, AdvertAty.class);
		WebView web = advert.findViewById(R.id.wb_banner_advert);
		assertEquals("http://api.store.example/adv/2.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void leaderboardsWhoseFirstLoadFailedFillWhenPulledDown() {
		login();
		network(false);
		ListAty aty = start(ListAty.class, null);
		waitFor(() -> toast() != null);
		network(true);
		pullToRefresh(aty);
		ViewGroup list = aty.findViewById(R.id.fgt_fox_list);
		waitFor(() -> list.getChildCount() == 4);
	}
}
