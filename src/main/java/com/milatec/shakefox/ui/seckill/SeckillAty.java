/*
 * Shows one flash-sale item and lets a logged-in user place an order for it. requestData asks the
 * server for the item, and onComplete fills the shared map and kill_pics from the reply. It then
 * sets up the picture pager and either enables the buy button or starts a MyDowmTime countdown to
 * the start time. Pressing the buy button checks login, stock and quantity, then sends an order;
 * its reply opens the order screen with request code 1110, and a successful result there closes
 * this screen. getGoodinfo turns the shared map into the goods JSON used in logging and in the
 * order bundle.
 */
package com.milatec.shakefox.ui.seckill;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.util.ScreenUtils;
import cn.zero.android.common.view.FButton;
import cn.zero.android.common.view.MarqueeTextView;
import cn.zero.android.common.view.PageIndicator;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.config.Config;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.tool.Toolkit;
import com.milatec.shakefox.config.AppConfig;
import com.milatec.shakefox.https.Order;
import com.milatec.shakefox.https.SecKill;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;
import com.milatec.shakefox.ui.member.LoginAty;
import com.milatec.shakefox.ui.order.SeckilOrderAty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 秒杀页面
 */
public class SeckillAty extends BaseAty implements ViewPager.OnPageChangeListener {
	@ViewInject(R.id.aty_breakast_tv_num)
	private Button tvBuyNum;
	@ViewInject(R.id.aty_breakast_tvName)
	private TextView tvName;
	@ViewInject(R.id.seckill_tv_dowm_time)
	private TextView tv_DownTime;
	@ViewInject(R.id.aty_breakast_tvNewPrice)
	private TextView tvNewPrice;
	@ViewInject(R.id.aty_breakast_tvOldPrice)
	private TextView tvOldPrice;
	@ViewInject(R.id.laty_breakast_imgbtn_addition)
	private Button btnAddition;
	@ViewInject(R.id.aty_breakast_reduction)
	private Button btnReduction;
	@ViewInject(R.id.aty_breakast_imgv_sellout)
	private ImageView imgvSellout;
	@ViewInject(R.id.aty_breakast_tvDetalis)
	private TextView tvDetalis;
	@ViewInject(R.id.aty_breakast_tvNotice)
	public MarqueeTextView tvNotice;
	@ViewInject(R.id.aty_breakast_pageindicator)
	public PageIndicator pageindicator;
	/** 支付 */
	@ViewInject(R.id.aty_breakast_fbtnRob)
	public FButton fbtnRob;
	@ViewInject(R.id.aty_breakast_viewpager)
	public ViewPager viewPager;
	@ViewInject(R.id.linearLayout)
	public LinearLayout linearLayout;

	private SecKill secKill;
	/**
	 * Item fields from the info reply. The field stays null until that reply arrives, and both the
	 * buy path in onClick and getGoodinfo read it, so they depend on onComplete having run first.
	 */
	private Map<String, String> map;
	/**
	 * Picture entries parsed from the reply's kill_pic field; each entry's own kill_pic value is
	 * the image address MyAdapter displays.
	 */
	private List<Map<String, String>> kill_pics;
	private MyAdapter adapter;
	private int currentItem = 0;
	private ImageLoader imageLoader;
	/**
	 * Quantity shown in tvBuyNum and mirrored into map's number entry; it starts at 1 to match the
	 * number value set on each info reply.
	 */
	private int buynum = 1;
	private Order order;
	/**
	 * Set just before the order request and read again when its reply arrives, so the order screen
	 * receives the same total that was sent.
	 */
	private float allPrice;// 购买商品总金额
	private MyDowmTime myDowmTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("秒杀详情");

		// Hiding the quantity buttons leaves the quantity at its starting value of 1.
		btnAddition.setVisibility(View.INVISIBLE);
		btnReduction.setVisibility(View.INVISIBLE);

