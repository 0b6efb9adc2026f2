/*
 * Lets the user top up the account balance through Alipay or WeChat Pay and then records the
 * top-up with the server. The entered amount is validated and kept in rechargeMoney, the chosen
 * gateway is started, and its success triggers Recharge.addRecharge: Alipay reports through the
 * AliPayCallBack methods, WeChat through a broadcast caught by MyWxpayReceiver. When the server
 * replies, onComplete adds rechargeMoney to the locally held balance, shows it and writes it back
 * into the application's user info. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.milatec.shakefox.ui.member;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.FButton;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.alipay.AliPay;
import com.milatec.frame.wxpay.WxPay;
import com.milatec.shakefox.config.AppConfig;
import com.milatec.shakefox.https.Recharge;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * 账户余额
 * 
 */
public class AccountBalanceAty extends BaseAty implements View.OnClickListener, AliPay.AliPayCallBack {

	@ViewInject(R.id.account_balance_tv_balance)
	private TextView tvBalance; // 账户余额

	@ViewInject(R.id.account_balance_etxt_money)
	private EditText etxtMoney; // 充值金额

	@ViewInject(R.id.account_balance_btn_pay)
	private FButton btnPay; // 支付

	@ViewInject(R.id.account_balance_radiobtn_pay)
	private RadioButton radiobtnPay;

	@ViewInject(R.id.account_balance_radiobtn_weixin_pay)
	private RadioButton radiobtnWeiXinPay;

	@ViewInject(R.id.rg_pay_type)
	private RadioGroup rg_pay;

	private Recharge recharge; // 充值
	private float balance; // 账户余额
	private float rechargeMoney = 0f; // 充值金额
	private MyWxpayReceiver myWxpayReceiver;
	private DecimalFormat df;

	/**
	 * Set by the radio group listener; it selects which gateway the pay button starts and defaults
	 * to Alipay.
	 */
	private int pay_type = 2;
	// 2=支付宝
	// 3=微信

	private class MyWxpayReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(AppConfig.ACTION_WX_PAY)) {
				// A missing errorCode reads as -5, so it falls to the default branch like any
				// other failure and only closes the progress dialog.
				switch (intent.getIntExtra("errorCode", -5)) {
				case 0:
					showProgressDialog();
					// Same recharge record as the Alipay path in onComplete(), except the fourth
					// argument is "1" here and "0" there.
					recharge.addRecharge(application.getUserInfo().get("m_id"), "YOUR_RECHARGE_KEY",
							rechargeMoney + "", "1", "1", AccountBalanceAty.this);
					break;

				default:
					removeProgressDialog();
					break;
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("账户余额");
		btnPay.setOnClickListener(this);

		// 监听微信支付结果的receiver
		myWxpayReceiver = new MyWxpayReceiver();
		IntentFilter intentFilter = new IntentFilter(AppConfig.ACTION_WX_PAY);
		registerAppReceiver(myWxpayReceiver, intentFilter);

		// 设置支付方式监听
		rg_pay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
				switch (checkId) {
				case R.id.account_balance_radiobtn_pay:
					pay_type = 2;
					break;
				case R.id.account_balance_radiobtn_weixin_pay:
					pay_type = 3;
					break;
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myWxpayReceiver); // 解除微信支付监听
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_account_balance;
	}

	@Override
	protected void initialized() {
		df = new DecimalFormat("###0.00");
		recharge = new Recharge();
		balance = Float.parseFloat(application.getUserInfo().get("balance"));
		// Formats with two decimals, e.g. 12.5 shows as 12.50元; a formatted value of ".00" is
		// shown as 0 instead.
		tvBalance.setText((df.format(balance).equals(".00") ? "0" : df.format(balance)) + "元");
	}

	@Override
	protected void requestData() {}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.account_balance_btn_pay:
			// Accepts digits with an optional decimal part, or a fraction with a leading dot:
			// "12", "12.", "12.5" and ".5" pass, while "", "-3" and "1e2" are rejected, so
			// parseFloat below gets a number it can read.
			if (!etxtMoney.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+")) {
				showDialog("提示", "请输入正确的充值金额");
			} else if (pay_type == 0) {
				showDialog("提示", "请选择支付方式");
			} else {
				showProgressDialog();
				// Stored before paying because the later callbacks send and add this amount, not
				// the text field's current value.
				rechargeMoney = Float.parseFloat(etxtMoney.getText().toString());
				switch (pay_type) {
				case 2:
					AliPay aliPay = new AliPay("账户充值", "充值金额", etxtMoney.getText().toString(), null, this);
					aliPay.pay();
					break;
				case 3:
					WxPay wxPay = new WxPay("充值金额", etxtMoney.getText().toString(), null, null);
					wxPay.pay();
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onComplete(String url, String jsonStr) {
		Map<String, String> respond = JSONUtils.parseKeyAndValueToMap(jsonStr);
		if (null != respond) {
			showDialog("提示", respond.get("message"));
		}

		Map<String, String> userInfo = application.getUserInfo();
		// The balance is updated locally rather than re-read from the server: 10 plus a 5.5 top-up
		// shows 15.50元 and stores "15.5".
		balance += rechargeMoney;
		tvBalance.setText((df.format(balance).equals(".00") ? "0" : df.format(balance)) + "元");
		userInfo.put("balance", balance + "");
		application.setUserInfo(userInfo);
		etxtMoney.setText("");
		super.onComplete(url, jsonStr);
	}

	@Override
	public void onComplete() {
		showProgressDialog();
		recharge.addRecharge(application.getUserInfo().get("m_id"), "YOUR_RECHARGE_KEY", rechargeMoney
				+ "", "0", "1", this);
	}

	@Override
	public void onFailure() {
		removeProgressDialog();
	}

	@Override
	public void onProcessing() {}
}
