/*
 * Runs the GameCombSDK features end to end under Robolectric: the test base provides the SDK, an
 * activity, a test server and helpers to drive the dialogs. Results are checked as "code msg data"
 * strings taken from Calls. The tests go through init, login by page, by stored account and by
 * switch, then logout, the web screens and their parameters, the exit popup, the floating menu and
 * the server-side activation and game-server login.
 */
package com.bw.gamecomb.gc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.bw.gamecomb.account.GcAccount;
import com.bw.gamecomb.activity.BwR;
import com.bw.gamecomb.floatsystem.FloatWindowService;
import com.bw.gamecomb.floatsystem.FloatWindowSmallView;
import com.bw.gamecomb.floatsystem.MyWindowManager;
import com.bw.gamecomb.lite.util.SDKHelper;
import com.bw.gamecomb.payment.GcPayment;
import com.bw.gamecomb.ui.GameComb;
import com.game.FarmGame2.R;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class GameCombJobsTest extends GcTestBase {

	@Test
	public void g1InitLoadsTheImplementationWithTheGameSettings() throws Exception {
		assertTrue(sdk instanceof GameCombSDK);
		assertEquals("1001", GcAccount.getInstance().getGid());
		assertEquals("1", sdk.getChannelId());
		// The SDK's BwR ids must match the app's generated R, or its layouts would not be found.
		assertEquals(R.layout.bw_dialog_exit, BwR.layout.bw_dialog_exit);
		Calls init = new Calls();
		sdk.init(activity, "FarmGame2", 0, 0, "zh-cn", init);
		// Calling init again still reports code 0.
		assertEquals("0 null null", init.await(1));
	}

	@Test
	public void g2LoginPageThenStoredAccountThenLogout() throws Exception {
		Calls calls = new Calls();
		sdk.startLogin(activity, calls);
		Dialog page = dialog();
		assertTrue(page.isShowing());
		assertTrue(page(page), page(page).contains("/UC.htm?action=login"));
		server.register("alice", "pw");
		// A result address with code 10023 during startLogin completes the login; the callback's
		// JSON maps userId to userName and userNumId to userId, and the page closes.
		navigate(page, "gcsdk://result?code=10023&userId=alice&userNumId=10000&sign=s1");
		assertEquals("0 null {\"userName\":\"alice\",\"userId\":\"10000\",\"sign\":\"s1\"}", calls.await(1));
		assertFalse(page.isShowing());
		assertEquals("alice", sdk.getGcUserName());
		assertEquals("10000", sdk.getGcUserId());

		// no stored account: the login page again, closed; a later switch goes to the switch callback
		sdk.startLogin(activity, calls);
		// Back with no page history closes the login page, and the login callback receives the
		// cancel code 1.
		dialog().onBackPressed();
		assertEquals("1 登录取消 null", calls.await(2));
		Calls switched = new Calls();
		sdk.setAccountSwitchCallback(switched);
		sdk.openMemberCenter(activity, null);
		Dialog center = dialog();
		server.register("bob", "pw2");
		// Sets the stored account through the page's bridge, which is what a later startLogin uses
		// to log in without a page.
		js(center, "set", "WEB.user", "bob:pw2");
		// Code 10029 with no game-started login stays a switch, so it goes to the switch callback
		// and not to the login one.
		navigate(center, "gcsdk://result?code=10029&userId=bob&userNumId=10001&sign=s2");
		assertEquals("0 账号切换成功 {\"userName\":\"bob\",\"userId\":\"10001\",\"sign\":\"s2\"}", switched.await(1));

		Calls again = new Calls();
		sdk.startLogin(activity, again);
		// With a stored account, startLogin finishes without opening a page, so the last dialog is
		// still the member center.
		assertTrue(again.await(1).startsWith("0 null {\"userName\":\"bob\""));
		assertEquals(center, dialog());
		// The first callback got only the login and the cancel, not the later switch.
		assertEquals(2, calls.calls.size());

		Calls logout = new Calls();
		sdk.startLogout(activity, logout);
		assertEquals("0 null null", logout.await(1));
		assertEquals(null, sdk.getGcUserId());
		sdk.startLogin(activity, again);
		// After logout, startLogin shows the login page instead of logging in on its own.
		assertTrue(dialog().isShowing());
	}

	@Test
	public void g3WebScreensOpenWithTheirParameters() throws Exception {
		login("alice", "pw");
		sdk.openMemberCenter(activity, null);
		Dialog web = dialog();
		// The member center address carries the user's name, numeric id and stored token.
		assertPage(web, "/UC.htm?action=memberCenter&", "un=alice", "uid=10000", "token=" + GameComb.getLoginToken(activity));
		// A link off the SDK server opens outside the dialog, so the page shown stays the same.
		navigate(web, "http://news.example/");
		assertPage(web, "/UC.htm?action=memberCenter&");
		GcPayment payment = (GcPayment) GcPayment.getInstance();
		payment.openForum(activity);
		// The dialog is still showing, so the forum, more games and recharge pages load into it in
		// turn.
		assertPage(web, "/UC.htm?action=forum&", "un=alice");
		payment.doMoreGames(activity);
		assertPage(web, "/UC.htm?action=moreGames&");
		payment.doPopUpPayment(activity);
		assertPage(web, "/pay.htm?action=recharge&", "backUrl=");
		GameComb records = new GameComb("1001", "1");
		records.openConsumeLogDialog(activity);
		// The record screens carry nonavi=1 and the logged-in name as loginId.
		assertPage(dialog(), "/UC.htm?action=consumeRecord&nonavi=1&", "loginId=alice");
		records.openPaymentLogDialog(activity);
		assertPage(dialog(), "/UC.htm?action=payRecord&nonavi=1&");
	}

	@Test
	public void g4ExitPopupReportsExitOrStay() throws Exception {
		Calls exit = new Calls();
		sdk.openExitPopup(activity, exit);
		Dialog popup = dialog();
		assertPage(popup, "/UC.htm?action=exitGames&");
		navigate(popup, "http://news.example/");
		assertPage(popup, "/UC.htm?action=exitGames&");
		// The outside link was handed to the system as an ACTION_VIEW intent for that address.
		assertEquals("http://news.example/", shadowOf(activity).getNextStartedActivity().getDataString());
		// The bridge's close in the exit popup counts as confirming the exit: code 0.
		js(popup, "close");
		assertEquals("0 退出游戏 null", exit.await(1));
		assertFalse(popup.isShowing());
		Calls stay = new Calls();
		sdk.openExitPopup(activity, stay);
		navigate(dialog(), "gcsdk://stay");
		assertEquals("1 取消退出 null", stay.await(1));
		assertFalse(dialog().isShowing());
	}

	@Test
	public void g5FloatingMenuAfterLogin() throws Exception {
		login("alice", "pw");
		sdk.showFloatingView(activity);
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(FloatWindowService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(FloatWindowService.class, started).create().startCommand(0, 1);
		View small = window(R.id.usermain);
		// A short tap on the small floating view opens the menu with the member center, recharge
		// and forum buttons.
		tap(small, 5, 5, 5, 5);
		View user = window(R.id.button_yonghuzhongxin);
		assertTrue(user.isShown() && window(R.id.button_chongzhi).isShown() && window(R.id.button_luntan).isShown());
		ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
		user.performClick();
		assertPage(dialog(), "/UC.htm?action=memberCenter&");
		// Clicking a menu button opens its page and removes the menu.
		assertEquals(null, window(R.id.button_yonghuzhongxin));
		small = window(R.id.usermain);
		// A drag from (5,5) to (200,300) drops the view right of the middle.
		tap(small, 5, 5, 200, 300);
		// dropped right of the middle: it slides to the right edge
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) small.getRootView().getLayoutParams();
		// The right edge is the window width less the button's diameter, so the whole button stays
		// on screen.
		int edge = MyWindowManager.windowsWidth - FloatWindowSmallView.btnDiameter;
		// Polls up to 200 times with 10 ms pauses, about two seconds, while the slide animation
		// runs on the main looper.
		for (int i = 0; i < 200 && at.x != edge; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(edge, at.x);
		// once the slide has ended (taps are ignored while it runs) a tap opens the menu again
		for (int i = 0; i < 200 && window(R.id.button_chongzhi) == null; i++) {
			Thread.sleep(10);
			tap(small, 5, 5, 5, 5);
		}
		assertTrue(window(R.id.button_chongzhi).isShown());
		sdk.showFloatingView(activity); // again, with the menu open: hiding still removes it
		sdk.hideFloatingView(activity);
		assertEquals(null, window(R.id.usermain));
		assertEquals(null, window(R.id.button_chongzhi));
	}

	@Test
	public void g6ActivationAndGameServerLoginReportTheirCodes() throws Exception {
		Calls activation = new Calls();
		sdk.startActivation(activity, activation);
		// Activation reports 10011, and the server now lists this device's UDID as activated.
		assertEquals("10011 activated null", activation.await(1));
		assertTrue(server.activatedDevices.contains(SDKHelper.getUDID()));
		login("alice", "pw");
		Calls gameServer = new Calls();
		sdk.startGameServerLogin(activity, "s1", gameServer);
		assertEquals("10013 ok null", gameServer.await(1));
		// The server recorded the login as the user's numeric id followed by "@" and the game
		// server id.
		assertEquals("[10000@s1]", server.gameServerLogins.toString());
	}
}
