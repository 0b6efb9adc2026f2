/*
 * Covers the three order screens that the cart does not feed. Breakfast goes to a pick-up point
 * chosen from a dialog. The flash sale and hot item screens get the or_id of an order the test
 * first creates on the server, as the buying screens would. The shared pay() helper taps a pay
 * option, picks the first delivery slot and pays; results are then read back from myOrder by
 * or_id. In these tests WeChat and Alipay succeed only under the PaidWxPay or PaidAlipay shadows;
 * without them the order stays unpaid.
 */
package com.milatec.shakefox.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.milatec.shakefox.billing.PaidAlipay;
import com.milatec.shakefox.billing.PaidWxPay;
import com.milatec.shakefox.https.Order;
import com.milatec.shakefox.ui.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Map;

/** Breakfast at a pick-up point (BreakastOrderAty), a won flash sale (SeckilOrderAty) and a hot item (ExplosionOderAty). */
public class PickUpAndSaleOrderTest extends OrderCase {

	/** The extras SeckillAty gives after Order.addSecOrder won the seeded flash sale. */
	private static Bundle flashSale() {
		Bundle extras = new Bundle();
		extras.putString("name", "breakfast");
		extras.putFloat("allPrice", 1.0f);
		extras.putString("goods", "[{\"sec_id\":\"1\",\"kill_name\":\"限时秒杀 奥利奥夹心饼干\",\"current_price\":\"1.00\",\"number\":\"1\","
				+ "\"g_pic\":\"http://api.store.example/pic/seckill1.png\"}]");
		// The order is created before the screen opens, so or_id names a real server order, which
		// is or_id 2 with the seeded data.
		extras.putString("or_id", map(call(l -> new Order().addSecOrder("-1", "1", "[{\"sec_id\":\"1\",\"number\":\"1\"}]", "1", "1.0", l))).get("or_id"));
		return extras;
	}

	@Test
	public void breakfastOrderedAtAPickUpPointAndPaidByBalance() {
		login();
		Bundle extras = new Bundle();
		extras.putString("name", "breakfast");
		extras.putFloat("allPrice", 12.0f);
		// Two at 4.50 and one at 3.00 make the 12.00 allPrice.
		extras.putString("goods", "[{\"g_id\":\"8\",\"present_price\":\"4.50\",\"number\":\"2\"},{\"g_id\":\"9\",\"present_price\":\"3.00\",\"number\":\"1\"}]");
		BreakastOrderAty aty = start(BreakastOrderAty.class, extras);
		// The screen shows a loading dialog while it fetches, so the checks wait until it closes.
		waitFor(() -> !dialog().isShowing());
		assertEquals("￥12.00", text(aty, R.id.fgt_classification_tvTotal));
		aty.findViewById(R.id.fgt_classification_fbtnOk).performClick();
		// Paying checks its inputs in a fixed order: pick-up point, then pay option, then delivery
		// time, each stopping with its own message.
		assertEquals("请先选择领餐地址", shadowOf(dialog()).getMessage());
		tap(aty, R.id.aty_order_tvAddress);
		choose("选择地址", 1);
		assertEquals("西区超市门口", text(aty, R.id.aty_order_tvAddress));
		aty.findViewById(R.id.fgt_classification_fbtnOk).performClick();
		assertEquals("请选择支付方式", toast());
		aty.findViewById(R.id.aty_order_rb_blance).performClick();
		aty.findViewById(R.id.fgt_classification_fbtnOk).performClick();
		assertEquals("请选择配送时间", toast());

		// pay() taps balance again and picks the first slot, 07:00-07:30.
		pay(aty, R.id.aty_order_rb_blance);
		waitFor(aty::isFinishing);
		assertEquals(MyOrderAty.class.getName(), nextStarted(aty).getComponent().getClassName());
		Map<String, String> o = order("2");
		// Breakfast is or_type 3 and records the pick-up point as its address; 100.00 - 12.00
		// leaves 88.00.
		assertEquals("3 12.00 西区超市门口 07:00-07:30 2", o.get("or_type") + " " + o.get("order_price") + " " + o.get("address") + " "
				+ o.get("time") + " " + o.get("pay_status"));
		assertEquals("88.00", balance());
	}

	@Test
	public void theDisclaimer() {
		login();
		Bundle extras = new Bundle();
		extras.putFloat("allPrice", 4.5f);
		extras.putString("goods", "[{\"g_id\":\"8\",\"present_price\":\"4.50\",\"number\":\"1\"}]");
		// The disclaimer screen opens from the breakfast order screen without waiting for that
		// screen's data.
		RegulationsAty aty = follow(tap(start(BreakastOrderAty.class, extras), R.id.aty_order_regulations));
		waitFor(() -> text(aty, R.id.tv_regulations).contains("超时未领取的订单不予退款"));
	}

