/*
 * Pulls the value inside resultStatus={...} out of a semicolon-separated result string;
 * getResultStatus returns null when the input is empty or has no such part.
 */
package com.milatec.frame.alipay;

import android.text.TextUtils;

/**
 * 支付宝SDK的支付结果，如 resultStatus={9000};memo={};result={...}
 */
public class PayResult {

	private String resultStatus;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				// For the part resultStatus={9000} this strips the prefix and the closing brace,
				// leaving 9000.
				resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
