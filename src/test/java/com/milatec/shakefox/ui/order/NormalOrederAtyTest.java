/*
 * Drives the normal order screen in Robolectric against the seeded test server. open() fills the
 * cart with addCart and starts NormalOrederAty with the extras the cart screen would pass. Each
 * test then moves through sub-screens with the OrderCase helpers: tap starts a screen, follow
 * opens it, and back returns its result. Each compares the total on screen with what the server
 * records after paying. The seeded cart holds two items at 6.50, so adding FOUR (one of g_id 4)
 * makes 22.90 and g_id 4 costs 9.90. The balance starts at 100.00, and each new order is looked up
 * as or_id "2".
 */
package com.milatec.shakefox.ui.order;

import android.app.AlertDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.milatec.shakefox.https.Cart;
import com.milatec.shakefox.https.Order;
import com.milatec.shakefox.ui.R;

import org.junit.Test;

import java.util.Map;

/** Ordering the cart: NormalOrederAty with delivery time, red packet, cash coupon, remark and full reduction. */
public class NormalOrederAtyTest extends OrderCase {

	/** Adds goods to the seeded cart (2 x 6.50) and opens the order screen as the cart does. */
	private NormalOrederAty open(String add, float allPrice) {
		// addCart runs before cartGoods reads the cart, so the goods extra includes the new row;
		// allPrice is passed in by the caller, not summed here, so it must agree with what the
		// cart then holds.
		call(l -> new Cart().addCart("1", add, "1", l));
		Bundle extras = new Bundle();
		extras.putFloat("allPrice", allPrice);
		extras.putString("goods", cartGoods());
		NormalOrederAty aty = start(NormalOrederAty.class, extras);
		// The screen shows its first price only after loading, so waiting for a non-empty total
		// keeps later checks from reading it too early.
		waitFor(() -> text(aty, R.id.fgt_classification_tvTotal).length() > 0);
		return aty;
	}

	private static final String FOUR = "[{\"g_id\":\"4\",\"number\":\"1\"}]";

	@Test
	public void deliveryAddressIsChosenFromTheSavedOnes() {
		login();
		NormalOrederAty aty = open(FOUR, 22.9f);
		// With nothing stored under SP_ADDRESS, the address field shows its placeholder text.
		assertEquals("配送地址", text(aty, R.id.aty_order_tvAddress));
		Intent started = tap(aty, R.id.aty_order_tvAddress);
		AddressChooseAty chooser = follow(started);
		ListView list = (ListView) chooser.findViewById(R.id.address_list);
		// The seeded member has two saved addresses, and the adapter is set only after they load.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Add-address starts its screen with flag AddAddress; the test only reads that intent and
		// stays on the chooser.
		assertEquals("AddAddress", tap(chooser, R.id.address_tv_add_address).getStringExtra("flag"));
		// Row 1 is the second saved address, whose id is 2; picking it asks for confirmation
		// before anything is stored.
		list.performItemClick(row(list, 1), 1, 1);
		assertEquals("请确认地址", shadowOf(dialog()).getMessage());
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(chooser.isFinishing());
		// The chooser stores the pick in SP_ADDRESS, and once its result is handed back the order
		// screen shows that stored text.
		back(aty, started, chooser);
		assertEquals("2", app.getSharedPreferences("SP_ADDRESS", 0).getString("address_id", ""));
		assertEquals(app.getSharedPreferences("SP_ADDRESS", 0).getString("address", ""), text(aty, R.id.aty_order_tvAddress));
	}

