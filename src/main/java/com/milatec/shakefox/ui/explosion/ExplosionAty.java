/*
 * Shows the current hot-sale item for the user's area and lets a logged-in user order a chosen
 * quantity of it. requestData asks the Bomb service for the item. Its reply, recognised by
 * "bombInfo" in the URL, fills the text fields, the image pager and the page indicator, and is
 * kept in map. The buy button sends an order built from map and buynum. Its reply, recognised by
 * "addBombOrder", opens the order screen with request code 1120, and a RESULT_OK from that screen
 * closes this one too. Both replies end in the base class's onComplete.
 */
package com.milatec.shakefox.ui.explosion;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.MarqueeTextView;
import cn.zero.android.common.view.PageIndicator;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.config.Config;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.tool.Toolkit;
import com.milatec.shakefox.config.AppConfig;
import com.milatec.shakefox.https.Bomb;
import com.milatec.shakefox.https.Order;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;
import com.milatec.shakefox.ui.member.LoginAty;
import com.milatec.shakefox.ui.order.ExplosionOderAty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 爆款页面
 */
public class ExplosionAty extends BaseAty implements ViewPager.OnPageChangeListener {
	@ViewInject(R.id.aty_explosion_viewpager)
	private ViewPager viewPager;
	@ViewInject(R.id.aty_explosion_pageindicator)
	private PageIndicator pageindicator;
	@ViewInject(R.id.aty_explosion_imgvSellout)
	private ImageView imgvSellout;
	@ViewInject(R.id.aty_explosion_tvName)
	private TextView tvName;
	@ViewInject(R.id.aty_explosion_tvNewPrice)
	private TextView tvNewPrice;
	@ViewInject(R.id.aty_explosion_tvOldPrice)
	private TextView tvOldPrice;
	@ViewInject(R.id.aty_explosion_tvNotice)
	private MarqueeTextView tvNotice;
	@ViewInject(R.id.aty_explosion_tvDetalis)
	private TextView tvDetalis;
	@ViewInject(R.id.aty_explosion_tvNum)
	private TextView tvBuyNum;

	private Bomb bomb;
	private Order order;
	private ImageLoader imageLoader;
	/**
	 * Item details from the bombInfo reply. The buy branch of onClick reads bomb_stock,
	 * current_price and bomb_id from it, so buying needs this reply to have arrived.
	 */
	private Map<String, String> map;
	private List<Map<String, String>> bomb_pics;
	/**
	 * Quantity to order, never below 1, because the minus button only lowers it while it is above
	 * 1.
	 */
	private int buynum = 1;
	/**
	 * Set from current_price times buynum when the order is sent, then passed to the order screen.
	 * For example, a price of "9.9" and a quantity of 3 give about 29.7 as a float.
	 */
	private float allPrice;// 购买商品总金额

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("爆款详情");
		viewPager.setOnPageChangeListener(this);
		// Draws the original price struck through, next to the current price.
		tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_explosion;
	}

	@Override
	protected void initialized() {
		bomb = new Bomb();
		order = new Order();
		imageLoader = new ImageLoader(this);
	}

	@Override
	protected void requestData() {
		showProgressContent();
		bomb.bombInfo(AppConfig.getArea_id(this), this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 支付成功之后，直接返回
		if (requestCode == 1120 && resultCode == RESULT_OK) {
			finish();
		}
	}

	@OnClick({ R.id.aty_explosion_reduction, R.id.aty_explosion_addition, R.id.aty_explosion_fbtnBuy })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aty_explosion_reduction:
			if (buynum > 1) {
				buynum = buynum - 1;
				tvBuyNum.setText(buynum + "");
			}
			break;
		case R.id.aty_explosion_addition:
			buynum = buynum + 1;
			tvBuyNum.setText(buynum + "");
			break;
		case R.id.aty_explosion_fbtnBuy:
			// When not logged in, a dialog offers to open the login screen, and its cancel button
			// has no listener.
			if (!Config.isLogin()) {
				showDialog("提示", "登陆之后才能购买爆款", "去登陆", "取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ExplosionAty.this.startActivity(LoginAty.class, null);
					}
				}, null);
			} else if (map.get("bomb_stock").equals("0")) {
				// Only a stock of exactly "0" counts as sold out. The same test decides whether
				// the sold-out badge is visible in onComplete.
				showToast("商品已告罄");
			} else {
				showProgressDialog();
				// The total is the unit price times the quantity: a price of "12.5" with 2 items
				// gives 25.0.
				allPrice = Float.parseFloat(map.get("current_price")) * buynum;
				// The goods argument is a one-element JSON array built by string concatenation,
				// for example [{"bomb_id":"7","number":"2"}].
				order.addBombOrder(AppConfig.getArea_id(this), AppConfig.getSchool_id(this),
						"[{\"bomb_id\":\"" + map.get("bomb_id") + "\",\"number\":\"" + buynum + "\"}]",
						application.getUserInfo().get("m_id"), allPrice + "", this);
			}
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the indicator dots in step with the picture on screen.
		pageindicator.setPage(position);
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		// The two replies are told apart by a substring of the request URL.
		if (requestUrl.contains("bombInfo")) {
			map = JSONUtils.parseKeyAndValueToMap(jsonStr);
			bomb_pics = JSONUtils.parseKeyAndValueToMapList(map.get("bomb_pic"));
			// The indicator gets one page per picture and starts on page 0, matching the first
			// item of the adapter set next.
			pageindicator.setMaxPage(ListUtils.getSize(bomb_pics));
			pageindicator.setPage(0);
			viewPager.setAdapter(new MyAdapter());
			imgvSellout.setVisibility(map.get("bomb_stock").equals("0") ? View.VISIBLE : View.GONE);
			tvName.setText(map.get("bomb_name"));
			tvNewPrice.setText(map.get("current_price"));
			tvOldPrice.setText(map.get("original_price"));
			tvNotice.setText(map.get("bomb_notice"));
			tvDetalis.setText(map.get("bomb_desc"));
		} else if (requestUrl.contains("addBombOrder")) {
			// 订单页读取总价、订单号和商品（g_pic、bomb_name、current_price、number）
			Bundle bundle = new Bundle();
			bundle.putFloat("allPrice", allPrice);
			// The chosen quantity is written into the item map itself, so the order screen
			// receives the item and its number together in one JSON list.
			map.put("number", buynum + "");
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			list.add(map);
			bundle.putString("goods", Toolkit.getJson(list));
			bundle.putString("or_id", JSONUtils.parseKeyAndValueToMap(jsonStr).get("or_id"));
			// Request code 1120 is the value onActivityResult checks to close this screen after
			// the order screen returns RESULT_OK.
			startActivityForResult(ExplosionOderAty.class, bundle, 1120);
		}
		super.onComplete(requestUrl, jsonStr);
	}

	class MyAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			// Reads bomb_pics on each call, which is why the adapter is set only after bomb_pics
			// has been parsed.
			return ListUtils.getSize(bomb_pics);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a new ImageView that is added to the container and returned as the page
			// key. isViewFromObject compares that key by identity, and destroyItem removes the
			// same view.
			ImageView imageView = new ImageView(ExplosionAty.this);
			imageLoader.disPlay(imageView, bomb_pics.get(position).get("bomb_pic"));
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
