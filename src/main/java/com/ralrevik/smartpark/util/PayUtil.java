package com.ralrevik.smartpark.util;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

/**
 * Pays an order through Alipay. The constructor starts the payment at once on a background
 * thread; the listener is called back on the main thread.
 */
public class PayUtil {

	public interface onPayListener {
		/** result: the result part of Alipay's answer, which the server checks. */
		void OnSuccess(String result);

		void OnFail(String msg);
	}

	/**
	 * @param orderkey the order number
	 * @param title the subject shown in Alipay
	 * @param content the order's description
	 * @param money the amount in yuan, as text
	 */
	public PayUtil(final Activity activity, String orderkey, String title, String content,
			String money, final onPayListener listener) {
		final String orderInfo = "out_trade_no=\"" + orderkey + "\"&subject=\"" + title
				+ "\"&body=\"" + content + "\"&total_fee=\"" + money
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String answer = new PayTask(activity).pay(orderInfo, true);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if ("9000".equals(field(answer, "resultStatus"))) {
							listener.OnSuccess(field(answer, "result"));
						} else {
							String memo = field(answer, "memo");
							listener.OnFail(memo.length() > 0 ? memo : "支付失败");
						}
					}
				});
			}
		}).start();
	}

	/** Reads key's value from an answer of the form "resultStatus={..};result={..};memo={..}". */
	private static String field(String answer, String key) {
		int start = answer == null ? -1 : answer.indexOf(key + "={");
		if (start < 0) {
			return "";
		}
		start += key.length() + 2;
		int end = answer.indexOf("};", start);
		if (end < 0) {
			end = answer.lastIndexOf('}');
		}
		return end < start ? "" : answer.substring(start, end);
	}
}
