/*
 * Holds the Android id and a per-install UUID, both filled by init. Until init runs, the getters
 * return empty strings.
 */
package com.bw.gamecomb.lite.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.bw.gamecomb.util.Util;

import java.util.UUID;

/**
 * Device and install ids sent to the SDK server and its pages.
 */
public final class SDKHelper {
	private static String androidId = "";
	private static String uuid = "";

	public static void init(Context context) {
		androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Settings can return null; an empty string lets the later length checks work.
		if (androidId == null) {
			androidId = "";
		}
		// 每次安装一个UUID
		uuid = Util.getProperty(context, "SDK.uuid", "");
		// The UUID is made only when none is stored, then saved with Util.setProperty, so later
		// inits read back the same value.
		if (uuid.length() == 0) {
			uuid = UUID.randomUUID().toString();
			Util.setProperty(context, "SDK.uuid", uuid);
		}
	}

	public static String getOsAndVersion() {
		return "android" + Build.VERSION.RELEASE;
	}

	/** The device: its Android id, or the install's UUID where it has none. */
	public static String getUDID() {
		// Example: with no Android id, the UDID equals the install's UUID.
		return androidId.length() > 0 ? androidId : uuid;
	}

	public static String getUUID() {
		return uuid;
	}

	public static String getAndroidId() {
		return androidId;
	}
}
