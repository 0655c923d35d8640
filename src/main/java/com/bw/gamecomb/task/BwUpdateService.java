/*
 * Background download of an update file to the public Downloads folder, resumable across service
 * starts. onStart derives the file name and target folder from the intent's URL, then a worker
 * thread reads the saved byte offset and runs urlDownloadToFile, which retries the HTTP range
 * request and saves the offset and notification progress after each chunk. The outcome is sent to
 * updateHandler, which on the main thread either clears the saved offset and posts a
 * tap-to-install notification or posts a notification that restarts this service to resume; either
 * way the service then stops. All status is shown in one notification slot whose icon and title
 * come from onStart, so notifications rely on onStart having run.
 */
package com.bw.gamecomb.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.bw.gamecomb.util.LogUtil;
import com.bw.gamecomb.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class BwUpdateService extends Service {
	/**
	 * Message codes sent from the download thread to updateHandler.
	 */
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;
	private Context mContext;
	private String downLoadUrl;
	private final int connectTimeout = 30000;
	private final int readTimeout = 30000;
	/**
	 * The retry loop uses <=, so up to 51 attempts are made before failure is reported.
	 */
	private final int retrycount = 50;
	private String titleNameString;
	private int icon;
	private String filename;
	private String cachePath;
	/**
	 * Resume offset in bytes, loaded from the property named after the file; urlDownloadToFile
	 * works on its own parameter copy.
	 */
	private int start;

	/**
	 * Failures while building or posting the notification are printed and swallowed so they never
	 * stop the download.
	 */
	void notify(int notifyId, String message, PendingIntent intent) {
		try
		{
			NotificationManager manager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
			Notification notification = new Notification(icon, titleNameString, System.currentTimeMillis());

			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(mContext, titleNameString, message, intent);

			manager.notify(notifyId, notification);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {return null;}

	@Override
	public void onCreate()
	{
		super.onCreate();
		mContext = getApplicationContext();
		setDefaultHostnameVerifier();
	}

	/**
	 * Created during field initialization, so it is bound to the thread that constructs the
	 * service and its messages run there, not on the download thread.
	 */
	Handler updateHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case DOWNLOAD_COMPLETE:
					// Clears both the byte offset and the progress counter so a later download
					// with the same file name starts from zero.
					Util.setProperty(getApplicationContext(), filename, "0");
					Util.setProperty(getApplicationContext(), filename + "count", "0");
					LogUtil.i("重置为零成功");
					Uri uri = Uri.fromFile(new File(cachePath + "/" + filename));
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri, "application/vnd.android.package-archive");

					PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
					updateNotification("下载完成,点击安装。", pendingIntent);

					break;
				case DOWNLOAD_FAIL:
					// Tapping this restarts the service with the original URL, icon and title; the
					// offset saved during the failed run makes the new start resume instead of
					// restarting.
					Intent failIntent = new Intent(mContext, BwUpdateService.class);
					Bundle bundle = new Bundle();
					bundle.putString("downLoadUrl", downLoadUrl);
					bundle.putString("cachePath", cachePath);
					bundle.putInt("icon", icon);
					bundle.putString("titleName", titleNameString);
					failIntent.putExtras(bundle);
					PendingIntent pendingIntent2 = PendingIntent.getService(mContext, 0, failIntent, 0);
					updateNotification("下载异常中断,点击继续下载", pendingIntent2);
					break;
			}
			// Runs after both outcomes, so each start of the service handles exactly one download.
			stopSelf();
		}
	};

	@Override
	public void onStart(Intent intent, int startId)
	{
		if (intent == null) { stopSelf(); return; } // a sticky restart brings no download
		downLoadUrl = intent.getStringExtra("downLoadUrl");
		icon = intent.getIntExtra("icon", 0);
		titleNameString = intent.getStringExtra("titleName");

		// Intents without an icon extra get the system download icon.
		if (icon == 0)
		{
			icon = getAppIcon(mContext);
		}

		// The result of mkdir is ignored; an already existing folder is simply reused.
		File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS);
		f.mkdir();

		cachePath = f.getAbsolutePath();

		// The file name is the last URL path segment, e.g. "a/b/game.apk" gives "game.apk"; it is
		// also the key for the saved offset and progress.
		String[] nameStrings = downLoadUrl.split("/");
		filename = nameStrings[nameStrings.length - 1];
		LogUtil.d("filename=" + filename);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Read on the worker thread just before downloading, so it reflects whatever the
				// last interrupted run saved.
				start = Util.getPropertyAsInt(getApplicationContext(), filename, 0);
				try
				{
					urlDownloadToFile(mContext, downLoadUrl, cachePath, updateHandler, start);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Installs a process-wide default verifier that forwards every check to the one that was
	 * installed before, so verification results stay the same.
	 */
	void setDefaultHostnameVerifier()
	{
		final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		HostnameVerifier verifier = new HostnameVerifier()
		{
			@Override
			public boolean verify(String hostname, SSLSession session)
			{
				return defaultVerifier.verify(hostname, session);
			}
		};

		HttpsURLConnection.setDefaultHostnameVerifier(verifier);
	}

	private int getAppIcon(Context context)
	{
		return android.R.drawable.stat_sys_download;
	}

	private Proxy mProxy = null;

	/**
	 * Cleared first so a proxy found earlier is not reused; a proxy is looked up only on a mobile
	 * network and only used when a default host is set.
	 */
	private void detectProxy() {
		mProxy = null;
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()) {
			// 检测代理
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				String proxyHost = android.net.Proxy.getDefaultHost();
				int port = android.net.Proxy.getDefaultPort();
				if (proxyHost != null) {
					InetSocketAddress sa = new InetSocketAddress(proxyHost, port);
					mProxy = new Proxy(Proxy.Type.HTTP, sa);
				}
			}
		}
	}

	/**
	 * The parameters start and filename hide the fields of the same names; advancing start here
	 * does not change the field.
	 */
	private boolean urlDownloadToFile(Context context, String strurl, String path,
									  Handler updatehandler, int start)
	{
		boolean success = false;

		String[] str = strurl.split("/");
		String filename = str[str.length - 1];
		String filePath = path + "/" + filename;
		long downloaded = 0;
		// Last progress step already shown, restored so a resumed run does not count again from
		// zero.
		int lastpb = Util.getPropertyAsInt(getApplicationContext(), filename + "count", 0);
		Intent nullIntent = new Intent();
		PendingIntent nullpendingIntent = PendingIntent.getActivity(this, 0, nullIntent, 0);
		updateNotification("开始下载", nullpendingIntent);
		detectProxy();
		for (int j = 0; j <= retrycount; j++)
		{
			HttpURLConnection conn = null;
			InputStream inStream = null;
			RandomAccessFile ps = null;
			try
			{
				URL url = new URL(strurl);
				LogUtil.i("打开下载连接成功");
				if (mProxy != null) {
					conn = (HttpURLConnection) url.openConnection(mProxy);
				} else {
					conn = (HttpURLConnection) url.openConnection();
				}
				conn.setConnectTimeout(connectTimeout);
				conn.setReadTimeout(readTimeout);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Accept",
						"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
				conn.setRequestProperty("Accept-Language", "zh-CN");
				conn.setRequestProperty("Charset", "UTF-8");
				// Requests the bytes from the saved offset onward; at offset 0 this asks for the
				// whole file.
				conn.setRequestProperty("Range", "bytes=" + start + "-"); // 断点续传
				conn.setRequestProperty(
						"User-Agent",
						"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
				conn.setRequestProperty("Connection", "Keep-Alive");

				conn.setDoInput(true);
				conn.connect();
				LogUtil.i("响应状态码：= " + conn.getResponseCode());
				// Any other status neither throws nor writes, so the loop simply goes on to the
				// next attempt.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL || conn.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) start = 0; // the whole file, not the range asked for
					// On a 206 the content length covers only the rest of the file, e.g. a resume
					// at 4096 with 6000 bytes left gives a total of 10096.
					long totalLen = conn.getContentLength() + start;
					LogUtil.i("总长度：= " + totalLen);
					inStream = conn.getInputStream();
					ps = new RandomAccessFile(filePath, "rw");
					// Truncates anything past the resume point, so bytes from an earlier attempt
					// are overwritten rather than left stale.
					ps.setLength(start);
					ps.seek(start);

					byte[] buf = new byte[5 * 1024];
					int len = 0;
					downloaded = 0;
					long percent;
					LogUtil.i("百分比开始的位置：= " + lastpb);
					// The offset is saved after every chunk, so a stop at any point resumes from
					// the last byte written.
					while ((len = inStream.read(buf)) > 0)
					{
						ps.write(buf, 0, len);
						start += len;
						downloaded = start;
						percent = downloaded * 100 / totalLen;
						LogUtil.i("下载进度=" + downloaded + "===" + downloaded * 100 + "===" + percent + "     百分比=" + lastpb);
						Util.setProperty(getApplicationContext(), filename,
								String.valueOf(downloaded));
						// lastpb grows by one per notification while percent can jump, so after a
						// big jump the notification updates on every chunk until lastpb catches
						// up; the first chunk always updates when no progress was stored.
						if (lastpb == 0 || (percent - 1) >= lastpb)
						{
							lastpb++;
							Util.setProperty(getApplicationContext(),
									filename + "count", String.valueOf(lastpb));
							updateNotification(String.format("已完成：%d%%",
									percent), nullpendingIntent);
						}
					}
					ps.close();
					inStream.close();
					success = true;
					updatehandler.sendEmptyMessage(DOWNLOAD_COMPLETE);
					// Ends the retry loop; on every other path the next attempt resends the range
					// request from the current offset.
					break;
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Releases the stream, file and connection on every attempt, whether it succeeded,
				// failed with IOException or got an unexpected status.
				try { if (ps != null) ps.close(); if (inStream != null) inStream.close(); } catch (IOException e) { }
				if (conn != null) conn.disconnect();
			}
		}

		// Reached only after every attempt ended without a complete 200 or 206 read.
		if (!success)
			updatehandler.sendEmptyMessage(DOWNLOAD_FAIL);
		return success;
	}

	void updateNotification(String message, PendingIntent pendingIntent)
	{
		// The fixed id makes each message replace the previous one in the same notification.
		notify(0x99, message, pendingIntent);
	}

}
