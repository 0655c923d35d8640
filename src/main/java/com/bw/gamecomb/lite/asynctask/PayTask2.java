/*
 * Submits a payment off the UI thread with no progress dialog. execute() takes the account and the
 * charge token, performTask sends them with SdkConfig's app id and key, and onResult passes the
 * returned amount and the service message to the listener.
 */
package com.bw.gamecomb.lite.asynctask;

import android.content.Context;

import com.bw.gamecomb.lite.SdkConfig;
import com.bw.gamecomb.lite.service.PayService;

public class PayTask2 extends ProgressTask {
	/**
	 * 支付结果回调
	 */
	 public interface PayListener {
		void onFinished(int code, String msg);
	}

	final PayService payService;

	public PayTask2(Context context, PayListener listener) {
		super(context, false);

		this.listener = listener;
		payService = new PayService();
	}

	@Override
	protected String performTask(String... params) {
		int amount = -1;
		// Callers must pass at least two parameters; with fewer, the index error is caught by the
		// base class and reported as -1.
		String account = params[0];
		String chargeToken = params[1];
		
		try {
			SdkConfig config = SdkConfig.getInstance();
			amount = payService.pay(config.getAppId(), config
					.getAppKey(), account, chargeToken);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return String.valueOf(amount);
	}

	final PayListener listener;
	protected void onResult(String result) {
		if (listener != null) {
			listener.onFinished(Integer.valueOf(result), payService.getMsg());	
		}
	}
	
	

}
