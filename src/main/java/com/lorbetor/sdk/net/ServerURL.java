package com.lorbetor.sdk.net;

/**
 * Builds endpoint URLs by appending a page name to the public, mutable SERVER_HOST, so reassigning
 * it redirects every endpoint.
 */
public class ServerURL {
	private static final String TAG = "ServerURL";

	public static String SERVER_HOST = "http://www.videoshare.example/dsfh";
	
	public static String getUploadServer() {
		return SERVER_HOST + "/m_sdk_up.html";
	}
	
	/**
	 * 统计接口
	 * 
	 */
	public static String getStatisticsServer() {
		return SERVER_HOST + "/m_act.html";
	}
	
	/**
	 * 用户行为接口
	 */
	public static String getUserActionServer() {
		return SERVER_HOST + "/m_act.html";
	}
}
