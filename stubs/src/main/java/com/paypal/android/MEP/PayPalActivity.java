package com.paypal.android.MEP;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for PayPal's checkout screen (outside billing code): no PayPal account can pay here, so
 * it tells the checkout's delegate the payment was cancelled and closes.
 */
public class PayPalActivity extends Activity {
	static final String EXTRA_DELEGATE = "delegate";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PayPalResultDelegate delegate = (PayPalResultDelegate) getIntent().getSerializableExtra(EXTRA_DELEGATE);
		delegate.onPaymentCanceled("CANCELED");
		setResult(RESULT_CANCELED);
		finish();
	}
}
