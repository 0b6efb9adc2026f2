/*
 * Drives the my-orders screen and the review screens against the server. Orders are created
 * through the order API, and the list is then opened, paged, cancelled, confirmed, continued to
 * payment or reviewed. Each row's buttons are reached through the row views, and the screens they
 * start are followed by hand. The final state is read back from the server with order(), so each
 * test checks both what is shown and what was stored. The member also has one finished order that
 * no test creates, and it shows as the oldest row.
 */
package com.milatec.shakefox.ui.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.milatec.shakefox.https.Comment;
import com.milatec.shakefox.https.Order;
import com.milatec.shakefox.ui.R;
import com.milatec.shakefox.ui.comment.AddCommentAty;
import com.milatec.shakefox.ui.comment.AllCommentAty;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.linearlistview.LinearListView;

/** My orders (MyOrderAty): paging, cancel, confirm receipt, continue paying, and reviews (AddCommentAty, AllCommentAty). */
public class MyOrderAtyTest extends OrderCase {

	/** An unpaid breakfast order of one bun (3.00), as BreakastOrderAty makes it. */
	private static String breakfast() {
		// The reply is parsed into a map and its or_id returned, so the caller can look the order
		// up later.
		return map(call(l -> new Order().addBreOrder("-1", "1", "[{\"g_id\":\"9\",\"present_price\":\"3.00\",\"number\":\"1\"}]", "1", "3.0", l))).get("or_id");
	}

	/** An unpaid cart order of the goods, as NormalOrederAty makes it. */
	private static String cartOrder(String gid, int n, String price) {
		// Built like breakfast() but with the goods id, quantity and total passed in, for example
		// goods 4 three times at 29.7.
		return map(call(l -> new Order().addOrgOrder("-1", "[{\"g_id\":\"" + gid + "\",\"number\":\"" + n + "\"}]", "1", price, "1", l))).get("or_id");
	}

