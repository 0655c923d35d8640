// Stand-in for iQiyi's VCOP video upload client, which no registry serves. It moves the file's bytes
// in chunks over HTTP to the upload server at VCOPClient.server (a setting): each chunk is POSTed to
// server?file_id=ID&offset=N, and the server answers with the bytes it now holds, from which the
// upload goes on and progress is reported. An upload runs on its own thread; it can be paused,
// resumed from where the server stopped, or cancelled. Authorisation is local: a key and a secret.
package com.iqiyi.sdk.android.vcop.api;

import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.sdk.android.vcop.qichuan.UploadInfor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class VCOPClient {
	public static final String CODE_SUCCESS = "A00000";
	public static String server = "http://upload.vcop.example/upload";
	private static final int CHUNK = 32 * 1024;

	public static class AuthResult {
		private final boolean success;

		AuthResult(boolean success) {
			this.success = success;
		}

		public boolean isSuccess() {
			return success;
		}
	}

	private final String appKey;
	private final String appSecret;
	private String accessToken;
	private final Map<String, UploadInfor> uploads = new ConcurrentHashMap<String, UploadInfor>();

	public VCOPClient(String appKey, String appSecret, String accessToken) {
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.accessToken = accessToken;
	}

	public AuthResult authorize() {
		if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
			return new AuthResult(false);
		}
		if (accessToken == null) {
			accessToken = UUID.randomUUID().toString();
		}
		return new AuthResult(true);
	}

	public String upload(String filePath, Map<String, String> metadata, UploadResultListener listener) {
		String fileId = UUID.randomUUID().toString().replace("-", "");
		UploadInfor info = new UploadInfor(fileId, filePath, metadata);
		uploads.put(fileId, info);
		start(info, listener);
		return fileId;
	}

	public void resumeUpload(String fileId, UploadResultListener listener) {
		UploadInfor info = fileId == null ? null : uploads.get(fileId);
		if (info == null) {
			listener.onError(new VCOPException(404, "no such upload: " + fileId));
		} else {
			start(info, listener);
		}
	}

	public void pauseUpload(String fileId) {
		UploadInfor info = fileId == null ? null : uploads.get(fileId);
		if (info != null) {
			info.run++;
		}
	}

	public void cancelUpload(String fileId) {
		UploadInfor info = fileId == null ? null : uploads.remove(fileId);
		if (info != null) {
			info.run++;
		}
	}

	public List<UploadInfor> getAllNoCompleteUpload() {
		return new ArrayList<UploadInfor>(uploads.values());
	}

	private void start(final UploadInfor info, final UploadResultListener listener) {
		final int run = ++info.run;
		new Thread("vcop-upload") {
			@Override
			public void run() {
				try {
					if (transfer(info, run, listener)) {
						uploads.remove(info.getFileiId());
						Bundle values = new Bundle();
						values.putString("code", CODE_SUCCESS);
						listener.onFinish(info.getFileiId(), values);
					}
				} catch (VCOPException e) {
					if (info.run == run) {
						listener.onError(e);
					}
				}
			}
		}.start();
	}

	/** Sends the rest of the file; false when paused or cancelled first. */
	private boolean transfer(UploadInfor info, int run, UploadResultListener listener) throws VCOPException {
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(info.getFilePath(), "r");
			long total = file.length();
			byte[] buffer = new byte[CHUNK];
			do {
				if (info.run != run) {
					return false;
				}
				file.seek(info.uploaded);
				int count = Math.max(0, file.read(buffer));
				info.uploaded = post(info, buffer, count);
				listener.onProgress(info.getFileiId(), total == 0 ? 100 : (int) (info.uploaded * 100 / total));
			} while (info.uploaded < total);
			return info.run == run;
		} catch (IOException e) {
			throw new VCOPException(0, e.toString());
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					// nothing was written
				}
			}
		}
	}

	private long post(UploadInfor info, byte[] buffer, int count) throws IOException, VCOPException {
		StringBuilder url = new StringBuilder(server).append("?file_id=").append(info.getFileiId())
				.append("&offset=").append(info.uploaded).append("&token=").append(accessToken);
		if (info.metadata != null) {
			for (Map.Entry<String, String> entry : info.metadata.entrySet()) {
				url.append('&').append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setFixedLengthStreamingMode(count);
			OutputStream out = connection.getOutputStream();
			out.write(buffer, 0, count);
			out.close();
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new VCOPException(status, connection.getResponseMessage());
			}
			InputStream in = connection.getInputStream();
			Scanner scanner = new Scanner(in, "UTF-8");
			long held = Long.parseLong(scanner.next().trim());
			scanner.close();
			return held;
		} finally {
			connection.disconnect();
		}
	}
}
