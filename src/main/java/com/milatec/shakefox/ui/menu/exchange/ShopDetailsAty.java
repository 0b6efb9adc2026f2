/*
 * Shows one exchangeable goods item and lets a logged-in user trade gold beans for it. initialized
 * reads eg_id from the intent and requestData asks for the item's details. onComplete fills in the
 * name, bean price, description and picture, and treats any other reply as the result of an
 * exchange. The need text comes back from NeedAty through onActivityResult and is sent along with
 * the exchange request.
 */
package com.milatec.shakefox.ui.menu.exchange;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.config.Config;
import com.milatec.frame.image.ImageLoader;
import com.milatec.shakefox.https.Exchange;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;
import com.milatec.shakefox.ui.member.LoginAty;

import java.util.Map;

public class ShopDetailsAty extends BaseAty {

	@ViewInject(R.id.aty_exchangedetails_tvFavorable)
	private TextView tvFaavorable;// 兑换该商品所需金豆数
	@ViewInject(R.id.aty_prizedetails_tvShop)
	private TextView tvName;// 商品名称
	@ViewInject(R.id.aty_prizedetails_tvShopdetails)
	private TextView tvShoedetails;// 商品详细介绍
	@ViewInject(R.id.mine_tv_order)
	private TextView tvOrder;
	@ViewInject(R.id.aty_exchangedetails_imgvSoldut)
	private ImageView imgvpic;

	private String eg_id;// 兑换商品id
	private Map<String, String> goodsmap;
	private ImageLoader imageloader;
	private Exchange exchange;

	/**
	 * Empty until NeedAty returns a value; it is sent as is with the exchange request.
	 */
	private String need = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.hide();
		// Placeholder price shown until the exchangeGoodsInfo reply replaces it.
		tvFaavorable.setText(Html.fromHtml("金豆数：<font color='#E84A3E'>0个</font>"));
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_exchagedetails;
	}

	@Override
	protected void initialized() {
		// Callers must start this screen with an "eg_id" string in the intent extras.
		eg_id = getIntent().getExtras().getString("eg_id");
		exchange = new Exchange();
		imageloader = new ImageLoader(this);
		tvOrder.setText("点击添加宿舍号及手机号码");
	}

	@Override
	protected void requestData() {
		showProgressContent();
		// This activity is the listener, so the reply arrives in onComplete.
		exchange.exchangeGoodsInfo(eg_id, this);
	}

	/** 接收需求界面返回的宿舍号及手机号码 **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the NeedAty request. For any other code only the prompt text is reset,
		// and need keeps its value.
		if (requestCode != 0) {
			tvOrder.setText("点击添加宿舍号及手机号码");
		} else {
			// A returned empty need brings back the prompt.
			if (resultCode == RESULT_OK && data != null) {
				need = data.getStringExtra("need");
				Log.i("result", "need是" + need);
				if (TextUtils.isEmpty(need)) {
					tvOrder.setText("点击添加宿舍号及手机号码");
				} else {
					tvOrder.setText(need);
				}
			}
		}

	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		if (requestUrl.contains("exchangeGoodsInfo")) {
			goodsmap = JSONUtils.parseKeyAndValueToMap(jsonStr);
			tvName.setText(goodsmap.get("eg_name"));
			// need_j_dou is placed inside the red font tag; for example "200" renders 金豆数：200 with
			// the number in red.
			tvFaavorable.setText(Html.fromHtml("金豆数：<font color='#E84A3E'>" + goodsmap.get("need_j_dou") + "</font>"));
			tvShoedetails.setText(goodsmap.get("instruction"));
			imageloader.disPlay(imgvpic, goodsmap.get("eg_picture"));
		} else {
			// Every reply other than exchangeGoodsInfo, here only exchangeGoods, ends with the
			// success toast.
			JSONUtils.parseKeyAndValueToMap(jsonStr);
			showToast("兑换成功,稍后请在消息中心接收");
		}
		super.onComplete(requestUrl, jsonStr);
	}

	@Override
	@OnClick({ R.id.aty_exchangedetails_imgvBack, R.id.aty_exchangedetails_fbtnExchange, R.id.aty_exchangedetails_linlayNeed })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.aty_exchangedetails_imgvBack:
			finish();
			break;
		case R.id.aty_exchangedetails_fbtnExchange:// 立即兑换该商品
			// Logged-in users get a confirm dialog; on confirm the member id, need and eg_id are
			// sent and the reply comes to onComplete. Users who are not logged in are sent to
			// LoginAty without a result.
			if (Config.isLogin()) {
				showDialog("提示", "是否确认兑换", "兑换", "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgressDialog();
						exchange.exchangeGoods(application.getUserInfo().get("m_id"), need, eg_id, ShopDetailsAty.this);
					}
				}, null);
			} else {
				startActivity(LoginAty.class, null);
			}
			break;
		// 需求
		case R.id.aty_exchangedetails_linlayNeed:
			Bundle bundle = new Bundle();
			// The current need is handed to NeedAty; request code 0 matches the branch in
			// onActivityResult.
			bundle.putString("need", need);
			startActivityForResult(NeedAty.class, bundle, 0);
			break;

		}
	}

}
