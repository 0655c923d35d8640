/*
 * Asks the SDK server for a user's balance and keeps the server's string for getBalanceInCent.
 */
package com.bw.gamecomb.lite.remote;

import com.bw.gamecomb.lite.model.CommnReq;
import com.bw.gamecomb.lite.model.CommnResp;
import com.bw.gamecomb.lite.service.BaseRequest;

/**
 * Queries a user's balance with the SDK server.
 */
public class BwBalanceLite extends BaseRequest {
	private String balanceInCent;

	/** @return the answer's code, 10042 when the balance was found */
	public int balance(String userName) {
		// Reset first, so -1 is returned unless request sets another code.
		code = -1;
		CommnResp rsp = request("/balance", new CommnReq().put("userName", userName), CommnResp.class);
		if (rsp != null) {
			// Null when the answer has no balance entry. Left unchanged when there is no answer at
			// all.
			balanceInCent = rsp.data.get("balance");
		}
		return code;
	}

	public String getBalanceInCent() {
		return balanceInCent;
	}
}
