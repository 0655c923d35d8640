// Stand-in for the Weibo share SDK: the app's handle on the installed Weibo (see WeiboShareSDK).
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {
	boolean registerApp();

	boolean isWeiboAppInstalled();

	boolean sendRequest(SendMultiMessageToWeiboRequest request);
}
