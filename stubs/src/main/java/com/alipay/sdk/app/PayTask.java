package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (outside billing code that can't be had here). No Alipay
 * client runs on this machine, so pay() answers as a cancelled payment (6001) unless a test's own
 * call to setResultStatus chose the status of the next payment (9000 paid, other codes failed).
 */
public class PayTask {
	private static String nextStatus = "6001";

	public static synchronized void setResultStatus(String status) {
		nextStatus = status;
	}

	public PayTask(Activity activity) {
	}

	/** Answers in the form resultStatus={code};memo={text};result={...}. */
	public String pay(String orderInfo) {
		// Ignores orderInfo and shows nothing, unlike Alipay's PayTask, which has the user pay it.
		String status;
		synchronized (PayTask.class) {
			status = nextStatus;
			nextStatus = "6001";
		}
		String memo = "9000".equals(status) ? "paid" : "6001".equals(status) ? "cancelled by user" : "payment failed";
		return "resultStatus={" + status + "};memo={" + memo + "};result={}";
	}
}
