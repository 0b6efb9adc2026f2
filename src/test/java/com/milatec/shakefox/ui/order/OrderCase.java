package com.milatec.shakefox.ui.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.milatec.frame.tool.Toolkit;
import com.milatec.shakefox.ServerCase;
import com.milatec.shakefox.https.Cart;
import com.milatec.shakefox.https.MemberCenter;
import com.milatec.shakefox.ui.R;

import java.util.List;
import java.util.Map;

import cn.zero.android.common.util.JSONUtils;

/** Shared steps of the order tests: server calls as the app makes them, and the moves a user makes. */
abstract class OrderCase extends ServerCase {

	static Map<String, String> map(String json) {
		return JSONUtils.parseKeyAndValueToMap(json);
	}

	/** The member's order as myOrder lists it. */
	static Map<String, String> order(String orId) {
		for (int i = 1; i < 5; i++) {
			String p = "" + i;
			String page = call(l -> new MemberCenter().myOrder("1", p, "1", l));
			for (Map<String, String> o : JSONUtils.parseKeyAndValueToMapList(page)) {
				if (o.get("or_id").equals(orId)) {
					return o;
				}
			}
		}
		throw new AssertionError("no order " + orId);
	}

	static String balance() {
		return map(call(l -> new MemberCenter().memberInfo("1", l))).get("balance");
	}

	/** The cart rows, all selected, as CartFgt hands them to the order screen. */
	static String cartGoods() {
		List<Map<String, String>> rows = JSONUtils.parseKeyAndValueToMapList(call(l -> new Cart().cartList("1", "1", l)));
		for (Map<String, String> row : rows) {
			row.put("isSelect", "2");
		}
		return Toolkit.getJson(rows);
	}

	/** The delivery address as AddressChooseAty stores it. */
	void address(String id, String text) {
		app.getSharedPreferences("SP_ADDRESS", 0).edit().putString("address_id", id).putString("address", text).commit();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps the view and gives the screen it started. */
	static Intent tap(Activity aty, int id) {
		aty.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return nextStarted(aty);
	}

	/** Opens the screen that was started, with its extras, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Intent started) {
		try {
			return start((Class<T>) Class.forName(started.getComponent().getClassName()), started.getExtras());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** A row of a list as the list shows it. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Hands the result of the screen back to the one that started it. */
	static void back(Activity caller, Intent started, Activity screen) {
		shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** On a normal order screen: opens the red packet (or coupon) list, ticks a row (-1: none) and comes back. */
	static void pick(Activity aty, boolean red, int row) {
		Intent started = tap(aty, red ? R.id.aty_order_tvRedpacketUse : R.id.aty_order_tvCashCoupon);
		Activity screen = follow(started);
		ListView list = (ListView) screen.findViewById(R.id.red_envelope_list_view);
		waitFor(() -> list.getAdapter() != null);
		if (row >= 0) {
			row(list, row).findViewById(red ? R.id.listitem_radpacket_cbSelect : R.id.listitem_cashcoupon_cbSelect).performClick();
			shadowOf(screen).clickMenuItem(R.id.menu_employ);
		}
		back(aty, started, screen);
	}

	/** On a pick-up or sale order screen: picks the way to pay and the first delivery time, and pays. */
	static void pay(Activity aty, int payId) {
		aty.findViewById(payId).performClick();
		tap(aty, R.id.aty_order_tvTime);
		choose("时间", 0);
		aty.findViewById(R.id.fgt_classification_fbtnOk).performClick();
	}
}
