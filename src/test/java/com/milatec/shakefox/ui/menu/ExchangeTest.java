/*
 * Exercises the exchange centre against the test server. It covers the bean balance for a guest
 * and for a member, each exchange list through its detail and note screens to a finished exchange,
 * a list that recovers after a failed first load, and the lottery prizes. Screens are started by
 * hand from the intents the previous screen launched. Results from the note and login screens are
 * fed back with receiveResult. Later assertions read the server directly through beans and
 * exchanges to confirm what the screens did.
 */
package com.milatec.shakefox.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.milatec.frame.config.Config;
import com.milatec.shakefox.ui.R;
import com.milatec.shakefox.ui.member.LoginAty;
import com.milatec.shakefox.ui.menu.exchange.ChargeDetailsAty;
import com.milatec.shakefox.ui.menu.exchange.ChargeListAty;
import com.milatec.shakefox.ui.menu.exchange.ExchageDetailsAty;
import com.milatec.shakefox.ui.menu.exchange.ExchageListAty;
import com.milatec.shakefox.ui.menu.exchange.ExchangeAty;
import com.milatec.shakefox.ui.menu.exchange.GameCurrencyDetailsAty;
import com.milatec.shakefox.ui.menu.exchange.GameCurrencyListAty;
import com.milatec.shakefox.ui.menu.exchange.LotteryListAty;
import com.milatec.shakefox.ui.menu.exchange.NeedAty;
import com.milatec.shakefox.ui.menu.exchange.PrizeDetailsAty;
import com.milatec.shakefox.ui.menu.exchange.ServiceDetailsAty;
import com.milatec.shakefox.ui.menu.exchange.ServiceListAty;
import com.milatec.shakefox.ui.menu.exchange.ShopDetailsAty;
import com.milatec.shakefox.ui.menu.exchange.ShopListAty;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The exchange centre: the balance, the five exchange lists with their detail screens, and the lottery prizes. */
public class ExchangeTest extends MenuCase {

	/**
	 * Phone number of the member who logs in during the exchanges; the balance and records checked
	 * afterwards are read for member "3".
	 */
	private static final String GOLD_FOX = "13800000002";

	@Test
	public void balanceShowsForTheMemberAndAGuestIsSentToLogIn() {
		ExchangeAty guest = start(ExchangeAty.class, null);
		// Without a login the balance field shows a prompt instead, and tapping it must start the
		// login screen.
		assertEquals("查询金豆请先登录!", text(guest, R.id.tv_exchange_surplus));
		press(guest, R.id.tv_exchange_surplus);
		assertEquals(LoginAty.class.getName(), nextStarted(guest).getComponent().getClassName());

		login();
		ExchangeAty aty = start(ExchangeAty.class, null);
		// The balance text appears once the server answers, and the app's stored user info must
		// hold the same 260.
		waitFor(() -> text(aty, R.id.tv_exchange_surplus).equals("你的金豆余额为260"));
		assertEquals("260", app.getUserInfo().get("j_dou"));
	}

