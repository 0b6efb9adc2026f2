/*
 * Tests the cart tab and CartAty against the server ServerCase starts. openCart logs in, opens the
 * main screen on the cart tab and waits for the list and the ly_2 footer. tapRow clicks a view
 * inside a visible row, summary joins the count and total texts, and serverCart reads the cart
 * back from the server so that saved edits can be checked. Tests that need two rows add goods 2
 * through Cart.addCart.
 */
package com.milatec.shakefox.ui.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.milatec.shakefox.config.AppConfig;
import com.milatec.shakefox.https.Cart;
import com.milatec.shakefox.ui.MainAty;
import com.milatec.shakefox.ui.R;
import com.milatec.shakefox.ui.ShopCase;
import com.milatec.shakefox.ui.classification.ClassiFicationFgt;
import com.milatec.shakefox.ui.order.NormalOrederAty;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

/** The cart tab: its rows, selecting, editing, deleting and checking out. */
public class CartTest extends ShopCase {

	private MainAty aty;
	private ListView rows;

	private void openCart() {
		login();
		aty = main();
		press(aty, R.id.main_cart);
		rows = (ListView) aty.findViewById(R.id.cart_list);
		// Both the adapter and a visible ly_2 must be in place before rows are tapped.
		waitFor(() -> rows.getAdapter() != null && aty.findViewById(R.id.ly_2).getVisibility() == View.VISIBLE);
	}

