/*
 * Logs under one tag. debug lines appear only while DEBUG is on, which starts from
 * LogUtil.LOG_ENABLE; error lines always appear.
 */
package com.bw.gamecomb.lite.util;

import android.util.Log;

import com.bw.gamecomb.util.LogUtil;

public final class Logger {
	public static boolean DEBUG = LogUtil.LOG_ENABLE;
	private static final String TAG = "GcSdkLite";

	public static void debug(String msg) {
		if (DEBUG) Log.d(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}
}
