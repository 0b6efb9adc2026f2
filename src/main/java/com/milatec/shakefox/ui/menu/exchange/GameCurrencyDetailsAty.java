/*
 * Detail and order screen for one goods item named by the eg_id extra: requestData loads the item,
 * and onComplete fills in the name, j_dou cost, instruction and picture. The user's requirement
 * text comes back from NeedAty, started with request code 0, and is held in need for the exchange
 * request. Exchanging needs a login and a confirmed dialog, and both kinds of reply arrive at the
 * one onComplete, which tells them apart by request URL.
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

public class GameCurrencyDetailsAty extends BaseAty {

	@ViewInject(R.id.aty_exchangedetails_imgvSoldut)
	private ImageView imgvpic;
	@ViewInject(R.id.aty_exchangedetails_tvFavorable)
	private TextView tvFaavorable;
	// 商品名称
	@ViewInject(R.id.aty_prizedetails_tvShop)
	private TextView tvName;
	// 描述
	@ViewInject(R.id.aty_prizedetails_tvShopdetails)
	private TextView tvShoedetails;
	// 要求
	@ViewInject(R.id.mine_tv_order)
	private TextView tvOrder;
	
	private Exchange exchange;
	private Map<String, String> goodsmap;
	private ImageLoader imageloader;

	private String eg_id;
	/**
	 * Starts as an empty string, so an exchange made without a requirement sends "" rather than
	 * null.
	 */
	private String need="";
	
	@Override
	protected int getLayoutResId() {
		return R.layout.aty_exchagedetails;
	}

	@Override
	protected void initialized() {
		// Requires the launching intent to carry extras holding eg_id, as GameCurrencyListAty
		// provides.
		eg_id = getIntent().getExtras().getString("eg_id");
		exchange = new Exchange();
		imageloader=new ImageLoader(this);
		tvOrder.setText("点击添加QQ号或所在游戏大区及帐号");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.hide();
		// Placeholder cost of 0, shown until the details reply replaces it.
		tvFaavorable.setText(Html.fromHtml("金豆数："+"<font color='#E84A3E'>"+0+"个"+"</font>"));
	}
	
	@Override
	protected void requestData() {
		showProgressContent();
		exchange.exchangeGoodsInfo(eg_id, this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or data-less result for code 0 leaves need and the label as they were; any
		// other request code resets the label but leaves need untouched.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK && data != null) {
				need = data.getStringExtra("need");
				Log.i("result", "need是"+need);
				if (TextUtils.isEmpty(need)) {
					tvOrder.setText("点击添加QQ号或所在游戏大区及帐号");
				}else{
					tvOrder.setText(need);
				}
			}
		}else{
			tvOrder.setText("点击添加QQ号或所在游戏大区及帐号");
		}
	}

	@Override
	@OnClick({ R.id.aty_exchangedetails_imgvBack, R.id.aty_exchangedetails_fbtnExchange,
			R.id.aty_exchangedetails_linlayNeed })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aty_exchangedetails_imgvBack: // 返回
			finish();
			break;
		case R.id.aty_exchangedetails_linlayNeed: // 需求
			Bundle bundle=new Bundle();
			// The current need goes out under the same key that onActivityResult reads it back
			// from.
			bundle.putString("need", need);
			startActivityForResult(NeedAty.class, bundle, 0);
			break;
		case R.id.aty_exchangedetails_fbtnExchange: // 兑换
			if (Config.isLogin()) {
				showDialog("提示", "是否确认兑换", "兑换", "取消", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgressDialog();
						// need may still be empty here and is sent as it is, with the user's m_id
						// and this item's eg_id.
						exchange.exchangeGoods(application.getUserInfo().get("m_id"), need, eg_id, GameCurrencyDetailsAty.this);
					}
				}, null);
			} else {
				startActivity(LoginAty.class, null);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		// Any reply whose URL lacks exchangeGoodsInfo is taken as the exchange result and gets the
		// success toast.
		if (requestUrl.contains("exchangeGoodsInfo")) {
			goodsmap=JSONUtils.parseKeyAndValueToMap(jsonStr);
			tvName.setText(goodsmap.get("eg_name"));
			tvFaavorable.setText(Html.fromHtml("金豆数："+"<font color='#E84A3E'>"+goodsmap.get("need_j_dou")+"</font>"));
			tvShoedetails.setText(goodsmap.get("instruction"));
			
			imageloader.disPlay(imgvpic, goodsmap.get("eg_picture"));
		}else{
			JSONUtils.parseKeyAndValueToMap(jsonStr);
			showToast("兑换成功,稍后请在消息中心接收");
		}
		super.onComplete(requestUrl, jsonStr);
	}
}
