/*
 * Adds the paid value to a purchase; BwPayTask sends it as payValue.
 */
package com.bw.gamecomb.lite.remote;

/**
 * A consume that may need a top-up first: payValue is the value paid, in cents.
 */
public class PaymentInfo extends ConsumeInfo {
	public int payValue;
}
