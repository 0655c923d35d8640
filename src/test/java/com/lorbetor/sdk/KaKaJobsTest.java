/*
 * Runs the SDK's main jobs end to end on the game the fixture starts: resource and folder setup,
 * recording through the float button, microphone and frame ticks, encoding into the save view,
 * playback, sharing through the local server and statistics upload. Each test drives the static
 * KaKaActivity calls or clicks in the latest dialog. It checks the results through the Robolectric
 * shadows, the files on disk, ShadowKaKaActivity.calls and what the server received.
 */
package com.lorbetor.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorbetor.sdk.activity.KaKaActivity;
import com.lorbetor.sdk.activity.KaKaR;
import com.lorbetor.sdk.activity.ShadowKaKaActivity;
import com.lorbetor.sdk.floatsystem.KaKaFloatWindowService;
import com.lorbetor.sdk.floatsystem.KaKaFloatWindowView;
import com.lorbetor.sdk.floatsystem.KaKaWindowManager;
import com.lorbetor.sdk.helper.AudioRecordHelper;
import com.lorbetor.sdk.helper.FileHelper;
import com.lorbetor.sdk.helper.TimerVideoRecordHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class KaKaJobsTest extends KaKaFixture {

	@Test
	public void k1_initFillsResourcesFoldersAndTailClip() throws Exception {
		// Every static field of every nested class of KaKaR must be non-zero, so initialisation
		// must have filled every resource id.
		for (Class<?> type : KaKaR.class.getDeclaredClasses()) {
			for (Field field : type.getFields()) {
				if (Modifier.isStatic(field.getModifiers())) {
					assertNotEquals(type.getSimpleName() + "." + field.getName(), 0, field.getInt(null));
				}
			}
		}
		assertTrue(new File(FileHelper.EXPORT_FOLDER).isAbsolute());
		assertTrue(FileHelper.EXPORT_FOLDER.endsWith("/kakaSDK/FarmGame2/"));
		InputStream clip = KaKaActivity.class.getResourceAsStream("/com/lorbetor/sdk/resource/kaka_record_tail.mp4");
		byte[] expected = new byte[65536];
		// A single read of at most 65536 bytes is compared with the whole copied file, so the file
		// at tailVideoPath must equal exactly what this one read returned.
		int length = clip.read(expected);
		assertArrayEquals(Arrays.copyOf(expected, length), Files.readAllBytes(Paths.get(KaKaActivity.tailVideoPath)));
		assertTrue(ShadowKaKaActivity.calls.contains("recordPath " + FileHelper.EXPORT_FOLDER));
	}

	@Test
	public void k2_floatButtonTapsStartAndStopRecording() throws Exception {
		ActivityManager.RunningTaskInfo game = new ActivityManager.RunningTaskInfo();
		game.topActivity = activity.getComponentName();
		// Makes the game's activity the top task, because the float window is shown only while it
		// is on top (see floatServiceWaitsForTheGamesTask).
		shadowOf(activity.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(game));
		KaKaActivity.openFloatView();
		idle();
		// Robolectric records started services without running them, so the service is built from
		// the recorded intent.
		Intent start = shadowOf(activity).getNextStartedService();
		Robolectric.buildService(KaKaFloatWindowService.class, start).create().startCommand(0, 1);
		idle();
		View button = null;
		// The float button is the first child of the KaKaFloatWindowView, found among all window
		// roots.
		for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
			View root = WindowManagerGlobal.getInstance().getRootView(name);
			if (root instanceof KaKaFloatWindowView) {
				button = ((KaKaFloatWindowView) root).getChildAt(0);
			}
		}
		// A final copy for the lambda, since button is reassigned inside the loop.
		View shown = button;
		waitUntil(() -> shadowOf(shown.getBackground()).getCreatedFromResId() == KaKaR.drawable.kaka_btn_floatview_start_tran);
		tap(button);
		String path = KaKaActivity.getLatestFilePath();
		assertTrue(path.startsWith(FileHelper.EXPORT_FOLDER + "kaka_"));
		assertTrue(ShadowKaKaActivity.calls.contains("recordStart " + path));
		assertEquals(KaKaR.drawable.kaka_btn_floatview_stop_normal, shadowOf(button.getBackground()).getCreatedFromResId());
		tap(button);
		assertTrue(ShadowKaKaActivity.calls.contains("recordStop"));
		assertNotNull(view(KaKaR.id.kaka_ali_encoding_title));
		// After the stop tap the encoding dialog is up, and the float window must go away.
		waitUntil(() -> !KaKaWindowManager.isShowing());
	}

	private static void tap(View button) {
		// Sends a press and, 10 ms later, a release one pixel to the right, then runs what the
		// touch posted.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 51, 50, 0));
		idle();
	}

	@Test
	public void k3_recordingAidsRunTheMicrophoneAndFrameTicks() throws Exception {
		// Reset because the counter is static and keeps counts from earlier tests.
		ShadowKaKaActivity.frames = 0;
		KaKaActivity.audioRecordStart(20);
		MediaRecorder recorder = ReflectionHelpers.getStaticField(AudioRecordHelper.class, "mMediaRecorder");
		assertEquals(KaKaActivity.audioPath, shadowOf(recorder).getOutputPath());
		assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(recorder).getAudioSource());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
		// After about 1.1 s of recording, at least 10 ticks and a duration of at least one second
		// are expected.
		Thread.sleep(1100);
		KaKaActivity.audioRecordStop();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		int frames = ShadowKaKaActivity.frames;
		assertTrue("frames " + frames, frames >= 10);
		assertTrue(TimerVideoRecordHelper.getInstance().getDuration() >= 1);
		// 200 ms later the count must be unchanged, so the ticks stop together with the audio.
		Thread.sleep(200);
		assertEquals(frames, ShadowKaKaActivity.frames);
	}

	@Test
	public void k4_encodedVideoIsThumbnailedSavedRenamedAndScanned() throws Exception {
		// A leftover hidden thumbnail that the new encode must delete.
		File oldThumb = new File(FileHelper.EXPORT_FOLDER + ".kaka_old.jpg");
		assertTrue(oldThumb.createNewFile());
		KaKaActivity.showEncodingDialog(0);
		idle();
		ImageView title = (ImageView) view(KaKaR.id.kaka_ali_encoding_title);
		assertEquals(KaKaR.drawable.kaka_ali_title_encoding, shadowOf(title.getDrawable()).getCreatedFromResId());
		playEncoder();
		waitUntil(() -> view(KaKaR.id.kaka_ali_btn_save) != null);
		// The new thumbnail is written as .kaka_record.jpg in the export folder and is also shown
		// in the save view.
		assertTrue(new File(FileHelper.EXPORT_FOLDER + ".kaka_record.jpg").length() > 0);
		assertFalse(oldThumb.exists());
		assertNotNull(((ImageView) view(KaKaR.id.kaka_ali_videothumb)).getDrawable());

		click(KaKaR.id.kaka_ali_btn_save);
		String saved = KaKaActivity.getLatestFilePath();
		assertEquals("视频文件已保存到\n" + saved, ShadowToast.getTextOfLatestToast());
		click(KaKaR.id.kaka_ali_btn_close_save);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The saved file holds exactly the encoder's bytes and the temporary final video is gone,
		// so saving renamed it.
		assertArrayEquals(video, Files.readAllBytes(Paths.get(saved)));
		assertFalse(new File(KaKaActivity.finalVideoPath).exists());
		List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
		Intent scan = broadcasts.get(broadcasts.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals("file://" + saved, scan.getDataString());
	}

	@Test
	public void k5_playerPlaysPausesAndReturnsToTheSaveView() throws Exception {
		reachSaveView();
		// The player reports a 65000 ms duration with no preparation delay; 65 s shows as 01:05.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(KaKaActivity.finalVideoPath), new ShadowMediaPlayer.MediaInfo(65000, 0));
		click(KaKaR.id.kaka_ali_btn_play);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view(KaKaR.id.kaka_ali_player_surfaceview)).getFakeSurfaceHolder();
		// The host creates the surface, then the decoder reports the video's size.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			idle();
			((MediaPlayer.OnVideoSizeChangedListener) callback).onVideoSizeChanged(null, 640, 480);
		}
		idle();
		assertEquals("01:05", ((TextView) view(KaKaR.id.kaka_ali_player_time_total)).getText().toString());
		ImageView control = (ImageView) view(KaKaR.id.kaka_ali_btn_player_control);
		// While playing, the control shows the pause image; one click pauses playback and it shows
		// play.
		assertEquals(KaKaR.drawable.kaka_ali_btn_player_pause, shadowOf(control.getDrawable()).getCreatedFromResId());
		click(KaKaR.id.kaka_ali_btn_player_control);
		assertEquals(KaKaR.drawable.kaka_ali_btn_player_play, shadowOf(control.getDrawable()).getCreatedFromResId());
		// Back leaves the player and returns to the save view.
		click(KaKaR.id.kaka_ali_btn_back);
		assertNotNull(view(KaKaR.id.kaka_ali_btn_save));
	}

	@Test
	public void k6_shareUploadsTheVideoAndHandsTheLinkToWeChat() throws Exception {
		reachSaveView();
		click(KaKaR.id.kaka_ali_btn_share);
		click(KaKaR.id.kaka_ali_btn_weixin);
		// The first try, with no sharing app installed, only shows a toast.
		assertEquals("没有安装微信客户端，无法分享。", ShadowToast.getTextOfLatestToast());
		// Installing the package and reporting wifi let the second try upload straight away;
		// mobileNetworkUploadsOnlyAfterConfirm covers the other network case.
		install("com.tencent.mm", 0x21000000);
		wifi();
		((EditText) view(KaKaR.id.kaka_ali_edit)).append("My farm");
		click(KaKaR.id.kaka_ali_btn_weixin);
		waitUntil(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
		Intent sent = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals("com.tencent.mm", sent.getPackage());
		// The server keys the upload by a file id. The shared page URL ends in /v/ plus that id,
		// and the intent carries the typed title, scene 0 and a thumbnail.
		String fileId = server.files.keySet().iterator().next();
		assertArrayEquals(video, server.files.get(fileId).toByteArray());
		assertTrue(sent.getStringExtra("message_webpage_url").endsWith("/v/" + fileId));
		assertEquals("My farm", sent.getStringExtra("message_title"));
		assertEquals(0, sent.getIntExtra("scene", -1));
		assertTrue(sent.getByteArrayExtra("message_thumb").length > 0);
	}

	@Test
	public void k7_statisticsAreUploadedOnDismissAndThenDropped() throws Exception {
		KaKaActivity.statKaKaPoint("farm_level", 3);
		KaKaActivity.showEncodingDialog(0);
		KaKaActivity.dismissDialog();
		// Dismissing the dialog uploads the queued statistics asynchronously, so the test waits
		// for the server to receive them.
		waitUntil(() -> uploaded("farm_level") == 1);
		KaKaActivity.statKaKaPoint("farm_gold", 5);
		KaKaActivity.showEncodingDialog(0);
		KaKaActivity.dismissDialog();
		waitUntil(() -> uploaded("farm_gold") == 1);
		// farm_level is still counted only once after the second upload, so a point is dropped
		// once it has been sent.
		assertEquals(1, uploaded("farm_level"));
		assertTrue(ShadowKaKaActivity.calls.contains("recordCommMsg 2"));
	}

	private int uploaded(String key) {
		int count = 0;
		// Each stored upload is a JSON array of events; this counts the events whose key field
		// equals key, over an array copy of the list taken once.
		for (String upload : server.statistics.toArray(new String[0])) {
			for (Object event : JSON.parseArray(upload)) {
				count += key.equals(((com.alibaba.fastjson.JSONObject) event).getString("key")) ? 1 : 0;
			}
		}
		return count;
	}
}
