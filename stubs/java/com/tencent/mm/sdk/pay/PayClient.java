/*
 * Stand-in for the WeChat Pay SDK. There is no WeChat here, so every payment ends unpaid: pay()
 * answers the error code -2, the user left the payment (0 would mean paid).
 */
package com.tencent.mm.sdk.pay;

import android.content.Context;

public class PayClient {

	public PayClient(Context context) {
	}

	public int pay(String body, String totalFee, String outTradeNo) {
		return -2;
	}
}
