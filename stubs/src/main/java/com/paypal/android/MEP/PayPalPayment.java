package com.paypal.android.MEP;

import java.math.BigDecimal;

/**
 * Stand-in for PayPal's MEP library (outside billing code): the payment a checkout is for.
 */
public class PayPalPayment {
	String currencyType, recipient, merchantName, customID, ipnUrl, memo;
	BigDecimal subtotal;
	int paymentType;

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public void setSubtotal(BigDecimal subtotal) {
		this.subtotal = subtotal;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setCustomID(String customID) {
		this.customID = customID;
	}

	public void setIpnUrl(String ipnUrl) {
		this.ipnUrl = ipnUrl;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
