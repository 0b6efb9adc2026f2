/*
 * Shows the signed-in member's orders as a paged list, with one row per order and a nested list of
 * its goods, and lets the user confirm receipt, continue payment, cancel an order or comment on a
 * received item. requestData asks MemberCenter.myOrder for page 1 with this activity as callback,
 * and onLoadMoreItems raises the page counter p and asks for the next page. onComplete routes each
 * response by a substring of its URL. Button handlers store the tapped row in controlNum before
 * calling Order, so that the confirm and recall responses can patch that row's status locally.
 */
package com.milatec.shakefox.ui.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zero.android.common.paginglistview.PagingBaseAdapter;
import cn.zero.android.common.paginglistview.PagingListView;
import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.FButton;
import cn.zero.android.common.view.linearlistview.LinearListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.config.Config;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.tool.DateTool;
import com.milatec.shakefox.config.AppConfig;
import com.milatec.shakefox.https.MemberCenter;
import com.milatec.shakefox.https.Order;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;
import com.milatec.shakefox.ui.comment.AddCommentAty;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 我的订单
 */
public class MyOrderAty extends BaseAty implements PagingListView.Pagingable {

	// 继续支付返回
	private static final int CONTINUE_CODE = 1100;
	// 添加评论返回
	private static final int COMMENT_CODE = 1200;

	@ViewInject(R.id.my_order_listview)
	private PagingListView listView;
	@ViewInject(R.id.ly_null)
	private LinearLayout ly_null;
	private MyAdapter adapter;
	/**
	 * Page number sent to myOrder as text. It starts at 1, goes back to 1 on each reload in
	 * onResume, and rises by one on each load-more.
	 */
	private int p = 1;
	private Order order;
	private ImageLoader imageLoader;
	private MemberCenter memberCenter;
	/**
	 * Rows of the most recently parsed page, handed to listView.onFinishLoading.
	 */
	private List<Map<String, String>> list;
	/**
	 * Adapter position of the row whose pay or cancel button was tapped last; onComplete reads it
	 * once the server answers.
	 */
	private int controlNum;
	/**
	 * Stays false until the first page-1 response arrives. Until then onResume does not reload, so
	 * the resume that follows onCreate does not repeat requestData's request. It also decides
	 * whether a page-1 response attaches the adapter or clears the old rows.
	 */
	private boolean isUserShow=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("我的订单");
		// The adapter is only built here; onComplete attaches it to listView when the first page
		// arrives.
		adapter = new MyAdapter();
		listView.setPagingableListener(this);
		listView.setEmptyView(ly_null);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page 1 each time the screen returns after the first load, so status changes made
		// on the payment or comment screens show up.
		if(isUserShow){
			showProgressDialog();
			p = 1;
			memberCenter.myOrder(application.getUserInfo().get("m_id"), p + "",AppConfig.getSchool_id(this), this);

		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_my_order;
	}

	@Override
	protected void initialized() {
		order = new Order();
		memberCenter = new MemberCenter();
		imageLoader = new ImageLoader(this);
	}

