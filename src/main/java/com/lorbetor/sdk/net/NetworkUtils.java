/*
 * Static helpers that ask the system ConnectivityManager about the current connection: whether
 * Wi-Fi is connected, whether any network is connected, whether the active connection is something
 * other than Wi-Fi, and a lowercase label for the active network. Each call looks the service up
 * again from the given Context and keeps no state.
 */
package com.lorbetor.sdk.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
	private static final String TAG = "NetworkUtils";
	
	/**
	 * wifi是否已连接
	 */
	public static boolean isWifiEnabled(Context activity) {
		ConnectivityManager connManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Reads the Wi-Fi network's own state rather than the active network's.
		return mWifi.isConnected();
	}

	/**
	 * 判断网络是否打开
	 */
	public static boolean isNetWorkEnable(Context whichActivity) {

		boolean ret = false;
		ConnectivityManager cwjManager = (ConnectivityManager) whichActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager != null) {
			NetworkInfo info = cwjManager.getActiveNetworkInfo();
			if (null != info && info.isConnected()) {
				ret = true;
			}
		}
		return ret;

	}
	
	/**
	 * 判断是否是2G，3G网
	 */
	public static boolean is2G3GEnabled(Context whichActivity){
		ConnectivityManager connectMgr = (ConnectivityManager) whichActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mobNetInfo = connectMgr.getActiveNetworkInfo();

		if (mobNetInfo == null || !mobNetInfo.isConnected()) {
			return false;
		} else {
			// Any connected active network other than Wi-Fi counts as 2G/3G here, so other
			// non-Wi-Fi types also return true.
			if (mobNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 获取网络类型
	 */
	public static String getNetWorkType(Context context) {
		String netType = null;

		// 联网状态判断
		String NETTYPE_MOBILE = "MOBILE";
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo network = cm.getActiveNetworkInfo();
			if (network != null) {
				String netTypeName = network.getTypeName();
				if (netTypeName != null) {
					// 移动网络时取接入点名称
					if (netTypeName.contains(NETTYPE_MOBILE)) {
						// On mobile networks the extra info (the access point name) replaces the
						// type name, and a null one makes the method return null; Wi-Fi yields
						// "wifi".
						netTypeName = network.getExtraInfo();
					}
					if (netTypeName != null)
						netType = netTypeName.toLowerCase();
				}
			}
		}
		return netType;
	}
}