	/** Each list opens its item; the note comes from NeedAty; a guest logs in on the way. */
	@Test
	public void eachListExchangesAnItemWithItsNote() {
		// Each row holds the hub's button, the list screen, the detail screen, the first item's
		// title, its bean price and the note typed for it.
		Object[][] kinds = {
				{ R.id.aty_exchange_tvDaiJinQuan, ExchageListAty.class, ExchageDetailsAty.class, "5元代金券", "50", "给我两张" },
				{ R.id.aty_exchange_tvDuiShop, ShopListAty.class, ShopDetailsAty.class, "摇尾狐定制帆布袋", "200", "3号楼201 13800000002" },
				{ R.id.aty_exchange_tvDuiService, ServiceListAty.class, ServiceDetailsAty.class, "代取快递一次", "30", "取件码8866" },
				{ R.id.aty_exchange_tvCharge, ChargeListAty.class, ChargeDetailsAty.class, "10元话费", "120", "13800000002" },
				{ R.id.aty_exchange_tvGameCurrency, GameCurrencyListAty.class, GameCurrencyDetailsAty.class, "QQ币 10个", "110", "QQ 10001" } };
		// The loop starts as a guest; the login happens inside the first pass, so the later passes
		// find the member already logged in.
		ExchangeAty hub = start(ExchangeAty.class, null);
		for (Object[] kind : kinds) {
			press(hub, (Integer) kind[0]);
			Activity list = follow(hub, (Class<Activity>) kind[1]);
			ListView rows = list.findViewById(android.R.id.list);
			waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
			// The first row's title is built through the adapter, so it can be checked before any
			// row is laid out.
			TextView title = rows.getAdapter().getView(0, null, rows).findViewById(R.id.listitem_posterdetails_tvTitle);
			assertEquals(kind[3], title.getText().toString());
			rows.performItemClick(null, 0, 0);
			Activity details = follow(list, (Class<Activity>) kind[2]);
			waitFor(() -> text(details, R.id.aty_prizedetails_tvShop).equals(kind[3]));
			assertEquals("金豆数：" + kind[4], text(details, R.id.aty_exchangedetails_tvFavorable));

			press(details, R.id.aty_exchangedetails_linlayNeed);
			IntentForResult asked = shadowOf(details).getNextStartedActivityForResult();
			// The note screen is started for result with request code 0, and the confirmed text
			// must replace the detail screen's note label.
			assertEquals(0, asked.requestCode);
			NeedAty need = start(NeedAty.class, asked.intent.getExtras());
			((TextView) need.findViewById(R.id.aty_need_etNeed)).setText((String) kind[5]);
			press(need, R.id.aty_need_fbtnConfirm);
			assertEquals(Activity.RESULT_OK, shadowOf(need).getResultCode());
			shadowOf(details).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(need).getResultIntent());
			assertEquals(kind[5], text(details, R.id.mine_tv_order));

			// Only the first pass is a guest: its exchange button leads to the login screen
			// instead of exchanging, and the button is pressed again below once logged in.
			if (!Config.isLogin()) {
				press(details, R.id.aty_exchangedetails_fbtnExchange);
				logInOn(details, GOLD_FOX);
			}
			// Every pass expects the same success toast, so the previous pass's toast is cleared
			// first; otherwise the wait would pass at once.
			ShadowToast.reset();
			press(details, R.id.aty_exchangedetails_fbtnExchange);
			click(dialog(), AlertDialog.BUTTON_POSITIVE);
			waitFor(() -> "兑换成功,稍后请在消息中心接收".equals(toast()));
		}
		// The five prices add up to 50 + 200 + 30 + 120 + 110 = 510 beans, which takes this member
		// from 1200 to 690.
		assertEquals("690", beans("3"));
		List<Map<String, String>> done = exchanges("3");
		for (int i = 0; i < kinds.length; i++) {
			// Records come back newest first, so record i belongs to kinds[4 - i], and the last
			// item exchanged is record 0.
			assertEquals(kinds[4 - i][3], done.get(i).get("eg_name"));
			assertEquals(kinds[4 - i][5], done.get(i).get("demand"));
		}
	}

	@Test
	public void aListWhoseFirstLoadFailedFillsWhenPulledDown() {
		// With the network off the first load fails and shows a toast; once the network is back,
		// only a pull-down can fill the list.
		network(false);
		ShopListAty aty = start(ShopListAty.class, null);
		waitFor(() -> toast() != null);
		network(true);
		pullToRefresh(aty);
		ListView rows = aty.findViewById(android.R.id.list);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
	}

	/** Backing out of NeedAty leaves the note; an emptied note brings the hint back and sends "". */
	@Test
	public void needComesBackOnlyWhenConfirmed() {
		login();
		ServiceDetailsAty details = start(ServiceDetailsAty.class, extras("eg_id", "4"));
		press(details, R.id.aty_exchangedetails_linlayNeed);
		Intent asked = shadowOf(details).getNextStartedActivityForResult().intent;
		// A cancelled note screen must leave the hint in place.
		shadowOf(details).receiveResult(asked, Activity.RESULT_CANCELED, null);
		assertEquals("点击添加具体服务要求", text(details, R.id.mine_tv_order));

		// This note screen is started on its own with a prefilled note, and its result is fed back
		// through the intent the detail screen asked with.
		NeedAty need = start(NeedAty.class, extras("need", "旧的要求"));
		assertEquals("旧的要求", text(need, R.id.aty_need_etNeed));
		((TextView) need.findViewById(R.id.aty_need_etNeed)).setText("");
		press(need, R.id.aty_need_fbtnConfirm);
		shadowOf(details).receiveResult(asked, shadowOf(need).getResultCode(), shadowOf(need).getResultIntent());
		assertEquals("点击添加具体服务要求", text(details, R.id.mine_tv_order));
		press(details, R.id.aty_exchangedetails_fbtnExchange);
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "兑换成功,稍后请在消息中心接收".equals(toast()));
		// The exchange still goes through with the emptied note, which is stored as "" for member
		// "1".
		assertEquals("", exchanges("1").get(0).get("demand"));
	}

	@Test
	public void lotteryPrizesOpenAndAreExchanged() {
		ExchangeAty hub = start(ExchangeAty.class, null);
		press(hub, R.id.aty_exchange_tvLottery);
		LotteryListAty list = follow(hub, LotteryListAty.class);
		ListView rows = list.findViewById(android.R.id.list);
		// The lottery list holds two prizes; the second, at index 1, is the 500-bean one.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		TextView award = rows.getAdapter().getView(1, null, rows).findViewById(R.id.listitem_posterdetails_tvAward);
		assertEquals("金豆数:500个", award.getText().toString());
		rows.performItemClick(null, 1, 0);
		PrizeDetailsAty prize = follow(list, PrizeDetailsAty.class);
		waitFor(() -> text(prize, R.id.aty_prizedetails_tvShop).equals("充电宝 10000mAh"));
		assertEquals("金豆数：500个", text(prize, R.id.aty_prizedetails_tvFavorable));
		assertEquals("兑换后请留意消息中心的领取通知。", text(prize, R.id.aty_prizedetails_tvRegulations));

		// As a guest the exchange button first asks to log in; answering yes opens the login
		// screen, which logInOn then completes.
		press(prize, R.id.aty_prizedetails_fbtnExchange);
		assertEquals("登陆之后才能兑换，是否现在去登陆？", shadowOf(dialog()).getMessage().toString());
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		logInOn(prize, GOLD_FOX);
		press(prize, R.id.aty_prizedetails_fbtnExchange);
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "恭喜你兑换成功".equals(shadowOf(dialog()).getMessage().toString()));
		// The 500-bean prize takes the member from 1200 to 700.
		assertEquals("700", beans("3"));
		assertEquals("充电宝 10000mAh", exchanges("3").get(0).get("eg_name"));

		// The dearer prize is now beyond the balance: the server's reason is shown, nothing is taken.
		rows.performItemClick(null, 0, 0);
		PrizeDetailsAty dear = follow(list, PrizeDetailsAty.class);
		waitFor(() -> text(dear, R.id.aty_prizedetails_tvShop).equals("蓝牙耳机"));
		press(dear, R.id.aty_prizedetails_fbtnExchange);
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		// A shortfall of 100 against a balance of 700 puts this prize at 800 beans.
		waitFor(() -> "金豆不足，还差100个金豆".equals(shadowOf(dialog()).getMessage().toString()));
		assertEquals("700", beans("3"));
	}
}
