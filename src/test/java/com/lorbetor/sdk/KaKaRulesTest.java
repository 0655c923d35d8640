package com.lorbetor.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.widget.EditText;

import com.lorbetor.sdk.activity.KaKaActivity;
import com.lorbetor.sdk.activity.KaKaR;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class KaKaRulesTest extends KaKaFixture {

	@Test
	public void shareTitleKeepsTwentyCharacters() throws Exception {
		reachSaveView();
		click(KaKaR.id.kaka_ali_btn_share);
		EditText title = (EditText) view(KaKaR.id.kaka_ali_edit);
		title.append("abcdefghijklmnopqrstuvwxy");
		assertEquals("abcdefghijklmnopqrst", title.getText().toString());
		assertEquals("最多输入20个字", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedUploadRetryResumesTheSameUpload() throws Exception {
		reachSaveView();
		install("com.tencent.mm", 1);
		wifi();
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
		click(KaKaR.id.kaka_ali_btn_weibo);
		assertNotNull(view(KaKaR.id.kaka_ali_btn_resumeupload));
		Thread.sleep(300);
		assertTrue(server.files.isEmpty());

		click(KaKaR.id.kaka_ali_btn_resumeupload);
		waitUntil(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
		assertEquals("com.sina.weibo", shadowOf(activity.getApplication()).getNextStartedActivity().getPackage());
		assertArrayEquals(video, server.files.values().iterator().next().toByteArray());
	}

	@Test
	public void liteModeUploadsAtOnceAndCopiesTheLink() throws Exception {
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
		assertTrue(new File(KaKaActivity.audioPath).createNewFile());
		click(KaKaR.id.kaka_ali_btn_close_save);
		for (String path : new String[] { KaKaActivity.finalVideoPath, KaKaActivity.audioPath, KaKaActivity.getLatestFilePath() }) {
			assertFalse(path, new File(path).exists());
		}
		assertTrue(new File(KaKaActivity.tailVideoPath).exists());
	}
}
