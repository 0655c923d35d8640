// Stand-in for the Weibo share SDK: a message of an image and a web page, as it is written into the
// Bundle handed to the Weibo app.
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public class WeiboMultiMessage {
	public ImageObject imageObject;
	public WebpageObject mediaObject;

	public void toBundle(Bundle bundle) {
		if (imageObject != null) {
			bundle.putByteArray("image", imageObject.imageData);
		}
		if (mediaObject != null) {
			bundle.putString("webpage_id", mediaObject.identify);
			bundle.putString("webpage_title", mediaObject.title);
			bundle.putString("webpage_description", mediaObject.description);
			bundle.putString("webpage_url", mediaObject.actionUrl);
			bundle.putString("webpage_text", mediaObject.defaultText);
			bundle.putByteArray("webpage_thumb", mediaObject.thumbData);
		}
	}
}
