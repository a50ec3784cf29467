/*
 * Extracts the resultStatus value from a raw payment result. It splits on semicolons and keeps the
 * text between "resultStatus={" and the closing brace; for example, "resultStatus={9000};memo={}"
 * gives "9000". Null input or no matching part leaves the status null.
 */
package com.talletia.weidian.pay.alipay;

/**
 * 支付宝支付结果，形如 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus={") && resultParam.endsWith("}")) {
				resultStatus = resultParam.substring("resultStatus={".length(), resultParam.length() - 1);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
