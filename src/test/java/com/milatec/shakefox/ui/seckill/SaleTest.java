/*
 * Buys through the sale screens themselves instead of building their extras. Each test picks a
 * school, opens the flash sale or hot item screen and is sent to log in first. It then buys, opens
 * the started order screen with that screen's own extras, and pays by balance. payByBalance hands
 * the order screen's result back to the buying screen, which must then finish. The paid order is
 * read from the first row of myOrder page 1.
 */
package com.milatec.shakefox.ui.seckill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import cn.zero.android.common.util.JSONUtils;

import com.milatec.shakefox.https.MemberCenter;
import com.milatec.shakefox.ui.R;
import com.milatec.shakefox.ui.ShopCase;
import com.milatec.shakefox.ui.explosion.ExplosionAty;
import com.milatec.shakefox.ui.member.LoginAty;
import com.milatec.shakefox.ui.order.ExplosionOderAty;
import com.milatec.shakefox.ui.order.SeckilOrderAty;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** The flash sale and the hot item: view, buy, and pay the order by balance. */
public class SaleTest extends ShopCase {

	/** On the order screen: the first delivery time, balance, pay; then the result goes back. */
	private static void payByBalance(Activity buyer, Intent started, Activity order) {
		press(order, R.id.aty_order_tvTime);
		choose("时间", 0);
		order.findViewById(R.id.aty_order_rb_balance).performClick();
		press(order, R.id.fgt_classification_fbtnOk);
		waitFor(order::isFinishing);
		// The buyer finishes only once it receives the order screen's result, so the result is
		// passed back by hand and the main looper is run.
		shadowOf(buyer).receiveResult(started, shadowOf(order).getResultCode(), shadowOf(order).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(buyer.isFinishing());
	}

	private List<Map<String, String>> orders() {
		return JSONUtils.parseKeyAndValueToMapList(call(l -> new MemberCenter().myOrder("1", "1", "1", l)));
	}

	@Test
	public void flashSaleIsGrabbedAfterLoginAndPaid() {
		chooseSchool();
		SeckillAty aty = start(SeckillAty.class, null);
		// The rob button is enabled only once the sale has loaded.
		waitFor(() -> aty.findViewById(R.id.aty_breakast_fbtnRob).isEnabled());
		assertEquals("限时秒杀 奥利奥夹心饼干 1.00 0:00:00", text(aty, R.id.aty_breakast_tvName) + " "
				+ text(aty, R.id.aty_breakast_tvNewPrice) + " " + text(aty, R.id.seckill_tv_dowm_time));
		press(aty, R.id.aty_breakast_fbtnRob);
		// Without login, robbing asks the user to log in, and confirming leads to LoginAty; after
		// login() the same button starts the order screen with allPrice 1.0.
		assertEquals("登陆之后才能参与秒杀", shadowOf(dialog()).getMessage());
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		follow(aty, LoginAty.class);
		login();
		press(aty, R.id.aty_breakast_fbtnRob);
		waitFor(() -> shadowOf(aty).peekNextStartedActivity() != null);
		assertEquals("恭喜你抢到了！请于30分钟内付款哦~", toast());
		Intent started = nextStarted(aty);
		assertEquals(1f, started.getFloatExtra("allPrice", 0), 0.001);
		// The order screen opens with exactly the extras the sale screen sent.
		SeckilOrderAty order = start(SeckilOrderAty.class, started.getExtras());
		press(order, R.id.aty_order_tvAddress);
		choose("选择地址", 0);
		payByBalance(aty, started, order);
		// Each orders() call fetches page 1 again; its first row is this flash sale order: or_type
		// 1, paid, 1.00.
		assertEquals("1 2 1.00", orders().get(0).get("or_type") + " " + orders().get(0).get("pay_status") + " "
				+ orders().get(0).get("order_price"));
	}

	@Test
	public void hotItemIsOrderedInTheChosenNumberAndPaid() {
		chooseSchool();
		// A stored address lets the hot item order go through without choosing one.
		app.getSharedPreferences("SP_ADDRESS", 0).edit().putString("address_id", "1").putString("address", "蓝田学园3号楼512室").commit();
		ExplosionAty aty = start(ExplosionAty.class, null);
		waitFor(() -> "爆款 红富士苹果 5斤装".equals(text(aty, R.id.aty_explosion_tvName)));
		assertEquals("19.90", text(aty, R.id.aty_explosion_tvNewPrice));
		press(aty, R.id.aty_explosion_fbtnBuy);
		assertEquals("登陆之后才能购买爆款", shadowOf(dialog()).getMessage());
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		follow(aty, LoginAty.class);
		login();
		// Minus then plus leaves the count at 2, which the buy then uses.
		press(aty, R.id.aty_explosion_reduction);
		press(aty, R.id.aty_explosion_addition);
		assertEquals("2", text(aty, R.id.aty_explosion_tvNum));
		press(aty, R.id.aty_explosion_fbtnBuy);
		waitFor(() -> shadowOf(aty).peekNextStartedActivity() != null);
		Intent started = nextStarted(aty);
		assertEquals(ExplosionOderAty.class.getName(), started.getComponent().getClassName());
		// 2 x 19.90 = 39.80 goes out as allPrice, and the goods row carries the chosen number.
		assertEquals(39.8f, started.getFloatExtra("allPrice", 0), 0.001);
		Map<String, String> goods = JSONUtils.parseKeyAndValueToMapList(started.getStringExtra("goods")).get(0);
		assertEquals("爆款 红富士苹果 5斤装 19.90 2", goods.get("bomb_name") + " " + goods.get("current_price") + " " + goods.get("number"));
		ExplosionOderAty order = start(ExplosionOderAty.class, started.getExtras());
		payByBalance(aty, started, order);
		Map<String, String> paid = orders().get(0);
		// The paid order is the one whose or_id the hot item screen passed on in its intent.
		assertEquals("2 2 39.80 " + started.getStringExtra("or_id"), paid.get("or_type") + " " + paid.get("pay_status") + " "
				+ paid.get("order_price") + " " + paid.get("or_id"));
	}
}