	private static ListView orders(MyOrderAty aty, int count) {
		ListView list = (ListView) aty.findViewById(R.id.my_order_listview);
		// Waits for an exact count, so a count the list never reaches cannot pass.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	/** The order's own pay / receipt button (its goods rows reuse the id for their review button). */
	private static TextView payButton(View row) {
		// The lookup starts from the order's own button bar, because searching the whole row could
		// return a goods row's review button, which uses the same id.
		return (TextView) row.findViewById(R.id.listitem_myorder_linlay_button).findViewById(R.id.listitem_myorder_btn_pay);
	}

	/** Taps "继续支付" of the row and opens the screen it starts. */
	private static <T extends Activity> T continuePaying(MyOrderAty aty, ListView list, int row) {
		payButton(row(list, row)).performClick();
		// The continue-paying screen depends on the order type; follow starts whichever screen the
		// tap launched and returns it as the type the caller expects.
		return follow(nextStarted(aty));
	}

	@Test
	public void myOrdersNeedALoginAndArePaged() {
		MyOrderAty out = start(MyOrderAty.class, null);
		// A guest is told to log in, and confirming the dialog closes the screen.
		assertEquals("用户未登陆请先登录", shadowOf(dialog()).getMessage());
		click(dialog(), android.content.DialogInterface.BUTTON_POSITIVE);
		assertEquals(true, out.isFinishing());

		login();
		// Eleven new orders plus the finished one make twelve: the first page shows ten, and
		// loading more brings the other two.
		for (int i = 0; i < 11; i++) {
			breakfast();
		}
		MyOrderAty aty = start(MyOrderAty.class, null);
		ListView list = orders(aty, 10);
		View first = row(list, 0);
		assertEquals("订单类型:早餐订单 已下单,请支付 3.00元 鲜肉包 2个 继续支付 取消订单", text(first, R.id.listitem_myorder_tv_type) + " "
				+ text(first, R.id.listitem_myorder_tv_state) + " " + text(first, R.id.listitem_myorder_tv_total) + " "
				+ text(first, R.id.sublistitem_myorder_tv_name) + " " + payButton(first).getText() + " "
				+ text(first, R.id.listitem_myorder_btn_cancel));
		aty.onLoadMoreItems();
		orders(aty, 12);
		// Row 11 is the oldest row, the finished order, and its button bar is hidden.
		View seeded = row(list, 11);
		assertEquals("订单类型:普通商品订单 订单已完成 -0元 农夫山泉 550ml x2", text(seeded, R.id.listitem_myorder_tv_type) + " "
				+ text(seeded, R.id.listitem_myorder_tv_state) + " " + text(seeded, R.id.listitem_myorder_tv_preferential) + " "
				+ text(seeded, R.id.sublistitem_myorder_tv_name) + " " + text(seeded, R.id.sublistitem_myorder_tv_number));
		assertEquals(View.GONE, seeded.findViewById(R.id.listitem_myorder_linlay_button).getVisibility());
	}

	@Test
	public void cancelAnUnpaidOrder() {
		login();
		String orId = breakfast();
		MyOrderAty aty = start(MyOrderAty.class, null);
		// Two rows: the new breakfast order on top and the finished order below.
		ListView list = orders(aty, 2);
		row(list, 0).findViewById(R.id.listitem_myorder_btn_cancel).performClick();
		waitFor(() -> text(row(list, 0), R.id.listitem_myorder_tv_state).equals("订单已取消"));
		// Status 2 is what the server stores for the cancelled order.
		assertEquals("2", order(orId).get("order_status"));
	}

	@Test
	public void confirmReceiptAlsoOfARowOnALaterPage() {
		login();
		String paid = breakfast();
		// Paying the first order before ten more are made pushes it to row 10, the first row of
		// the second page.
		call(l -> new Order().confirmBre("1", paid, "1", "1", "07:00-07:30", "1", "1", l));
		for (int i = 0; i < 10; i++) {
			breakfast();
		}
		MyOrderAty aty = start(MyOrderAty.class, null);
		ListView list = orders(aty, 10);
		aty.onLoadMoreItems();
		orders(aty, 12);
		View row = row(list, 10);
		assertEquals("已支付 确认收货", text(row, R.id.listitem_myorder_tv_state) + " " + payButton(row).getText());
		payButton(row).performClick();
		waitFor(() -> text(row(list, 10), R.id.listitem_myorder_tv_state).equals("订单已完成"));
		// Confirming the row on the second page must change only that row; row 0 is still unpaid.
		assertEquals("已下单,请支付", text(row(list, 0), R.id.listitem_myorder_tv_state));
		assertEquals("3", order(paid).get("order_status"));
	}

	@Test
	public void continuePayingANormalOrderWithCouponAndACancelledRemark() {
		login();
		address("1", "蓝田学园3号楼512室");
		String orId = cartOrder("4", 3, "29.7");
		MyOrderAty aty = start(MyOrderAty.class, null);
		ListView list = orders(aty, 2);
		ContinueNormalOrederAty pay = continuePaying(aty, list, 0);
		// The full-reduction offer comes from the server, giving 29.70 − 2.00 = 27.70.
		waitFor(() -> text(pay, R.id.aty_order_tvPrivilege).equals("-￥2.0"));
		assertEquals("￥27.70 余额支付 目前余额:￥100.00", text(pay, R.id.fgt_classification_tvTotal) + " " + text(pay, R.id.aty_order_rb_balance));
		pick(pay, false, 0);
		// Picking the first coupon takes another 5.00: 27.70 − 5.00 = 22.70.
		assertEquals("￥22.70", text(pay, R.id.fgt_classification_tvTotal));
		// The first pass types a remark and confirms it; the second opens the remark screen again
		// and leaves without confirming, after which the label shows its placeholder again and the
		// stored remark is empty.
		for (String remark : new String[] {"放门口", null}) {
			Intent remarks = tap(pay, R.id.aty_order_tvRemarks);
			RemarksAty screen = follow(remarks);
			if (remark != null) {
				((TextView) screen.findViewById(R.id.aty_addcomment_edContent)).setText(remark);
				shadowOf(screen).clickMenuItem(R.id.menu_confirm);
			}
			back(pay, remarks, screen);
		}
		assertEquals("备注", text(pay, R.id.aty_order_tvRemarks));
		pay.findViewById(R.id.fgt_classification_fbtnOk).performClick();
		waitFor(pay::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		Map<String, String> o = order(orId);
		// Expected here: total 22.70, reduction 2.00, coupon 5.00, an empty remark and pay status
		// 2.
		assertEquals("22.70 2.00 5.00  2", o.get("order_price") + " " + o.get("breaks") + " " + o.get("cash") + " " + o.get("remark") + " " + o.get("pay_status"));
	}

	@Test
	public void continuePayingAHotItemAFlashSaleAndABreakfast() {
		login();
		address("1", "蓝田学园3号楼512室");
		String bre = breakfast();
		String sec = map(call(l -> new Order().addSecOrder("-1", "1", "[{\"sec_id\":\"1\",\"number\":\"1\"}]", "1", "1.0", l))).get("or_id");
		String bomb = map(call(l -> new Order().addBombOrder("-1", "1", "[{\"bomb_id\":\"1\",\"number\":\"1\"}]", "1", "19.9", l))).get("or_id");
		MyOrderAty aty = start(MyOrderAty.class, null);
		// Four rows, newest first: the hot item, the flash sale, the breakfast and the finished
		// order, so rows 0 to 2 open three different payment screens in that order.
		ListView list = orders(aty, 4);
		String screens = "";
		for (int i = 0; i < 3; i++) {
			Activity pay = continuePaying(aty, list, i);
			screens += pay.getClass().getSimpleName() + " ";
			// The flash sale and breakfast screens show a dialog first and need an address, and
			// the first entry of the address list is chosen.
			if (i > 0) {
				waitFor(() -> !dialog().isShowing());
				tap(pay, R.id.aty_order_tvAddress);
				choose("选择地址", 0);
			}
			// The breakfast payment screen uses its own id for the balance option.
			pay(pay, i < 2 ? R.id.aty_order_rb_balance : R.id.aty_order_rb_blance);
			waitFor(pay::isFinishing);
			assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		}
		assertEquals("ContinueExplosionOderAty ContinueSeckilOrderAty ContinueBreakastOrderAty ", screens);
		// The balance started at 100.00 and paid 19.90 + 1.00 + 3.00 = 23.90, leaving 76.10.
		assertEquals("2 2 2 76.10", order(bomb).get("pay_status") + " " + order(sec).get("pay_status") + " " + order(bre).get("pay_status") + " " + balance());
		assertEquals("东一食堂门口", order(bre).get("address"));
	}

	@Test
	public void continuedNormalOrderOnDeliveryAndAtTheDailyLimit() {
		login();
		address("1", "蓝田学园3号楼512室");
		String onDelivery = cartOrder("4", 3, "29.7");
		MyOrderAty aty = start(MyOrderAty.class, null);
		ContinueNormalOrederAty pay = continuePaying(aty, orders(aty, 2), 0);
		waitFor(() -> text(pay, R.id.aty_order_tvPrivilege).equals("-￥2.0"));
		pay.findViewById(R.id.aty_order_rb_xx).performClick();
		pick(pay, true, 0);
		// This payment option drops the full reduction: with a 3.00 bonus picked the total is
		// 29.70 − 3.00 = 26.70, and the stored reduction is 0.00.
		assertEquals("￥26.70", text(pay, R.id.fgt_classification_tvTotal));
		pay.findViewById(R.id.fgt_classification_fbtnOk).performClick();
		waitFor(pay::isFinishing);
		Map<String, String> o = order(onDelivery);
		assertEquals("26.70 0.00 3.00 4", o.get("order_price") + " " + o.get("breaks") + " " + o.get("bonus") + " " + o.get("pay_type"));

		// Two orders of goods 2, ten each, are confirmed with a 2.0 reduction apiece, which uses
		// up the day's reductions.
		for (int i = 0; i < 2; i++) {
			String orId = cartOrder("2", 10, "20.0");
			call(l -> new Order().confirmOrg("1", orId, "1", "1", "急速送达", "1", "", "", "2.0", "", "18.0", "1", l));
		}
		cartOrder("4", 3, "29.7");
		MyOrderAty again = start(MyOrderAty.class, null);
		// Five rows now: the three new orders, the order paid on delivery and the finished order.
		ContinueNormalOrederAty limited = continuePaying(again, orders(again, 5), 0);
		// At the limit no reduction is offered and the total stays at 29.70.
		waitFor(() -> text(limited, R.id.aty_order_tvPrivilege).equals("每天满减次数达上限"));
		assertEquals("￥29.70 余额支付 目前余额:￥100.00", text(limited, R.id.fgt_classification_tvTotal) + " " + text(limited, R.id.aty_order_rb_balance));
	}

	@Test
	public void reviewAProductOfAFinishedOrder() {
		login();
		MyOrderAty aty = start(MyOrderAty.class, null);
		// The finished order is the only row, and its first goods row carries the review button
		// under the pay button's id.
		View goods = ((LinearListView) row(orders(aty, 1), 0).findViewById(R.id.listitem_myorder_list)).getChildAt(0);
		View review = goods.findViewById(R.id.listitem_myorder_btn_pay);
		assertEquals(View.VISIBLE, review.getVisibility());
		review.performClick();
		ShadowActivity.IntentForResult started = shadowOf(aty).getNextStartedActivityForResult();
		// The review screen is started for result with request code 1200 and the goods, order and
		// order type ids as extras.
		assertEquals("1200 2 1 4", started.requestCode + " " + started.intent.getStringExtra("g_id") + " "
				+ started.intent.getStringExtra("or_id") + " " + started.intent.getStringExtra("or_type"));
		AddCommentAty add = follow(started.intent);
		shadowOf(add).clickMenuItem(R.id.menu_confirm);
		// Confirming with no text must be refused with a toast.
		assertEquals("评价为空，请填写评价", toast());
		((RatingBar) add.findViewById(R.id.aty_addcomment_rbStar)).setRating(4);
		((TextView) add.findViewById(R.id.aty_addcomment_edContent)).setText("水很好喝");
		shadowOf(add).clickMenuItem(R.id.menu_confirm);
		waitFor(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		Map<String, String> c = JSONUtils.parseKeyAndValueToMapList(call(l -> new Comment().commentList("2", "1", l))).get(0);
		assertEquals("水很好喝 4", c.get("content") + " " + c.get("level"));
		// The order's goods record must now be marked as reviewed.
		assertEquals("1", JSONUtils.parseKeyAndValueToMapList(order("1").get("goods")).get(0).get("is_comment"));
	}

	@Test
	public void allCommentsOfAGoodsArePaged() {
		login();
		// Each of ten orders for goods 1 is confirmed, completed and then reviewed with three
		// stars and its own text, so the list holds ten new comments plus the one that already
		// existed.
		for (int i = 1; i <= 10; i++) {
			String orId = cartOrder("1", 1, "6.5");
			String content = "第" + i + "条";
			call(l -> new Order().confirmOrg("1", orId, "1", "4", "急速送达", "1", "", "", "0", "", "6.5", "1", l));
			call(l -> new Order().confirmOrder(orId, l));
			call(l -> new Comment().addComment("1", "1", null, "3", content, orId, l));
		}
		AllCommentAty aty = start(AllCommentAty.class, extras("g_id", "1"));
		ListView list = (ListView) aty.findViewById(R.id.all_comment_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		View first = row(list, 0);
		// Comments are newest first, so row 0 holds the tenth.
		assertEquals("小狐狸 第10条 3.0", text(first, R.id.listitem_breakast_tvName) + " " + text(first, R.id.listitem_breakast_tvComment)
				+ " " + ((RatingBar) first.findViewById(R.id.listitem_breakast_comment_rbStar)).getRating());
		aty.onLoadMoreItems();
		// The next page adds the older comment, making eleven rows.
		waitFor(() -> list.getAdapter().getCount() == 11);
		View seeded = row(list, 10);
		assertEquals("阿土 很脆，送得也快！ 5.0", text(seeded, R.id.listitem_breakast_tvName) + " " + text(seeded, R.id.listitem_breakast_tvComment)
				+ " " + ((RatingBar) seeded.findViewById(R.id.listitem_breakast_comment_rbStar)).getRating());
		// The comment time is shown as a date with hours and minutes.
		assertEquals(true, text(seeded, R.id.listitem_breakast_tvTime).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
	}
}
