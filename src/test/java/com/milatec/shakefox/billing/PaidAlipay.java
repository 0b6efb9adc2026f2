package com.milatec.shakefox.billing;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only switch of the Alipay stand-in to paid. Use with
 * {@code @Config(shadows = PaidAlipay.class, instrumentedPackages = "com.alipay.sdk")}.
 */
@Implements(PayTask.class)
public class PaidAlipay {

	@Implementation
	protected String pay(String payInfo) {
		return "resultStatus={9000};memo={};result={}";
	}
}
