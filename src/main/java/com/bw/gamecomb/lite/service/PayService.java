/*
 * Charges an account from a charge token and returns the amount charged.
 */
package com.bw.gamecomb.lite.service;

import com.bw.gamecomb.lite.model.CommnReq;
import com.bw.gamecomb.lite.model.CommnResp;

/**
 * Charges an account with the SDK server from the token of a paid order.
 */
public class PayService extends BaseRequest {
	/** @return the amount charged in cents, -1 when the server charged nothing */
	public int pay(String appId, String appKey, String account, String chargeToken) {
		CommnResp rsp = request("/pay", new CommnReq().put("appId", appId).put("appKey", appKey)
				.put("account", account).put("chargeToken", chargeToken), CommnResp.class);
		// Only code 0 counts. On that code, the amount entry must be a decimal integer or parseInt
		// throws NumberFormatException.
		return rsp != null && rsp.getCode() == 0 ? Integer.parseInt(rsp.data.get("amount")) : -1;
	}
}
