/*
 * Creates Apache HttpClient instances with a fixed connect timeout and a fixed socket read
 * timeout.
 */
package com.lorbetor.sdk.net;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientFactory {
	/**
	 * Values are in milliseconds: 15 000 ms to connect and 30 000 ms of silence on the socket.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int SO_TIMEOUT = 30 * 1000;

	public static HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		// Each call builds a new client, so no connections are shared between callers.
		return new DefaultHttpClient(params);
	}
}
