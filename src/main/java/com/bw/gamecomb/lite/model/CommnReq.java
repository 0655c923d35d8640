/*
 * Builds the parameter map of an SDK server request. Each request starts with the app and device
 * ids, and callers chain put to add their own values.
 */
package com.bw.gamecomb.lite.model;

import com.bw.gamecomb.lite.SdkConfig;
import com.bw.gamecomb.lite.util.SDKHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * A request to the SDK server: {"params":{...}} with the app and device ids and the call's own values.
 */
public class CommnReq {
	private final Map<String, Object> params = new HashMap<String, Object>();

	/**
	 * These values are read from SdkConfig and SDKHelper at construction. Any that is null is
	 * skipped by put.
	 */
	public CommnReq() {
		put("appId", SdkConfig.getInstance().getAppId());
		put("appKey", SdkConfig.getInstance().getAppKey());
		put("udid", SDKHelper.getUDID());
		put("uuid", SDKHelper.getUUID());
		put("os", SDKHelper.getOsAndVersion());
	}

	/** Adds a value; null is left out. */
	public CommnReq put(String key, Object value) {
		if (value != null) {
			// A later put with the same key replaces the earlier value, so a caller can override a
			// default such as appId.
			params.put(key, value);
		}
		return this;
	}

	public Map<String, Object> getParams() {
		// Returns the live map itself, not a copy.
		return params;
	}
}
