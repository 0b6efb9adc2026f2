/*
 * Drives the member wallet and address screens end to end. Each screen is opened from the account
 * screen the way a user taps its row, and values are read straight off the list rows. The wallet
 * tests switch tabs and compare the amounts each tab shows. The gold bean test checks the row
 * order and checks the shown time against the first record the server returns. The address test
 * adds, edits and then deletes one address, so each step depends on the server state the step
 * before it left.
 */
package com.milatec.shakefox.ui.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import cn.zero.android.common.paginglistview.PagingListView;
import cn.zero.android.common.util.JSONUtils;

import com.milatec.frame.tool.DateTool;
import com.milatec.shakefox.https.MemberCenter;
import com.milatec.shakefox.ui.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Red envelopes, vouchers and gold beans; the delivery addresses. */
public class WalletAndAddressTest extends MemberCase {

	@Test
	public void redEnvelopesShowOnceUnderTheirTab() {
		login();
		Activity aty = open(R.id.account_and_security_tv_red_envelope, RedEnvelopeAty.class);
		ListView list = (ListView) aty.findViewById(R.id.red_envelope_list_view);
		// Tab 0 reads the tab the screen opens on, and each later call presses a radio button and
		// expects only that tab's amounts, so a list that kept the previous tab's rows would fail
		// here.
		assertEquals("[5.00, 3.00]", tab(aty, list, 0, R.id.red_envelope_not_use_tv_money));
		assertEquals("[2.00]", tab(aty, list, R.id.red_envelope_radiobutton_center, R.id.red_envelope_not_use_tv_money));
		assertEquals("[4.00]", tab(aty, list, R.id.red_envelope_radiobutton_right, R.id.red_envelope_not_use_tv_money));
		// The time column must hold a bare four-two-two digit date with no time part.
		assertTrue(row(list, 0, R.id.red_envelope_not_use_tv_time).matches("\\d{4}-\\d{2}-\\d{2}"));
		assertFalse(asksAgainAfterNextPage(list));
	}

	@Test
	public void vouchersShowOnceUnderTheirTab() {
		login();
		Activity aty = open(R.id.account_and_security_tv_vouchers, VouchersAty.class);
		ListView list = (ListView) aty.findViewById(R.id.vouchers_list_view);
		assertEquals("[10.00, 5.00]", tab(aty, list, 0, R.id.vouchers_tv_money));
		assertEquals("购物满50元使用", row(list, 0, R.id.vouchers_tv_use_condition));
		assertEquals("[2.00]", tab(aty, list, R.id.vouchers_radiobutton_center, R.id.vouchers_tv_money));
		assertEquals("[3.00]", tab(aty, list, R.id.vouchers_radiobutton_right, R.id.vouchers_tv_money));
		// Going back to the left tab must show the same two amounts again, not the first set
		// doubled or appended to.
		assertEquals("[10.00, 5.00]", tab(aty, list, R.id.vouchers_radiobutton_left, R.id.vouchers_tv_money));
		assertFalse(asksAgainAfterNextPage(list));
	}

	@Test
	public void goldBeanRecordsShowNewestFirst() {
		login();
		GoldBeanAty aty = open(R.id.account_and_security_linlay_goldbean_number, GoldBeanAty.class);
		PagingListView list = (PagingListView) aty.findViewById(R.id.gold_bean_listview);
		// Three records are expected, newest first, so row 0 is the latest gain and row 2 the
		// oldest.
		waitFor(() -> rows(list) == 3);
		assertEquals("摇一摇获得", row(list, 0, R.id.listitem_gold_bean_tv_content));
		assertEquals("+150", row(list, 0, R.id.listitem_gold_bean_tv_number));
		assertEquals("注册赠送", row(list, 2, R.id.listitem_gold_bean_tv_content));
		// The first record the server returns for this member is formatted with the app's date
		// tool, so the row's time must come from that same timestamp.
		String first = JSONUtils.parseKeyAndValueToMapList(call(l -> new MemberCenter().goldBean("1", "1", l))).get(0).get("ctime");
		assertEquals(DateTool.timestampToStrTime(first), row(list, 0, R.id.listitem_gold_bean_tv_time));
	}

