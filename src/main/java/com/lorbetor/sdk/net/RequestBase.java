/*
 * Shared base for HTTP requests: it builds multipart bodies that always begin with a globalparam
 * part describing the device and app, and sends requests through a new HttpClient with a retry
 * loop. The retry limit is a static field shared by every instance and changed through
 * setMaxRequestRetriesNumber. getGlobalParam reads the DeviceHelper, ApplicationWrapper and
 * ScreenWrapper singletons on every call.
 */
package com.lorbetor.sdk.net;

import android.os.Build;

import com.lorbetor.sdk.activity.KaKaActivity;
import com.lorbetor.sdk.helper.ApplicationWrapper;
import com.lorbetor.sdk.helper.DeviceHelper;
import com.lorbetor.sdk.helper.ScreenWrapper;
import com.lorbetor.sdk.utils.LOG;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class RequestBase {
	private static final String TAG = "RequestBase";
	private static final int DEFAULT_MAX_RETRIES = 6;
	/**
	 * Static, so a change made through setMaxRequestRetriesNumber affects every later request in
	 * the process.
	 */
	private static int MAX_RETRIES = DEFAULT_MAX_RETRIES;
	public static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

	protected HttpResponse sendHttpRequest(HttpRequestBase request) throws ClientProtocolException, IOException, SocketTimeoutException, SocketException, SSLException {
		if (request == null)
			return null;
		HttpResponse httpResponse = null;
		request.addHeader("Connection", "keep-alive");
		request.addHeader("Charset", "UTF-8");
		HttpClient client = HttpClientFactory.createHttpClient();
		HttpClientParams.setCookiePolicy(client.getParams(), CookiePolicy.BROWSER_COMPATIBILITY);
		
		if (client != null) {
			int retries = 0;
			// 无响应时逐次延长等待后重试
			while (httpResponse == null && retries < MAX_RETRIES) {
				httpResponse = client.execute(request);
				if (httpResponse == null) {
					try {
						Thread.sleep(1000 * (retries + 1));
					} catch (InterruptedException e) {
						LOG.e(TAG, "sendHttpRequest: " + e.toString());
					}
				}
				retries++;
			}
		}
		
		return httpResponse;
	}
	
	protected void setMaxRequestRetriesNumber(int number)
	{
		// Zero or negative values are ignored and the current limit stays.
		if(number>0)
			MAX_RETRIES = number;
	}

	protected MultipartEntity createMultipartEntity() {
		MultipartEntity multiPartEntity = new MultipartEntity();
		try {
			multiPartEntity.addPart("globalparam", new StringBody(
					getGlobalParam(), DEFAULT_CHARSET));
		} catch (UnsupportedEncodingException e) {
			LOG.e(TAG, "addGlobalEntity: " + e.toString());
		}
		return multiPartEntity;
	}

	public static String getGlobalParam() {
		StringBuilder globalParamTemp = new StringBuilder();

		// Every field ends with ';', giving
		// device_id;versionName-versionCode;17;brand;model;ANDROID-release-sdk;widthxheight;appName;packageName;
		// for example "...;ANDROID-4.4.2-19;1080x1920;...".
		globalParamTemp.append(DeviceHelper.getDeviceId(KaKaActivity
				.getAppActivity())
				+ ";"); // device_id;
		globalParamTemp.append(ApplicationWrapper.getInstance().versionName
				+ "-"
				+ ApplicationWrapper.getInstance().versionCode
				+ ";");
		// 填写17；
		globalParamTemp.append("17;");
		// 厂商；
		globalParamTemp.append(android.os.Build.BRAND + ";");
		// 机型
		globalParamTemp.append(android.os.Build.MODEL + ";");
		// 操作系统及版本
		globalParamTemp.append("ANDROID-" + android.os.Build.VERSION.RELEASE
				+ "-" + android.os.Build.VERSION.SDK_INT + ";");

		// 分辨率
		globalParamTemp.append(ScreenWrapper.getInstance().screenWidth + "x"
				+ ScreenWrapper.getInstance().screenHeight + ";");
		// 手机软件应用名称
		globalParamTemp.append(ApplicationWrapper.getInstance().appName + ";");
		// 手机应用包名
		globalParamTemp.append(ApplicationWrapper.getInstance().packageName
				+ ";");

		LOG.d(TAG, "getGlobalParam: " + globalParamTemp.toString());

		return globalParamTemp.toString();

	}
}
