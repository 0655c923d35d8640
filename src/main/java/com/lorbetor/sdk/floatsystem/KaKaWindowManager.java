/*
 * Static owner of the single floating button and its window parameters. initFloatView and
 * showFloatView(float, float) store the side and offset and read the screen size from the app
 * activity's default display; that size must be read before the first showFloatView(Context),
 * because the view and its initial position copy it when they are created. showFloatView(Context)
 * creates the view and params once, adds the view to the window manager and restarts its fade;
 * hideFloatView removes it. The showing flag lets the refresh service decide whether to show or
 * hide.
 */
package com.lorbetor.sdk.floatsystem;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.lorbetor.sdk.activity.KaKaActivity;

public class KaKaWindowManager {
	/**
	 * 小悬浮窗View的实例
	 */
	private static KaKaFloatWindowView smallWindow;

	/**
	 * 小悬浮窗View的参数
	 */
	private static LayoutParams smallWindowParams;
	
	/**
	 * 小悬浮窗的位置
	 */
	private static float smallWinSide = KaKaWindowManager.GC_FLOAT_RIGHT;
	
	/**
	 * 小悬浮窗距离边框距离
	 */
	private static float smallWinLocation = 300;

	/**
	 * 用于控制在屏幕上添加或移除悬浮窗
	 */
	private static WindowManager mWindowManager;
	
	/**
	 * True only after a successful addView; any hide attempt sets it false.
	 */
	private static boolean showing = false;
	
	private static final String TAG = "KaKaWindowManager";
	
	/**
	 * Screen width and height in pixels, 0 until showFloatView(float, float) fills them.
	 */
	public static int windowsWidth;
	
	public static int windowsHeight;
	
	/**
	 * Side codes stored in the float field smallWinSide and compared against it.
	 */
	public static final int GC_FLOAT_TOP = 10001;
	
	public static final int GC_FLOAT_BOTTOM = 10002;
	
	public static final int GC_FLOAT_LEFT = 10003;
	
	public static final int GC_FLOAT_RIGHT = 10004;
	

	/**
	 * 创建一个小悬浮窗。
	 */
	private static void createFloatWindow(Context context) {
		// The view and params are built once; later calls reuse them, so side or offset changes
		// after the first build do not move the button.
		if (smallWindow == null) {
			smallWindow = new KaKaFloatWindowView(context);
			if (smallWindowParams == null) {
				smallWindowParams = new LayoutParams();
				// A phone-type overlay that takes no focus, so key input stays with the app
				// underneath.
				smallWindowParams.type = LayoutParams.TYPE_PHONE;
				smallWindowParams.format = PixelFormat.RGBA_8888;
				smallWindowParams.flags = LayoutParams.FLAG_ALT_FOCUSABLE_IM
						| LayoutParams.FLAG_NOT_FOCUSABLE;
				// Top-left gravity makes x and y pixel offsets from the screen's top-left corner.
				smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
				smallWindowParams.width = 100;
				smallWindowParams.height = 100;
				if (smallWinSide == GC_FLOAT_LEFT) {
					smallWindowParams.x = 3;
					smallWindowParams.y = (int)(smallWinLocation);
				}else if (smallWinSide == GC_FLOAT_RIGHT) {
					// With the default right side and offset 300, x is the screen width and y is
					// 300.
					smallWindowParams.x = windowsWidth;
					smallWindowParams.y = (int)(smallWinLocation);
				}else if (smallWinSide == GC_FLOAT_TOP) {
					smallWindowParams.x = (int)smallWinLocation;
					smallWindowParams.y = 0;
				}else if (smallWinSide == GC_FLOAT_BOTTOM) {
					smallWindowParams.x = (int)smallWinLocation;
					smallWindowParams.y = windowsHeight;
				}
			}
			smallWindow.setParams(smallWindowParams);
		}
	}

	/**
	 * 获取WindowManager
	 */
	private static WindowManager getWindowManager(Context context) {
		// Cached from the first context and reused afterwards.
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}

	/**
	 * 返回小悬浮按钮的半径
	 */
	public static int getSmallViewRadius() {
		// Needs the view to exist, which happens on the first showFloatView(Context).
		return smallWindow.getViewRadius();
	}
	
	public static void initFloatView() {
		// Reuses the stored side and offset; the call refreshes the screen size.
		KaKaWindowManager.showFloatView(KaKaWindowManager.smallWinSide, KaKaWindowManager.smallWinLocation);
	}
	
	public static void showFloatView(float side,float location) {
		KaKaWindowManager.smallWinSide = side;
		KaKaWindowManager.smallWinLocation = location;
		Display display = KaKaActivity.getAppActivity().getWindowManager().getDefaultDisplay();
		KaKaWindowManager.windowsHeight = display.getHeight();
		KaKaWindowManager.windowsWidth = display.getWidth();
	}
	
	public static void hideFloatView() {
		try {
			WindowManager windowManager = getWindowManager(KaKaActivity.getAppActivity());
			// Removing a view that is not attached throws; that is ignored and showing still ends
			// false.
			windowManager.removeView(smallWindow);
		} catch (Exception e) {
		}finally {
			showing = false;
		}
	}
	
	public static void showFloatView(Context context) {
		KaKaWindowManager.createFloatWindow(context);
		// An addView failure, such as the view already being attached or no overlay permission, is
		// ignored and leaves showing as it was; showing becomes true once the view is added. The
		// fade countdown restarts either way.
		try {
			WindowManager windowManager = getWindowManager(KaKaActivity.getAppActivity());
			windowManager.addView(smallWindow, smallWindowParams);
			showing = true;
		} catch (Exception e) {
		}finally {
			smallWindow.cancelTransparentFloatView();
			smallWindow.transparentFloatView();
		}
	}
	
	public static boolean isShowing() {
		return showing;
	}

}
