package com.paypal.android.MEP;

/**
 * Stand-in for PayPal's MEP library (outside billing code): receives the result of a checkout.
 */
public interface PayPalResultDelegate {
	void onPaymentSucceeded(String payKey, String paymentStatus);

	void onPaymentFailed(String paymentStatus, String correlationID, String payKey, String errorID, String errorMessage);

	void onPaymentCanceled(String paymentStatus);
}
