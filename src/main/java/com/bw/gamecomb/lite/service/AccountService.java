/*
 * Sends the account requests to the SDK server. login returns the parsed answer itself. activate
 * and gameServerLogin go through send, which presets code to a failure value so that value is
 * returned when no answer replaces it.
 */
package com.bw.gamecomb.lite.service;

import com.bw.gamecomb.lite.model.CommnReq;
import com.bw.gamecomb.lite.model.CommnResp;

/**
 * The account requests of the SDK server: login, device activation and game server login.
 */
public class AccountService extends BaseRequest {
	/** Without an answer: activation (10011 done) and game server login (10013 done) failed. */
	static final int ACTIVATION_FAILED = 10012, GAME_SERVER_LOGIN_FAILED = 10014;

	/**
	 * code is set before request. If the request leaves code alone, the caller gets failCode;
	 * otherwise it gets whatever request stored there.
	 */
	private int send(String action, CommnReq req, int failCode) {
		code = failCode;
		request(action, req, CommnResp.class);
		return code;
	}

	/** @return the answer (code 10023 with userId, userNumId and sign), null without one */
	public CommnResp login(String userName, String password, String securityCheck) {
		return request("/login", new CommnReq().put("userName", userName).put("password", password)
				.put("securityCheck", securityCheck), CommnResp.class);
	}

	public int activate() {
		// Carries only the default app and device ids that every CommnReq holds.
		return send("/activate", new CommnReq(), ACTIVATION_FAILED);
	}

	public int gameServerLogin(String userId, String zone) {
		return send("/gameServerLogin", new CommnReq().put("userId", userId).put("zone", zone), GAME_SERVER_LOGIN_FAILED);
	}
}
