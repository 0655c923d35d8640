// Stand-in for the WeChat open SDK: a web page link to share.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;

	@Override
	public void toBundle(Bundle bundle) {
		bundle.putString("message_webpage_url", webpageUrl);
	}
}
