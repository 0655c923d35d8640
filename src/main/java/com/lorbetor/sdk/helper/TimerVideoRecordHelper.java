/*
 * Calls KaKaActivity.addDL() on a java.util.Timer at a given frame rate and records how long each
 * run lasted. start schedules a repeating task and stop cancels it, storing the elapsed time that
 * getDuration reports in whole seconds.
 */
package com.lorbetor.sdk.helper;

import com.lorbetor.sdk.activity.KaKaActivity;

import java.util.Timer;
import java.util.TimerTask;

public class TimerVideoRecordHelper {
	private static final String TAG = "VideoRecordHelper";

	private static TimerVideoRecordHelper instance;

	private boolean isRunning;
	static long delay = 0;
	static long start = 0;

	private Timer mTimer;

	private static long startTime = 0;
	private static long stopTime  = 0;
	private static long duration = 0;

	public static TimerVideoRecordHelper getInstance() {
		if (null == instance) {
			instance = new TimerVideoRecordHelper();
		}
		return instance;
	}

	private TimerVideoRecordHelper() {
	}

	public void start(final int fps) {
		if (!isRunning) {
			isRunning = true;

			startTime = System.currentTimeMillis();
			stopTime = startTime;
			duration = 0;
			// Integer division: fps 30 gives 33 ms. fps 0 throws ArithmeticException, and fps
			// above 1000 gives 0, which Timer.schedule rejects.
			final int interval = 1000 / fps;
			delay = interval;
			start = System.currentTimeMillis();

			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The first tick runs at once, so its curDelay of about -interval cancels the
					// starting delay. After that, lateness adds up: with interval 33 and ticks 40
					// ms apart, delay goes 7, 14, 21, 28, 35, and the fifth tick calls addDL
					// twice.
					long curDelay = System.currentTimeMillis() - start -
									interval;
					delay += curDelay;
					if (delay > interval) {
						KaKaActivity.addDL();
						delay = 0;
					}
					start = System.currentTimeMillis();
					KaKaActivity.addDL();
				}
			}, 0, interval);
		}
	}

	public void stop() {
		if (isRunning) {
			isRunning = false;
			stopTime = System.currentTimeMillis();
			duration = stopTime - startTime;
			mTimer.cancel();
			mTimer = null;
			startTime = 0;
			stopTime = 0;
		}
	}

	public long getDuration() {
		// Truncates: 2500 ms gives 2. The value persists after stop until the next stop.
		return (duration / 1000);
	}

	public boolean isRunning() {
		return isRunning;
	}
}
