/*
 * Shows the user's shopping cart, lets them select rows, change quantities or delete rows, and
 * passes the selected rows on to the order screen. Each resume requests the cart list. onComplete
 * then dispatches on the request URL to rebuild the rows, drop a deleted row or finish an edit,
 * and the list, delete and edit paths each recompute the item count and total from rows whose
 * isSelect flag is "2". The list of row maps is shared state: the adapter draws from it and the
 * click handlers change it in place. The edit checkbox flips TYPE, which switches every row
 * between a selectable layout and a quantity editor, and unchecking it posts all rows back through
 * editCart.
 */
package com.milatec.shakefox.ui.cart;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.util.StringUtils;
import cn.zero.android.common.view.FButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.tool.Toolkit;
import com.milatec.shakefox.config.AppConfig;
import com.milatec.shakefox.https.Cart;
import com.milatec.shakefox.https.Order;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;
import com.milatec.shakefox.ui.order.NormalOrederAty;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 购物车<br/>
 */
public class CartAty extends BaseAty implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Master select-all box. Checking it marks every row "2". Unchecking it marks every row "1",
	 * unless a row click caused the uncheck (see filtrate).
	 */
	@ViewInject(R.id.aty_crat_cbSelect)
	public CheckBox cbSelect;
	/**
	 * Checked means edit mode. Its text switches between 完成 while editing and 编辑 otherwise.
	 */
	@ViewInject(R.id.aty_crat_cbEdit)
	public CheckBox cbEdit;
	@ViewInject(R.id.aty_crat_tvTitle)
	private TextView tvTitle;
	/**
	 * tvTotal shows ￥ plus the formatted allPrice, and fbtnNum shows "x" plus countNum. Every
	 * recompute below sets both together.
	 */
	@ViewInject(R.id.aty_crat_tvTotal)
	public TextView tvTotal;
	@ViewInject(R.id.aty_crat_fbtnNum)
	public FButton fbtnNum;
	@ViewInject(R.id.aty_crat_fbtnOk)
	public FButton fbtnOk;
	@ViewInject(R.id.cart_list)
	public ListView listView;
	@ViewInject(R.id.aty_crat_null_goto)
	private FButton btntogo;

	@ViewInject(R.id.ly_cart_null)
	private LinearLayout lyNullcart;

	/**
	 * fl_1 and ly_2 are hidden while the cart has no rows and shown otherwise. onComplete and
	 * onError decide which.
	 */
	@ViewInject(R.id.fl_1)
	private FrameLayout fl_1;
	@ViewInject(R.id.ly_2)
	private LinearLayout ly_2;

	/**
	 * Read by getItemViewType, so changing it and then calling notifyDataSetChanged swaps the
	 * layout of every row at once.
	 */
	private boolean TYPE = false;// 模式切换Type,默认是false
	/**
	 * View type ids returned by getItemViewType. They must stay within 0 and getViewTypeCount() -
	 * 1 for ListView recycling to work.
	 */
	private int TYPE_0 = 0;
	private int TYPE_1 = 1;

	/**
	 * One map per cart row, from the cartList response. Keys read here are isSelect ("1" off, "2"
	 * on, set only locally), number, g_price, g_stock, g_pic, g_name and cart_id. It stays null
	 * until the first cartList response arrives.
	 */
	private ArrayList<Map<String, String>> list;
	private MyAdapter adapter;
	/**
	 * Sum of g_price × number over selected rows. It is a float, so each double product added to
	 * it is narrowed.
	 */
	private float allPrice = 0f;// 总价格

	/**
	 * Keeps two decimals and at least one integer digit, so 8.2 becomes "8.20" and 0 becomes
	 * "0.00".
	 */
	private DecimalFormat df;// 格式化数字
	private int countNum = 0;// 总数量
	/**
	 * A row checkbox click sets this to true just before it unchecks cbSelect, so the callback
	 * that follows leaves the other rows alone. It is set back to false only when cbSelect is
	 * checked again.
	 */
	private boolean filtrate = false;// 过滤，安全做用，防止大单选变小单选全部取消，点击checkbox，没有起到正确的效果
	private ImageLoader imageLoader;
	private Order order;
	private Cart cart;
	private String aty_name;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("购物车");

		cbSelect.setOnCheckedChangeListener(this);
		cbEdit.setOnCheckedChangeListener(this);
		// The empty view's go-shopping button stays hidden. The list shows lyNullcart whenever the
		// adapter reports zero rows.
		btntogo.setVisibility(View.GONE);
		listView.setEmptyView(lyNullcart);
		
		// The bottom bars stay hidden until the first response shows whether there are rows.
		fl_1.setVisibility(View.GONE);
		ly_2.setVisibility(View.GONE);
		tvTitle.setVisibility(View.GONE);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen. The cart is reloaded each time, and the cartList
		// handler resets the selection to all rows.
		showProgressContent();
		cart.cartList(application.getUserInfo().get("m_id"),
				AppConfig.getSchool_id(this), this);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_crat;
	}

	@Override
	protected void initialized() {
		df = new DecimalFormat("####0.00");
		order = new Order();
		imageLoader = new ImageLoader(this);
		cart = new Cart();
		aty_name = getIntent().getStringExtra("name");
	}

	@Override
	protected void requestData() {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@OnClick({ R.id.aty_crat_fbtnOk })
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.aty_crat_fbtnOk:
			// Edited quantities reach the server only when edit mode is left, so checkout is
			// refused while it is on.
			if (cbEdit.isChecked()) {
				showDialog("提示", "编辑状态无法下单");
			} else {
				String goods =getGoodsJson();
				if(StringUtils.isEmpty(goods)){
					showToast("请先选择商品");
				}else if(allPrice < 5){
					showDialog("提示", "下单金额不能小于5元");
				}else{
					Bundle bundle = new Bundle();
					// The order screen receives the total as "allPrice" and the selected rows'
					// JSON as "goods".
					bundle.putFloat("allPrice", allPrice);
					bundle.putString("goods",getGoodsJson());
					 Intent intent = new Intent(this, NormalOrederAty.class);
					 intent.putExtras(bundle); 
					startActivityForResult(intent, 1000); // 启动另一个Activity，1000为请求码
					// The cart closes as soon as the order screen starts. onResume reloads it the
					// next time it is opened.
					finish();
				}
			}
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// With no rows loaded, both boxes are ignored. Even the edit box then leaves TYPE
		// unchanged.
		if (ListUtils.isEmpty(list)) {
		} else {
			switch (buttonView.getId()) {
			case R.id.aty_crat_cbSelect:
				if (isChecked) {
					// Checking the master box clears the flag, so a later deliberate uncheck
					// deselects every row again.
					filtrate = false;
					for (int i = 0; i < list.size(); i++) {
						list.get(i).put("isSelect", "2");
					}
					countNum = 0;
					allPrice = 0f;

					adapter.notifyDataSetChanged();

					// Example: selected rows at 3.50 × 2 and 1.20 × 1 give countNum 3 and allPrice
					// 8.2, shown as "x3" and "￥8.20".
					for (int j = 0; j < ListUtils.getSize(list); j++) {
						if (list.get(j).get("isSelect").equals("2")) {
							countNum += Integer.parseInt(list.get(j).get(
									"number"));
							allPrice += Double.parseDouble(list.get(j).get(
									"g_price"))
									* Integer.parseInt(list.get(j)
											.get("number"));
						}
					}
					fbtnNum.setText("x" + countNum);
					tvTotal.setText("￥"
							+ (df.format(allPrice).equals(".00") ? "0" : df
									.format(allPrice)));
				} else {
					// When a single row click caused the uncheck, the row handler has already set
					// the totals, so nothing is cleared here.
					if (!filtrate) {
						for (int i = 0; i < list.size(); i++) {
							list.get(i).put("isSelect", "1");
							adapter.notifyDataSetChanged();
						}
						countNum = 0;
						allPrice = 0f;

						fbtnNum.setText("x" + countNum);
						tvTotal.setText("￥"
								+ (df.format(allPrice).equals(".00") ? "0" : df
										.format(allPrice)));
					}
				}
				break;
			case R.id.aty_crat_cbEdit:
				// The edit box's state is copied straight into TYPE before the adapter redraws the
				// rows.
				TYPE = isChecked;
				if (isChecked) {
					cbSelect.setVisibility(View.GONE);
					cbEdit.setText("完成");
					adapter.notifyDataSetChanged();
				} else {
					// Leaving edit mode saves the changes of every row.
					showProgressDialog();
					// getEditJson runs twice here. Each call copies g_price into present_price
					// again, so both calls give the same JSON.
					Log.i("result", String.valueOf(getEditJson()));
					cart.editCart(application.getUserInfo().get(
							"m_id"), getEditJson(), AppConfig
							.getSchool_id(this), this);
				}
				break;
			}

		}
	}

	@Override
	public void onError(Map<String, String> error) {
		// The bars are re-evaluated only when is_null is "0". Progress indicators are removed for
		// every error.
		if (error.get("is_null").equals("0")) {
			if (ListUtils.getSize(list) == 0) {
				fl_1.setVisibility(View.GONE);
				ly_2.setVisibility(View.GONE);
			} else {
				fl_1.setVisibility(View.VISIBLE);
				ly_2.setVisibility(View.VISIBLE);
			}
		}
		removeProgressContent();
		removeProgressDialog();
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		// The URL is matched by substring, checked in this order, and the first match wins.
		if (requestUrl.contains("deleteCart")) {
			// Removes the row whose delete icon was tapped, using the position saved in deleteNum
			// by that click.
			list.remove(deleteNum);
			adapter.notifyDataSetChanged();
			countNum = 0;// 总数量设为0
			allPrice = 0f;

			for (int j = 0; j < ListUtils.getSize(list); j++) {
				if (list.get(j).get("isSelect").equals("2")) {
					countNum += Integer.parseInt(list.get(j).get("number"));
					allPrice += Double.parseDouble(list.get(j).get("g_price"))
							* Integer.parseInt(list.get(j).get("number"));
				}
			}
			fbtnNum.setText("x" + countNum);
			tvTotal.setText("￥"
					+ (df.format(allPrice).equals(".00") ? "0" : df
							.format(allPrice)));

		} else if (requestUrl.contains("cartList")) {
			// The new maps replace the whole field. The adapter reads the field through getCount
			// and getItem, so a notify is enough.
			list = JSONUtils.parseKeyAndValueToMapList(jsonStr);
			if (adapter == null) {// 获得数据
				adapter = new MyAdapter();
				listView.setAdapter(adapter);
			} else {// 编辑数据后
				cbSelect.setVisibility(View.VISIBLE);
				TYPE = false;
				cbEdit.setText("编辑");
				// This fires the listener only if the box was still checked. It then saves the
				// freshly loaded rows as they are.
				cbEdit.setChecked(false);
				adapter.notifyDataSetChanged();

			}
			// Every freshly loaded row starts out selected, overwriting any isSelect value from
			// before.
			for (int i = 0; i < list.size(); i++) {
				list.get(i).put("isSelect", "2");
			}

			countNum = 0;
			allPrice = 0f;

			for (int j = 0; j < ListUtils.getSize(list); j++) {
				if (list.get(j).get("isSelect").equals("2")) {

					countNum += Integer.parseInt(list.get(j).get("number"));
					allPrice += Double.parseDouble(list.get(j).get("g_price"))
							* Integer.parseInt(list.get(j).get("number"));
				}
			}
			fbtnNum.setText("x" + countNum);
			tvTotal.setText("￥"
					+ (df.format(allPrice).equals(".00") ? "0" : df
							.format(allPrice)));
			// If the box was unchecked, this fires the select-all branch, which reaches the same
			// totals. If it was already checked, no callback runs.
			cbSelect.setChecked(true);
		} else if (requestUrl.contains("addOrgOrder")) {
		} else if (requestUrl.contains("editCart")) {
			// The server has accepted the quantities already held locally, so totals are
			// recomputed from the current rows without a reload. TYPE was reset when the box was
			// unchecked.
			cbSelect.setVisibility(View.VISIBLE);
			cbEdit.setText("编辑");
			countNum = 0;
			allPrice = 0f;

			for (int j = 0; j < ListUtils.getSize(list); j++) {
				if (list.get(j).get("isSelect").equals("2")) {

					countNum += Integer.parseInt(list.get(j).get("number"));
					allPrice += Double.parseDouble(list.get(j).get("g_price"))
							* Integer.parseInt(list.get(j).get("number"));
				}
			}
			fbtnNum.setText("x" + countNum);
			tvTotal.setText("￥"
					+ (df.format(allPrice).equals(".00") ? "0" : df
							.format(allPrice)));

			adapter.notifyDataSetChanged();
		}
		// 控制购物车
		if (ListUtils.getSize(list) == 0) {
			fl_1.setVisibility(View.GONE);
			ly_2.setVisibility(View.GONE);
		} else {
			fl_1.setVisibility(View.VISIBLE);
			ly_2.setVisibility(View.VISIBLE);
		}

		super.onComplete(requestUrl, jsonStr);
	}

	/**
	 * Binds list rows in one of two layouts, chosen for all rows by TYPE.
	 */
	class MyAdapter extends BaseAdapter {

		/**
		 * These holders are reused as scratch fields and are valid only during the getView call in
		 * progress.
		 */
		private ViewHolder0 viewHolder0;
		private ViewHolder1 viewHolder1;

		@Override
		public int getCount() {
			return ListUtils.getSize(list);
		}

		@Override
		public Map<String, String> getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Two types let ListView keep recycled views of each layout apart, so a convertView passed
		 * in always matches the requested type.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// All rows share one type, so the whole list switches layout together.
			return TYPE == false ? TYPE_0 : TYPE_1;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> item = getItem(position);
			int type = getItemViewType(position);
			if (convertView == null) {
				if (type == TYPE_0) {
					convertView = LayoutInflater.from(CartAty.this).inflate(
							R.layout.listitem_cart_normal, parent, false);
					viewHolder0 = new ViewHolder0();
					ViewUtils.inject(viewHolder0, convertView);
					convertView.setTag(viewHolder0);
				}
				if (type == TYPE_1) {
					convertView = LayoutInflater.from(CartAty.this).inflate(
							R.layout.listitem_cart_edit, parent, false);
					viewHolder1 = new ViewHolder1();
					ViewUtils.inject(viewHolder1, convertView);
					convertView.setTag(viewHolder1);
				}
			} else {
				if (type == TYPE_0) {
					viewHolder0 = (ViewHolder0) convertView.getTag();
				}
				if (type == TYPE_1) {
					viewHolder1 = (ViewHolder1) convertView.getTag();
				}
			}

			if (type == TYPE_0) {
				// Any value other than "1" shows the row as checked.
				if (TextUtils.equals(item.get("isSelect"), "1")) {
					viewHolder0.cbSelect.setChecked(false);
				} else {
					viewHolder0.cbSelect.setChecked(true);
				}

				imageLoader.disPlay(viewHolder0.imageView, item.get("g_pic"));
				viewHolder0.tvName.setText(item.get("g_name"));

				viewHolder0.tvNum.setText("x" + item.get("number"));
				viewHolder0.tvPrice.setText(item.get("g_price"));
				// A click listener rather than a checked-change listener, so the setChecked calls
				// made while binding never trigger it.
				viewHolder0.cbSelect.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						filtrate = true;
						// The flag is set first so that unchecking the master box does not
						// deselect every other row.
						cbSelect.setChecked(false);
						if (list.get(position).get("isSelect").equals("1")) {
							list.get(position).put("isSelect", "2");

						} else {
							list.get(position).put("isSelect", "1");

						}
						countNum = 0;
						allPrice = 0f;
						for (int j = 0; j < ListUtils.getSize(list); j++) {
							if (list.get(j).get("isSelect").equals("2")) {

								countNum += Integer.parseInt(list.get(j).get(
										"number"));
								allPrice += Double.parseDouble(list.get(j).get(
										"g_price"))
										* Integer.parseInt(list.get(j).get(
												"number"));
							}
						}
						fbtnNum.setText("x" + countNum);
						tvTotal.setText("￥"
								+ (df.format(allPrice).equals(".00") ? "0" : df
										.format(allPrice)));

						// Rebinds every row from the isSelect flags, so each checkbox matches the
						// data.
						adapter.notifyDataSetChanged();
					}
				});

			}
			if (type == TYPE_1) {
				viewHolder1.btnNum.setText(item.get("number"));

				imageLoader.disPlay(viewHolder1.imageView, item.get("g_pic"));
				viewHolder1.tvName.setText(item.get("g_name"));
				viewHolder1.tvPrice.setText(item.get("g_price"));

				viewHolder1.btnAddition.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int num = Integer.parseInt(list.get(position)
								.get("number"));
						int g_stock = Integer.parseInt(list.get(
								position).get("g_stock"));
						// Example: with number 3 and g_stock 3, the dialog shows and number stays
						// 3.
						if (num < g_stock) {
							list.get(position).put("number",
									num + 1 + "");
							adapter.notifyDataSetChanged();
						} else {
							showDialog("提示", "库存不足，无法继续增加");
							return;
						}

						// The totals change only if this row is selected. The new quantity reaches
						// the server only when edit mode is left.
						countNum = 0;
						allPrice = 0f;
						for (int j = 0; j < ListUtils.getSize(list); j++) {
							if (list.get(j).get("isSelect").equals("2")) {
								countNum = countNum
										+ Integer.parseInt(list.get(j).get(
												"number"));
								allPrice = (float) (allPrice + Double
										.parseDouble(list.get(j).get("g_price"))
										* Integer.parseInt(list.get(j).get(
												"number")));
							}
						}
						fbtnNum.setText("x" + countNum);
						tvTotal.setText("￥"
								+ (df.format(allPrice).equals(".00") ? "0" : df
										.format(allPrice)));
					}
				});

				viewHolder1.btnReduction.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int num = Integer.parseInt(list.get(position)
								.get("number"));
						// The quantity never drops below 1. Removing a row goes through the delete
						// icon instead.
						if (num > 1) {
							list.get(position).put("number",
									num - 1 + "");
							adapter.notifyDataSetChanged();
						} else {
							return;
						}
						countNum = 0;
						allPrice = 0f;
						for (int j = 0; j < ListUtils.getSize(list); j++) {
							if (list.get(j).get("isSelect").equals("2")) {
								countNum = countNum
										+ Integer.parseInt(list.get(j).get(
												"number"));
								allPrice = (float) (allPrice + Double
										.parseDouble(list.get(j).get("g_price"))
										* Integer.parseInt(list.get(j).get(
												"number")));
							}
						}
						fbtnNum.setText("x" + countNum);
						tvTotal.setText("￥"
								+ (df.format(allPrice).equals(".00") ? "0" : df
										.format(allPrice)));

					}
				});

				viewHolder1.imgvDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is saved for onComplete, which removes that index once
						// deleteCart answers.
						deleteNum = position;
						showProgressDialog();
						cart.deleteCart(item.get("cart_id"), CartAty.this);
					}
				});
				
			}

			return convertView;
		}

		class ViewHolder0 {
			@ViewInject(R.id.listitem_crat_cbSelect)
			public CheckBox cbSelect;
			@ViewInject(R.id.listitem_crat_imageView)
			public ImageView imageView;
			@ViewInject(R.id.listitem_crat_tvName)
			public TextView tvName;
			@ViewInject(R.id.listitem_crat_tvNum)
			public TextView tvNum;
			@ViewInject(R.id.listitem_crat_tvPrice)
			public TextView tvPrice;
		}

		class ViewHolder1 {
			@ViewInject(R.id.listitem_crat_imageView)
			public ImageView imageView;
			@ViewInject(R.id.listitem_crat_tvName)
			public TextView tvName;
			@ViewInject(R.id.listitem_crat_tvPrice)
			public TextView tvPrice;
			@ViewInject(R.id.listitem_crat_btnNum)
			public Button btnNum;
			@ViewInject(R.id.listitem_crat_btnAddition)
			public Button btnAddition;
			@ViewInject(R.id.listitem_crat_btnReduction)
			public Button btnReduction;
			@ViewInject(R.id.listitem_crat_imgvDelete)
			public ImageView imgvDelete;
		}
	}

	private int deleteNum;
	/**
	 * Collects the rows flagged "2" in list order. onClick treats an empty result as nothing
	 * selected.
	 */
	public String getGoodsJson() {
		List<Map<String, String>> goodlist = new ArrayList<Map<String, String>>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).get("isSelect").equals("2")) {
				goodlist.add(list.get(i));
			}
		}
		return Toolkit.getJson(goodlist);
	}
	
	/**
	 * Builds JSON from every row, selected or not, since edit mode changes any row's quantity. As a
	 * side effect, this copies "g_price" into "present_price" on each row.
	 */
	public String getEditJson() {
		List<Map<String, String>> goodlist = new ArrayList<Map<String, String>>();
		for (int i = 0; i < list.size(); i++) {
			list.get(i).put("present_price", list.get(i).get("g_price"));
			goodlist.add(list.get(i));
		}
		// Returns null when there are no rows. Otherwise it serializes every row's map.
		return ListUtils.getSize(goodlist) == 0 ? null : Toolkit.getJson(goodlist);
	}
}
