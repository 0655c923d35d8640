/*
 * Base for service calls. request() turns a request model into JSON, encodes and encrypts it, and
 * posts it to an endpoint chosen from SdkConfig. On HTTP 200 it decrypts, decodes and parses the
 * reply into the given response class. The parsed code and message are kept in fields that callers
 * read afterwards through getCode() and getMsg().
 */
package com.bw.gamecomb.lite.service;

import com.bw.gamecomb.lite.SdkConfig;
import com.bw.gamecomb.lite.util.CryptoUtil;
import com.bw.gamecomb.lite.util.HttpClient2;
import com.bw.gamecomb.lite.util.JsonUtil;
import com.bw.gamecomb.lite.util.Logger;
import com.bw.gamecomb.lite.model.CommnReq;
import com.bw.gamecomb.lite.model.CommnResp;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.util.Hashtable;
import java.util.Map;

public abstract class BaseRequest {
	protected int code;
	protected String msg;
	
	private static final String[] baseUrls = {
		"http://portal.example",
		"http://en.portal.example",
		"http://us.portal.example",
		"http://tw.portal.example"

	};

	public static String directUrl = "http://203.0.113.10:80"; // 备用IP，不使用域名
	
	// 构造请求的URL
	private String buildUrl(String action) {
		// status indexes baseUrls, and values past the end fall back to entry 0: status 3 picks
		// the fourth URL and status 7 the first. The direct-IP flag overrides this choice
		// entirely.
		int index = SdkConfig.getInstance().getStatus();
		if (index >= baseUrls.length) {
			index = 0;
		}
		if (!SdkConfig.getInstance().isDirectIp()) {
			return baseUrls[index] + action;
		} else {
			return directUrl + action;
		}
	}
	
	// 加密请求数据
	static byte[] encrypt(byte[] bytes)
			throws GeneralSecurityException {
		// The two steps are applied as encode then encrypt, and decrypt() undoes them in reverse
		// order, decrypt then decode.
		byte[] data = CryptoUtil.encode(bytes, 0, bytes.length);
		return CryptoUtil.encrypt(data, 0, data.length);
	}

	// 解密返回数据
	static byte[] decrypt(byte[] bytes)
			throws GeneralSecurityException {
		byte[] data = CryptoUtil.decrypt(bytes, 0, bytes.length);
		return CryptoUtil.decode(data, 0, data.length);
	}
	
	protected int getCode(){
		return code;
	}
	
	protected CommnResp request(String action, CommnReq req, Class<?> clazz) {
		CommnResp rsp = null;
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			String reqJson = JsonUtil.toJson(req);
			Logger.debug("[REQUEST-->]" + reqJson);
			byte[] input = encrypt(reqJson.getBytes("UTF-8"));

			Map<String, String> requestProperty = new Hashtable<String, String>();
			String locale = SdkConfig.getInstance().getLanguage();
			if (locale != null && locale.length() > 0) {
				requestProperty.put("Accept-Language", locale);
			}
			requestProperty.put("Content-Type", "application/octet-stream");

			int responseCode = HttpClient2.post(buildUrl(action),
					requestProperty, input, os);
			Logger.debug("[resp-->]" + "status = " + responseCode);
			// On any other status, or on any exception, rsp stays null and code and msg keep their
			// previous values, so callers must null-check the return.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				String respJson = new String(decrypt(os.toByteArray()), "UTF-8");
				Logger.debug("[RESPONSE-->]" + respJson);
				rsp = (CommnResp) JsonUtil.fromJson(respJson, clazz);
				this.code = rsp.getCode();
				this.msg = rsp.getMsg();
			}
			os.close();
		} catch (Exception e) {
			if (Logger.DEBUG) {
				e.printStackTrace();
			}
		}
		return rsp;
	}
	
	public String getMsg(){
		return msg;
	}
}
