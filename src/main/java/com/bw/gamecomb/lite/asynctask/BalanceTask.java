/*
 * Runs the balance query off the UI thread with no progress dialog, using SdkConfig's app id and
 * key, and hands the result and the service's message to the listener.
 */
package com.bw.gamecomb.lite.asynctask;

import android.content.Context;

import com.bw.gamecomb.lite.SdkConfig;
import com.bw.gamecomb.lite.service.BalanceService;

public class BalanceTask extends ProgressTask {
	
	final BalanceService balanceService;

	public BalanceTask(Context context, BalanceListener listener) {
		super(context, false);

		this.listener = listener;
		balanceService = new BalanceService();
	}
	
	@Override
	protected String performTask(String... params) {
		// Stays -1 when the query throws, so the listener then gets code -1 with whatever message
		// the service last stored.
		int balance = -1;
		try {
			SdkConfig config = SdkConfig.getInstance();
			balance = balanceService.queryBalance(config.getAppId(), config
					.getAppKey());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return String.valueOf(balance);
	}
	
	 public interface BalanceListener {
			void onFinished(int code, String msg);
		}
	 
	final BalanceListener listener;

	protected void onResult(String result) {
		if (listener != null) {
			// result is always a decimal string produced by performTask or the base class, so the
			// parse succeeds.
			listener.onFinished(Integer.valueOf(result), balanceService.getMsg());	
		}
	}

}
