/*
 * Holds process-wide SDK settings in one lazily created instance. init() checks and stores the app
 * credentials and the direct-IP switch, then initialises the helper and the HTTP client with the
 * context. setState() records the server state and the language. Request code reads the status,
 * language and direct-IP flag to pick its endpoint and headers, and tasks read the app id and key,
 * so init() must run before any request.
 */
package com.bw.gamecomb.lite;

import android.content.Context;

import com.bw.gamecomb.account.GcAccount;
import com.bw.gamecomb.lite.util.HttpClient2;
import com.bw.gamecomb.lite.util.SDKHelper;

public class SdkConfig {
	private String appId;
	private String appKey;

	// 默认走域名。
	private boolean directIp = false;

	private int status = 0; // 当前状态

	private String language = null;

	private SdkConfig() {
	}

	private static SdkConfig instance = null;

	public static SdkConfig getInstance() {
		if (instance == null) {
			instance = new SdkConfig();
		}
		return instance;
	}

	public void setState(int state, String language) {
		// Negative states are stored as 0, so status is always a non-negative index; BaseRequest
		// maps values past its URL table to the first entry.
		this.status = (state < 0) ? 0 : state;
		this.language = language;
	}
	
	// directIp为true时使用备用IP地址，否则使用域名
	public void init(Context context, String appId, String appkey, boolean directIp) {
		// Empty strings count as missing, and nothing is stored when any argument fails the check.
		if (appId == null || appId.equals("") || appkey == null
				|| appkey.equals("") || context == null) {
			throw new IllegalArgumentException("invalid init() params.");
		}
		this.appId = appId;
		this.appKey = appkey;
		this.directIp = directIp;

		SDKHelper.init(context);
		// 初始化HttpClient2
		HttpClient2.init(context);
	}

	public int getStatus() {
		return status;
	}

	public String getLanguage() {
		return language;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public boolean isDirectIp() {
		return directIp;
	}
	
	private static final String[] loadingMessages = {"处理中,请稍候...","Loading...","處理中,請稍候..."};

	/**
	 * The status picks a default text, and a recognised language then overrides it: status
	 * SERVER_TAIWAN with LANGUAGE_ENGLISH_AMERICA yields "Loading...". An unknown status with no
	 * matching language gives entry 0.
	 */
	public String getLoadingMessage() {
		String message = loadingMessages[0];
		switch (status) {
		case GcAccount.SERVER_NORTH_AMERICA:
			message = loadingMessages[1];
			break;
		case GcAccount.SERVER_OVERSEA:
			message = loadingMessages[1];
			break;
		case GcAccount.SERVER_MAINLAND:
			message = loadingMessages[0];			
			break;
		case GcAccount.SERVER_TAIWAN:
			message = loadingMessages[2];
			break;
		}

		if (language != null) {
			if (language.equals(GcAccount.LANGUAGE_CHINESE_SIMPLIFIED)) {
				message = loadingMessages[0];
			} else if (language.equals(GcAccount.LANGUAGE_ENGLISH_AMERICA)) {
				message = loadingMessages[1];
			} else if (language.equals(GcAccount.LANGUAGE_CHINESE_TRADITIONAL)) {
				message = loadingMessages[2];
			}
		} 
		return message;
	}
}
