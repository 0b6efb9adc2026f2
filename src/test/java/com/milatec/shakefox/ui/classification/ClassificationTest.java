/*
 * Tests the category tab of MainAty and the goods detail screens against the server.
 * openCategories opens the tab and waits for the category list, category(n) clicks a category row,
 * add(n) taps + on a goods row, and goodsText reads a text from a visible goods row. As the
 * asserts show, category 0 holds breakfast and category 3 has the apple with a stock of 25 at
 * 5.80.
 */
package com.milatec.shakefox.ui.classification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.milatec.shakefox.https.Cart;
import com.milatec.shakefox.ui.MainAty;
import com.milatec.shakefox.ui.R;
import com.milatec.shakefox.ui.ShopCase;
import com.milatec.shakefox.ui.cart.CartAty;
import com.milatec.shakefox.ui.comment.AllCommentAty;
import com.milatec.shakefox.ui.member.LoginAty;
import com.milatec.shakefox.ui.order.BreakastOrderAty;

import org.junit.Test;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Browsing the categories, picking quantities, the details, the cart and breakfast orders. */
public class ClassificationTest extends ShopCase {

	private MainAty aty;
	private ListView classes, goods;

	private void openCategories() {
		aty = main();
		press(aty, R.id.main_classification);
		classes = (ListView) aty.findViewById(R.id.fgt_classification_lvCLass);
		goods = (ListView) aty.findViewById(R.id.fgt_classification_lvFood);
		waitFor(() -> classes.getAdapter() != null);
	}

