/*
 * Checks the SDK's rules at the edges: the title length, resumed and failed uploads, the confirm
 * step off wifi, a player that never prepares, the float service waiting for the game's task,
 * locale-independent sizes, lite mode and cleanup on close. Each test starts from the fixture's
 * fresh game, mostly through reachSaveView. It watches the latest dialog, toasts, the clipboard,
 * started activities and what the local server stored.
 */
package com.lorbetor.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.lorbetor.sdk.activity.KaKaActivity;
import com.lorbetor.sdk.activity.KaKaR;
import com.lorbetor.sdk.floatsystem.KaKaFloatWindowService;
import com.lorbetor.sdk.floatsystem.KaKaWindowManager;
import com.lorbetor.sdk.helper.FileHelper;
import com.lorbetor.sdk.net.ServerURL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Locale;

public class KaKaRulesTest extends KaKaFixture {

	@Test
	public void shareTitleKeepsTwentyCharacters() throws Exception {
		reachSaveView();
		click(KaKaR.id.kaka_ali_btn_share);
		EditText title = (EditText) view(KaKaR.id.kaka_ali_edit);
		// 25 letters go in; only the first 20 remain, and a toast reports the limit.
		title.append("abcdefghijklmnopqrstuvwxy");
		assertEquals("abcdefghijklmnopqrst", title.getText().toString());
		assertEquals("最多输入20个字", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedUploadRetryResumesTheSameUpload() throws Exception {
		reachSaveView();
		install("com.tencent.mm", 1);
		wifi();
		// The server breaks the upload once 32768 bytes have arrived, so it holds that prefix when
		// the retry view shows. The retry must add the remaining 80000 - 32768 = 47232 bytes to
		// the same file entry rather than start a second one.
		server.failAtOffset = 32768;
		click(KaKaR.id.kaka_ali_btn_share);
		click(KaKaR.id.kaka_ali_btn_weixin);
		waitUntil(() -> view(KaKaR.id.kaka_ali_btn_retry) != null);
		assertEquals(1, server.files.size());
		assertEquals(32768, server.files.values().iterator().next().size());

		click(KaKaR.id.kaka_ali_btn_retry);
		waitUntil(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
		assertEquals(1, server.files.size());
		assertArrayEquals(video, server.files.values().iterator().next().toByteArray());
	}

	@Test
	public void mobileNetworkUploadsOnlyAfterConfirm() throws Exception {
		reachSaveView();
		install("com.sina.weibo", 1);
		click(KaKaR.id.kaka_ali_btn_share);
		((EditText) view(KaKaR.id.kaka_ali_edit)).append("My farm");
		// No wifi() call was made, so the active network is not wifi. The share stops at a confirm
		// view, and 300 ms later nothing has been uploaded.
		click(KaKaR.id.kaka_ali_btn_weibo);
		assertNotNull(view(KaKaR.id.kaka_ali_btn_resumeupload));
		Thread.sleep(300);
		assertTrue(server.files.isEmpty());

		// Confirming starts the upload and then the share intent, with the typed title under
		// webpage_title.
		click(KaKaR.id.kaka_ali_btn_resumeupload);
		waitUntil(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
		Intent sent = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals("com.sina.weibo", sent.getPackage());
		assertEquals("My farm", sent.getStringExtra("webpage_title"));
		assertArrayEquals(video, server.files.values().iterator().next().toByteArray());
	}

	@Test
	public void failedShareLinkLeavesTheFailedView() throws Exception {
		reachSaveView();
		install("com.tencent.mm", 1);
		wifi();
		// Binding port 0 gets a free local port. Closing it right away leaves SERVER_HOST pointing
		// at a port where nothing listens, so the link request fails.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		ServerURL.SERVER_HOST = "http://127.0.0.1:" + closed.getLocalPort() + "/dsfh";
		closed.close();
		click(KaKaR.id.kaka_ali_btn_share);
		click(KaKaR.id.kaka_ali_btn_weixin);
		waitUntil(() -> view(KaKaR.id.kaka_ali_btn_retry) != null);
		// Waits for every vcop-upload thread to end, so a late result has had its chance to
		// replace the retry view before the final check.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("vcop-upload")) {
				thread.join();
			}
		}
		idle();
		assertNotNull(view(KaKaR.id.kaka_ali_btn_retry));
	}

	@Test
	public void unpreparedPlayerIsNeitherStartedStoppedNorSeeked() throws Exception {
		// Strict, as on a phone: a call in a state the player does not allow fails.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		reachSaveView();
		// Opening the final video now throws, so the player is never prepared. With ASSERT set,
		// any start, pause, stop or seek in that state fails the test.
		ShadowMediaPlayer.addException(DataSource.toDataSource(KaKaActivity.finalVideoPath), new IOException("unreadable"));
		click(KaKaR.id.kaka_ali_btn_play);
		SeekBar timeline = (SeekBar) view(KaKaR.id.kaka_ali_player_control_timeline);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view(KaKaR.id.kaka_ali_player_surfaceview)).getFakeSurfaceHolder();
		// For each surface callback, the surface appears, the control is clicked, and then the
		// surface goes away.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			click(KaKaR.id.kaka_ali_btn_player_control);
			callback.surfaceDestroyed(holder);
		}
		// A drag after the surface went and the player was released.
		SeekBar.OnSeekBarChangeListener drag = shadowOf(timeline).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(timeline);
		drag.onProgressChanged(timeline, 500, true);
		drag.onStopTrackingTouch(timeline);
		idle();
		ImageView control = (ImageView) view(KaKaR.id.kaka_ali_btn_player_control);
		// The control still shows the play image, since nothing ever started.
		assertEquals(KaKaR.drawable.kaka_ali_btn_player_play, shadowOf(control.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void floatServiceWaitsForTheGamesTask() throws Exception {
		KaKaActivity.openFloatView();
		idle();
		// The service runs before any task is set, so the window stays hidden. Once the game's
		// activity is the top task, the window must appear within the wait, so the service keeps
		// checking.
		Robolectric.buildService(KaKaFloatWindowService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
		assertFalse(KaKaWindowManager.isShowing());
		ActivityManager.RunningTaskInfo game = new ActivityManager.RunningTaskInfo();
		game.topActivity = activity.getComponentName();
		shadowOf(activity.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(game));
		waitUntil(KaKaWindowManager::isShowing);
	}

	@Test
	public void fileSizeReadsTheSameInEveryLocale() throws Exception {
		Locale locale = Locale.getDefault();
		// The German locale writes a comma as the decimal separator. 80000 bytes / 1024 is 78.125
		// KB, and the result must read 78.12 in either locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			playEncoder();
			assertEquals(78.12, FileHelper.getFileOrFilesSize(KaKaActivity.finalVideoPath, FileHelper.SIZETYPE_KB), 0.001);
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void liteModeUploadsAtOnceAndCopiesTheLink() throws Exception {
		// In lite mode the share click uploads at once and puts a link ending in /v/ plus the file
		// id on the clipboard, and the save view stays up.
		KaKaActivity.sdkMode = KaKaActivity.SDK_MODE_LITE;
		reachSaveView();
		wifi();
		click(KaKaR.id.kaka_ali_btn_share);
		ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
		waitUntil(() -> clipboard.hasPrimaryClip());
		String fileId = server.files.keySet().iterator().next();
		assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/v/" + fileId));
		assertEquals("主人，视频上传成功啦！只需要在长按粘贴视频的分享链接，就可以分享给其他小伙伴了。", ShadowToast.getTextOfLatestToast());
		assertNotNull(view(KaKaR.id.kaka_ali_btn_save));
	}

	@Test
	public void closingWithoutSaveDeletesTheRecording() throws Exception {
		reachSaveView();
		// An audio file is created so that closing has something to delete besides the video; the
		// tail clip must survive.
		assertTrue(new File(KaKaActivity.audioPath).createNewFile());
		click(KaKaR.id.kaka_ali_btn_close_save);
		for (String path : new String[] { KaKaActivity.finalVideoPath, KaKaActivity.audioPath, KaKaActivity.getLatestFilePath() }) {
			assertFalse(path, new File(path).exists());
		}
		assertTrue(new File(KaKaActivity.tailVideoPath).exists());
	}
}
