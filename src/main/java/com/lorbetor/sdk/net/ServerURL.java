package com.lorbetor.sdk.net;

public class ServerURL {
	private static final String TAG = "ServerURL";

	public static String SERVER_HOST = "http://www.videoshare.example/dsfh";
	
	public static String getUploadServer() {

		StringBuilder urlTemp = new StringBuilder();
		urlTemp.append(SERVER_HOST + "/m_sdk_up.html");

		return urlTemp.toString();
	}
	
	/**
	 * 统计接口
	 * 
	 */
	public static String getStatisticsServer() {

		StringBuilder urlTemp = new StringBuilder();
		urlTemp.append(SERVER_HOST + "/m_act.html");

		return urlTemp.toString();
	}
	
	/**
	 * 用户行为接口
	 */
	public static String getUserActionServer() {

		StringBuilder urlTemp = new StringBuilder();
		urlTemp.append(SERVER_HOST + "/m_act.html");

		return urlTemp.toString();
	}
}
