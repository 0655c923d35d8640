/*
 * Runs AccountService.activate in the background. The code travels between the task steps as a
 * string and reaches the listener together with the service's message.
 */
package com.bw.gamecomb.lite.task;

import android.content.Context;

import com.bw.gamecomb.lite.service.AccountService;

/**
 * Activates this device with the SDK server.
 */
public class BwActivationTask extends BwGcBaseTask {
	public interface ActivationTaskListener {
		void onFinished(int retCode, String error);
	}

	final ActivationTaskListener listener;
	final AccountService service = new AccountService();

	public BwActivationTask(Context context, ActivationTaskListener listener) {
		super(context, false);
		this.listener = listener;
	}

	@Override
	protected String performTask(String... params) {
		// Stringified because the base task carries results as strings.
		return String.valueOf(service.activate());
	}

	@Override
	protected void onTaskFinished(String result) {
		// Parses back the code that performTask turned into a string.
		listener.onFinished(Integer.valueOf(result), service.getMsg());
	}
}