	@Override
	protected void requestData() {

		// When no one is logged in, no request is made; the dialog's button closes the activity.
		if (Config.isLogin()) {
			showProgressContent();
			memberCenter.myOrder(application.getUserInfo().get("m_id"), p + "",AppConfig.getSchool_id(this), this);
		} else {
			showDialog("提示", "用户未登陆请先登录", "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onLoadMoreItems() {
		p++;
		// Uses the same member id and school id as the first request, with only the page number
		// changed.
		memberCenter.myOrder(application.getUserInfo().get("m_id"), p + "",AppConfig.getSchool_id(this), this);
	}

	/**
	 * Rows are order maps parsed from myOrder. getView reads or_type, order_status, pay_status,
	 * pay_type, ctime and goods from each row.
	 */
	private class MyAdapter extends PagingBaseAdapter<Map<String, String>> {
		private ViewHolder viewHolder;

		@Override
		public int getCount() {
			return ListUtils.getSize(items);
		}

		public void refreshList() {
			// Empties the rows so that a reloaded page 1 replaces the list instead of being added
			// to it.
			items.clear();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Map<String, String> map = getItem(position);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MyOrderAty.this).inflate(R.layout.listitem_myorder, parent, false);
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Order types 1 to 3 hide the voucher, red-envelope and discount rows. Type 4 shows
			// them as negative amounts; for example, bonus "5" is shown as "-5元".
			if(map.get("or_type").equals("1")){
				viewHolder.linlayVouchers.setVisibility(View.GONE);
				viewHolder.linlayRedEnvelope.setVisibility(View.GONE);
				viewHolder.linlayPreferential.setVisibility(View.GONE);
				viewHolder.tvType.setText("订单类型:秒杀订单");
			}else if(map.get("or_type").equals("2")){
				viewHolder.linlayVouchers.setVisibility(View.GONE);
				viewHolder.linlayRedEnvelope.setVisibility(View.GONE);
				viewHolder.linlayPreferential.setVisibility(View.GONE);
				viewHolder.tvType.setText("订单类型:爆款订单");
			}else if(map.get("or_type").equals("3")){
				viewHolder.linlayVouchers.setVisibility(View.GONE);
				viewHolder.linlayRedEnvelope.setVisibility(View.GONE);
				viewHolder.linlayPreferential.setVisibility(View.GONE);
				viewHolder.tvType.setText("订单类型:早餐订单");
			}else if(map.get("or_type").equals("4")){
				viewHolder.tvType.setText("订单类型:普通商品订单");
				viewHolder.linlayVouchers.setVisibility(View.VISIBLE);
				viewHolder.linlayRedEnvelope.setVisibility(View.VISIBLE);
				viewHolder.linlayPreferential.setVisibility(View.VISIBLE);
				viewHolder.tvPreferential.setText("-"+map.get("breaks")+"元");
				viewHolder.tvRedEnvelope.setText("-"+map.get("bonus")+"元");
				viewHolder.tvVouchers.setText("-"+map.get("cash")+"元");
				
			}

			if (TextUtils.isEmpty(map.get("address")))
				viewHolder.tvAddress.setVisibility(View.GONE);
			else {
				viewHolder.tvAddress.setText("配送地址：" + map.get("address"));
				viewHolder.tvAddress.setVisibility(View.VISIBLE);
			}

			viewHolder.tvTotal.setText(map.get("order_price") + "元");
			// ctime is parsed as an int and turned back into a string for DateTool, so a
			// non-numeric value throws NumberFormatException.
			viewHolder.tvTime.setText("下单时间：" + DateTool.timestampToStrTime(Integer.parseInt(map.get("ctime")) + ""));

			// Status 3 (completed) and status 2 (cancelled) hide the buttons. For status 1, an
			// order that is paid (pay_status 2) or cash on delivery (pay_type 4) shows only
			// confirm receipt; otherwise cancel and continue payment are shown.
			if (map.get("order_status").equals("3")) {
				viewHolder.tvState.setText("订单已完成");
				viewHolder.linlayButton.setVisibility(View.GONE);
			} else if (map.get("order_status").equals("2")) {
				viewHolder.tvState.setText("订单已取消");
				viewHolder.linlayButton.setVisibility(View.GONE);
			} else if (map.get("order_status").equals("1")) {
				viewHolder.linlayButton.setVisibility(View.VISIBLE);
				if (map.get("pay_status").equals("2")) {
					viewHolder.tvState.setText("已支付");
					viewHolder.btnCancel.setVisibility(View.GONE);
					viewHolder.btnPay.setText("确认收货");
				} else if (map.get("pay_type").equals("4")) {
					viewHolder.linlayButton.setVisibility(View.VISIBLE);
					viewHolder.btnCancel.setVisibility(View.GONE);
					viewHolder.tvState.setText("货到付款");
					viewHolder.btnPay.setText("确认收货");
				} else {
					viewHolder.tvState.setText("已下单,请支付");
					viewHolder.btnCancel.setVisibility(View.VISIBLE);
					viewHolder.linlayButton.setVisibility(View.VISIBLE);
					viewHolder.btnCancel.setText("取消订单");
					viewHolder.btnPay.setText("继续支付");
				}
			}

			// 确认收货或继续支付
			viewHolder.btnPay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					controlNum = position;
					// Repeats the test that set the button label, so the action always matches the
					// text shown. Continuing payment passes the whole order as JSON to the screen
					// for its or_type.
					if (map.get("pay_status").equals("2") || map.get("pay_type").equals("4")) {
						showProgressDialog();
						order.confirmOrder(map.get("or_id"), MyOrderAty.this);
					} else {
						// 将map转成json字符串start
						StringBuffer buffer = mapToJson(map);
						// 将map转成json字符串end
						Log.i("result", buffer.toString());
						Bundle bundle = new Bundle();
						bundle.putString("orderinfo", buffer.toString());
						if (map.get("or_type").equals("1")) {
							startActivityForResult(ContinueSeckilOrderAty.class,bundle, CONTINUE_CODE);
						} else if (map.get("or_type").equals("2")) {
							startActivityForResult(ContinueExplosionOderAty.class, bundle, CONTINUE_CODE);
						} else if (map.get("or_type").equals("3")) {
							startActivityForResult(ContinueBreakastOrderAty.class, bundle, CONTINUE_CODE);
						} else if (map.get("or_type").equals("4")) {
							startActivityForResult(ContinueNormalOrederAty.class, bundle,CONTINUE_CODE);
						}
					}

				}
			});
			// 取消订单
			viewHolder.btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showProgressDialog();
					controlNum = position;
					Log.i("result", "取消参数" + map.get("or_id"));
					order.recallOrder(map.get("or_id"), MyOrderAty.this);
				}
			});

			// A new SubAdapter is built on every bind, which parses the order's goods again.
			SubAdapter subAdapter = new SubAdapter(map);
			viewHolder.listView.setAdapter(subAdapter);

			
			
			return convertView;
		}

		private class ViewHolder {
			@ViewInject(R.id.listitem_myorder_linlay_vouchers)
			private LinearLayout linlayVouchers;
			@ViewInject(R.id.listitem_myorder_linlay_red_envelope)
			private LinearLayout linlayRedEnvelope;
			@ViewInject(R.id.listitem_myorder_linlay_preferential)
			private LinearLayout linlayPreferential;
			@ViewInject(R.id.listitem_myorder_tv_vouchers)
			private TextView tvVouchers;
			@ViewInject(R.id.listitem_myorder_tv_red_envelope)
			private TextView tvRedEnvelope;
			@ViewInject(R.id.listitem_myorder_tv_preferential)
			private TextView tvPreferential;
			@ViewInject(R.id.listitem_myorder_tv_time)
			private TextView tvTime;
			@ViewInject(R.id.listitem_myorder_tv_state)
			private TextView tvState;
			@ViewInject(R.id.listitem_myorder_tv_total)
			private TextView tvTotal;
			@ViewInject(R.id.listitem_myorder_tv_address)
			private TextView tvAddress;
			@ViewInject(R.id.listitem_myorder_tv_type)
			private TextView tvType;
			@ViewInject(R.id.listitem_myorder_btn_pay)
			private FButton btnPay;
			@ViewInject(R.id.listitem_myorder_btn_cancel)
			private FButton btnCancel;
			@ViewInject(R.id.listitem_myorder_linlay_button)
			private LinearLayout linlayButton;
			@ViewInject(R.id.listitem_myorder_list)
			private LinearListView listView;
		}

	}

	/**
	 * Builds JSON object text by hand. Keys and values are quoted, except that a value containing
	 * "[" is written as is, so the goods array stays an array; for example
	 * {"or_id":"7","goods":[...]}. The loop breaks at the last index so no trailing comma is
	 * added. An empty map gives "{}", and a null value throws at contains.
	 */
	private StringBuffer mapToJson(Map<String, String> map) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("{");
		Set<String> set = map.keySet();
		Iterator<String> iter = set.iterator();
		for (int i = 0; i < map.size(); i++) {
			String key = iter.next();
			buffer.append("\"");
			buffer.append(key);
			buffer.append("\"");
			buffer.append(":");
			String value = map.get(key);
			if (value.contains("[")) {
				buffer.append(value);
			} else {
				buffer.append("\"");
				buffer.append(value);
				buffer.append("\"");
			}
			if (i == map.size() - 1)
				break;
			buffer.append(",");
		}
		buffer.append("}");
		return buffer;
	}

	/**
	 * Lists the goods of one order, parsed from its "goods" field. The field map is the order,
	 * while getView's local map is a single goods item, so order fields are read through this.map
	 * or SubAdapter.this.map.
	 */
	private class SubAdapter extends BaseAdapter {

		private ViewHolder viewHolder;
		private List<Map<String, String>> goodlist;
		private Map<String, String> map;

		public SubAdapter(Map<String, String> map) {
			this.map = map;
			goodlist = JSONUtils.parseKeyAndValueToMapList(map.get("goods"));
		}

		public int getCount() {
			return ListUtils.getSize(goodlist);
		}

		public Map<String, String> getItem(int position) {
			return goodlist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			final Map<String, String> map = getItem(position);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MyOrderAty.this).inflate(R.layout.sublistitem_myorder, parent, false);
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tvName.setText(map.get("g_name"));
			viewHolder.tvNumber.setText("x" + map.get("number"));
			imageLoader.disPlay(viewHolder.imageView, map.get("g_pic"));
			viewHolder.tvPrice.setText(map.get("g_price") + "元");

			// 判断所有按钮状态
			viewHolder.btnAddComment.setVisibility(View.GONE);
			// The comment button starts hidden and is shown only for a completed order (status 3)
			// whose item has is_comment "0".
			if (this.map.get("order_status").equals("3")) {
				if (map.get("is_comment").equals("0")) {
					viewHolder.btnAddComment.setVisibility(View.VISIBLE);
				} else if (map.get("is_comment").equals("1")) {
					viewHolder.btnAddComment.setVisibility(View.GONE);
				}
			}
			// 评论
			viewHolder.btnAddComment.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Passes the goods id together with the order's id and type, and waits for a
					// result under COMMENT_CODE.
					Bundle bundle = new Bundle();
					bundle.putString("g_id", map.get("g_id"));
					bundle.putString("or_id", SubAdapter.this.map.get("or_id"));
					bundle.putString("or_type", SubAdapter.this.map.get("or_type"));
					startActivityForResult(AddCommentAty.class, bundle, COMMENT_CODE);
				}
			});

			return convertView;
		}

		private class ViewHolder {
			@ViewInject(R.id.sublistitem_myorder_image)
			private ImageView imageView;
			@ViewInject(R.id.sublistitem_myorder_tv_name)
			private TextView tvName;
			@ViewInject(R.id.sublistitem_myorder_tv_number)
			private TextView tvNumber;
			@ViewInject(R.id.sublistitem_myorder_tv_price)
			private TextView tvPrice;
			@ViewInject(R.id.listitem_myorder_btn_pay)
			private FButton btnAddComment;
		}

	}

	@Override
	public void onError(Map<String, String> error) {
		// Ends the paging load without adding items and removes both progress indicators,
		// whichever request failed.
		listView.onFinishLoading(false, null);
		removeProgressContent();
		removeProgressDialog();
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		if (requestUrl.contains("myOrder")) {
			// On the first page-1 response the adapter is attached; on later page-1 responses,
			// after the reload in onResume, the old rows are cleared first. Responses for other
			// pages are only added to the list.
			if(p ==1){
				if(isUserShow){
					list = JSONUtils.parseKeyAndValueToMapList(jsonStr);
					adapter.refreshList();
					listView.onFinishLoading(true, list);
				}else{
					list = JSONUtils.parseKeyAndValueToMapList(jsonStr);
					listView.setAdapter(adapter);
					listView.onFinishLoading(true, list);
				}
				isUserShow =true;
			}else{
				list = JSONUtils.parseKeyAndValueToMapList(jsonStr);
				listView.onFinishLoading(true, list);
			}
		} else if (requestUrl.contains("confirmOrder")) {
			// Marks the remembered row finished locally, matching the status 3 that getView treats
			// as complete. controlNum counts the rows of every page, so the adapter's rows are used.
			adapter.getItem(controlNum).put("order_status", "3");
			adapter.notifyDataSetChanged();
		} else if (requestUrl.contains("recallOrder")) {
			adapter.getItem(controlNum).put("order_status", "2");
			adapter.notifyDataSetChanged();
		}
		super.onComplete(requestUrl, jsonStr);
	}

}
