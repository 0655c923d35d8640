/*
 * Keeps two overlay windows on screen, a small round view and a larger panel view, with all state
 * in static fields. showTheFloatView records the side and offset to dock on. Once GcDialog reports
 * a login, it also sizes both views from the shorter display edge and starts FloatWindowService.
 * createSmallWindow and createBigWindow each add their view only when none is held, building its
 * LayoutParams the first time. The remove methods take a view off and null it so it can be added
 * again. resetFloatView repeats the removal and service start for a new display size, and
 * hideTheFloatView removes both views and closes the service.
 */
package com.bw.gamecomb.floatsystem;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.bw.gamecomb.activity.BwR;
import com.bw.gamecomb.payment.GcPayment;
import com.bw.gamecomb.ui.GcDialog;
import com.bw.gamecomb.util.LogUtil;
import com.bw.gamecomb.util.Util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MyWindowManager {

	/**
	 * Set when createSmallWindow adds the small view and cleared by removeSmallWindow; while it is
	 * non-null, createSmallWindow does not add a second copy.
	 */
	private static FloatWindowSmallView smallWindow;

	private static FloatWindowBigView bigWindow;

	/**
	 * Built on the first createSmallWindow after being cleared and then reused, so the docked
	 * position is recomputed only after hideTheFloatView or resetFloatView sets it back to null.
	 */
	private static LayoutParams smallWindowParams;

	/**
	 * Kept across removeBigWindow and hideTheFloatView; only resetFloatView clears it, so the
	 * centred position is otherwise computed once.
	 */
	private static LayoutParams bigWindowParams;

	/**
	 * Cached from the first Context given to getWindowManager; later Contexts do not replace it.
	 */
	private static WindowManager mWindowManager;

	private static ActivityManager mActivityManager;
	/**
	 * Display size set by showTheFloatView and resetFloatView; createSmallWindow uses it as the x
	 * of a right-docked or the y of a bottom-docked small view.
	 */
	public static int windowsWidth;
	public static int windowsHeight;
	/**
	 * Side constant and offset along that side, stored by every showTheFloatView call, even one
	 * that stops early for lack of a login.
	 */
	private static float smallWinSide;
	private static float smallWinLocation;

	private static WindowManager windowManagerBig;

	/**
	 * The Activity from the last logged-in showTheFloatView; resetFloatView and hideTheFloatView
	 * leave it unchanged.
	 */
	public static Activity activity;

	/**
	 * 创建一个大悬浮窗口到屏幕中央
	 * @param context必须为应用程序的Context.
	 */
	public static void createBigWindow(Context context) {
		// The big window is added only while bigWindow is null. Its params are built once and then
		// reused until resetFloatView clears them for a new screen size.
		windowManagerBig = getWindowManager(context);
		int screenWidth = windowManagerBig.getDefaultDisplay().getWidth();
		int screenHeight = windowManagerBig.getDefaultDisplay().getHeight();
		// 如果bigWindow为空则创建一个bigWindow.
		if (bigWindow == null) {
			bigWindow = new FloatWindowBigView(context, false);
			if (bigWindowParams == null) {
				bigWindowParams = new LayoutParams();
				// Centres the window: with a 1920 x 1080 display and a 424 x 424 view, x = 960 -
				// 212 = 748 and y = 540 - 212 = 328.
				bigWindowParams.x = screenWidth / 2
						- FloatWindowBigView.viewWidth / 2;
				bigWindowParams.y = screenHeight / 2
						- FloatWindowBigView.viewHeight / 2;
				bigWindowParams.type = LayoutParams.TYPE_PHONE;
				bigWindowParams.format = PixelFormat.RGBA_8888;
				// Touches outside the big window go to the windows behind it, and the
				// outside-touch flag reports them to it; the small window instead never takes key
				// focus.
				bigWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
						| LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

				// LEFT|TOP gravity makes x and y offsets from the display's top-left corner.
				bigWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
				bigWindowParams.width = FloatWindowBigView.viewWidth;
				bigWindowParams.height = FloatWindowBigView.viewHeight;
			}
			bigWindow.setParams(bigWindowParams);
			windowManagerBig.addView(bigWindow, bigWindowParams);
			
		}
	}

	/**
	 * 创建一个小悬浮窗。
	 * @param context 必须为应用程序的Context.
	 */
	public static void createSmallWindow(Context context) {
		WindowManager windowManager = getWindowManager(context);
		Rect rect = new Rect();
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		// 如果smallWindow为空则创建一个smallWindow
		if (smallWindow == null) {
			smallWindow = new FloatWindowSmallView(context);
			if (smallWindowParams == null) {
				smallWindowParams = new LayoutParams();
				smallWindowParams.type = LayoutParams.TYPE_PHONE;
				smallWindowParams.format = PixelFormat.RGBA_8888;
				smallWindowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
						| LayoutParams.FLAG_ALT_FOCUSABLE_IM;
				smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
				smallWindowParams.width = FloatWindowSmallView.btnDiameter;
				smallWindowParams.height = FloatWindowSmallView.btnDiameter;
				// Left docks 3 px in at y = offset, right at x = windowsWidth, top at y = 0 and
				// bottom at y = windowsHeight, with the offset as x for top and bottom; a side
				// matching none of the four leaves x and y at their default of 0.
				if (smallWinSide == GcPayment.GC_FLOAT_LEFT) {
					smallWindowParams.x = 3;
					smallWindowParams.y = (int)smallWinLocation;
				} else if (smallWinSide == GcPayment.GC_FLOAT_RIGHT) {
					smallWindowParams.x = windowsWidth;
					smallWindowParams.y = (int)smallWinLocation;
				} else if (smallWinSide == GcPayment.GC_FLOAT_TOP) {
					smallWindowParams.x = (int)smallWinLocation;
					smallWindowParams.y = 0;
				} else if (smallWinSide == GcPayment.GC_FLOAT_BOTTOM) {
					smallWindowParams.x = (int)smallWinLocation;
					smallWindowParams.y = windowsHeight;
				}
			}
			// The view receives the same LayoutParams object that is added and kept in
			// smallWindowParams.
			smallWindow.setParams(smallWindowParams);
			windowManager.addView(smallWindow, smallWindowParams);
		}
	}

	/**
	 * 将大悬浮窗从屏幕中移除。
	 * @param context必须为应用程序的Context.
	 */
	public static void removeBigWindow(Context context) {
		if (bigWindow != null) {
			// Resets two static fields of the view classes, so the next views start with clicks
			// allowed and the small view's background set to this resource.
			FloatWindowBigView.allowClick = true;
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(bigWindow);
			// Clearing the field lets the next createBigWindow add a new view; bigWindowParams is
			// kept.
			bigWindow = null;
			FloatWindowSmallView.btnBackgroundId = BwR.drawable.bw_btn_gcmain_tm;  //返回按钮背景
		}
	}

	/**
	 * 将小悬浮窗从屏幕中移除。
	 * @param context必须为应用程序的Context.
	 */
	public static void removeSmallWindow(Context context) {
		if (smallWindow != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(smallWindow);
			// recycle runs only after the view has been removed from the window manager.
			smallWindow.recycle();
			smallWindow = null;
		}
	}
	
	public static boolean isWindowShowing() {

		// True while either view field is held, whatever the state of the service.
		return smallWindow != null || bigWindow != null;
	}

	/**
	 * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
	 * @param context必须为应用程序的Context.
	 * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
	 */
	private static WindowManager getWindowManager(Context context) {
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}

	/**
	 * 如果ActivityManager还未创建，则创建一个新的ActivityManager返回。否则返回当前已创建的ActivityManager。
	 * @param context可传入应用程序上下文。
	 * @return ActivityManager的实例，用于获取手机可用内存。
	 */
	private static ActivityManager getActivityManager(Context context) {
		if (mActivityManager == null) {
			mActivityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
		}
		return mActivityManager;
	}

	/**
	 * 计算已使用内存的百分比，并返回。
	 * @param context可传入应用程序上下文。
	 * @return 已使用内存的百分比，以字符串形式返回。
	 */
	public static String getUsedPercentValue(Context context) {
		long totalMemorySize = 0;
		long availableSize = 0;
		String dir = "/proc/meminfo";
		try {
			FileReader fr = new FileReader(dir);
			BufferedReader br = new BufferedReader(fr, 2048);
			// Only the first line of /proc/meminfo is read and stripped to its digits, the total
			// in kB; availMem is in bytes, so dividing by 1024 puts both in kB.
			String memoryLine = br.readLine();
			String subMemoryLine = memoryLine.substring(memoryLine
					.indexOf("MemTotal:"));
			br.close();
			totalMemorySize = Integer.parseInt(subMemoryLine.replaceAll("\\D+", ""));
			availableSize = getAvailableMemory(context) / 1024;
		} catch (IOException e) {
			e.printStackTrace();
			// On a read failure a fixed label is returned instead of a percentage.
			return "悬浮窗";
		}
		// Truncated used share: with 4,000,000 kB total and 1,000,000 kB available, 3,000,000 /
		// 4,000,000 * 100 = 75, giving "75%".
		int percent = (int) ((totalMemorySize - availableSize) / (float) totalMemorySize * 100);
		return percent + "%";
	}

	/**
	 * 获取当前可用内存，返回数据以字节为单位。
	 * @param context 可传入应用程序上下文。
	 * @return 当前可用内存。
	 */
	private static long getAvailableMemory(Context context) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		getActivityManager(context).getMemoryInfo(mi);
		return mi.availMem;
	}
	
	/**
	 * Like moveBigViewButton, outsideRemoveBig, showBigViewButton and smallViewBackToDim, this
	 * forwards to a view field without a null check, so that window must be showing.
	 */
	public static int getSmallViewRadius() {
		return smallWindow.getViewRadius();
	}

	public static Activity getActivity() {
		return activity;
	}

	public static void moveBigViewButton(int x, int y) {
		bigWindow.updateViewPosition(x, y);
		
	}

	public static void outsideRemoveBig() {
		smallWindow.hideBigView();
		
	}

	/**
	 * Re-reads the display size, for example after a rotation. Clearing smallWindowParams makes
	 * createSmallWindow rebuild the position from smallWinSide and smallWinLocation, and clearing
	 * bigWindowParams makes createBigWindow centre the big window anew.
	 */
	public static void resetFloatView(Activity activity) {
		
		Display display = activity.getWindowManager().getDefaultDisplay();
		windowsHeight = display.getHeight();
		windowsWidth = display.getWidth();
		removeBigWindow(activity);
		removeSmallWindow(activity);
		smallWindowParams = null;
		bigWindowParams = null;
		// No login check runs here, and the diameters and view size are not recomputed, so the
		// sizes from the last showTheFloatView call are reused with the new display size.
		FloatWindowSmallView.resetLocation(smallWinSide);
		Intent serviceStart = new Intent(activity,FloatWindowService.class);
		activity.startService(serviceStart);
		
	}

	public static void showBigViewButton(boolean isClick, int buttonLocation) {
		bigWindow.showButton(isClick,buttonLocation);
		
	}

	public static void showTheFloatView(Activity activity,float smallWindowSide,float smallWindowLocation) {

		smallWinSide = smallWindowSide;
		smallWinLocation = smallWindowLocation;

		// Without a login only the side and offset above are stored; nothing is sized and the
		// service is not started.
		if (GcDialog.login_success == 1) {
			Util.setProperty(activity, "GC_LOGIN_SUCCESS", "0");
			Display display = activity.getWindowManager().getDefaultDisplay();

			int flag = activity.getWindow().getAttributes().flags;

			// True only when the FLAG_FULLSCREEN bit is set on the Activity's window.
			if ((flag & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
				FloatWindowSmallView.setHaveMenu(false);
			} else {
				FloatWindowSmallView.setHaveMenu(true);
			}
			MyWindowManager.activity = activity;
			windowsHeight = display.getHeight();
			windowsWidth = display.getWidth();
			// The shorter edge drives all sizes: for 1920 x 1080 it is 1080, so the diameters set
			// are 1080/7 = 154 and 1080/10 = 108, and the view size is small diameter * 5 / 2 +
			// big diameter, e.g. 270 + 154 = 424 when those are 108 and 154.
			int windowsSmaller = 0;
			if(windowsHeight>windowsWidth){
				windowsSmaller = windowsWidth;
			}else{
				windowsSmaller = windowsHeight;
				
			}
			FloatWindowSmallView.setBigBtnDiameter(windowsSmaller/7);
			FloatWindowBigView.setSmallBtnDiameter(windowsSmaller/10);
			FloatWindowBigView.setViewSize(FloatWindowBigView.getSmallBtnDiameter()*5/2+FloatWindowSmallView.getBigBtnDiameter());

			// Only the constructor's effects are wanted (viewWidth, viewHeight); a big window that
			// is showing stays in bigWindow, so it can still be removed.
			new FloatWindowBigView(activity, true);
			Log.i("mywindowmanager","windowsHeight = "+windowsHeight + " windowsWidth = "+ windowsWidth);
			FloatWindowSmallView.resetLocation(smallWinSide);
			Intent serviceStart = new Intent(activity,FloatWindowService.class);
			activity.startService(serviceStart);
		} else {
			LogUtil.i("请先登录");
		}
	}

	public static void smallViewBackToDim() {
		smallWindow.backToDim();
	}

	public static void hideTheFloatView(Activity activity) {
		removeBigWindow(activity);
		removeSmallWindow(activity);
		// Only smallWindowParams is cleared, so the next small view is docked from the side stored
		// then, while the big window keeps its earlier centred position.
		smallWindowParams = null;
		FloatWindowService.close();

	}
}
