/*
 * Shows one exchange item chosen by the "eg_id" extra, like ChargeDetailsAty, but the confirmed
 * exchange goes through Exchange.exchangeCash and the note text has its own prompt. requestData
 * loads the item through exchangeGoodsInfo; onComplete shows the server's "message" as a toast
 * when the URL contains "exchangeCash" and otherwise fills the views. need carries the note to
 * NeedAty and back under request code 0, then into the exchange call.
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

public class ExchageDetailsAty extends BaseAty {
	@ViewInject(R.id.aty_prizedetails_tvShop)private TextView tvName;
	@ViewInject(R.id.aty_exchangedetails_tvFavorable)private TextView tvFaavorable;
	@ViewInject(R.id.aty_prizedetails_tvShopdetails)private TextView tvShoedetails;
	@ViewInject(R.id.aty_exchangedetails_imgvSoldut)private ImageView imgvpic;
	@ViewInject(R.id.mine_tv_order)private TextView tvOrder;
	/**
	 * need starts empty, so an exchange with no note entered sends an empty string.
	 */
	private String eg_id,need="";
	private Exchange exchange;
	private Map<String,String> goodsmap;
	private ImageLoader imageloader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.hide();
		
	}
	@Override
	protected int getLayoutResId() {
		return R.layout.aty_exchagedetails;
	}
	@Override
	protected void initialized() {
		// The starting intent must carry extras holding "eg_id", or this line throws.
		eg_id= getIntent().getExtras().getString("eg_id");
		exchange = new Exchange();
		imageloader = new ImageLoader(this);
	}
	@Override
	protected void requestData() {
		showProgressContent();
		exchange.exchangeGoodsInfo(eg_id, this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled NeedAty leaves need and the label as they were; any other request code
		// resets the label only.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				need = data.getStringExtra("need");
				Log.i("result", "need是" + need);
				if (TextUtils.isEmpty(need)) {
					tvOrder.setText("点击添加备注");
				}else {
					tvOrder.setText(need);
				}
			}
		}else {
			tvOrder.setText("点击添加备注");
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
			// A user who is not logged in goes straight to the login screen, with no toast and no
			// request.
			if (!Config.isLogin()) {
				startActivity(LoginAty.class, null);
			}else {
				showDialog("提示", "是否确认兑换","兑换", "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgressDialog();
						// Arguments are member id, eg_id, then need, sent only after the dialog's
						// confirm button.
						exchange.exchangeCash(application.getUserInfo().get("m_id"), eg_id, need, ExchageDetailsAty.this);
					}
				}, null);
			}
		}
	}
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		// Any URL without "exchangeCash" is taken as the item info reply.
		if (requestUrl.contains("exchangeCash")) {
			Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
			showToast(map.get("message"));
		}else {
			goodsmap = JSONUtils.parseKeyAndValueToMap(jsonStr);
			tvName.setText(goodsmap.get("eg_name"));
			tvFaavorable.setText(Html.fromHtml("金豆数："+"<font color='#E84A3E'>" + goodsmap.get("need_j_dou") + "</font>"));
			tvShoedetails.setText(goodsmap.get("instruction"));
			imageloader.disPlay(imgvpic, goodsmap.get("eg_picture"));
		}
		super.onComplete(requestUrl, jsonStr);
	}
}
