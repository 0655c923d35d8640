/*
 * Queries the balance and turns the answer into cents.
 */
package com.bw.gamecomb.lite.service;

import com.bw.gamecomb.lite.model.CommnReq;
import com.bw.gamecomb.lite.model.CommnResp;

/**
 * Queries this device's balance with the SDK server.
 */
public class BalanceService extends BaseRequest {
	/** @return the balance in cents, -1 when the server gave none */
	public int queryBalance(String appId, String appKey) {
		CommnResp rsp = request("/balance", new CommnReq().put("appId", appId).put("appKey", appKey), CommnResp.class);
		// Only code 10042 counts. On that code, a missing or non-numeric balance makes parseInt
		// throw NumberFormatException instead of returning -1.
		return rsp != null && rsp.getCode() == 10042 ? Integer.parseInt(rsp.data.get("balance")) : -1;
	}
}
