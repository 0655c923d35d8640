/*
 * Builds SDK server page addresses from the game's ids, device data and the logged-in user, and
 * shows them in a web dialog; it also logs in in the background with AccountService and keeps or
 * clears the logged-in user. The login state lives in Util's properties, so the static getters,
 * the dialog's JavaScript bridge and the page results all read the same store. The flags shared
 * with GcWebViewDialog (isStartLogin, login_success) are set here and read there. The member
 * center needs a stored login first, and an open dialog is reused for the next page rather than
 * stacked.
 */
package com.bw.gamecomb.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.bw.gamecomb.account.GcAccount;
import com.bw.gamecomb.lite.SdkConfig;
import com.bw.gamecomb.lite.model.CommnResp;
import com.bw.gamecomb.lite.service.AccountService;
import com.bw.gamecomb.lite.service.BaseRequest;
import com.bw.gamecomb.lite.util.SDKHelper;
import com.bw.gamecomb.util.LogUtil;
import com.bw.gamecomb.util.Util;

import java.util.Map;

/**
 * The SDK's screens (web dialogs on the SDK server's pages) and its background logins. The
 * logged-in user is kept in Util's properties under the login result's keys userId (name),
 * userNumId (id) and sign (token).
 */
public class GameCombInterface {
	static final String SDK_SERVER_URL = "http://portal.example";
	/**
	 * The order is fixed: index 0 is the name, 1 the numeric id, 2 the token. The getters read by
	 * index, and recordLogin and doLogout walk all three.
	 */
	static final String[] LOGIN_KEYS = {"userId", "userNumId", "sign"};

	/** One-shot: the next page opened gets nonavi=0. */
	protected static boolean nonavi = false;
	/**
	 * Passed unchanged to every AccountService.login call; it stays null until setSecurityCheck is
	 * called.
	 */
	private static String securityCheck = null;

	protected String gid;
	protected String cid;
	/**
	 * The last dialog this object created; while it is showing, later pages load into it instead
	 * of opening a new one.
	 */
	private GcWebViewDialog mDialog;

	public GameCombInterface(String gid, String cid) {
		this.gid = gid;
		this.cid = cid;
	}

	public static void setNonavi(boolean value) {
		nonavi = value;
	}

	public static void setSecurityCheck(String value) {
		securityCheck = value;
	}

	public static String getLoginUserName(Context context) {
		return Util.getProperty(context, LOGIN_KEYS[0], "");
	}

	public static String getLoginUserId(Context context) {
		return Util.getProperty(context, LOGIN_KEYS[1], "");
	}

	public static String getLoginToken(Context context) {
		return Util.getProperty(context, LOGIN_KEYS[2], "");
	}

	/** Keeps the user of a login result (userId, userNumId, sign) as the logged-in user. */
	static void recordLogin(Context context, Bundle result) {
		// Copies only the three login keys, so other query parameters of a page result (such as
		// code) never reach the properties; a missing key is stored as "".
		Bundle user = new Bundle();
		for (String key : LOGIN_KEYS) {
			user.putString(key, result.getString(key, ""));
		}
		Util.setProperties(context, user);
		Util.setProperty(context, "SDK.isAlreadyLogin", "Yes");
		GcWebViewDialog.login_success = 1;
		GcWebViewDialog.isStartLogin = false;
	}

	public static String getSdkServerUrl() {
		// Page addresses and GcWebViewDialog.isSdkPage both go through this, so the pages opened
		// and the links kept in the dialog agree on one server.
		return SdkConfig.getInstance().isDirectIp() ? BaseRequest.directUrl : SDK_SERVER_URL;
	}

	public static String encodeUrl(Bundle parameters) {
		StringBuilder sb = new StringBuilder();
		// Keys come in the Bundle's own iteration order, and a null value gives "key=". For
		// example, {a: "x y"} gives "a=x%20y".
		for (String key : parameters.keySet()) {
			Object value = parameters.get(key);
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(Uri.encode(key)).append('=').append(value == null ? "" : Uri.encode(String.valueOf(value)));
		}
		return sb.toString();
	}

