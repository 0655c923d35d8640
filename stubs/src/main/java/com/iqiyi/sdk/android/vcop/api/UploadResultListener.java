// Stand-in for iQiyi's VCOP upload SDK (see VCOPClient): what an upload reports.
package com.iqiyi.sdk.android.vcop.api;

import android.os.Bundle;

public interface UploadResultListener {
	void onProgress(String fileId, int percent);

	/** values holds "code": VCOPClient.CODE_SUCCESS when the server has the whole file. */
	void onFinish(String fileId, Bundle values);

	void onError(VCOPException e);
}
