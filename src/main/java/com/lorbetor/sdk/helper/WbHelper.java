/*
 * Builds Weibo share messages with an image and a webpage part and sends them through the Weibo
 * share API. Each getInstance call makes a new helper for the given Context; the app is registered
 * only when the Weibo client is installed. The path overload decodes a file and uses that bitmap
 * as the thumbnail at full size. The bitmap overload scales the image to a 150x150 thumbnail and
 * recycles the source.
 */
package com.lorbetor.sdk.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.lorbetor.sdk.utils.LOG;

public class WbHelper
{
	private static final String TAG = "WbHelper";
	private static final int THUMB_SIZE = 150;
	private static final String APP_ID = "YOUR_WEIBO_APP_KEY";
	private static WbHelper instance;
	private IWeiboShareAPI mWeiboShareAPI = null;
	Context context = null;

	private WbHelper(Context context)
	{
		this.context = context;
		if (mWeiboShareAPI == null)
		{
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, APP_ID,
					false);
			if (isWeiboAppInstalled())
				mWeiboShareAPI.registerApp();
		}
	}

	/**
	 * Builds a fresh helper and replaces the static instance on every call, so API creation and
	 * registration run each time.
	 */
	public static WbHelper getInstance(Context context)
	{
		instance = new WbHelper(context);
		return instance;
	}

	public boolean isWeiboAppInstalled()
	{
		return mWeiboShareAPI.isWeiboAppInstalled();
	}

	private void sendMessage(WeiboMultiMessage weiboMessage)
	{
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as the transaction id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		boolean b = mWeiboShareAPI.sendRequest(request);
		LOG.d(TAG, "sendMessage: 消息发送状态 = " + b);
	}

	public void shareVideoWebPage(String uri, String url, String title,
			String description)
	{
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		ImageObject imageObject = new ImageObject();
		// decodeFile gives null for a missing or undecodable file; the share then stops after
		// logging and sends nothing.
		Bitmap bitmap = BitmapFactory.decodeFile(uri);
		if (bitmap == null)
		{
			LOG.e(TAG, "sendImage: bitmap is null");
			return;
		}
		imageObject.setImageObject(bitmap);
		weiboMessage.imageObject = imageObject;
		// The full decoded bitmap is passed as the thumbnail, unscaled.
		weiboMessage.mediaObject = getWebPageObj(bitmap, url, title,
				description);
		sendMessage(weiboMessage);
	}

	public void shareVideoWebPage(Bitmap bitmap, String url, String title,
			String description)
	{
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		ImageObject imageObject = new ImageObject();
		// Checked here before getVideoWebPageObj is called, so its own null branch is not reached
		// from this path.
		if (bitmap == null)
		{
			LOG.e(TAG, "sendImage: bitmap is null");
			return;
		}
		imageObject.setImageObject(bitmap);
		weiboMessage.imageObject = imageObject;
		weiboMessage.mediaObject = getVideoWebPageObj(bitmap, url, title,
				description);
		sendMessage(weiboMessage);
	}

	public TextObject getTextObj(String text, String title,
			String description)
	{
		// Only text is copied; title and description do not reach the object.
		TextObject textObject = new TextObject();
		textObject.text = text;

		return textObject;
	}

	public WebpageObject getWebPageObj(Bitmap bitmap, String url,
			String title, String description)
	{
		WebpageObject mediaObject = new WebpageObject();
		// Each webpage object gets a freshly generated GUID as its identifier.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = description;

		mediaObject.setThumbImage(bitmap);
		mediaObject.actionUrl = url;
		mediaObject.defaultText = description;

		return mediaObject;
	}

	public WebpageObject getVideoWebPageObj(Bitmap bitmap, String url,
			String title, String description)
	{
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = description;
		if (bitmap == null)
		{
			LOG.e(TAG, "sendUrl: bitmap is null");
			return null;
		}
		// The source bitmap is recycled once scaled, so it is unusable once this returns.
		Bitmap thumbnail = Bitmap
				.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
		bitmap.recycle();
		// createScaledBitmap ignores aspect ratio, so a 640x360 source is squeezed into 150x150.
		mediaObject.setThumbImage(thumbnail);
		mediaObject.actionUrl = url;
		mediaObject.defaultText = description;

		return mediaObject;
	}

	/**
	 * Returns null when the file can't be decoded; the other arguments don't affect the result.
	 */
	public ImageObject getImageObj(String uri, String title,
			String description, boolean isTimeline)
	{
		ImageObject imageObject = new ImageObject();
		Bitmap bitmap = BitmapFactory.decodeFile(uri);
		if (bitmap == null)
		{
			LOG.e(TAG, "sendImage: bitmap is null");
			imageObject = null;
		} else
		{
			imageObject.setImageObject(bitmap);
		}
		return imageObject;
	}
}
