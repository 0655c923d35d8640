// Stand-in for the WeChat open SDK: a shared message (title, description, thumbnail and one media
// object) as it is written into the request's Bundle.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXMediaMessage {

	public interface IMediaObject {
		void toBundle(Bundle bundle);
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	void toBundle(Bundle bundle) {
		bundle.putString("message_title", title);
		bundle.putString("message_description", description);
		bundle.putByteArray("message_thumb", thumbData);
		if (mediaObject != null) {
			mediaObject.toBundle(bundle);
		}
	}
}
