/*
 * Shows one exchange item, chosen by the "eg_id" intent extra, and lets a logged-in user exchange
 * it for the phone number entered on NeedAty. requestData loads the item through
 * Exchange.exchangeGoodsInfo, and onComplete fills the views when the URL contains
 * "exchangeGoodsInfo", treating any other reply as the exchange result. The need field carries the
 * number: it goes to NeedAty in a bundle, comes back under request code 0 and is sent with
 * exchangeGoods.
 */
package com.milatec.shakefox.ui.menu.exchange;

import android.app.Activity;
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

public class ChargeDetailsAty extends BaseAty {
	@ViewInject(R.id.aty_prizedetails_tvShop)private TextView tvName;
	@ViewInject(R.id.aty_exchangedetails_tvFavorable)private TextView tvFaavorable;
	@ViewInject(R.id.aty_prizedetails_tvShopdetails)private TextView tvShoedetails;
	@ViewInject(R.id.aty_exchangedetails_imgvSoldut)private ImageView imgvpic;
	@ViewInject(R.id.mine_tv_order)private TextView tvOrder;
	/**
	 * need starts empty, so opening NeedAty or exchanging before any input passes an empty string
	 * rather than null.
	 */
	private String eg_id,need="";
	private Exchange exchange;
	private Map<String,String> goodsmap;
	private ImageLoader imageloader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.hide();
		// Shows a zero bean count in a colored font until the item info reply replaces it.
		tvFaavorable.setText(Html.fromHtml("金豆数："+"<font color='#E84A3E'>" + "0" + "个</font>"));
	}
	@Override
	protected int getLayoutResId() {
		return R.layout.aty_exchagedetails;
	}
	@Override
	protected void initialized() {
		imageloader = new ImageLoader(this);
		// The starting intent must carry extras holding "eg_id"; ChargeListAty supplies it when an
		// item is tapped.
		eg_id= getIntent().getExtras().getString("eg_id");
		exchange = new Exchange();
		tvOrder.setText("点击添加所要充值的手机号码");
	}
	@Override
	protected void requestData() {
		showProgressContent();
		exchange.exchangeGoodsInfo(eg_id, this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 reads a result; a cancelled NeedAty leaves need and the label
		// unchanged, while any other code resets the label but keeps need.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				need = data.getStringExtra("need");
				Log.i("result", "need是" + need);
				// getStringExtra may give null and TextUtils.isEmpty covers it, so a missing or
				// empty value brings back the prompt text.
				if (TextUtils.isEmpty(need)) {
					tvOrder.setText("点击添加所要充值的手机号码");
				}else {
					tvOrder.setText(need);
				}
			}
		}else {
			tvOrder.setText("点击添加所要充值的手机号码");
		}
	}
	@OnClick({R.id.aty_exchangedetails_imgvBack,R.id.aty_exchangedetails_fbtnExchange,R.id.aty_exchangedetails_linlayNeed})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aty_exchangedetails_imgvBack:
			this.finish();
			break;
		case R.id.aty_exchangedetails_linlayNeed:
			Bundle bundle = new Bundle();
			bundle.putString("need", need);
			startActivityForResult(NeedAty.class, bundle, 0);
			break;
		case R.id.aty_exchangedetails_fbtnExchange:
			// Without a login the user gets a toast and the login screen, and no exchange request
			// is sent.
			if (!Config.isLogin()) {
				showToast("请先登录!");
				startActivity(LoginAty.class, null);
				return;
			}else {
				// The request goes out only from the dialog's confirm button; the cancel button
				// has no listener.
				showDialog("提示", "是否确认兑换","兑换", "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgressDialog();
						// Arguments are member id, need, then eg_id, an order unlike the
						// exchangeCash call in ExchageDetailsAty.
						exchange.exchangeGoods(application.getUserInfo().get("m_id"), need, eg_id, ChargeDetailsAty.this);
					}
				}, null);
			}
		}
	}
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		// Both requests use this activity as listener, so the URL text tells the info reply from
		// the exchange reply.
		if (requestUrl.contains("exchangeGoodsInfo")) {
			goodsmap = JSONUtils.parseKeyAndValueToMap(jsonStr);
			tvName.setText(goodsmap.get("eg_name"));
			tvFaavorable.setText(Html.fromHtml("金豆数："+"<font color='#E84A3E'>" + goodsmap.get("need_j_dou") + "</font>"));
			tvShoedetails.setText(goodsmap.get("instruction"));
			imageloader.disPlay(imgvpic, goodsmap.get("eg_picture"));
		}else {
			// The parsed exchange reply is not read; the success toast is shown for any reply
			// reaching this branch.
			JSONUtils.parseKeyAndValueToMap(jsonStr);
			showToast("兑换成功,稍后请在消息中心接收");
		}
		super.onComplete(requestUrl, jsonStr);
	}
}
