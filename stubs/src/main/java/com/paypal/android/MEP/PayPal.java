package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * Stand-in for PayPal's MEP library (outside billing code that can't be had here): checkout gives
 * the intent of the stand-in PayPalActivity (with the payment's "subtotal"), which answers the
 * delegate as cancelled (unpaid).
 */
public class PayPal {
	private static PayPal instance;
	private String language;

	public static PayPal initWithAppID(Context context, String appId, int server) {
		// Ignores appId and server, which MEP uses to pick the app and PayPal environment.
		instance = new PayPal();
		return instance;
	}

	public static PayPal getInstance() {
		return instance;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public Intent checkout(PayPalPayment payment, Context context, PayPalResultDelegate delegate) {
		return new Intent(context, PayPalActivity.class).putExtra(PayPalActivity.EXTRA_DELEGATE, (Serializable) delegate)
				.putExtra("subtotal", payment.subtotal);
	}
}
