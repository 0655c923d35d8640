/*
 * Exercises the SDK's account, cancel, exit, floating-menu and text rules through the shared sdk,
 * against the local GcServer. Each test drives the SDK, then plays the web page's part with
 * navigate or a dialog button. It reads the outcome from a Calls recorder whose entries are "code
 * msg data". Because dialog() idles the main looper before returning the latest dialog, calling it
 * also flushes pending work, so a later count check shows that nothing new arrived.
 */
package com.bw.gamecomb.gc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.bw.gamecomb.account.GcAccount;
import com.bw.gamecomb.lite.GcSdkLite;
import com.bw.gamecomb.lite.util.SDKHelper;
import com.bw.gamecomb.util.Util;
import com.game.FarmGame2.R;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class GameCombRulesTest extends GcTestBase {

	@Test
	public void storedIdPasswordAccountLogsInWithoutAPage() throws Exception {
		server.register("bob", "pw2");
		// WEB.user holds stored accounts as comma-separated name:password pairs. The first pair,
		// bob:pw2, matches the registered account, so login completes without any page and the
		// data starts with bob's userName.
		Util.setProperty(activity, "WEB.user", "bob:pw2,carol:x");
		Util.setProperty(activity, "SDK.isAlreadyLogin", "Yes");
		Calls login = new Calls();
		sdk.startLogin(activity, login);
		// The recorded call is also the assertion message, so a failure shows what actually
		// arrived.
		assertTrue(login.await(1), login.await(1).startsWith("0 null {\"userName\":\"bob\""));
		Calls auto = new Calls();
		((GameCombSDK) sdk).startAutoLogin(activity, auto);
		assertTrue(auto.await(1).startsWith("0 null {\"userName\":\"bob\""));
		assertNull(ShadowDialog.getLatestDialog());
		// An entry without a ":password" part no longer logs in directly, so startLogin falls back
		// to the login page.
		Util.setProperty(activity, "WEB.user", "bob");
		sdk.startLogin(activity, login);
		assertPage(dialog(), "/UC.htm?action=login&");
	}

	@Test
	public void eachLoginErrorReports16WithItsReason() throws Exception {
		server.register("alice", "pw");
		Calls calls = new Calls();
		((GameCombSDK) sdk).startGameLogin(activity, "alice", "wrong", calls);
		// Every failure arrives with code 16, the reason text as msg and null data. One Calls
		// collects them all, so await(n) picks the n-th.
		assertEquals("16 密码错误 null", calls.await(1));
		((GameCombSDK) sdk).startGameLogin(activity, "nobody", "pw", calls);
		assertEquals("16 账号不存在 null", calls.await(2));
		((GameCombSDK) sdk).startAutoLogin(activity, calls);
		assertEquals("16 账号不存在 null", calls.await(3));
		// Banning this device's UDID makes even the right password fail, with a reason of its own.
		server.bannedDevices.add(SDKHelper.getUDID());
		((GameCombSDK) sdk).startGameLogin(activity, "alice", "pw", calls);
		assertEquals("16 设备被封禁 null", calls.await(4));
		// a failure the login page reports closes it: no cancel follows
		sdk.startLogin(activity, calls);
		// The gcsdk result address with an error code ends the login page and reports the matching
		// reason.
		navigate(dialog(), "gcsdk://result?code=10022");
		assertEquals("16 密码错误 null", calls.await(5));
		// Idling here would record any late cancel, so the count of five proves the page's close
		// added none.
		dialog();
		assertEquals(5, calls.calls.size());
		// None of the failed paths leaves a user signed in.
		assertNull(sdk.getGcUserId());
	}

	@Test
	public void quickRegisterLogsInAndALaterPageLoginSwitchesAccount() throws Exception {
		Calls login = new Calls();
		((GameCombSDK) sdk).startQuickRegister(activity, login);
		Dialog page = dialog();
		assertPage(page, "/UC.htm?action=quickRegister&");
		// register returns the numeric id that the page passes back as userNumId.
		String id = server.register("guest1", "pw");
		navigate(page, "gcsdk://result?code=10023&userId=guest1&userNumId=" + id + "&sign=s1");
		// The data is built from the result address: userId becomes userName, userNumId becomes
		// userId, and sign is passed through.
		assertEquals("0 null {\"userName\":\"guest1\",\"userId\":\"" + id + "\",\"sign\":\"s1\"}", login.await(1));
		Calls switched = new Calls();
		// A login result from the member center page goes to the account switch callback, not to
		// the first login's Calls, and replaces the current user name.
		sdk.setAccountSwitchCallback(switched);
		sdk.openMemberCenter(activity, null);
		navigate(dialog(), "gcsdk://result?code=10023&userId=bob&userNumId=7&sign=s2");
		assertEquals("0 账号切换成功 {\"userName\":\"bob\",\"userId\":\"7\",\"sign\":\"s2\"}", switched.await(1));
		assertEquals(1, login.calls.size());
		assertEquals("bob", sdk.getGcUserName());
	}

	@Test
	public void closingTheScreenCancelsOnlyAnOpenLoginOrCharge() throws Exception {
		Calls cancelled = new Calls();
		sdk.startLogin(activity, cancelled);
		// Back on an open login page reports code 1 with the cancel text.
		dialog().onBackPressed();
		assertEquals("1 登录取消 null", cancelled.await(1));
		Calls login = login("alice", "pw");
		sdk.openMemberCenter(activity, null);
		// Back on the member center is neither a login nor a charge, so the login Calls gets
		// nothing; dialog() flushes before the count.
		dialog().onBackPressed();
		dialog();
		assertEquals(1, login.calls.size());
		Calls charge = new Calls();
		sdk.startPayment(activity, 6, "gold", "s1", "x", charge);
		// The amount 6 reaches the page multiplied by 100, as amount=600.
		assertPage(dialog(), "/pay.htm?action=recharge&", "amount=600");
		dialog().onBackPressed();
		assertEquals("1 支付取消 null", charge.await(1));
		sdk.startPayment(activity, 6, "gold", "s1", "x", charge);
		// After the page reports an order, the flush and count check show that the closing page
		// sent no extra cancel.
		navigate(dialog(), "gcsdk://result?code=20&bwOrderId=B1");
		assertEquals("0 下单成功，bwOrderId=B1 {\"bwOrderId\":\"B1\"}", charge.await(2));
		dialog();
		assertEquals(2, charge.calls.size());
		assertEquals(1, login.calls.size());
	}

	@Test
	public void plainExitDialogWithoutGcExit() throws Exception {
		((GameCombSDK) sdk).doInit(activity, "1001", "1", 0, 0, null, true, Collections.singletonMap("isGcExit", "no"), null);
		Calls calls = new Calls();
		sdk.openExitPopup(activity, calls);
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("0 退出游戏 null", calls.await(1));
		sdk.openExitPopup(activity, calls);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("1 继续游戏 null", calls.await(2));
	}

	@Test
	public void floatingMenuOnlyAfterLogin() throws Exception {
		sdk.showFloatingView(activity);
		// Before any login, showFloatingView starts no service.
		assertNull(shadowOf(activity).getNextStartedService());
		login("alice", "pw");
		// After logout the menu stays hidden as well: no service is started and no R.id.usermain
		// view is in any window.
		sdk.startLogout(activity, null);
		sdk.showFloatingView(activity);
		assertNull(shadowOf(activity).getNextStartedService());
		assertNull(window(R.id.usermain));
	}

	@Test
	public void textsFollowServerThenLanguage() {
		GcAccount account = GcAccount.getInstance();
		// With no language given, the server choice picks the texts, and SERVER_NORTH_AMERICA
		// gives English.
		sdk.init(activity, "FarmGame2", 0, GameCombSDK.SERVER_NORTH_AMERICA, null, null);
		assertEquals("Login failed.", account.getText(GcAccount.LITETEXT[0]));
		// An explicit language overrides the server's default.
		sdk.init(activity, "FarmGame2", 0, GameCombSDK.SERVER_AUSTRALIA, GameCombSDK.LANGUAGE_CHINESE_SIMPLIFIED, null);
		assertEquals("登陆失败。", account.getText(GcAccount.LITETEXT[0]));
		sdk.init(activity, "FarmGame2", 0, GameCombSDK.SERVER_MAINLAND, GcAccount.LANGUAGE_CHINESE_TRADITIONAL, null);
		assertEquals("登陸失敗。", account.getText(GcAccount.LITETEXT[0]));
		// The traditional Chinese choice also sets the lite SDK's language code.
		assertEquals("zh-tw", GcSdkLite.getInstance().getLanguage());
	}
}
