package com.milatec.shakefox.billing;

import com.tencent.mm.sdk.pay.PayClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only switch of the WeChat Pay stand-in to paid. Use with
 * {@code @Config(shadows = PaidWxPay.class, instrumentedPackages = "com.tencent.mm.sdk")}.
 */
@Implements(PayClient.class)
public class PaidWxPay {

	@Implementation
	protected int pay(String body, String totalFee, String outTradeNo) {
		return 0;
	}
}