	private void category(int position) {
		// performItemClick takes the row view, its position and an id, and the position is passed
		// as the id too.
		classes.performItemClick(row(classes, position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps + on a goods row and lets the flying ball land. */
	private void add(int position) {
		row(goods, position).findViewById(R.id.listitem_classification_imgbtn_addition).performClick();
		// idleFor moves the looper clock on, so tasks posted with a delay of up to 500 ms also run
		// before the count is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private String goodsText(int position, int id) {
		return ((TextView) row(goods, position).findViewById(id)).getText().toString();
	}

	@Test
	public void categoriesSwitchTheGoodsAndQuantitiesKeepToStockAndKind() {
		openCategories();
		assertEquals(4, classes.getAdapter().getCount());
		assertEquals("豆浆油条套餐", goodsText(0, R.id.listitem_classification_tvName));
		category(2);
		assertEquals("清风抽纸 3包装", goodsText(0, R.id.listitem_classification_tvName));
		// Row 1 of category 2 is sold out: its sold-out mark shows and its + is gone.
		assertEquals(View.VISIBLE, row(goods, 1).findViewById(R.id.listitem_classification_imgv_soldout).getVisibility());
		assertEquals(View.GONE, row(goods, 1).findViewById(R.id.listitem_classification_imgbtn_addition).getVisibility());
		category(3);
		// 25 taps reach the stock of 25, and 25 × 5.80 = 145.00.
		for (int i = 0; i < 25; i++) {
			add(0);
		}
		assertEquals("25", goodsText(0, R.id.listitem_classification_tv_num));
		assertEquals("总计：￥145.00", text(aty, R.id.fgt_classification_tvTotal));
		// The 26th tap only toasts and leaves the count at 25.
		add(0);
		assertEquals("库存不足", toast());
		assertEquals("25", goodsText(0, R.id.listitem_classification_tv_num));

		category(0);
		// Adding breakfast while other goods are chosen asks to clear them. Confirming empties the
		// choice and hides the counts, after which the add goes through at 1.
		add(0);
		assertEquals("早餐和其它商品不能同时购买哦，是否清空所选商品？", shadowOf(dialog()).getMessage());
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("总计：￥0", text(aty, R.id.fgt_classification_tvTotal));
		assertEquals(View.INVISIBLE, row(goods, 0).findViewById(R.id.listitem_classification_tv_num).getVisibility());
		add(0);
		assertEquals("1", goodsText(0, R.id.listitem_classification_tv_num));
	}

	@Test
	public void goodsDetailsSetTheQuantityAndBreakfastDetailsOnlyShow() {
		openCategories();
		category(3);
		// A normal goods row starts NormalDetailsAty, and the Intent is kept to hand its result
		// back later.
		row(goods, 0).performClick();
		Intent started = nextStarted(aty);
		NormalDetailsAty details = start(NormalDetailsAty.class, started.getExtras());
		waitFor(() -> "红富士苹果 500g".equals(text(details, R.id.aty_breakast_tvName)));
		assertEquals("25", text(details, R.id.tv_breakast_storageNum));
		// Two additions on the details screen set the quantity to 2.
		press(details, R.id.aty_breakast_imgbtnAddition);
		press(details, R.id.aty_breakast_imgbtnAddition);
		press(details, R.id.aty_breakast_tvMore);
		// The more-comments link opens AllCommentAty for goods id 6.
		assertEquals("6", follow(details, AllCommentAty.class).getIntent().getStringExtra("g_id"));
		press(details, R.id.aty_breakast_imgvBack);
		assertTrue(details.isFinishing());
		// Robolectric does not deliver results by itself, so the details screen's result is passed
		// to the main screen by hand. The row then shows 2, and the total is 2 × 5.80 = 11.60.
		shadowOf(aty).receiveResult(started, Activity.RESULT_OK, shadowOf(details).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", goodsText(0, R.id.listitem_classification_tv_num));
		assertEquals("总计：￥11.60", text(aty, R.id.fgt_classification_tvTotal));

		category(0);
		// A breakfast row opens CateDetailsAty instead, where + is invisible and the rating shows
		// 4 stars.
		row(goods, 0).performClick();
		CateDetailsAty breakfast = follow(aty, CateDetailsAty.class);
		waitFor(() -> "豆浆油条套餐".equals(text(breakfast, R.id.aty_breakast_tvName)));
		assertEquals(View.INVISIBLE, breakfast.findViewById(R.id.aty_breakast_imgbtnAddition).getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4f, ((RatingBar) breakfast.findViewById(R.id.listitem_breakast_comment_rbStar)).getRating(), 0);
	}

	@Test
	public void detailsRefuseMoreThanTheStock() {
		openCategories();
		category(3);
		row(goods, 0).performClick();
		Intent started = nextStarted(aty);
		// Starting at 26, already over the stock of 25, makes + refuse with a dialog and leave 26.
		started.putExtra("number", 26);
		NormalDetailsAty details = start(NormalDetailsAty.class, started.getExtras());
		waitFor(() -> "25".equals(text(details, R.id.tv_breakast_storageNum)));
		press(details, R.id.aty_breakast_imgbtnAddition);
		assertEquals("购买数量不能超过库存", shadowOf(dialog()).getMessage());
		assertEquals("26", text(details, R.id.aty_breakast_tvNum));

		// A goods id the server lacks ends in a toast, and + then leaves the quantity at 0.
		NormalDetailsAty gone = start(NormalDetailsAty.class, extras("g_id", "99"));
		waitFor(() -> "商品不存在".equals(toast()));
		press(gone, R.id.aty_breakast_imgbtnAddition);
		assertEquals("0", text(gone, R.id.aty_breakast_tvNum));
	}

	@Test
	public void breakfastClearedOnTheDetailsStaysClearedAfterTheBackKey() {
		openCategories();
		// A breakfast item is chosen on the tab, then + on the apple's details asks to clear it.
		// After confirming and pressing back, the returned result must still bring the tab's total
		// to 0.00.
		add(0);
		category(3);
		row(goods, 0).performClick();
		Intent started = nextStarted(aty);
		NormalDetailsAty details = start(NormalDetailsAty.class, started.getExtras());
		press(details, R.id.aty_breakast_imgbtnAddition);
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		details.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(aty).receiveResult(started, Activity.RESULT_OK, shadowOf(details).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("总计：￥0.00", text(aty, R.id.fgt_classification_tvTotal));
	}

	@Test
	public void chosenGoodsGoToTheCart() {
		openCategories();
		press(aty, R.id.fgt_classification_fbtnOk);
		// Logged out, the ok button toasts and opens LoginAty. After login() with nothing chosen,
		// a dialog asks for goods.
		assertEquals("请先登录!", toast());
		follow(aty, LoginAty.class);
		login();
		press(aty, R.id.fgt_classification_fbtnOk);
		assertEquals("请先选择商品", shadowOf(dialog()).getMessage());
		category(1);
		// Two of row 1 in category 1 go to the server cart when ok is pressed. CartAty starts and
		// the tab's choice is cleared.
		add(1);
		add(1);
		press(aty, R.id.fgt_classification_fbtnOk);
		waitFor(() -> shadowOf(aty).peekNextStartedActivity() != null);
		follow(aty, CartAty.class);
		List<Map<String, String>> cart = JSONUtils.parseKeyAndValueToMapList(call(l -> new Cart().cartList("1", "1", l)));
		// The last row of the server cart is read as the one just added, goods 2 with number 2.
		assertEquals("2 2", cart.get(cart.size() - 1).get("g_id") + " " + cart.get(cart.size() - 1).get("number"));
		assertEquals("总计：￥0.00", text(aty, R.id.fgt_classification_tvTotal));
	}

	@Test
	public void breakfastIsOrderedWithItsNamesAndPictures() {
		openCategories();
		login();
		add(0);
		// Breakfast rows 0 and 2 at one each come to 9.50. BreakastOrderAty gets their names,
		// counts and pictures, and the tab is cleared.
		add(2);
		press(aty, R.id.fgt_classification_fbtnOk);
		Intent order = nextStarted(aty);
		assertEquals(BreakastOrderAty.class.getName(), order.getComponent().getClassName());
		assertEquals(9.5f, order.getFloatExtra("allPrice", 0), 0.001);
		List<Map<String, String>> chosen = JSONUtils.parseKeyAndValueToMapList(order.getStringExtra("goods"));
		assertEquals("豆浆油条套餐 1 皮蛋瘦肉粥 1", chosen.get(0).get("g_name") + " " + chosen.get(0).get("number") + " "
				+ chosen.get(1).get("g_name") + " " + chosen.get(1).get("number"));
		// Picture addresses are passed on as absolute http URLs.
		assertTrue(chosen.get(1).get("g_pic").startsWith("http://"));
		assertEquals("总计：￥0.00", text(aty, R.id.fgt_classification_tvTotal));
	}
}
