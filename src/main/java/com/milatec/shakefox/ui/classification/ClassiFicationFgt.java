/*
 * Shows the ordering screen: a category list on the left and the goods of the selected category on
 * the right, with per-item counts, a badge for the total quantity and a running total price.
 * requestData asks Good.goodList for the school's goods, and onComplete builds three parallel
 * structures indexed by category (classList, goodsList, commodityNums), with index 0 always the
 * breakfast group. The add and remove buttons, the detail page result and the confirm button all
 * change commodityNums, buyNum and allPrice. Breakfast and regular goods cannot be bought
 * together, which the flags ischooseBreakast and iscommon keep. Confirm either posts regular goods
 * through Cart.addCart and opens the cart, or hands the breakfast JSON from getgoods to
 * BreakastOrderAty.
 */
package com.milatec.shakefox.ui.classification;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.util.StringUtils;
import cn.zero.android.common.view.BadgeView;
import cn.zero.android.common.view.FButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.milatec.frame.config.Config;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.BaseFragment;
import com.milatec.shakefox.config.AppConfig;
import com.milatec.shakefox.https.Cart;
import com.milatec.shakefox.https.Good;
import com.milatec.shakefox.https.Order;
import com.milatec.shakefox.ui.R;
import com.milatec.shakefox.ui.cart.CartAty;
import com.milatec.shakefox.ui.index.SerachAty;
import com.milatec.shakefox.ui.member.LoginAty;
import com.milatec.shakefox.ui.order.BreakastOrderAty;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类 页面
 */
public class ClassiFicationFgt extends BaseFragment {
	/**
	 * Left list of categories; a tap on a row sets classNum and so switches what the goods list
	 * shows.
	 */
	@ViewInject(R.id.fgt_classification_lvCLass)
	private ListView lvCLass;
	@ViewInject(R.id.fgt_classification_lvFood)
	private ListView lvFood;
	@ViewInject(R.id.fgt_classification_tvTotal)
	private TextView tvTotal;
	@ViewInject(R.id.fgt_classification_imgvSearch)
	private ImageView imgvSearch;
	@ViewInject(R.id.fgt_classification_fbtnNum)
	private FButton fbtnNum;
	@ViewInject(R.id.fgt_classification_fbtnOk)
	private FButton fbtnOk;

	/**
	 * One map per category row with "cate_name", "key" ("1" for breakfast, "2" for others, used as
	 * the row view type) and "select" ("yes" or "no", used for the highlight).
	 */
	private ArrayList<Map<String, String>> classList;
	/**
	 * Goods per category, at the same index as classList; an entry is null when the server sent no
	 * goods for that category.
	 */
	private ArrayList<List<Map<String, String>>> goodsList;
	/**
	 * Chosen quantity per good, keyed by category index 0..n and holding one counter per good in
	 * goodsList at that index; onComplete fills every counter with 0.
	 */
	private Map<Integer, List<Integer>> commodityNums;
	/** 营养早餐 */
	private final int CODE_BREAKFAST = 0;
	/** 普通点餐 */
	private final int CODE_COMMON = 1;
	/** 跳转到详情界面 */
	private final int CODE_GOODS = 100;
	/**
	 * Total quantity shown in the badge; an add is counted only when its fly-in animation ends,
	 * while removals and recounts change it at once.
	 */
	private int buyNum = 0;
	private ClassiFicationFgt.CLassAdapter classAdapter;
	private ClassiFicationFgt.DishesAdapter dishesAdapter;
	/** 跳转页面常量，0，早餐，1，普通 */
	private int CART_CLASS = 0;
	/** 跳转页面常量，2，早餐，3，普通 */
	private int DETAILS_CLASS = 2;
	/**
	 * Request helpers; each passes this fragment as the callback, so answers come back through
	 * onComplete.
	 */
	private Good good;
	private Cart cart;
	private Order order;
	private ImageView buyImg;
	private BadgeView buyNumView;
	/** 购物车动画 */
	private ViewGroup anim_mask_layout;
	/**
	 * Formats the total with two decimals, e.g. 7.5 becomes "7.50".
	 */
	private DecimalFormat df;
	/** 早餐是否选择 */
	private boolean ischooseBreakast = false;
	/** 正常点菜是否选择 */
	private boolean iscommon = false;
	/** 第几个分类 */
	private int classNum = 0;
	/** 第几个商品 */
	private int choosenum;
	/** 总金额 */
	private float allPrice = 0;