	@Test
	public void cartOrderPaidByBalanceWithTimeCouponRedPacketRemarkAndReduction() {
		login();
		address("1", "蓝田学园3号楼512室");
		NormalOrederAty aty = open(FOUR, 22.9f);
		assertEquals("蓝田学园3号楼512室", text(aty, R.id.aty_order_tvAddress));
		// With an address and 22.90 in goods, the full reduction is 2.0, so the total is 22.90 -
		// 2.00 = 20.90.
		assertEquals("-￥2.0", text(aty, R.id.aty_order_tvPrivilege));
		assertEquals("￥20.90", text(aty, R.id.fgt_classification_tvTotal));
		tap(aty, R.id.aty_normaloreder_tvTime);
		// Index 1 of the time dialog is the second slot, 18:00-19:00.
		choose("时间", 1);
		assertEquals("配送时间：18:00-19:00", text(aty, R.id.aty_normaloreder_tvTime));
		// Cash coupon row 0 takes 5.00 off (20.90 to 15.90), then red packet row 0 takes 3.00 off
		// (15.90 to 12.90).
		pick(aty, false, 0);
		assertEquals("￥15.90", text(aty, R.id.fgt_classification_tvTotal));
		pick(aty, true, 0);
		assertEquals("￥12.90", text(aty, R.id.fgt_classification_tvTotal));
		Intent started = tap(aty, R.id.aty_order_tvRemarks);
		RemarksAty remarks = follow(started);
		((TextView) remarks.findViewById(R.id.aty_addcomment_edContent)).setText("放门口");
		shadowOf(remarks).clickMenuItem(R.id.menu_confirm);
		back(aty, started, remarks);
		assertEquals("放门口", text(aty, R.id.aty_order_tvRemarks));

		// No pay option is tapped, yet the balance is charged, so balance is this screen's
		// default; paying finishes the screen and starts MyOrderAty.
		aty.findViewById(R.id.fgt_classification_fbtnOk).performClick();
		waitFor(aty::isFinishing);
		assertEquals(MyOrderAty.class.getName(), nextStarted(aty).getComponent().getClassName());
		Map<String, String> o = order("2");
		// The server keeps every part: 12.90 paid, 2.00 reduction, 3.00 red packet, 5.00 coupon,
		// the remark, the slot, pay_type 1 and pay_status 2 (the unpaid cash order below has 1).
		assertEquals("12.90 2.00 3.00 5.00 放门口 18:00-19:00 1 2", o.get("order_price") + " " + o.get("breaks") + " " + o.get("bonus") + " "
				+ o.get("cash") + " " + o.get("remark") + " " + o.get("time") + " " + o.get("pay_type") + " " + o.get("pay_status"));
		// 100.00 - 12.90 = 87.10 on the server; the app's cached user info holds the same sum
		// written as 87.1.
		assertEquals("87.10", balance());
		assertEquals("87.1", app.getUserInfo().get("balance"));
	}

	@Test
	public void cashOnDeliveryKeepsTheReductionOffWhileRedPacketAndCouponChange() {
		login();
		address("1", "蓝田学园3号楼512室");
		NormalOrederAty aty = open(FOUR, 22.9f);
		// Offline payment turns the reduction off, so the total stays at the full 22.90.
		aty.findViewById(R.id.aty_order_rb_xx).performClick();
		assertEquals("线下支付无法满减", text(aty, R.id.aty_order_tvPrivilege));
		assertEquals("￥22.90", text(aty, R.id.fgt_classification_tvTotal));
		pick(aty, true, 0);
		assertEquals("￥19.90", text(aty, R.id.fgt_classification_tvTotal));
		// Row -1 opens the red packet list and returns without ticking anything; this clears the
		// packet and gives the 3.00 back.
		pick(aty, true, -1);
		assertEquals("点击使用", text(aty, R.id.aty_order_tvRedpacketUse));
		assertEquals("￥22.90", text(aty, R.id.fgt_classification_tvTotal));
		// The coupon still applies offline: 22.90 - 5.00 = 17.90.
		pick(aty, false, 0);
		assertEquals("￥17.90", text(aty, R.id.fgt_classification_tvTotal));
		aty.findViewById(R.id.fgt_classification_fbtnOk).performClick();
		waitFor(aty::isFinishing);
		Map<String, String> o = order("2");
		// Cash on delivery records pay_type 4 and pay_status 1 and charges nothing, so the balance
		// stays at 100.00.
		assertEquals("17.90 0.00 0.00 5.00 4 1", o.get("order_price") + " " + o.get("breaks") + " " + o.get("bonus") + " "
				+ o.get("cash") + " " + o.get("pay_type") + " " + o.get("pay_status"));
		assertEquals("100.00", balance());
	}

	@Test
	public void aRedPacketReplacesTheOneBeforeAndNeverTakesTheTotalBelowZero() {
		login();
		// Emptying the seeded cart leaves only g_id 2, which costs 2.00.
		call(l -> new Cart().deleteCart("1", l));
		NormalOrederAty aty = open("[{\"g_id\":\"2\",\"number\":\"1\"}]", 2f);
		pick(aty, true, 0);
		// A 3.00 red packet on a 2.00 order is capped at zero, shown as ￥0 with no decimals, and
		// going offline keeps it there.
		assertEquals("￥0", text(aty, R.id.fgt_classification_tvTotal));
		aty.findViewById(R.id.aty_order_rb_xx).performClick();
		assertEquals("￥0", text(aty, R.id.fgt_classification_tvTotal));

		// The cart already holds one g_id 2 and two more are added, so three at 2.00 make 6.00.
		// Packet 0 takes 3.00 off, giving 3.00. Packet 1 (5.00) then replaces it, giving 1.00; had
		// the two been added together, the total would have dropped to zero.
		NormalOrederAty again = open("[{\"g_id\":\"2\",\"number\":\"2\"}]", 6f);
		pick(again, true, 0);
		assertEquals("￥3.00", text(again, R.id.fgt_classification_tvTotal));
		pick(again, true, 1);
		assertEquals("￥1.00", text(again, R.id.fgt_classification_tvTotal));
	}

