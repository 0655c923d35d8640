// Stand-in for iQiyi's VCOP upload SDK (see VCOPClient): one upload that has not completed.
package com.iqiyi.sdk.android.vcop.qichuan;

import java.util.Map;

public class UploadInfor {
	private final String fileId;
	private final String filePath;
	public final Map<String, String> metadata;
	/** Bytes the server has taken. */
	public volatile long uploaded;
	/** Raised by each start, pause and cancel: a transfer goes on only while it still holds its run. */
	public volatile int run;

	public UploadInfor(String fileId, String filePath, Map<String, String> metadata) {
		this.fileId = fileId;
		this.filePath = filePath;
		this.metadata = metadata;
	}

	public String getFileiId() {
		return fileId;
	}

	public String getFilePath() {
		return filePath;
	}
}
