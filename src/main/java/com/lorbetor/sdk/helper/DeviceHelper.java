/*
 * Builds a device identifier by joining the telephony device ID and the Android ID with a hyphen.
 */
package com.lorbetor.sdk.helper;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceHelper {
	public static String getDeviceId(Context context){
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		
		String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);  
		// An empty or missing Android ID becomes "0", and a null telephony ID shows up as the text
		// null in the result.
		if (TextUtils.isEmpty(androidID)) {
			androidID = "0";
		}
		
		return imei + "-" + androidID;
	}
}