	@Test
	public void listAddEditAndDeleteAddresses() {
		login();
		AddressAty aty = open(R.id.account_and_security_tv_address, AddressAty.class);
		ListView list = (ListView) aty.findViewById(R.id.address_list);
		// The member has two addresses before anything is added.
		waitFor(() -> rows(list) == 2);
		assertEquals("张三", row(list, 0, R.id.listitem_address_tv_consignee));
		assertEquals("13800000000", row(list, 0, R.id.listitem_address_tv_phone));
		String place = row(list, 0, R.id.listitem_address_tv_address);
		// The address column holds more than the typed detail, so only its ending is compared.
		assertTrue(place, place.endsWith("3号楼512室"));

		press(aty, R.id.address_tv_add_address);
		Intent add = next(aty, AddAddressAty.class);
		AddAddressAty adding = start(AddAddressAty.class, add.getExtras());
		waitFor(() -> loaded(adding));
		menu(adding, R.id.menu_save);
		// Saving before a place has been chosen must stop with a toast and keep the screen open.
		assertEquals("请选择地点", toast());
		pickPlace(adding);
		type(adding, R.id.add_address_cetxt_address, "9号楼101室");
		type(adding, R.id.add_address_cetxt_name, "李四");
		type(adding, R.id.add_address_cetxt_phone, "13900000001");
		menu(adding, R.id.menu_save);
		waitFor(adding::isFinishing);
		// The list screen learns of the new address only through this result, delivered by hand
		// with the result code the adding screen set; the list then reloads to three rows with the
		// new one last.
		shadowOf(aty).receiveResult(add, shadowOf(adding).getResultCode(), null);
		waitFor(() -> rows(list) == 3);
		assertEquals("李四", row(list, 2, R.id.listitem_address_tv_consignee));

		// Row 2 is the address just added; the third argument picks the menu entry, 0 opening the
		// edit screen here and 1 deleting further down.
		aty.onMenuItemClick(2, null, 0);
		Intent edit = next(aty, AddAddressAty.class);
		AddAddressAty editing = start(AddAddressAty.class, edit.getExtras());
		waitFor(() -> loaded(editing));
		// The edit screen must come prefilled from the row it was opened for.
		assertEquals("李四", text(editing, R.id.add_address_cetxt_name));
		assertEquals("9号楼101室", text(editing, R.id.add_address_cetxt_address));
		pickPlace(editing);
		type(editing, R.id.add_address_cetxt_name, "王五");
		menu(editing, R.id.menu_save);
		waitFor(editing::isFinishing);
		shadowOf(aty).receiveResult(edit, shadowOf(editing).getResultCode(), null);
		waitFor(() -> "王五".equals(row(list, 2, R.id.listitem_address_tv_consignee)));

		// Storing address 3, the one just added, as the chosen address lets the test check that
		// deleting it resets the stored choice.
		SharedPreferences chosen = aty.getSharedPreferences("SP_ADDRESS", Context.MODE_PRIVATE);
		chosen.edit().putString("address_id", "3").putString("address", "9号楼101室").commit();
		aty.onMenuItemClick(2, null, 1);
		waitFor(() -> "删除成功".equals(toast()));
		assertEquals(2, rows(list));
		// After the deletion the stored choice falls back to id "0" and the placeholder text.
		assertEquals("0", chosen.getString("address_id", null));
		assertEquals("请选择地址", chosen.getString("address", null));
		// The server's own list must also no longer hold the edited consignee, not only the
		// screen.
		assertFalse(call(l -> new MemberCenter().myAddress("1", l)).contains("王五"));
	}

	/**
	 * Starts the account screen, taps the given row, then starts the screen that tap launched with
	 * the extras it carried, so the screen under test gets the same input as in the app.
	 */
	private <T extends Activity> T open(int row, Class<T> cls) {
		AccountAndSecurityAty account = start(AccountAndSecurityAty.class, null);
		press(account, row);
		return start(cls, next(account, cls).getExtras());
	}

	/** Picks a tab (0 keeps the current one) and answers the values its rows show. */
	private static String tab(Activity aty, ListView list, int radio, int id) {
		if (radio != 0) {
			press(aty, radio);
		}
		// Waiting for a visible, non-empty list lets the tab's load finish; a tab that shows no
		// rows cannot pass this check.
		waitFor(() -> loaded(aty) && list.getVisibility() == View.VISIBLE && rows(list) > 0);
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < rows(list); i++) {
			values.add(row(list, i, id));
		}
		// The values come back as a list string: two rows showing 5.00 and 3.00 give "[5.00,
		// 3.00]".
		return values.toString();
	}

	private static void pickPlace(AddAddressAty aty) {
		press(aty, R.id.add_address_tv_choice_place);
		// The place dialog is answered with its first item, and the place label must then hold
		// text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertFalse(text(aty, R.id.add_address_tv_choice_place).isEmpty());
	}
}