	/**
	 * Installs the PaidWxPay shadow and instruments the WeChat SDK package so that Robolectric
	 * shadows can act on its classes.
	 */
	@Test
	@Config(shadows = PaidWxPay.class, instrumentedPackages = "com.tencent.mm.sdk")
	public void wonFlashSalePaidByWeChat() {
		login();
		SeckilOrderAty aty = start(SeckilOrderAty.class, flashSale());
		waitFor(() -> !dialog().isShowing());
		aty.findViewById(R.id.fgt_classification_fbtnOk).performClick();
		assertEquals("请先选择收货地址", shadowOf(dialog()).getMessage());
		tap(aty, R.id.aty_order_tvAddress);
		choose("选择地址", 0);
		pay(aty, R.id.aty_order_rb_wx);
		waitFor(aty::isFinishing);
		assertEquals(MyOrderAty.class.getName(), nextStarted(aty).getComponent().getClassName());
		Map<String, String> o = order("2");
		// A flash sale is or_type 1 and WeChat is pay_type 3; the first address choice and first
		// slot are recorded, and the balance is untouched.
		assertEquals("1 3 2 东一食堂门口 12:00-12:30", o.get("or_type") + " " + o.get("pay_type") + " " + o.get("pay_status") + " " + o.get("address")
				+ " " + o.get("time"));
		assertEquals("100.00", balance());
	}

	/**
	 * Installs the PaidAlipay shadow, and the Alipay SDK package is instrumented so shadows can
	 * act on it.
	 */
	@Test
	@Config(shadows = PaidAlipay.class, instrumentedPackages = "com.alipay.sdk")
	public void hotItemPaidByAlipay() {
		login();
		address("1", "蓝田学园3号楼512室");
		// g_id_json as the server's addBombOrder takes it
		String orId = map(call(l -> new Order().addBombOrder("-1", "1", "[{\"bomb_id\":\"1\",\"number\":\"1\"}]", "1", "19.9", l))).get("or_id");
		// The or_id comes from addBombOrder, so order(orId) finds this order without assuming its
		// number.
		Bundle extras = new Bundle();
		extras.putFloat("allPrice", 19.9f);
		extras.putString("or_id", orId);
		extras.putString("goods", "[{\"g_pic\":\"http://api.store.example/pic/bomb1.png\",\"bomb_name\":\"爆款 红富士苹果 5斤装\",\"current_price\":\"19.90\",\"number\":\"1\"}]");
		ExplosionOderAty aty = start(ExplosionOderAty.class, extras);
		// The hot item screen shows the address stored in SP_ADDRESS without any choice being
		// made.
		assertEquals("蓝田学园3号楼512室", text(aty, R.id.aty_order_tvAddress));
		pay(aty, R.id.aty_order_rb_zfb);
		waitFor(aty::isFinishing);
		assertEquals(MyOrderAty.class.getName(), nextStarted(aty).getComponent().getClassName());
		Map<String, String> o = order(orId);
		// A hot item is or_type 2 and Alipay is pay_type 2; it is paid at 19.90, with the first
		// slot 11:30-12:00.
		assertEquals("2 2 2 19.90 11:30-12:00", o.get("or_type") + " " + o.get("pay_type") + " " + o.get("pay_status") + " " + o.get("order_price")
				+ " " + o.get("time"));
	}

	@Test
	public void unpaidAlipayAndWeChatLeaveTheOrderOpen() {
		login();
		SeckilOrderAty aty = start(SeckilOrderAty.class, flashSale());
		waitFor(() -> !dialog().isShowing());
		tap(aty, R.id.aty_order_tvAddress);
		choose("选择地址", 0);
		pay(aty, R.id.aty_order_rb_zfb);
		// Without the Alipay shadow, paying ends with no dialog and no progress left showing, and
		// the order stays at pay_status 1.
		waitFor(() -> !progressShowing());
		assertFalse(dialog().isShowing());
		assertEquals("1", order("2").get("pay_status"));
		aty.findViewById(R.id.aty_order_rb_wx).performClick();
		aty.findViewById(R.id.fgt_classification_fbtnOk).performClick();
		// Without the WeChat shadow the screen shows 支付失败 and stays open, and the order is still
		// unpaid.
		waitFor(() -> dialog().isShowing() && "支付失败".equals(shadowOf(dialog()).getMessage()));
		assertFalse(aty.isFinishing());
		assertEquals("1", order("2").get("pay_status"));
	}
}