	@Test
	public void reductionTakesTheLastRuleReachedAndStopsAtTheDailyLimit() {
		login();
		address("1", "蓝田学园3号楼512室");
		// Eleven of g_id 4 plus the seeded 13.00 make 13.00 + 108.90 = 121.90, which earns a 15.0
		// reduction and leaves 106.90.
		NormalOrederAty aty = open("[{\"g_id\":\"4\",\"number\":\"11\"}]", 121.9f);
		assertEquals("-￥15.0", text(aty, R.id.aty_order_tvPrivilege));
		assertEquals("￥106.90", text(aty, R.id.fgt_classification_tvTotal));
		aty.findViewById(R.id.fgt_classification_fbtnOk).performClick();
		// 106.90 is more than the 100.00 balance, so paying stops with a toast and nothing is
		// charged.
		waitFor(() -> "余额不足，请选择其他支付方式".equals(toast()));
		assertEquals("100.00", balance());

		// Two more orders are created and confirmed directly on the server; after them the member
		// has hit the day's reduction limit.
		for (int i = 0; i < 2; i++) {
			String orId = map(call(l -> new Order().addOrgOrder("-1", "[{\"g_id\":\"2\",\"number\":\"10\"}]", "1", "20.0", "1", l))).get("or_id");
			call(l -> new Order().confirmOrg("1", orId, "1", "1", "急速送达", "1", "", "", "2.0", "", "18.0", "1", l));
		}
		// the cart was emptied by the order the balance could not pay
		NormalOrederAty again = open("[{\"g_id\":\"1\",\"number\":\"2\"},{\"g_id\":\"4\",\"number\":\"11\"}]", 121.9f);
		// Two of g_id 1 at 6.50 plus eleven of g_id 4 again make 121.90; the limit text replaces
		// the discount, and the total stays at full price.
		assertEquals("每日满减次数限制", text(again, R.id.aty_order_tvPrivilege));
		assertEquals("￥121.90", text(again, R.id.fgt_classification_tvTotal));
	}

	@Test
	public void addressCouponConditionEmptyChoicesAndAFailedTimeListAreChecked() {
		login();
		NormalOrederAty aty = open(FOUR, 22.9f);
		assertEquals("配送地址", text(aty, R.id.aty_order_tvAddress));
		aty.findViewById(R.id.fgt_classification_fbtnOk).performClick();
		// Without a saved address, paying stops at this dialog.
		assertEquals("请选择配送地址", shadowOf(dialog()).getMessage());

		Intent started = tap(aty, R.id.aty_order_tvCashCoupon);
		CashCouponAty cash = follow(started);
		ListView list = (ListView) cash.findViewById(R.id.red_envelope_list_view);
		waitFor(() -> list.getAdapter() != null);
		// Two coupons are listed, and row 1 has a condition that 22.90 does not meet, so ticking
		// it gives a dialog instead of a selection; employ then finds nothing chosen.
		assertEquals(2, list.getAdapter().getCount());
		row(list, 1).findViewById(R.id.listitem_cashcoupon_cbSelect).performClick();
		assertEquals("条件不符合", shadowOf(dialog()).getTitle());
		shadowOf(cash).clickMenuItem(R.id.menu_employ);
		assertEquals("请先选择代金券", shadowOf(dialog()).getMessage());

		RedPacketAty red = follow(tap(aty, R.id.aty_order_tvRedpacketUse));
		waitFor(() -> ((ListView) red.findViewById(R.id.red_envelope_list_view)).getAdapter() != null);
		// Employ with no red packet ticked is refused in the same way.
		shadowOf(red).clickMenuItem(R.id.menu_employ);
		assertEquals("请先选择红包", shadowOf(dialog()).getMessage());

		RemarksAty remarks = follow(tap(aty, R.id.aty_order_tvRemarks));
		// An empty remark is refused with a toast, and the screen stays open.
		shadowOf(remarks).clickMenuItem(R.id.menu_confirm);
		assertEquals("备注为空，请填写备注", toast());
		assertTrue(!remarks.isFinishing());

		// With the network off the time list cannot load: an error dialog shows, and the progress
		// indicator is not left showing.
		network(false);
		tap(aty, R.id.aty_normaloreder_tvTime);
		waitFor(() -> "时间获取错误".equals(String.valueOf(shadowOf(dialog()).getMessage())));
		assertTrue(!progressShowing());
	}

	@Test
	public void howToGetCashCoupons() {
		login();
		// The hint screen opens from the order screen, and its text appears only after it starts.
		ObtainCouponAty aty = follow(tap(open(FOUR, 22.9f), R.id.aty_order_tvSeekCashCoupon));
		waitFor(() -> text(aty, R.id.tv_obtain_coupon).contains("在兑换中心用金豆兑换代金券"));
	}
}
