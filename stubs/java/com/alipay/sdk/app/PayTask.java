/*
 * Stand-in for the Alipay SDK's payment task. There is no Alipay here, so every payment ends
 * unpaid: the answer's resultStatus is 6001, the user left the payment.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String payInfo) {
		return "resultStatus={6001};memo={支付未完成};result={}";
	}

	public String getVersion() {
		return "stand-in";
	}
}