	private void tapRow(int position, int id) {
		// row() maps the adapter position to the visible child, so the position must be on screen.
		row(rows, position).findViewById(id).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private String summary() {
		return text(aty, R.id.aty_crat_fbtnNum) + " " + text(aty, R.id.aty_crat_tvTotal);
	}

	private List<Map<String, String>> serverCart() {
		// Reads the cart with the same arguments the tests use to add to it. A cart with no rows
		// parses to null, as the delete test expects.
		return JSONUtils.parseKeyAndValueToMapList(call(l -> new Cart().cartList("1", "1", l)));
	}

	@Test
	public void rowsAreSelectedEditedAndDeleted() {
		// Adds one of goods 2 at 2.00, which makes two rows with the seeded one.
		call(l -> new Cart().addCart("1", "[{\"g_id\":\"2\",\"present_price\":\"2.00\",\"number\":\"1\"}]", "1", l));
		openCart();
		assertEquals(2, rows.getAdapter().getCount());
		// The seeded row counts 2 items for 13.00 and the added row 1 for 2.00, giving x3 and
		// 15.00.
		assertEquals("x3 ￥15.00", summary());
		tapRow(0, R.id.listitem_crat_cbSelect);
		// Unchecking row 0 leaves only the added row in the totals.
		assertEquals("x1 ￥2.00", summary());
		// The select-all box goes unchecked as soon as one row is off, and pressing it checks
		// every row again.
		assertTrue(!((CheckBox) aty.findViewById(R.id.aty_crat_cbSelect)).isChecked());
		press(aty, R.id.aty_crat_cbSelect);
		assertEquals("x3 ￥15.00", summary());

		press(aty, R.id.aty_crat_cbEdit);
		assertEquals("完成", text(aty, R.id.aty_crat_cbEdit));
		tapRow(1, R.id.listitem_crat_btnReduction);
		// Reducing a quantity of 1 keeps it at 1.
		assertEquals("1", ((TextView) row(rows, 1).findViewById(R.id.listitem_crat_btnNum)).getText());
		tapRow(1, R.id.listitem_crat_btnAddition);
		tapRow(1, R.id.listitem_crat_btnAddition);
		// Two additions take row 1 to 3, so the totals become 2 + 3 = 5 items and 13.00 + 3 × 2.00
		// = 19.00.
		assertEquals("x5 ￥19.00", summary());
		press(aty, R.id.aty_crat_fbtnOk);
		// Checking out while editing is refused with a dialog.
		assertEquals("编辑状态无法下单哟", shadowOf(dialog()).getMessage());
		press(aty, R.id.aty_crat_cbEdit);
		// Leaving edit mode saves the quantities. The button text turning back marks the save as
		// done, after which the server holds 3 for row 1.
		waitFor(() -> "编辑".equals(text(aty, R.id.aty_crat_cbEdit)));
		assertEquals("3", serverCart().get(1).get("number"));

		// Deleting is done in edit mode, and each delete waits for the list to shrink.
		press(aty, R.id.aty_crat_cbEdit);
		tapRow(0, R.id.listitem_crat_imgvDelete);
		waitFor(() -> rows.getAdapter().getCount() == 1);
		tapRow(0, R.id.listitem_crat_imgvDelete);
		waitFor(() -> rows.getAdapter().getCount() == 0);
		// With no rows left, serverCart gives null and the empty view shows, and its button
		// switches to the category tab.
		assertEquals(null, serverCart());
		assertEquals(View.VISIBLE, aty.findViewById(R.id.ly_cart_null).getVisibility());
		press(aty, R.id.aty_crat_null_goto);
		assertTrue(aty.getFragmentManager().findFragmentById(R.id.main_content) instanceof ClassiFicationFgt);
	}

	@Test
	public void anUnselectedRowEditedIsSaved() {
		// The seeded row holds 2. Unchecking it first shows that an edit is saved even for an
		// unselected row, giving 2 + 1 = 3.
		openCart();
		tapRow(0, R.id.listitem_crat_cbSelect);
		press(aty, R.id.aty_crat_cbEdit);
		tapRow(0, R.id.listitem_crat_btnAddition);
		press(aty, R.id.aty_crat_cbEdit);
		waitFor(() -> "编辑".equals(text(aty, R.id.aty_crat_cbEdit)));
		assertEquals("3", serverCart().get(0).get("number"));
	}

	@Test
	public void aRefreshBroadcastReloadsTheCart() {
		openCart();
		call(l -> new Cart().addCart("1", "[{\"g_id\":\"2\",\"present_price\":\"2.00\",\"number\":\"1\"}]", "1", l));
		// The row added after opening appears once this broadcast arrives.
		app.sendBroadcast(new Intent(AppConfig.ACTION_REFRESH_CART));
		waitFor(() -> rows.getAdapter().getCount() == 2);
	}

	@Test
	public void checkingOutNeedsAChoiceOfAtLeastFiveYuan() {
		call(l -> new Cart().addCart("1", "[{\"g_id\":\"2\",\"present_price\":\"2.00\",\"number\":\"1\"}]", "1", l));
		openCart();
		// With both rows off, checkout only toasts. With only the 2.00 row it is refused below 5,
		// and with both rows the 15.00 total passes.
		tapRow(0, R.id.listitem_crat_cbSelect);
		tapRow(1, R.id.listitem_crat_cbSelect);
		press(aty, R.id.aty_crat_fbtnOk);
		assertEquals("请先选择商品", toast());
		tapRow(1, R.id.listitem_crat_cbSelect);
		press(aty, R.id.aty_crat_fbtnOk);
		assertEquals("下单金额不能小于5元", shadowOf(dialog()).getMessage());
		tapRow(0, R.id.listitem_crat_cbSelect);
		press(aty, R.id.aty_crat_fbtnOk);
		Intent order = nextStarted(aty);
		assertEquals(NormalOrederAty.class.getName(), order.getComponent().getClassName());
		// The order screen gets the selected total as a float extra and the selected rows as a
		// JSON list in "goods".
		assertEquals(15f, order.getFloatExtra("allPrice", 0), 0.001);
		assertEquals(2, JSONUtils.parseKeyAndValueToMapList(order.getStringExtra("goods")).size());
	}

	@Test
	public void theCartScreenAfterAddingListsTheRowsAndChecksOut() {
		login();
		// Started with name "normal", the screen shows the one seeded row of 2 items. Checking out
		// passes 13.00 and finishes the cart screen.
		CartAty cart = start(CartAty.class, extras("name", "normal"));
		ListView list = (ListView) cart.findViewById(R.id.cart_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("x2", text(cart, R.id.aty_crat_fbtnNum));
		press(cart, R.id.aty_crat_fbtnOk);
		assertEquals(13f, nextStarted(cart).getFloatExtra("allPrice", 0), 0.001);
		assertTrue(cart.isFinishing());
	}

	@Test
	public void theCartScreenSavesEditsOfUnselectedRowsAndLeavesEditingOnReload() {
		login();
		// The controller is kept so the screen can be paused and resumed later.
		ActivityController<CartAty> screen = Robolectric.buildActivity(CartAty.class, new Intent(app, CartAty.class)).setup();
		CartAty cart = screen.get();
		ListView list = (ListView) cart.findViewById(R.id.cart_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		row(list, 0).findViewById(R.id.listitem_crat_cbSelect).performClick();
		press(cart, R.id.aty_crat_cbEdit);
		row(list, 0).findViewById(R.id.listitem_crat_btnAddition).performClick();
		press(cart, R.id.aty_crat_cbEdit);
		waitFor(() -> "编辑".equals(text(cart, R.id.aty_crat_cbEdit)));
		assertEquals("3", serverCart().get(0).get("number"));
		press(cart, R.id.aty_crat_cbEdit);
		// Edit mode is entered again just before this. After pause and resume the button must read
		// 编辑 again with no progress dialog showing, and the count stays at the saved 3.
		screen.pause().resume();
		waitFor(() -> "编辑".equals(text(cart, R.id.aty_crat_cbEdit)) && !progressShowing());
		assertEquals("x3", text(cart, R.id.aty_crat_fbtnNum));
	}
}
