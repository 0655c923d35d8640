/*
 * Shows the small floating window when started. It keeps a static reference to the running
 * instance so close() can stop it from anywhere.
 */
package com.bw.gamecomb.floatsystem;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Shows the small floating window (MyWindowManager) over the game while it runs; close() stops it.
 */
public class FloatWindowService extends Service {
	/**
	 * Set on every start command. close() clears it, and onDestroy clears it only while it still
	 * points at this instance.
	 */
	private static FloatWindowService running = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; the service is only started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		running = this;
		MyWindowManager.createSmallWindow(getApplicationContext());
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (running == this) {
			running = null;
		}
	}

	public static void close() {
		if (running != null) {
			running.stopSelf();
			running = null;
		}
	}
}