	/**
	 * Both adapters and the badge are created here, so they exist before onComplete attaches the
	 * adapters to the lists.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		classAdapter = new CLassAdapter();
		dishesAdapter = new DishesAdapter();
		buyNumView = new BadgeView(getActivity(), fbtnNum);
		buyNumView.setTextColor(Color.RED);
		buyNumView.setBackgroundColor(Color.WHITE);
		buyNumView.setTextSize(16);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fgt_classification;
	}

	/**
	 * onComplete and the click handlers rely on these collections and request helpers being
	 * created here.
	 */
	@Override
	protected void initialized() {
		good = new Good();
		cart = new Cart();
		order = new Order();
		classList = new ArrayList<Map<String, String>>();
		goodsList = new ArrayList<List<Map<String, String>>>();
		commodityNums = new HashMap<Integer, List<Integer>>();
		df = new DecimalFormat("####0.00");
	}

	/**
	 * The answer arrives in onComplete under a URL containing "goodList".
	 */
	@Override
	protected void requestData() {
		showProgressContent();
		good.goodList(AppConfig.getSchool_id(getActivity()), this);
	}

	/**
	 * Handles the return from the regular-goods detail page started with CODE_GOODS: it stores the
	 * quantity chosen there and recomputes the badge and total from all counters.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CODE_GOODS && getActivity().RESULT_OK == resultCode) {
			int number = data.getIntExtra("number", 0);
			ischooseBreakast = data.getBooleanExtra("ischooseBreakast", false);
			// A positive quantity, or a page that reports no breakfast choice, wipes all breakfast
			// counters so that only one kind of goods stays selected.
			if (number > 0 || !ischooseBreakast) {
				clearBreakfast();
			}
			if (number > 0) {
				iscommon = true;
			}
			// classNum and choosenum still point at the good whose row was tapped before the
			// detail page opened.
			commodityNums.get(classNum).set(choosenum, number);
			dishesAdapter.notifyDataSetChanged();
			buyNum = 0;
			allPrice = 0;
			// Full recount over every category, e.g. counts 2 and 1 at prices 3.50 and 4.00 give
			// buyNum 3 and allPrice 2*3.50 + 1*4.00 = 11.00.
			for (int i = 0; i < goodsList.size(); i++) {
				for (int j = 0; j < ListUtils.getSize(goodsList.get(i)); j++) {
					buyNum = buyNum + commodityNums.get(i).get(j);
					float price = Float.parseFloat(goodsList.get(i).get(j)
							.get("present_price"));
					allPrice = allPrice + price * commodityNums.get(i).get(j);
				}
			}
			allPrice = Math.abs(allPrice);
			buyNumView.setText(buyNum + "");
			buyNumView.setBadgePosition(5);
			// 显示
			buyNumView.show();
			// Two-decimal total, with ".00" shown as "0".
			tvTotal.setText("总计：￥"
					+ (df.format(allPrice).equals(".00") ? "0" : df
							.format(allPrice)));
		}
	}

	/**
	 * Switches the goods list to the tapped category. Position 0 is the breakfast group, so it
	 * selects the breakfast cart and detail modes (0 and 2), and any other row selects the regular
	 * ones (1 and 3).
	 */
	@OnItemClick(R.id.fgt_classification_lvCLass)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.fgt_classification_lvCLass:
			classNum = position;
			if (position == CODE_BREAKFAST) {
				CART_CLASS = CODE_BREAKFAST;
				DETAILS_CLASS = 2;
			} else {
				CART_CLASS = CODE_COMMON;
				DETAILS_CLASS = 3;
			}
			classAdapter.changeTextColor(position);
			dishesAdapter.notifyDataSetChanged();
			// The goods list is scrolled back to the top so that a long list from the previous
			// category does not leave the new one half-scrolled.
			lvFood.setSelection(0);
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the search icon and the confirm button.
	 */
	@OnClick({ R.id.fgt_classification_imgvSearch,
			R.id.fgt_classification_fbtnOk })
	public void onClick(View v) {
		switch (v.getId()) {
		// 确定按钮
		case R.id.fgt_classification_fbtnOk:
			// Without a login the user is sent to LoginAty, and the selection stays untouched.
			if (!Config.isLogin()) {
				showToast("请先登录!");
				startActivity(LoginAty.class, null);
				break;
			}
			if (buyNum == 0) {
				showDialog("提示", "请先选择商品");
				break;
			}
			// Regular goods go to the server cart. Counters and totals are reset only in
			// onComplete once addCart answers, and then the cart page opens.
			if (iscommon) {
				Log.i("result", "请求参数" + application.getUserInfo().get("m_id")
						+ "/" + AppConfig.getSchool_id(getActivity())
						+ getgoods());
				showProgressDialog();
				cart.addCart(application.getUserInfo().get("m_id"), getgoods(),
						AppConfig.getSchool_id(getActivity()), this);
			} else {
				// Breakfast skips the server cart: the JSON from getgoods and the total are handed
				// to BreakastOrderAty, and the breakfast counters, badge and total are reset right
				// away.
				if (ischooseBreakast) {
					Bundle bundle = new Bundle();
					bundle.putString("name", "breakfast");
					bundle.putFloat("allPrice", allPrice);
					bundle.putString("goods", getgoods());
					startActivity(BreakastOrderAty.class, bundle);
					clearBreakfast();
					buyNum = 0;
					allPrice = 0;
					buyNumView.setText("0");
					buyNumView.setBadgePosition(5);
					// 显示
					buyNumView.show();
					tvTotal.setText("总计：￥"
							+ (df.format(allPrice).equals(".00") ? "0" : df
									.format(allPrice)));
					dishesAdapter.notifyDataSetChanged();
				}
			}
			// Both mode flags are cleared after any confirm that passed the checks, so the next
			// add may start either kind of order.
			iscommon = false;
			ischooseBreakast = false;
			break;
		case R.id.fgt_classification_imgvSearch:
			startActivity(SerachAty.class, null);
			break;
		}
	}

