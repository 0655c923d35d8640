/*
 * Writes debug and error logs under one shared tag, with the caller's sub-tag prefixed to each
 * message, and isDebug gates both.
 */
package com.lorbetor.sdk.utils;

import android.util.Log;

public class LOG {
	private static final boolean isDebug = true;
	private static final String TAG = "KaKaSDK";

	public static void d(String subTag, String msg) {
		if (isDebug)
			Log.d(TAG, subTag + ": " + msg);
	}

	public static void e(String subTag, String msg) {
		if (isDebug)
			Log.e(TAG, subTag + ": " + msg);
	}
}
