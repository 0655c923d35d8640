/*
 * Keeps a static registry from partner id to sign-in executor and runs the executor for the
 * requested partner, reporting every outcome through the notifier. Executors must be registered
 * before a login asks for them. doLoginOnUiThread reports 92 when no executor is registered for
 * the id, and 91 with the exception message when the executor throws.
 */
package com.bw.gamecomb.login;

import android.app.Activity;

import com.bw.gamecomb.util.LogUtil;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Sign-in through a partner (another platform's account). The partners' sign-in code is outside
 * code: it registers an executor per partner id.
 */
public class ExternalLogin {
	/** result: 0 success, 91 failure, 92 partner not supported */
	public interface LoginResultNotifier {
		void notifyResult(String pid, int result, String msg);
	}

	public interface ExternalLoginExecutor {
		void execute(Activity activity, JSONObject presetInfo, String pid, LoginResultNotifier notifier) throws Exception;
	}

	/**
	 * Hashtable methods are synchronized. A null pid or executor makes put throw
	 * NullPointerException.
	 */
	static final Hashtable<String, ExternalLoginExecutor> LOGIN_EXEC = new Hashtable<String, ExternalLoginExecutor>();

	public static void registerExecutor(String pid, ExternalLoginExecutor exec) {
		// A second registration for the same pid replaces the first.
		LOGIN_EXEC.put(pid, exec);
	}

	public static String[] getPartnerSupported() {
		// The order follows the table's key set, not the order of registration.
		return LOGIN_EXEC.keySet().toArray(new String[0]);
	}

	public void doLoginOnUiThread(Activity activity, JSONObject presetInfo, String pid, LoginResultNotifier notifier) {
		ExternalLoginExecutor exec = LOGIN_EXEC.get(pid);
		if (exec == null) {
			notifier.notifyResult(pid, 92, null);
			return;
		}
		try {
			exec.execute(activity, presetInfo, pid, notifier);
		} catch (Exception e) {
			if (LogUtil.LOG_ENABLE) e.printStackTrace();
			notifier.notifyResult(pid, 91, e.getMessage());
		}
	}
}
