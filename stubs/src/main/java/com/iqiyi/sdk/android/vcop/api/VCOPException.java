// Stand-in for iQiyi's VCOP upload SDK (see VCOPClient): a failed upload request, with the server's
// HTTP status (0 when the server could not be reached).
package com.iqiyi.sdk.android.vcop.api;

public class VCOPException extends Exception {
	private final int statusCode;

	public VCOPException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
