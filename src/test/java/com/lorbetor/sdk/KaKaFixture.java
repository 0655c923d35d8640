/*
 * Boots a fresh game activity under Robolectric for each test, with the local video-share server
 * running, and gives subclasses helpers to drive it. startGame clears the recorded shadow calls
 * and two static singletons, starts the server, builds GCActivity and fills the sample video.
 * stopGame closes the SDK's dialog and float window, drains the main looper, then stops the
 * server. The UI helpers read only the most recent dialog. waitUntil pumps the main looper between
 * polls, so work that background threads post to the main thread gets to run.
 */
package com.lorbetor.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.lorbetor.sdk.activity.KaKaActivity;
import com.lorbetor.sdk.activity.KaKaR;
import com.lorbetor.sdk.activity.ShadowKaKaActivity;
import com.lorbetor.sdk.floatsystem.KaKaWindowManager;
import com.lorbetor.sdk.helper.WxHelper;
import com.lorbetor.sdk.net.VideoShareServer;

import org.cocos2dx.cpp.GCActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Starts the game (GCActivity, which inits KaKa) with the video-share server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class KaKaFixture {
	protected GCActivity activity;
	protected VideoShareServer server;
	/** What the engine's encoder writes: 80 000 bytes, three upload chunks. */
	protected final byte[] video = new byte[80000];

	@Before
	public void startGame() throws IOException {
		ShadowKaKaActivity.calls.clear();
		// The game keeps one activity for its life; each test starts a new one.
		ReflectionHelpers.setStaticField(KaKaWindowManager.class, "mWindowManager", null);
		ReflectionHelpers.setStaticField(WxHelper.class, "instance", null);
		KaKaActivity.sdkMode = KaKaActivity.SDK_MODE_FULL;
		server = new VideoShareServer().start();
		activity = Robolectric.buildActivity(GCActivity.class).setup().get();
		// Each byte is (i * 31) cut to 8 bits, so byte 9 is 279 - 256 = 23. The data is therefore
		// not uniform, and a misplaced or missing chunk shows up in byte-for-byte comparisons.
		for (int i = 0; i < video.length; i++) {
			video[i] = (byte) (i * 31);
		}
	}

	@After
	public void stopGame() {
		KaKaActivity.dismissDialog();
		KaKaActivity.closeFloatView();
		// Runs what the dismiss and close posted to the main thread before the server goes away.
		idle();
		server.stop();
	}

	protected static void idle() {
		// Robolectric's paused main looper runs posted work only when told to; this runs
		// everything that is due now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// 100 rounds of 100 ms give about ten seconds before the test fails with "timed out". The
		// condition is checked right after each idle, so a result just posted to the main thread
		// is seen.
		for (int i = 0; i < 100; i++) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(100);
		}
		fail("timed out");
	}

	protected static View view(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns null when there is no dialog or the latest one is hidden, so waits can poll for
		// a view to appear.
		return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
	}

	protected static void click(int id) {
		// A view missing from the shown dialog fails the test here with a NullPointerException.
		view(id).performClick();
		idle();
	}

	/** Plays the engine: its encoder writes the final video, which the media decoder can read. */
	protected void playEncoder() throws IOException {
		FileOutputStream out = new FileOutputStream(KaKaActivity.finalVideoPath);
		out.write(video);
		out.close();
		Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		// Registering a 640×480 frame at time 1 for both paths lets the media metadata retriever
		// return a thumbnail from either the final file or the upload file.
		ShadowMediaMetadataRetriever.addFrame(KaKaActivity.finalVideoPath, 1, frame);
		ShadowMediaMetadataRetriever.addFrame(KaKaActivity.uploadVideoPath, 1, frame);
	}

	/** The game opens the float button, a recording stops, the encoder finishes: the save view shows. */
	protected void reachSaveView() throws Exception {
		KaKaActivity.openFloatView();
		KaKaActivity.showEncodingDialog(0);
		idle();
		playEncoder();
		waitUntil(() -> view(KaKaR.id.kaka_ali_btn_save) != null);
	}

	protected void wifi() {
		ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	protected void install(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}
}
