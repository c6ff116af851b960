// Stands in for the Alipay SDK's PayTask (no payment service here): a billing stand-in that answers unpaid unless a test says paid.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Pays an order. Answers "cancelled by the user" (resultStatus 6001) unless a test's own call
 * {@link #setTestPaid}(true) makes it answer paid (resultStatus 9000, result = the order info with
 * &success="true"). Meant to run off the main thread, as the real payment would block.
 */
public class PayTask {
	private static volatile boolean testPaid;

	/** Test hook: whether later payments succeed. */
	public static void setTestPaid(boolean paid) {
		testPaid = paid;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (testPaid) {
			return "resultStatus={9000};result={" + orderInfo + "&success=\"true\"};memo={}";
		}
		return "resultStatus={6001};result={};memo={用户取消}";
	}
}
