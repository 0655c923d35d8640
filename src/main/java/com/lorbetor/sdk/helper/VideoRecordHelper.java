/*
 * Calls KaKaActivity.addDL() about fps times per second in a loop on one background thread until
 * stop clears running. The flag is volatile so the worker sees the change. Each start submits a
 * new runnable, and the single-thread executor queues it behind any loop still running.
 */
package com.lorbetor.sdk.helper;

import com.lorbetor.sdk.activity.KaKaActivity;
import com.lorbetor.sdk.utils.LOG;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoRecordHelper {
	private static final String TAG = "VideoRecordHelper";

	private static VideoRecordHelper instance;

	private ExecutorService singleThreadPool;
	private volatile boolean running;

	public static VideoRecordHelper getInstance() {
		if (null == instance) {
			instance = new VideoRecordHelper();
		}
		return instance;
	}

	private VideoRecordHelper() {
		singleThreadPool = Executors.newSingleThreadExecutor();
	}

	public void start(final int fps) {
		running = true;
		singleThreadPool.execute(getRunnable(fps));
	}

	public void stop() {
		running = false;
	}
	
	private Runnable getRunnable(final int fps) {
		return new Runnable() {
			int interval = 1000 / fps;
			int curInerval = interval;
			long delay = 0;
			@Override
			public void run() {
				LOG.d(TAG, "addDL>>>>>>>>>>>>>");
				while (running) {
					LOG.d(TAG, "addDL>>>>>>>>>>>>>delay=" + delay);
					long start = System.currentTimeMillis();
					KaKaActivity.addDL();
					try {
						Thread.sleep(curInerval);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The total lateness is never reset. Once it passes one interval, the next
					// sleep is halved, for example 40 ms to 20 ms at fps 25. A half sleep adds
					// about -20, pulling the total back down, so full and half sleeps alternate to
					// keep the rate near fps.
					long curDelay = System.currentTimeMillis() - start - interval;
					delay += curDelay;
					if (delay > interval) {
						curInerval = interval >> 1;
					} else {
						curInerval = interval;
					}
				}
			}			
		};
	}
}
