/*
 * Implements the stub's common calls. init loads the settings from the assets, copies them into a
 * config map and hands it with the app version to doInit, while login and payment go straight to
 * the abstract hooks. Activation and game server login are passed to GcAccount, and their
 * callbacks are kept in fields for code elsewhere to answer. Subclasses fill the user fields and
 * doLogout clears them. getGameId, getChannelId and getLogos read the settings, so before init
 * they return null or an empty list.
 */
package com.bw.gamecomb.stub.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bw.gamecomb.account.GcAccount;
import com.bw.gamecomb.activity.BwR;
import com.bw.gamecomb.payment.GcPayment;
import com.bw.gamecomb.stub.Callback;
import com.bw.gamecomb.stub.GameCombSDK;
import com.bw.gamecomb.stub.Logo;
import com.bw.gamecomb.task.BwUpdateService;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Base of the GameComb implementations: reads the game's SDK settings (assets/gamecomb.properties),
 * keeps the user, and leads the stub's calls to the do* hooks an implementation overrides.
 */
public abstract class GameCombSDKBase extends GameCombSDK {
	public static final String SETTINGS = "gamecomb.properties";

	/**
	 * Set by subclasses after login; null before that and after doLogout.
	 */
	protected String gcUserId;
	protected String gcUserName;
	protected String channelUserId;
	protected String channelUserName;
	/** Get the result codes of startActivation and startGameServerLogin. */
	protected Callback activationCallback;
	protected Callback gameServerLoginCallback;
	/**
	 * Stored by setLogoutCallback; nothing in this class calls it.
	 */
	protected Callback logoutCallback;
	/**
	 * Empty until init; a missing settings file leaves it empty.
	 */
	private final Properties settings = new Properties();
	private int orientation;

	protected abstract void doInit(Activity context, String appId, String channel, int region, int offset,
			String appVersion, boolean isDebuggable, Map<String, String> config, Callback initCallback);

	protected abstract void doStartLogin(Activity context, Callback loginCallback);

	protected abstract void doStartPayment(Activity context, int payType, String orderInfo, String gameServer,
			String extraInfo, Callback paymentCallback);

	protected void doLogout(Activity context, Callback callback) {
		// Clears all four user fields, then reports 0.
		gcUserId = gcUserName = channelUserId = channelUserName = null;
		notifyFinished(callback, 0, null, null);
	}

	/**
	 * A null callback is allowed and simply skipped.
	 */
	protected void notifyFinished(Callback callback, int code, String msg, String data) {
		if (callback != null) {
			callback.onFinished(code, msg, data);
		}
	}