		viewPager.setOnPageChangeListener(this);
		// Created now but attached to the pager only after the info reply supplies pictures.
		adapter = new MyAdapter();// 获得适配器
		tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_seckill;
	}

	@Override
	protected void initialized() {
		secKill = new SecKill();
		order = new Order();
		imageLoader = new ImageLoader(this);
	}

	@Override
	protected void requestData() {
		showProgressContent();
		// Passes this activity as listener, so the reply comes back to onComplete with a URL
		// containing secKillInfo, or to onError.
		secKill.secKillInfo(AppConfig.getArea_id(this), this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticks so the countdown no longer updates views after the screen is gone; the
		// timer is null when the start time had already passed.
		if (myDowmTime != null) {
			myDowmTime.cancel();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1110 is the request code used when opening the order screen in onComplete.
		if (requestCode == 1110) {// 支付成功之后，直接返回
			if (resultCode == Activity.RESULT_OK) {
				finish();
			}
		}
	}

	@OnClick({ R.id.aty_breakast_reduction, R.id.laty_breakast_imgbtn_addition, R.id.aty_breakast_fbtnRob })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aty_breakast_reduction:
			// The lowest quantity is 0, and the buy branch rejects 0 with a toast.
			if (buynum > 0) {
				buynum = buynum - 1;
				tvBuyNum.setText(buynum + "");
				map.put("number", buynum + "");
			}
			break;
		case R.id.laty_breakast_imgbtn_addition:
			buynum = buynum + 1;
			tvBuyNum.setText(buynum + "");
			map.put("number", buynum + "");
			break;
		case R.id.aty_breakast_fbtnRob:
			// Checks run in this order: login, quantity against kill_stock, zero quantity, sold
			// out; the order is sent only when all pass. Example: kill_stock "3" with buynum 1
			// passes the stock check.
			if (!Config.isLogin()) {
				showDialog("提示", "登陆之后才能参与秒杀", "去登陆", "取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SeckillAty.this.startActivity(LoginAty.class, null);
					}
				}, null);
			} else if (buynum > Integer.parseInt(map.get("kill_stock"))) {
				showToast("你的购买数量大于库存，当前剩余库存:" + map.get("kill_stock"));
			} else if (buynum == 0) {
				showToast("购买数量为0,请添加");
			} else if (map.get("kill_stock").equals("0")) {
				showToast("商品已告罄");
			} else {
				showProgressDialog();
				float number = Integer.parseInt(map.get("number"));
				// Total is unit price times quantity, e.g. current_price "9.9" and number "1" give
				// 9.9.
				allPrice = Float.parseFloat(map.get("current_price")) * number;
				Log.i("result", "请求参数" + getGoodinfo() + allPrice);
				// The reply arrives at onComplete under a URL containing addSecOrder.
				order.addSecOrder(AppConfig.getArea_id(this), AppConfig.getSchool_id(this), "[{\"sec_id\":\"" + map.get("sec_id") + "\",\"number\":\"1\"}]",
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
		// Keeps the dot indicator on the page the user swiped to.
		pageindicator.setPage(position);
	}

	@Override
	public void onError(Map<String, String> error) {
		// Only replies whose flag is error show the server message, but every error clears both
		// progress views.
		if (error.get("flag").equals("error")) {
			showDialog("提示", error.get("message"), "确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
		}
		removeProgressContent();
		removeProgressDialog();
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		if (requestUrl.contains("secKillInfo")) {
			map = JSONUtils.parseKeyAndValueToMap(jsonStr);
			kill_pics = JSONUtils.parseKeyAndValueToMapList(map.get("kill_pic"));
			// Seeds the quantity so the buy path can parse number before any quantity button is
			// pressed; each new info reply replaces map and resets it.
			map.put("number", "1");
			if (kill_pics != null) {
				// The indicator and pager are set up only when the reply has a picture list.
				pageindicator.setMaxPage(ListUtils.getSize(kill_pics));
				pageindicator.setPage(currentItem);
				viewPager.setAdapter(adapter);
			}
			if (map.get("kill_stock").equals("0")) {
				imgvSellout.setVisibility(View.VISIBLE);
			} else {
				imgvSellout.setVisibility(View.GONE);
			}
			tvName.setText(map.get("kill_name"));
			tvNewPrice.setText(map.get("current_price"));
			tvOldPrice.setText(map.get("original_price"));
			tvNotice.setText(map.get("kill_notice"));
			tvDetalis.setText(map.get("kill_desc"));
			// 判断开始时间和结束时间，是否有效时间
			long nowtime = Long.parseLong(map.get("time") + "" + "000");
			long starttime = Long.parseLong(map.get("start_time") + "" + "000");
			// If the start has already passed, the button is enabled at once and the clock shows
			// zero; otherwise MyDowmTime.onFinish enables it.
			if (starttime < nowtime) {
				tv_DownTime.setText("0:00:00");
				fbtnRob.setTextColor(Color.WHITE);
				fbtnRob.setButtonColor(Color.rgb(255, 80, 1));
				fbtnRob.setEnabled(true);
			} else {
				// 获取系统当前时间和开始时间的差额当做倒计时时间
				long time = starttime - nowtime;
				myDowmTime = new MyDowmTime(time, 1000);
				myDowmTime.start();
			}
		} else if (requestUrl.contains("addSecOrder")) {
			showToast("恭喜你抢到了！请于30分钟内付款哦~");
			Bundle bundle = new Bundle();
			bundle.putString("name", "breakfast");
			bundle.putFloat("allPrice", allPrice);
			bundle.putString("goods", getGoodinfo());
			// The order id from the reply goes to the order screen together with the total and the
			// goods JSON.
			Map<String, String> resultMap = JSONUtils.parseKeyAndValueToMap(jsonStr);
			bundle.putString("or_id", resultMap.get("or_id"));
			// onActivityResult matches request code 1110 to close this screen after a successful
			// payment.
			startActivityForResult(SeckilOrderAty.class, bundle, 1110);
		}
		// Called for every reply, after this class's own handling.
		super.onComplete(requestUrl, jsonStr);
	}

	/**
	 * 本店秒杀详情商品信息
	 * 
	 * @return
	 */
	public String getGoodinfo() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// This changes map itself: kill_pic is swapped for g_pic, taken from the first picture, or
		// empty without one. Calling it again gives the same result, because g_pic comes from
		// kill_pics.
		map.remove("kill_pic");//移除kill_pic
		map.put("g_pic", ListUtils.isEmpty(kill_pics) ? "" : kill_pics.get(0).get("kill_pic"));// 替换为g_pic
		list.add(map);
		return Toolkit.getJson(list);
	}

	/**
	 * @ClassName: MyAdapter
	 * @Description: ViewPagerAdapter
	 *
	 */
	class MyAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return ListUtils.getSize(kill_pics);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a new 150 dp square image loaded from that entry's kill_pic address;
			// the returned view is the key that isViewFromObject compares by identity.
			ImageView imageView = new ImageView(SeckillAty.this);
			// 设置网络图片加载图片
			imageLoader.disPlay(imageView, kill_pics.get(position).get("kill_pic"));
			imageView.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.dpToPxInt(150), ScreenUtils.dpToPxInt(150)));
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem created and returned.
			container.removeView((View) object);
		}
	}

	// 定义一个倒计时
	private class MyDowmTime extends CountDownTimer {

		public MyDowmTime(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Splits the remaining time into whole hours, minutes and seconds without zero
			// padding: 3725000 ms is 3725 s, giving hours 1, minute 62 - 60 = 2 and second 3725 -
			// 120 - 3600 = 5, shown as 1:2:5.
			long hours = (millisUntilFinished / 1000) / 60 / 60;
			long minute = (millisUntilFinished / 1000) / 60 - 60 * hours;
			long second = (millisUntilFinished / 1000) - minute * 60 - hours * 60 * 60;
			tv_DownTime.setText(hours + ":" + minute + ":" + second);
		}

		// 停止计时后触发
		@Override
		public void onFinish() {
			// Same enabling as the already-started case in onComplete.
			fbtnRob.setTextColor(Color.WHITE);
			fbtnRob.setButtonColor(Color.rgb(255, 80, 1));
			fbtnRob.setEnabled(true);
			tv_DownTime.setText("0:00:00");
		}

	}
}
