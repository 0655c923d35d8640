/*
 * Keeps the floating record button on screen while this app's own package is in front and off
 * screen while another app or a dialog is in front. onStartCommand reads the app's package name,
 * shows the button at once if the top task belongs to it, and starts one shared timer whose
 * RefreshTask runs every 500 ms and posts show or hide calls to the main thread through the
 * handler. The static RUNNING flag and timer are shared by all instances and by the static start
 * and stop helpers, which start and stop the service through KaKaActivity.getAppActivity().
 */
package com.lorbetor.sdk.floatsystem;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;

import com.lorbetor.sdk.activity.KaKaActivity;
import com.lorbetor.sdk.utils.LOG;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class KaKaFloatWindowService extends Service {
	/**
	 * Created with the service, so it is bound to the main thread; RefreshTask runs on the Timer
	 * thread and posts every view change here.
	 */
	private Handler handler = new Handler();
	private static final String TAG = "FloatWindowService";
	/**
	 * Empty until onStartCommand fills it; isGame and the top-package check compare against it.
	 */
	private String packageName = "";
	private static boolean RUNNING = false;
	/**
	 * Static, so repeated onStartCommand calls or new service instances reuse one timer instead of
	 * scheduling a second refresh loop.
	 */
	private static Timer timer;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try{
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			packageName = packageInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String top = topPackage();
		// A substring test: with packageName "com.a.b" and top "com.a" this is true; a null top
		// skips the immediate show.
		if (top != null && packageName.contains(top)) {
			// Refreshes the stored screen size before showFloatView creates the view, which copies
			// that size.
			KaKaWindowManager.initFloatView();
			KaKaWindowManager.showFloatView(getApplicationContext());
		}
		if (timer == null) {
			timer = new Timer();
            // First check runs immediately, then every 500 ms at a fixed rate.
            timer.scheduleAtFixedRate(new RefreshTask(), 0, 500); // 每隔500ms
		}
		RUNNING = true;
		return super.onStartCommand(intent, flags, startId);
	}
	
	public String topPackage() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Only the first entry is read. With no task of this app's own the list is empty, and no
		// package (null) is in front.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		return list.isEmpty() ? null : list.get(0).topActivity.getPackageName();
		
	}
	
	/**
	 * Exact match, unlike the substring test in onStartCommand; a null top package gives false.
	 */
	private boolean isGame() {
		return packageName.equals(topPackage());
	}
	
	public static boolean isRUNNING() {
		return RUNNING;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		RUNNING = false;
		LOG.d(TAG, "onDestroy");
	}
	
	/**
	 * Shows the button when this app is in front, no dialog is up and it is hidden; hides it when
	 * it is showing and either a dialog is up or another app is in front; otherwise does nothing.
	 */
	class RefreshTask extends TimerTask {

		@Override
		public void run() {
				if (isGame() && !KaKaActivity.isDialogShowing() && !KaKaWindowManager.isShowing()) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							KaKaWindowManager.showFloatView(getApplicationContext());
						}
					});
				}else if (KaKaWindowManager.isShowing() && (KaKaActivity.isDialogShowing() || !isGame())) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							KaKaWindowManager.hideFloatView();
						}
					});
					
				}
		}
		
	}
	
	/**
	 * RUNNING is set here before the service has started, so a second quick call returns early.
	 */
	public static void startFloatViewService() {
		if (RUNNING) {
			LOG.d(TAG, "startFloatViewService:  floatviewservice is running.");
			return;
		}
		Intent intent = new Intent(KaKaActivity.getAppActivity(), KaKaFloatWindowService.class);
    	KaKaActivity.getAppActivity().startService(intent);
    	RUNNING = true;
    	LOG.d(TAG, "startFloatViewService: ");
	}
	
	public static void stopFloatViewService() {
		// Cancelled first so no further refresh ticks schedule a show, then the button is hidden.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		RUNNING = false;
		KaKaWindowManager.hideFloatView();
		Intent intent = new Intent(KaKaActivity.getAppActivity(), KaKaFloatWindowService.class);
    	KaKaActivity.getAppActivity().stopService(intent);
    	RUNNING = false;
    	LOG.d(TAG, "stopFloatViewService");
	}

}