	@Override
	public void init(Activity ctx, String publishName, int orientation, int server, String language, Callback callback) {
		this.orientation = orientation;
		try {
			// A missing settings file is only logged. init goes on with empty settings, so appId
			// and channel come back null.
			InputStream in = ctx.getAssets().open(SETTINGS);
			// Loaded through a UTF-8 reader, so non-ASCII values need no escapes.
			settings.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (IOException e) {
			Log.i(TAG, "no settings " + SETTINGS);
		}
		Map<String, String> config = new HashMap<String, String>();
		for (String key : settings.stringPropertyNames()) {
			config.put(key, settings.getProperty(key));
		}
		Log.i(TAG, "init " + publishName + " " + config);
		String appVersion = null;
		try {
			// versionName stays null if the package lookup fails.
			appVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// GcPayment gets the server and language before doInit runs.
		GcPayment.getInstance().setLocale(server, language);
		// offset must be an integer, or parseInt throws NumberFormatException out of init.
		// isDebuggable is true only for the value "true" in any case, and false when absent.
		doInit(ctx, getGameId(), getChannelId(), server, Integer.parseInt(settings.getProperty("offset", "0")),
				appVersion, Boolean.parseBoolean(config.get("isDebuggable")), config, callback);
	}

	/**
	 * The lifecycle hooks do nothing here; implementations override the ones they need.
	 */
	@Override
	public void onCreate(Activity act) {
	}

	@Override
	public void onStart(Activity act) {
	}

	@Override
	public void onResume(Activity act) {
	}

	@Override
	public void onStop(Activity act) {
	}

	@Override
	public void onPause(Activity act) {
	}

	@Override
	public void onDestroy(Activity act) {
	}

	@Override
	public void onNewIntent(Activity act, Intent intent) {
	}

	@Override
	public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
	}

	@Override
	public int getOrientation() {
		return orientation;
	}

	@Override
	public void startActivation(Context ctx, Callback callback) {
		// Stored before GcAccount starts, so the result has a callback to go to.
		activationCallback = callback;
		GcAccount.getInstance().doActivtion(ctx);
	}

	@Override
	public void startLogin(Activity act, Callback callback) {
		doStartLogin(act, callback);
	}

	@Override
	public void startLogout(Activity act, Callback callback) {
		doLogout(act, callback);
	}

	@Override
	public void setLogoutCallback(Callback callback) {
		logoutCallback = callback;
	}

	@Override
	public void startPayment(Activity act, int payMoney, String productName, String server, String productExtraInfo,
			Callback callback) {
		// Arguments pass by position. payMoney becomes doStartPayment's payType, productName
		// becomes orderInfo, and productExtraInfo becomes extraInfo.
		doStartPayment(act, payMoney, productName, server, productExtraInfo, callback);
	}

	@Override
	public String getGcUserId() {
		return gcUserId;
	}

	@Override
	public String getGcUserName() {
		return gcUserName;
	}

	@Override
	public String getChannelUserId() {
		return channelUserId;
	}

	@Override
	public String getChannelUserName() {
		return channelUserName;
	}

	@Override
	public String getChannelId() {
		return settings.getProperty("channel");
	}

	@Override
	public String getGameId() {
		return settings.getProperty("appId");
	}

	@Override
	public void startGameServerLogin(Context ctx, String server, Callback callback) {
		gameServerLoginCallback = callback;
		// Sends the current gcUserId, which is null before login.
		GcAccount.getInstance().doGameServerLogin(ctx, gcUserId, server);
	}

	/** The update prompt: on confirm BwUpdateService downloads downPath; the callback gets 0 (update) or 1 (cancel). */
	@Override
	public void startUpdate(final Activity ctx, final String downPath, final Callback callback) {
		// Not cancelable, so the user must press one of the two buttons.
		new AlertDialog.Builder(ctx).setTitle(BwR.string.gc_string_notify).setMessage(BwR.string.gc_string_update)
				.setCancelable(false)
				.setPositiveButton(BwR.string.gc_string_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(ctx, BwUpdateService.class);
						intent.putExtra("downLoadUrl", downPath);
						// The app's label and icon resource id are passed to the service along
						// with the download URL.
						intent.putExtra("titleName", ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString());
						intent.putExtra("icon", ctx.getApplicationInfo().icon);
						ctx.startService(intent);
						notifyFinished(callback, 0, null, null);
					}
				}).setNegativeButton(BwR.string.gc_string_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						notifyFinished(callback, 1, null, null);
					}
				}).show();
	}

	/** The settings' logos: "name.png:seconds,..." */
	@Override
	public List<Logo> getLogos() {
		List<Logo> logos = new ArrayList<Logo>();
		// Example: "a.png:3, b.png:5" gives a.png for 3 seconds and b.png for 5. Entries with no
		// name before a colon are skipped, and a non-numeric seconds value throws. An empty
		// setting yields an empty list.
		for (String logo : settings.getProperty("logos", "").split(",")) {
			int colon = logo.indexOf(':');
			if (colon > 0) {
				logos.add(new Logo(logo.substring(0, colon).trim(), Integer.parseInt(logo.substring(colon + 1).trim())));
			}
		}
		return logos;
	}
}
