/*
 * Menu screen for exchanging j_dou: six entries each open a list activity, and a balance line
 * either prompts for login or shows the user's j_dou. When Config reports a login, onResume and
 * requestData each show a progress dialog and request the index data with the user's m_id.
 * onComplete stores the returned j_dou in the application's user info map and writes it into the
 * balance line.
 */
package com.milatec.shakefox.ui.menu.exchange;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.config.Config;
import com.milatec.shakefox.https.Exchange;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;
import com.milatec.shakefox.ui.member.LoginAty;

import java.util.Map;

public class ExchangeAty extends BaseAty {

	@ViewInject(R.id.aty_exchange_tvDaiJinQuan)
	private TextView tvDaiJinQuan;
	@ViewInject(R.id.aty_exchange_tvDuiShop)
	private TextView tvDuiShop;
	@ViewInject(R.id.aty_exchange_tvDuiService)
	private TextView tvDuiService;
	@ViewInject(R.id.aty_exchange_tvLottery)
	private TextView tvLottery;
	@ViewInject(R.id.aty_exchange_tvCharge)
	private TextView tvCharge;
	@ViewInject(R.id.aty_exchange_tvGameCurrency)
	private TextView tvGameCurrency;
	@ViewInject(R.id.tv_exchange_surplus)
	private TextView tvSurplus;
	

	private boolean islogin = false;

	private Exchange exchange;

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_exchange;
	}

	@Override
	protected void initialized() {
		exchange = new Exchange();
		// Login state is read only once, here. Once the balance arrives the line shows it and is
		// no longer tappable.
		islogin = Config.isLogin();

		// Logged out, the line is underlined and enabled, so tapping it reaches the LoginAty case
		// in onClick.
		if (!islogin) {
			tvSurplus.setText("查询金豆请先登录!");
			tvSurplus.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			tvSurplus.setEnabled(true);
		}else{
			tvSurplus.setEnabled(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("兑换");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checks Config again instead of islogin, so after returning from LoginAty with a login
		// the balance is fetched on this resume.
		if (Config.isLogin()) {
			showProgressDialog();
			exchange.exchangeIndex(application.getUserInfo().get("m_id"), ExchangeAty.this);
		}
	}

	@Override
	protected void requestData() {
		if (Config.isLogin()) {
			showProgressDialog();
			exchange.exchangeIndex(application.getUserInfo().get("m_id"), this);
		}
	}

	@Override
	@OnClick({ R.id.aty_exchange_tvDaiJinQuan, R.id.aty_exchange_tvDuiShop, R.id.aty_exchange_tvDuiService,
			 R.id.aty_exchange_tvLottery, R.id.aty_exchange_tvCharge, R.id.aty_exchange_tvGameCurrency,R.id.tv_exchange_surplus })
	public void onClick(View v) {
		switch (v.getId()) {
	
		case R.id.aty_exchange_tvDaiJinQuan: // 代金券
			// No entry passes extras; ExchageListAty and GameCurrencyListAty, for example, each
			// pick their own category argument.
			startActivity(ExchageListAty.class, null);
			break;
		case R.id.aty_exchange_tvDuiShop: // 兑实物
			startActivity(ShopListAty.class, null);
			break;
		case R.id.aty_exchange_tvDuiService: // 兑服务
			startActivity(ServiceListAty.class, null);
			break;
		case R.id.aty_exchange_tvLottery: // 抽奖
			startActivity(LotteryListAty.class, null);
			break;
		case R.id.aty_exchange_tvCharge: // 充值
			startActivity(ChargeListAty.class, null);
			break;
		case R.id.aty_exchange_tvGameCurrency: // 兑游戏币
			startActivity(GameCurrencyListAty.class, null);
			break;
		case R.id.tv_exchange_surplus: //点击余额
			startActivity(LoginAty.class, null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		Map<String, String> map=JSONUtils.parseKeyAndValueToMap(jsonStr);
		// The balance is kept in the application's user info map under j_dou, beside m_id; a reply
		// without j_dou stores null and the line then reads 你的金豆余额为null.
		application.getUserInfo().put("j_dou", map.get("j_dou"));
		tvSurplus.setText("你的金豆余额为"+map.get("j_dou"));
		tvSurplus.setEnabled(false);
		super.onComplete(requestUrl, jsonStr);
	}
}
