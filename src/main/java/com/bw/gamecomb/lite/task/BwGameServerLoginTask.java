/*
 * Runs AccountService.gameServerLogin in the background with the user id and zone given to
 * execute. It then passes the resulting code and the service's message to the listener.
 */
package com.bw.gamecomb.lite.task;

import android.content.Context;

import com.bw.gamecomb.lite.service.AccountService;

/**
 * Reports a user's login on a game server zone to the SDK server; execute(userId, gameServerZone).
 */
public class BwGameServerLoginTask extends BwGcBaseTask {
	public interface GameServerLoginTaskListener {
		void onFinished(int retCode, String error);
	}

	final GameServerLoginTaskListener listener;
	final AccountService service = new AccountService();

	public BwGameServerLoginTask(Context context, GameServerLoginTaskListener listener) {
		super(context, false);
		this.listener = listener;
	}

	@Override
	protected String performTask(String... params) {
		// params[0] is the user id and params[1] the zone. Fewer than two values throws
		// ArrayIndexOutOfBoundsException.
		return String.valueOf(service.gameServerLogin(params[0], params[1]));
	}

	@Override
	protected void onTaskFinished(String result) {
		listener.onFinished(Integer.valueOf(result), service.getMsg());
	}
}
