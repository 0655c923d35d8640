/*
 * Sends text and webpage messages through the WeChat open API. The singleton's constructor creates
 * the API from KaKaActivity.getAppActivity() and registers APP_ID, so that activity must exist
 * before the first getInstance. Each share wraps a WXMediaMessage in a SendMessageToWX.Req with a
 * millisecond transaction id. isTimeline picks the timeline scene, else the chat session.
 * shareVideoWebPage adds a JPEG thumbnail of the video sized from ScreenWrapper's density, so
 * ScreenWrapper.init should run first.
 */
package com.lorbetor.sdk.helper;

import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lorbetor.sdk.activity.KaKaActivity;
import com.lorbetor.sdk.utils.LOG;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class WxHelper
{
	/**
	 * The share methods take a boolean isTimeline rather than this enum.
	 */
	public static enum WxScene
	{
		Session, Timeline
	}

	private static final String TAG = "WxHelper";
	private static WxHelper instance;
	private IWXAPI api;
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	public static WxHelper getInstance()
	{
		if (null == instance)
			instance = new WxHelper();
		return instance;
	}

	private WxHelper()
	{
		if (null == api)
		{
			api = WXAPIFactory.createWXAPI(KaKaActivity.getAppActivity(),
					APP_ID, true);
			// A failed registration is only logged; construction goes on.
			boolean isReg = api.registerApp(APP_ID);
			LOG.d(TAG, "WxManager: " + isReg);
		}

	}

	public boolean isWXAppInstalled()
	{
		return api.isWXAppInstalled();
	}

	public boolean isWXAppSupportAPI()
	{
		return api.isWXAppSupportAPI();
	}

	public static String getAppId()
	{
		return APP_ID;
	}

	public void shareText(String text, String title, String description, boolean isTimeline)
	{
		WXTextObject obj = new WXTextObject();
		obj.text = text;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = obj;
		msg.title = title;
		msg.description = description;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline: SendMessageToWX.Req.WXSceneSession;
		
		api.sendReq(req);
	}

	public void shareVideoWebPage(String filePath, String url, String title,
			String description,boolean isTimeline)
	{
		LOG.d(TAG, "shareVideoWebPage   videoPath = " + filePath 
				+ "   url = " + url + "   title = " + title
				+ "   description = " + description
				+ "   isTimeline = " + isTimeline);
		
		// The existence check is only logged; the share goes ahead either way.
		File videoFile = new File(filePath);
		if (videoFile.exists()) {
			LOG.d(TAG, "videoFile is exists");
		} else {
			LOG.d(TAG, "videoFile is NOT exists");
		}
		
		// title and description must not be null, since their lengths are read here.
		LOG.d(TAG,"title.length = " + title.length() + "   description.length = " + description.length());
		
		WXWebpageObject obj = new WXWebpageObject();
		obj.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = obj;
		msg.title = title;
		msg.description = description;

		// Converts 100 dp to pixels: density 2.0 gives 200x200. Density is 0 before
		// ScreenWrapper.init, which gives 0x0.
		int thumbImageWidth = (int) (100 * ScreenWrapper.getInstance().getDensity());
		int thumbImageheight = (int) (100 * ScreenWrapper.getInstance().getDensity());
		byte[] thumbBytes = getVideoThumbImageBytes(filePath, thumbImageWidth, thumbImageheight);
		
		LOG.d(TAG, "thumbBytes.length = " + thumbBytes.length);
		
		msg.thumbData = thumbBytes;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline: SendMessageToWX.Req.WXSceneSession;
		
		LOG.d(TAG,"req.scene = " + req.scene);
		api.sendReq(req);
	}

	// Halves the thumbnail size until the JPEG is under 32k
	private byte[] getVideoThumbImageBytes(String videoPath, int width,
			int height)
	{
		LOG.d(TAG,"getVideoThumbImageBytes   videoPath = " + videoPath + "   width = " + width + "   height = " + height);
		
		Bitmap bitmap = null;
		
		// Each pass extracts a fresh thumbnail at the current size and encodes it as JPEG at
		// quality 100. Example: 45000 bytes counts as 45k, so 200x200 drops to 100x100; 20000
		// bytes counts as 20k and is returned.
		while (true)
		{
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			bitmap = ImageHelper.getVideoThumbnail(videoPath, width, height);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
			byte[] result = output.toByteArray();
			try
			{
				output.close();
			} catch (Exception e)
			{
				LOG.e(TAG, "bmpToByteArray: " + e.toString());
			}
	
			if (result == null)
			{
				return null;
			}
			
			// Uses 1000 bytes per k with integer division, so 31999 bytes counts as 31 and is
			// accepted.
			int size = result.length / 1000;
			LOG.d(TAG, "getThumbBytes size: " + size + "k");
			
			if (size < 32){
				return result;
			}
			
			width /= 2;
			height /=2;
		}
	}

}
