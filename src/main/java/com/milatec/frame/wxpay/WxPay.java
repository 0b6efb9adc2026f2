/*
 * Runs a WeChat payment off the main thread: the constructor captures the top activity from
 * AppManager, pay starts a new thread that calls PayClient.pay, and the returned code is broadcast
 * from the main thread. The broadcast is limited to this app's package, so a receiver registered
 * through BaseAty.registerAppReceiver can receive it.
 */
package com.milatec.frame.wxpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.milatec.frame.tool.AppManager;
import com.milatec.shakefox.config.AppConfig;
import com.tencent.mm.sdk.pay.PayClient;

/**
 * 微信支付：把请求交给微信支付SDK，结果以广播AppConfig.ACTION_WX_PAY发出，int值errorCode为0表示支付成功。
 */
public class WxPay implements Runnable {

	private String body;
	private String totalFee;
	private String outTradeNo;
	private Activity activity;

	/**
	 * @param body 商品描述
	 * @param totalFee 金额（元）
	 * @param outTradeNo 订单号，可为空
	 * @param attach 附加数据，可为空
	 */
	public WxPay(String body, String totalFee, String outTradeNo, String attach) {
		this.body = body;
		this.totalFee = totalFee;
		this.outTradeNo = outTradeNo;
		activity = AppManager.getInstance().getTopActivity();
	}

	public void pay() {
		new Thread(this).start();
	}

	@Override
	public void run() {
		final int errorCode = new PayClient(activity).pay(body, totalFee, outTradeNo);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(AppConfig.ACTION_WX_PAY);
				// Restricts delivery to receivers in this app.
				intent.setPackage(activity.getPackageName());
				intent.putExtra("errorCode", errorCode);
				activity.sendBroadcast(intent);
			}
		});
	}
}
