/*
 * Process-wide entry to the lite SDK. init stores the game and channel ids and passes them on to
 * SdkConfig, which also holds the locale and language. Call init before the other methods, because
 * getGameId and getChannelId return null until then.
 */
package com.bw.gamecomb.lite;

import android.content.Context;

public final class GcSdkLite {
	private static GcSdkLite instance = null;
	private String gameId;
	private String channelId;

	/**
	 * synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized GcSdkLite getInstance() {
		if (instance == null) {
			instance = new GcSdkLite();
		}
		return instance;
	}

	/**
	 * @param isTestMode test mode talks to the server's direct address (BaseRequest.directUrl)
	 */
	public void init(Context context, String gameId, String channelId, boolean isTestMode) {
		this.gameId = gameId;
		this.channelId = channelId;
		SdkConfig.getInstance().init(context, gameId, channelId, isTestMode);
	}

	public void setLocale(int serverId, String language) {
		SdkConfig.getInstance().setState(serverId, language);
	}

	public String getLanguage() {
		return SdkConfig.getInstance().getLanguage();
	}

	public String getGameId() {
		return gameId;
	}

	public String getChannelId() {
		return channelId;
	}
}
