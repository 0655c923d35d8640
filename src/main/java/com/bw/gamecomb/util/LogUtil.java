/*
 * Writes info and debug messages to the Android log under the tag "GameComb", and writes nothing
 * while LOG_ENABLE is false.
 */
package com.bw.gamecomb.util;

import android.util.Log;

public final class LogUtil {
	/**
	 * Public and writable, and read on every call, so a change takes effect at once.
	 */
	public static boolean LOG_ENABLE = true;
	private static final String TAG = "GameComb";

	public static void i(String msg) {
		if (LOG_ENABLE) Log.i(TAG, msg);
	}

	public static void d(String msg) {
		if (LOG_ENABLE) Log.d(TAG, msg);
	}
}
