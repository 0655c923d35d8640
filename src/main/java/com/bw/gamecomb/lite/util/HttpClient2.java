/*
 * Posts a byte body over HttpURLConnection and copies a 200 answer into the caller's stream,
 * returning the status for the caller to judge. init sets the User-Agent once from the package
 * name and OS; before init the bare default is sent.
 */
package com.bw.gamecomb.lite.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class HttpClient2 {
	private static String userAgent = "GameComb";

	public static void init(Context context) {
		userAgent = "GameComb " + context.getPackageName() + " " + SDKHelper.getOsAndVersion();
	}

	/**
	 * Posts body to url and copies a 200 answer's body to out.
	 * @return the HTTP status
	 */
	public static int post(String url, Map<String, String> headers, byte[] body, OutputStream out) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// 15-second limits for connecting and for each read. A timeout surfaces as an
			// IOException.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("User-Agent", userAgent);
			// Caller headers are set after User-Agent, so a caller header of that name replaces
			// it.
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			int status = conn.getResponseCode();
			// On any other status, out is left untouched and the error body is not read.
			if (status == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
			}
			return status;
		} finally {
			// Runs on every path, including exceptions.
			conn.disconnect();
		}
	}
}