	/**
	 * Receives the server answers for the goods list and for adding to the cart; the URL tells
	 * them apart.
	 */
	@Override
	public void onComplete(String url, String result) {
		// Builds the category rows: first a fixed breakfast row filled from "bre_list" and
		// selected from the start, then one row per entry of "cate_list" with its "good" list.
		// Each row gets a goodsList entry (null when empty) and a zeroed counter list under the
		// same index.
		if (url.contains("goodList")) {
			Map<String, String> iMap = JSONUtils.parseKeyAndValueToMap(result);
			HashMap<String, String> map0 = new HashMap<String, String>();
			map0.put("cate_name", "营养早餐");
			map0.put("key", "1");
			map0.put("select", "yes");
			classList.add(map0);
			Log.i("result", String.valueOf(iMap.get("bre_list")));
			if (StringUtils.isEmpty(iMap.get("bre_list"))) {
				goodsList.add(null);
			} else {
				goodsList.add(JSONUtils.parseKeyAndValueToMapList(iMap
						.get("bre_list")));
			}
			// The breakfast counters are sized from the parsed breakfast list; an empty list gives
			// no counters.
			List<Integer> ints = new ArrayList<Integer>();
			for (int i = 0; i < ListUtils
					.getSize(goodsList.get(CODE_BREAKFAST)); i++) {
				ints.add(0);
			}
			commodityNums.put(CODE_BREAKFAST, ints);
			List<Map<String, String>> list = JSONUtils
					.parseKeyAndValueToMapList(iMap.get("cate_list"));
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("cate_name", list.get(i).get("cate_name"));
				map.put("key", "2");
				map.put("select", "no");
				classList.add(map);
				if (StringUtils.isEmpty(list.get(i).get("good"))) {
					goodsList.add(null);
				} else {
					goodsList.add(JSONUtils.parseKeyAndValueToMapList(list.get(
							i).get("good")));
				}
				// The counters are sized by parsing the "good" string again, so their count
				// matches the goodsList entry added just above.
				List<Integer> ints1 = new ArrayList<Integer>();
				for (int j = 0; j < ListUtils.getSize(JSONUtils
						.parseKeyAndValueToMapList(list.get(i).get("good"))); j++) {
					ints1.add(0);
				}
				// Offset by one because index 0 is taken by breakfast, keeping commodityNums keys
				// in step with goodsList and classList positions.
				commodityNums.put(i + 1, ints1);
			}
			// The adapters are attached only after the data is complete, since both read
			// classList, goodsList and commodityNums directly.
			lvCLass.setAdapter(classAdapter);
			lvFood.setAdapter(dishesAdapter);
		} else if (url.contains("addCart")) {
			Log.i("result", "添加购物返回数据:" + url + "返回的json" + result);
			Bundle bundle = new Bundle();
			bundle.putString("name", "normal");
			clearCommon();
			buyNum = 0;
			allPrice = 0;
			buyNumView.setText("0");
			buyNumView.setBadgePosition(5);
			// 显示
			buyNumView.show();
			tvTotal.setText("总计：￥"
					+ (df.format(allPrice).equals(".00") ? "0" : df
							.format(allPrice)));
			dishesAdapter.notifyDataSetChanged();
			startActivity(CartAty.class, bundle);
		}
		// The base class gets the answer last, after this fragment has finished its own updates.
		super.onComplete(url, result);
	}

	/**
	 * 设置总金额
	 * 
	 * @param addPrice
	 *            增加的金额
	 */
	public void setallMoney(float addPrice) {
		// Adds the price of one unit; the total is then made non-negative, e.g. -0.5 becomes 0.5.
		allPrice = allPrice + addPrice;
		allPrice = Math.abs(allPrice);
	}

	/**
	 * Collects every good with a positive counter, writes the count into that good's map under
	 * "number" (the stored map changes too), and returns them as a JSON array string with g_id,
	 * present_price, number, g_name and g_pic. It walks commodityNums keys 0..size-1, which
	 * onComplete fills without gaps.
	 */
	public String getgoods() {
		List<Map<String, String>> buylist = new ArrayList<Map<String, String>>();
		for (int i = 0; i < commodityNums.size(); i++) {
			List<Integer> integers = commodityNums.get(i);
			for (int j = 0; j < integers.size(); j++) {
				if (integers.get(j) > 0) {
					// A category with a null goodsList entry has no counters, so this is reached
					// only for goods that exist.
					goodsList.get(i).get(j)
							.put("number", "" + String.valueOf(integers.get(j)));
					buylist.add(goodsList.get(i).get(j));
				}
			}
		}
		// This builds the JSON array by hand. Two selected items give
		// [{"g_id":"5","present_price":"3.50","number":"2","g_name":"..","g_pic":".."},{...}], and no
		// selection gives "[]".
		StringBuffer jsonBuffer = new StringBuffer();
		jsonBuffer.append("[");
		for (int i = 0; i < buylist.size(); i++) {
			// The last element is written without a trailing comma so that the array stays valid
			// JSON.
			if (i == buylist.size() - 1) {
				// 到达最后一个的时候，不再拼接逗号
				jsonBuffer.append("{\"g_id\":\"");
				jsonBuffer.append(buylist.get(i).get("g_id"));
				jsonBuffer.append("\"");
				jsonBuffer.append(",");
				jsonBuffer.append("\"present_price\":\"");
				jsonBuffer.append(buylist.get(i).get("present_price"));
				jsonBuffer.append("\",");
				jsonBuffer.append("\"number\":\"");
				jsonBuffer.append(buylist.get(i).get("number"));
				jsonBuffer.append("\",");
				jsonBuffer.append("\"g_name\":\"");
				jsonBuffer.append(buylist.get(i).get("g_name"));
				jsonBuffer.append("\",");
				jsonBuffer.append("\"g_pic\":\"");
				jsonBuffer.append(buylist.get(i).get("g_pic"));
				jsonBuffer.append("\"");
				jsonBuffer.append("}");
			} else {
				jsonBuffer.append("{\"g_id\":\"");
				jsonBuffer.append(buylist.get(i).get("g_id"));
				jsonBuffer.append("\"");
				jsonBuffer.append(",");
				jsonBuffer.append("\"present_price\":\"");
				jsonBuffer.append(buylist.get(i).get("present_price"));
				jsonBuffer.append("\",");
				jsonBuffer.append("\"number\":\"");
				jsonBuffer.append(buylist.get(i).get("number"));
				jsonBuffer.append("\",");
				jsonBuffer.append("\"g_name\":\"");
				jsonBuffer.append(buylist.get(i).get("g_name"));
				jsonBuffer.append("\",");
				jsonBuffer.append("\"g_pic\":\"");
				jsonBuffer.append(buylist.get(i).get("g_pic"));
				jsonBuffer.append("\"");
				jsonBuffer.append("}");
				jsonBuffer.append(",");
			}
		}
		jsonBuffer.append("]");
		return jsonBuffer.toString();
	}

	/**
	 * 清空所有早餐
	 */
	private void clearBreakfast() {
		// Sets every breakfast counter to zero but leaves buyNum, allPrice and the views alone;
		// callers update those themselves.
		List<Integer> breakfast = commodityNums.get(CODE_BREAKFAST);
		for (int i = 0; i < breakfast.size(); i++) {
			commodityNums.get(CODE_BREAKFAST).set(i, 0);
		}
	}

	/**
	 * 清空所有普通
	 */
	private void clearCommon() {
		// Zeroes the counters of every category from index 1 up, leaving breakfast untouched.
		for (int i = 1; i < commodityNums.size(); i++) {
			List<Integer> common = commodityNums.get(i);
			for (int j = 0; j < common.size(); j++) {
				commodityNums.get(i).set(j, 0);
			}
		}
	}

	/**
	 * 创建一个透明的容器
	 */
	private ViewGroup createAnimLayout() {
		// Adds a full-screen transparent layer to the window's decor view, so the flying icon can
		// move across the whole screen above the lists.
		ViewGroup rootView = (ViewGroup) getActivity().getWindow()
				.getDecorView();
		LinearLayout animLayout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * 向容器添加一个view
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		// Places the view at the given window position by using the coordinates as left and top
		// margins in the layer.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * 这里是动画开始，这里增加一个view.
	 * 
	 * @param v
	 *            动画的view
	 * @param start_location
	 *            起始坐标
	 */
	private void setAnim(final View v, int[] start_location) {
		// A new layer is created for each animation, and its onAnimationEnd removes that layer
		// again.
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v,
				start_location);
		int[] end_location = new int[2];// 存储按钮的坐标数组
		fbtnNum.getLocationInWindow(end_location);// 获取按钮的坐标
		// The icon flies to a fixed 40 px from the window's left edge, e.g. a start x of 600 gives
		// a shift of -560.
		int endX = 0 - start_location[0] + 40;// 动画位移的X坐标
		// Vertical distance to the badge button, e.g. 1700 - 900 = 800 px downward. Because it
		// accelerates while the horizontal part is linear, the path curves.
		int endY = end_location[1] - start_location[1];// 动画位移的y坐标
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX,
				0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0,
				endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行次数
		translateAnimationX.setFillAfter(true);

		// Both translations run together for 300 ms; false means each keeps its own interpolator.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(300);// 动画的执行时间
		// The listener is attached after the start call; it still receives the callbacks because
		// the animation starts running at the next frame.
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			// 动画的重复
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// 动画的结束
			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
				// The ball's layer leaves the window once the drawing pass is over.
				final ViewGroup layer = (ViewGroup) v.getParent();
				layer.post(new Runnable() {
					@Override
					public void run() {
						((ViewGroup) layer.getParent()).removeView(layer);
					}
				});
				// The add click has already raised the counter and the price, so the badge and
				// total text are brought up to date only here, once the animation is over.
				buyNum = buyNum + 1;
				buyNumView.setText(buyNum + "");
				buyNumView.setBadgePosition(5);
				// 显示
				buyNumView.show();
				tvTotal.setText("总计：￥"
						+ (df.format(allPrice).equals(".00") ? "0" : df
								.format(allPrice)));
			}
		});
	}

	/**
	 * Adapter for the category list, with two row layouts: breakfast ("key" "1") and the other
	 * categories.
	 */
	private class CLassAdapter extends BaseAdapter {
		final int TYPE_1 = 0;
		final int TYPE_2 = 1;

		@Override
		public int getCount() {
			return ListUtils.getSize(classList);
		}

		@Override
		public Map<String, String> getItem(int position) {
			return classList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The row type comes from "key", which onComplete sets to "1" only for the breakfast row.
		 */
		@Override
		public int getItemViewType(int position) {
			String key = classList.get(position).get("key");
			if (key.equals("1")) {
				return TYPE_1;
			} else {
				return TYPE_2;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> iMap = getItem(position);
			int iType = getItemViewType(position);
			// New rows inflate the layout of their type and get a badge on their text; reused rows
			// take their holder from the tag, which getViewTypeCount keeps to the same type.
			if (convertView == null) {
				switch (iType) {
				case TYPE_1: {
					convertView = View
							.inflate(
									getActivity(),
									R.layout.listitem_classification_breakfast,
									null);
					viewHolder0 = new ViewHolder0();
					ViewUtils.inject(viewHolder0, convertView);
					viewHolder0.badgeView = new BadgeView(getActivity(),
							viewHolder0.tvBreakast);
					viewHolder0.badgeView
							.setBadgeBackgroundColor(Color.parseColor("#E54C3C"));
					viewHolder0.badgeView.setTextColor(Color.WHITE);
					viewHolder0.badgeView.setTextSize(11);
					convertView.setTag(viewHolder0);
				}
					break;
				case TYPE_2: {
					convertView = View.inflate(getActivity(),
							R.layout.listitem_classification_cate, null);
					viewHolder1 = new ViewHolder1();
					ViewUtils.inject(viewHolder1, convertView);
					viewHolder1.badgeView = new BadgeView(getActivity(),
							viewHolder1.tvClassItem);
					viewHolder1.badgeView
							.setBadgeBackgroundColor(Color.parseColor("#E54C3C"));
					viewHolder1.badgeView.setTextColor(Color.WHITE);
					viewHolder1.badgeView.setTextSize(11);
					convertView.setTag(viewHolder1);
				}
					break;
				default:
					break;
				}
			} else {
				switch (iType) {
				case TYPE_1:
					viewHolder0 = (ViewHolder0) convertView.getTag();
					break;
				case TYPE_2:
					viewHolder1 = (ViewHolder1) convertView.getTag();
					break;
				}
			}
			// The selected row ("select" not "no") gets red text on white, the others get the
			// title color on gray.
			switch (iType) {
			case TYPE_1: {
				viewHolder0.tvBreakast.setText(iMap.get("cate_name"));
				if (TextUtils.equals(iMap.get("select"), "no")) {
					viewHolder0.tvBreakast.setTextColor(getResources().getColor(
							R.color.app_title_color));
					convertView.setBackgroundResource(R.color.gray);
				} else {
					viewHolder0.tvBreakast.setTextColor(getResources().getColor(
							R.color.app_red_text));
					convertView.setBackgroundResource(R.color.white);
				}

			}
				break;
			case TYPE_2: {
				viewHolder1.tvClassItem.setText(iMap.get("cate_name"));
				if (TextUtils.equals(iMap.get("select"), "no")) {
					viewHolder1.tvClassItem.setTextColor(getResources()
							.getColor(R.color.app_title_color));
					convertView.setBackgroundResource(R.color.gray);
				} else {
					viewHolder1.tvClassItem.setTextColor(getResources()
							.getColor(R.color.app_red_text));
					convertView.setBackgroundResource(R.color.white);
				}
			}
			default:
				break;
			}
			return convertView;
		}

		/**
		 * 改变背景颜色
		 * 
		 * @param clickItem
		 *            点击的item index
		 */
		public void changeTextColor(int clickItem) {
			// Marks only the clicked row as selected and redraws the list.
			for (Map<String, String> map : classList) {
				map.put("select", "no");
			}
			classList.get(clickItem).put("select", "yes");
			notifyDataSetChanged();
		}

		private CLassAdapter.ViewHolder0 viewHolder0;
		private CLassAdapter.ViewHolder1 viewHolder1;

		private class ViewHolder0 {
			public BadgeView badgeView;
			@ViewInject(R.id.listitem_classification_tvBreakast)
			public TextView tvBreakast;
		}

		private class ViewHolder1 {
			public BadgeView badgeView;
			@ViewInject(R.id.listitem_classification_tvClassItem)
			public TextView tvClassItem;
		}
	}

	/**
	 * Adapter for the goods of the current category; it reads goodsList and commodityNums at
	 * classNum directly, so a change of classNum followed by notifyDataSetChanged switches its
	 * content.
	 */
	private class DishesAdapter extends BaseAdapter {

		private ImageLoader imageLoader;
		private DishesAdapter.ViewHolder viewHolder;
		private List<Map<String, String>> dishes_list;

		public DishesAdapter() {
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setBitmapConfig(Bitmap.Config.RGB_565);
			imageLoader = new ImageLoader(getActivity(), config);
		}

		public void setResource(List<Map<String, String>> dishes_list) {
			this.dishes_list = dishes_list;
		}

		@Override
		public int getCount() {
			// Zero rows when the category has no goods.
			return ListUtils.getSize(goodsList.get(classNum));
		}

		@Override
		public Map<String, String> getItem(int position) {
			return goodsList.get(classNum).get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Map<String, String> iMap = getItem(position);
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.listitem_fgt_classification_dishes, null);
				viewHolder = new DishesAdapter.ViewHolder();
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (DishesAdapter.ViewHolder) convertView.getTag();
			}
			// The image loader uses RGB_565 bitmaps, set in the constructor.
			imageLoader.disPlay(viewHolder.imageView, iMap.get("g_pic"));
			viewHolder.tvName.setText(iMap.get("g_name"));
			viewHolder.tvPrice.setText("¥" + iMap.get("present_price"));
			viewHolder.tvOldPrice.setText(iMap.get("original_price"));
			// 给旧的原价加中划线。
			viewHolder.tvOldPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			// 早餐不显示库存
			if (classNum != CODE_BREAKFAST) {
				viewHolder.tvStock.setVisibility(View.VISIBLE);
				viewHolder.tvStock.setText(iMap.get("g_stock"));
				viewHolder.tvStockTitle.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tvStockTitle.setVisibility(View.GONE);
				viewHolder.tvStock.setVisibility(View.GONE);
			}
			viewHolder.tvSales.setText(iMap.get("sale"));
			// 如果传过来的库存为0或者不在售，则显示已售完
			if (TextUtils.equals(iMap.get("g_stock"), "0")
					|| TextUtils.equals(iMap.get("is_sale"), "0")) {
				viewHolder.imgv_soldout.setVisibility(View.VISIBLE);
				viewHolder.imgbtnAddition.setVisibility(View.GONE);
				// 否则显示增加按钮
			} else {
				viewHolder.imgbtnAddition.setVisibility(View.VISIBLE);
				viewHolder.imgv_soldout.setVisibility(View.GONE);
			}
			// At zero the minus button and the count are hidden but keep their space, so the row
			// layout does not shift.
			if (commodityNums.get(classNum).get(position) == 0) {
				viewHolder.imgbtnReduction.setVisibility(View.INVISIBLE);
				viewHolder.tvNumber.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.imgbtnReduction.setVisibility(View.VISIBLE);
				viewHolder.tvNumber.setVisibility(View.VISIBLE);
			}
			// The count is captured at bind time; the plus handler's stock check compares against
			// this value.
			final int num = commodityNums.get(classNum).get(position);
			viewHolder.tvNumber.setText(num + "");
			// The plus button follows CART_CLASS. If goods of the other kind are already chosen, a
			// dialog offers to clear them; confirming clears them and switches the mode flag, but
			// leaves the tapped item's count unchanged, so another tap adds it. Otherwise the
			// counter and price go up at once, and the icon animation raises buyNum when it ends.
			viewHolder.imgbtnAddition.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("result", "点击的位子是" + position);
					// 如果点击的是早餐
					if (CART_CLASS == CODE_BREAKFAST) {
						// 如果普通点餐下有正在选择的商品，则先提示
						if (iscommon) {
							showDialog("提示", "早餐和其它商品不能同时购买哦，是否清空所选商品？", "清空", "取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											ischooseBreakast = true;
											iscommon = false;
											buyNum = 0;
											buyNumView.setText(""
													+ buyNum);
											buyNumView
													.setBadgePosition(5);
											// 显示
											buyNumView.show();
											tvTotal.setText("总计：￥0");
											allPrice = 0;
											clearCommon();
										}
									}, null);
						} else {
							ischooseBreakast = true;
							commodityNums.get(classNum).set(position,
									commodityNums.get(classNum).get(position) + 1);
							setallMoney(Float.parseFloat(iMap
									.get("present_price")));
							// 这是动画
							int[] start_location = new int[2];
							v.getLocationInWindow(start_location);
							buyImg = new ImageView(getActivity());// buyImg是动画的图片
							buyImg.setImageResource(R.drawable.sign);
							// The list is redrawn before the animation so the new count shows
							// while the icon is flying.
							DishesAdapter.this.notifyDataSetChanged();
							setAnim(buyImg, start_location);// 开始执行动画
						}
					} else {
						if (ischooseBreakast) {
							showDialog("提示", "早餐和其它商品不能同时购买哦，是否清空所选商品？", "清空",
									"取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											iscommon = true;
											ischooseBreakast = false;
											buyNum = 0;
											buyNumView.setText(buyNum
													+ "");
											buyNumView
													.setBadgePosition(5);
											// 显示
											buyNumView.show();
											tvTotal.setText("总计：￥0");
											allPrice = 0;
											clearBreakfast();
										}
									}, null);
						} else {
							// Stock is compared as a string with the count, e.g. stock "3" and a
							// count of 3 blocks a fourth unit; an empty stock also blocks adding.
							if (TextUtils.equals(iMap.get("g_stock"), num + "")
									|| TextUtils.isEmpty(iMap.get("g_stock")))
								showToast("库存不足");
							else {
								iscommon = true;
								commodityNums.get(classNum).set(position,
										commodityNums.get(classNum).get(position) + 1);
								int num = Integer
										.parseInt(viewHolder.tvNumber.getText()
												.toString());
								setallMoney(Float.parseFloat(iMap.get("present_price")));
								// 这是动画
								int[] start_location = new int[2];
								v.getLocationInWindow(start_location);
								buyImg = new ImageView(getActivity());// buyImg是动画的图片
								buyImg.setImageResource(R.drawable.sign);
								DishesAdapter.this.notifyDataSetChanged();
								setAnim(buyImg, start_location);// 开始执行动画
							}
						}
					}
				}
			});
			viewHolder.imgbtnReduction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The minus button acts only above zero. It updates the counter, badge and
					// total at once, with no animation.
					if (commodityNums.get(classNum).get(position) > 0) {
						commodityNums.get(classNum).set(position,
								commodityNums.get(classNum).get(position) - 1);
						DishesAdapter.this.notifyDataSetChanged();
						buyNum = buyNum - 1;
						buyNumView.setText(buyNum + "");
						allPrice = allPrice
								- Float.parseFloat(iMap.get("present_price"));
						allPrice = Math.abs(allPrice);
						tvTotal.setText("总计：￥"
								+ (df.format(allPrice).equals(".00") ? "0" : df
										.format(allPrice)));
						// With nothing left in the basket both flags drop, so the next add may
						// start either kind of order.
						if (buyNum == 0) {
							ischooseBreakast = false;
							iscommon = false;
						}
					}
				}
			});
			// 点击商品列表 跳转到 商品详情
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Remembers the tapped position so onActivityResult knows which counter to
					// set.
					choosenum = position;
					// Only regular goods open a page for a result. The request code CODE_GOODS is
					// what onActivityResult checks. Breakfast details return nothing.
					if (DETAILS_CLASS == 2) {
						Bundle bundle = new Bundle();
						bundle.putString("g_id", iMap.get("g_id"));
						startActivity(CateDetailsAty.class, bundle);
					} else {
						Bundle normalbundle = new Bundle();
						normalbundle.putString("g_id", iMap.get("g_id"));
						// 普通点餐的时候，把该商品以前点的几份带回去
						normalbundle.putInt("number", commodityNums.get(classNum)
								.get(position));
						normalbundle.putBoolean("ischooseBreakast",
								ischooseBreakast);
						Intent intent = new Intent(getActivity(),
								NormalDetailsAty.class);
						intent.putExtras(normalbundle);
						startActivityForResult(intent, CODE_GOODS);
					}
				}
			});
			return convertView;
		}

		/**
		 * 改变徽章的数字
		 * 
		 * @param dishes_cate_id
		 *            分类ID
		 * @param isAdd
		 *            true为在原来基础上加一，false为减一
		 */
		private void changeBadge(String dishes_cate_id, boolean isAdd) {
			// Finds the category whose "dishes_cate_id" matches and raises or lowers its "number"
			// by one, then redraws the category list. Only the first match changes.
			for (Map<String, String> map : classList) {
				if (TextUtils.equals(dishes_cate_id, map.get("dishes_cate_id"))) {
					int number = Integer.parseInt(map.get("number"));
					if (isAdd) {
						map.put("number", String.valueOf(++number));
					} else {
						map.put("number", String.valueOf(--number));
					}

					break;
				}
			}
			classAdapter.notifyDataSetChanged();
		}

		private class ViewHolder {
			@ViewInject(R.id.listitem_classification_imageView)
			public ImageView imageView;
			@ViewInject(R.id.listitem_classification_tvName)
			public TextView tvName;
			@ViewInject(R.id.listitem_classification_tvPrice)
			public TextView tvPrice;
			@ViewInject(R.id.listitem_classification_tvOldPrice)
			public TextView tvOldPrice;
			@ViewInject(R.id.listitem_classification_tvStock)
			public TextView tvStock;
			@ViewInject(R.id.tv_stock_title)
			public TextView tvStockTitle;
			@ViewInject(R.id.listitem_classification_tvSales)
			public TextView tvSales;
			@ViewInject(R.id.listitem_classification_imgbtn_addition)
			public ImageButton imgbtnAddition;
			@ViewInject(R.id.listitem_classification_imgbtn_reduction)
			public ImageButton imgbtnReduction;
			@ViewInject(R.id.listitem_classification_tv_num)
			public TextView tvNumber;
			@ViewInject(R.id.listitem_classification_imgv_soldout)
			public ImageView imgv_soldout;
		}
	}
}
