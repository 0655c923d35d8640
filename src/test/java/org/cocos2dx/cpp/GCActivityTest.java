/*
 * Launches the game activity and checks that it hands itself to the SDK, sets the recording path
 * and logs its SDK init result first. It then shows the floating menu and checks that destroying
 * the game removes it.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bw.gamecomb.floatsystem.FloatWindowService;
import com.bw.gamecomb.floatsystem.MyWindowManager;
import com.bw.gamecomb.stub.GameCombSDK;
import com.bw.gamecomb.ui.GcWebViewDialog;
import com.lorbetor.sdk.activity.KaKaActivity;
import com.lorbetor.sdk.activity.ShadowKaKaActivity;
import com.lorbetor.sdk.helper.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GCActivityTest {

	@Test
	public void launcherStartsTheGame() {
		// Clears the shared call log so that only this launch's calls are checked.
		ShadowKaKaActivity.calls.clear();
		ActivityController<GCActivity> game = Robolectric.buildActivity(GCActivity.class).setup();
		GCActivity activity = game.get();
		assertFalse(activity.isFinishing());
		assertSame(activity, KaKaActivity.getAppActivity());
		assertTrue(ShadowKaKaActivity.calls.contains("recordPath " + FileHelper.EXPORT_FOLDER));
		assertEquals("GameComb init 0", ShadowLog.getLogsForTag("GCActivity").get(0).msg);
		// the SDK's floating menu over the game goes when the game's onDestroy reaches the SDK
		GcWebViewDialog.login_success = 1;
		GameCombSDK.getInstance().showFloatingView(activity);
		Robolectric.buildService(FloatWindowService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
		assertTrue(MyWindowManager.isWindowShowing());
		game.destroy();
		assertFalse(MyWindowManager.isWindowShowing());
	}
}
