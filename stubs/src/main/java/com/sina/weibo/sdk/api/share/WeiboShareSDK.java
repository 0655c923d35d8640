// Stand-in for the Weibo share SDK, which no registry serves. The handle asks the package manager
// whether Weibo (com.sina.weibo) is installed and hands each request, written into a Bundle, to the
// Weibo app in an Intent.
package com.sina.weibo.sdk.api.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class WeiboShareSDK {
	public static final String WB_PACKAGE = "com.sina.weibo";
	public static final String ACTION_REQ = WB_PACKAGE + ".SDK_REQ";

	public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey, boolean needDownload) {
		// needDownload is ignored, while the real SDK, given true, offers to download a missing
		// Weibo.
		return new IWeiboShareAPI() {
			private boolean registered;

			@Override
			public boolean registerApp() {
				registered = isWeiboAppInstalled();
				return registered;
			}

			@Override
			public boolean isWeiboAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WB_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
				if (!registered || !isWeiboAppInstalled()) {
					return false;
				}
				Bundle bundle = new Bundle();
				bundle.putString("app_key", appKey);
				bundle.putString("transaction", request.transaction);
				request.multiMessage.toBundle(bundle);
				Intent intent = new Intent(ACTION_REQ).setPackage(WB_PACKAGE).putExtras(bundle)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
					return true;
				} catch (ActivityNotFoundException e) {
					return false;
				}
			}
		};
	}
}