	/**
	 * Shows the page in a web dialog, or loads it into the one still showing.
	 */
	public void openSdkDialog(Activity act, String url, Bundle parameters) {
		if (null != parameters && parameters.size() > 0) {
			// Uses "&" when the address already has a query, so ".../UC.htm?action=login" becomes
			// ".../UC.htm?action=login&gid=...".
			url += (url.contains("?") ? "&" : "?") + encodeUrl(parameters);
		}
		// Checked before any dialog exists, so a missing permission fails the call instead of
		// showing an empty page.
		if (act.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
			throw new IllegalStateException("Application requires permission 'android.permission.INTERNET'.");
		}
		// loadUrl on a showing dialog also handles gcsdk: and close addresses, which end that
		// dialog with their result.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.loadUrl(url);
		} else if (!GcWebViewDialog.isSdkUrl(url)) { // a close address has no dialog to close
			mDialog = createWebViewDialog(act, url);
			mDialog.show();
		}
	}

	/**
	 * The factory for the dialog; a subclass can return another GcWebViewDialog type, such as one
	 * with a different bridge.
	 */
	protected GcWebViewDialog createWebViewDialog(Activity act, String url) {
		return new GcWebViewDialog(act, url);
	}

	/**
	 * uValues are put last, so the game's values replace any default of the same key, gid
	 * included.
	 */
	private Bundle pageParams(Context context, Map<String, String> uValues) {
		Bundle params = new Bundle();
		params.putString("gid", gid);
		params.putString("cid", cid);
		params.putString("os", SDKHelper.getOsAndVersion());
		params.putString("udid", SDKHelper.getUDID());
		params.putString("uuid", SDKHelper.getUUID());
		params.putString("loginId", getLoginUserName(context));
		if (nonavi) {
			params.putString("nonavi", "0");
			// Cleared at once, so only the first page built after setNonavi(true) carries
			// nonavi=0.
			nonavi = false;
		}
		params.putString("ver1", Util.VERSION1);
		if (Util.VERSION2 != null) {
			params.putString("ver2", Util.VERSION2);
		}
		if (uValues != null) {
			for (Map.Entry<String, String> value : uValues.entrySet()) {
				params.putString(value.getKey(), value.getValue());
			}
		}
		return params;
	}

	public void openLoginDialog(Activity act, Map<String, String> uValues) {
		openSdkDialog(act, getSdkServerUrl() + "/UC.htm?action=login", pageParams(act, uValues));
	}

	public void openQuickLoginDialog(Activity act, Map<String, String> uValues) {
		// The flag makes a page's login success come back as 10023; openLoginDialog leaves it
		// unchanged.
		GcWebViewDialog.isStartLogin = true;
		openSdkDialog(act, getSdkServerUrl() + "/UC.htm?action=quickRegister", pageParams(act, uValues));
	}

	public void openMemberCenterDialog(Activity act) {
		String token = getLoginToken(act);
		// Only the name and the token are checked; the numeric id may still be empty.
		if (getLoginUserName(act).length() == 0 || token.length() == 0) {
			throw new IllegalStateException("login before MemberCenter.");
		}
		Bundle params = pageParams(act, null);
		params.putString("un", getLoginUserName(act));
		params.putString("uid", getLoginUserId(act));
		params.putString("token", token);
		openSdkDialog(act, getSdkServerUrl() + "/UC.htm?action=memberCenter", params);
	}

	/**
	 * Logs in on the SDK server (not on the UI thread); the result goes to GcAccount's handler:
	 * 10023 with userId, userNumId and sign, else the server's code (10021 no such account,
	 * 10022 wrong password, 10024 device banned) or -1 without an answer.
	 */
	public void doGameLogin(Context context, String id, String password) {
		LogUtil.i("doGameLogin " + id);
		CommnResp rsp = new AccountService().login(id, password, securityCheck);
		GcAccount account = GcAccount.getInstance();
		GcWebViewDialog.isStartLogin = false; // the login has ended; a success is recorded below
		if (rsp == null) {
			account.notifyOperationFails(-1, account.getText(GcAccount.LITETEXT[3]));
		} else if (rsp.getCode() == 10023) {
			Bundle result = new Bundle();
			for (String key : LOGIN_KEYS) {
				// Each value comes from the response's data map; a key the server left out is
				// stored as null here, and recordLogin turns it into "".
				result.putString(key, rsp.data.get(key));
			}
			// Saved as "id:password", the form doAutoLogin splits, and only for a successful
			// login.
			Util.setProperty(context, "WEB.user", id + ":" + password);
			recordLogin(context, result);
			account.notifyOperationResult(10023, result);
		} else {
			account.notifyOperationFails(rsp.getCode(), rsp.getMsg());
		}
	}

	/** Logs the stored account ("id:password[,...]") in on the SDK server. */
	public void doAutoLogin(Context context) {
		String user = Util.getProperty(context, "WEB.user", "");
		// Splits "id:password[,...]". For "bob:pw2,x", index is 3 and index2 is 7, giving id "bob"
		// and password "pw2". For "bob:pw2" the password runs to the end. With no colon, or a
		// colon first, both are "" and the login is still sent.
		int index = user.indexOf(":");
		int index2 = user.indexOf(",");
		String id = index > 0 ? user.substring(0, index) : "";
		String password = index > 0 ? (index2 > index ? user.substring(index + 1, index2) : user.substring(index + 1)) : "";
		doGameLogin(context, id, password);
	}

	public void doLogout(Context context) {
		// Blanks the three keys and marks the SDK as logged out; "WEB.user" is left as it is.
		Bundle user = new Bundle();
		for (String key : LOGIN_KEYS) {
			user.putString(key, "");
		}
		Util.setProperties(context, user);
		Util.setProperty(context, "SDK.isAlreadyLogin", "No");
	}
}
