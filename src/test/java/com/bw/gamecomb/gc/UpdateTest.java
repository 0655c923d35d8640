/*
 * Tests the update download. startUpdate's prompt starts BwUpdateService, which downloads the APK
 * into the public Downloads folder. It shows progress in a notification whose tap installs the
 * file or, after a failure, starts the download again. Partial downloads are prepared by writing
 * part of the file and saving its offset under the file name in Util properties, so tests can
 * check the Range header the server received.
 */
package com.bw.gamecomb.gc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.bw.gamecomb.lite.service.BaseRequest;
import com.bw.gamecomb.task.BwUpdateService;
import com.bw.gamecomb.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class UpdateTest extends GcTestBase {
	private static final String DONE = "下载完成,点击安装。";
	/**
	 * A 200 KiB body of 7s ending in a 9, so a truncated or shifted file compares unequal.
	 */
	private final byte[] apk = new byte[200 * 1024];
	{
		Arrays.fill(apk, (byte) 7);
		apk[apk.length - 1] = 9;
	}

	private static File downloaded(String name) {
		return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/" + name);
	}

	private Intent confirmUpdate(String url) throws Exception {
		Calls calls = new Calls();
		sdk.startUpdate(activity, url, calls);
		ShadowLooper.idleMainLooper();
		// The positive button confirms the prompt, and the callback then reports 0 with null
		// message and data.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("0 null null", calls.await(1));
		// The service intent is found among all started services by its component class name.
		for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			if (BwUpdateService.class.getName().equals(started.getComponent().getClassName())) {
				return started;
			}
		}
		throw new AssertionError("BwUpdateService not started");
	}

	/** Runs the service until its notification says text. */
	private static Notification download(Intent intent, String text) throws Exception {
		// Creates the service, then starts it with flags 0 and start id 1.
		Robolectric.buildService(BwUpdateService.class, intent).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls up to 2000 times, 10 ms apart (about 20 s), for the notification with id 0x99 to
		// show the given text.
		for (int i = 0; i < 2000; i++) {
			ShadowLooper.idleMainLooper();
			Notification shown = shadowOf(manager).getNotification(0x99);
			if (shown != null && text.equals(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
				return shown;
			}
			Thread.sleep(10);
		}
		fail("no notification " + text);
		return null;
	}

	@Test
	public void updatePromptDownloadsTheApkAndATapInstallsIt() throws Exception {
		server.serveFile("/FarmGame2.apk", apk);
		Intent started = confirmUpdate(BaseRequest.directUrl + "/FarmGame2.apk");
		Notification done = download(started, DONE);

		File file = downloaded("FarmGame2.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// The tap intent views the file's URI with the APK MIME type.
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	/** The first 50000 bytes of the APK downloaded as name, and their offset saved. */
	private File partlyDownloaded(String name) throws Exception {
		File file = downloaded(name);
		file.getParentFile().mkdirs();
		FileOutputStream part = new FileOutputStream(file);
		part.write(apk, 0, 50000);
		part.close();
		// The offset is stored under the file name itself; the "count" entry is stored beside it.
		Util.setProperty(activity, name, "50000");
		Util.setProperty(activity, name + "count", "24");
		return file;
	}

	@Test
	public void aStoppedDownloadResumesFromItsSavedOffset() throws Exception {
		server.serveFile("/resume.apk", apk);
		Intent started = confirmUpdate(BaseRequest.directUrl + "/resume.apk");
		// The partial file is written after confirming but before the service runs, so the service
		// sees the saved offset.
		File file = partlyDownloaded("resume.apk");

		download(started, DONE);
		// The only request asks from byte 50000 on. Once the download completes, the saved offset
		// is reset to 0, while -1 would mean it was missing.
		assertEquals(Arrays.asList("bytes=50000-"), server.ranges);
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertEquals(0, Util.getPropertyAsInt(activity, "resume.apk", -1));
	}

	@Test
	public void aResumeAnsweredWithTheWholeFileStartsOver() throws Exception {
		server.serveFile("/whole.apk", apk);
		// ignoreRange makes the server send the whole file despite the Range header. The byte
		// comparison shows the service starts over instead of appending to the first 50000 bytes.
		server.ignoreRange = true;
		Intent started = confirmUpdate(BaseRequest.directUrl + "/whole.apk");
		File file = partlyDownloaded("whole.apk");

		download(started, DONE);
		assertEquals(Arrays.asList("bytes=50000-"), server.ranges);
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void aFailedDownloadNotifiesAndATapResumesIt() throws Exception {
		// Binding port 0 and then closing the socket leaves a port with nothing listening, so the
		// download fails.
		ServerSocket closed = new ServerSocket(0);
		String url = "http://127.0.0.1:" + closed.getLocalPort() + "/gone.apk";
		closed.close();
		Notification failed = download(confirmUpdate(url), "下载异常中断,点击继续下载");

		// The failure notification's tap intent targets the service again, with the same
		// downLoadUrl extra.
		Intent resume = shadowOf(failed.contentIntent).getSavedIntent();
		assertEquals(BwUpdateService.class.getName(), resume.getComponent().getClassName());
		assertEquals(url, resume.getStringExtra("downLoadUrl"));
		// the system restarts the killed sticky service without an intent
		BwUpdateService restarted = Robolectric.buildService(BwUpdateService.class).create().get();
		// With a null intent the service stops itself.
		restarted.onStartCommand(null, 0, 2);
		assertTrue(shadowOf(restarted).isStoppedBySelf());
	}
}
