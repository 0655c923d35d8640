/*
 * Measures the app's screen once and keeps the figures in a lazily created singleton that the rest
 * of the code reads through getters. init(Activity) takes density and the usable display size from
 * the default display's metrics. It then gets the full physical size by calling
 * Display.getRealMetrics through reflection, and the status bar height from an internal platform
 * dimension. Last, it takes bytes and bits per pixel from the display pixel format and picks a
 * Bitmap.Config from the bit depth. Every cached value stays zero until init has run; the
 * navigation bar height is looked up fresh on each call.
 */
package com.lorbetor.sdk.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.lorbetor.sdk.activity.KaKaActivity;
import com.lorbetor.sdk.utils.LOG;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ScreenWrapper {

	private static final String TAG = "ScreenWrapper";
	private static ScreenWrapper instance = null;

	/**
	 * screenWidth/screenHeight hold the real-metrics size, while displayWidth/displayHeight hold
	 * getMetrics' size, which can be smaller when system bars are left out of the app area.
	 */
	public int screenWidth = 0;
	public int screenHeight = 0;
	public int displayWidth = 0;
	public int displayHeight = 0;
	public int statusBarHeight = 0;
	public int bytesPerPixel = 0;

	private int bitsPerPixel = 0;
	private float density = 0;
	private int densityDpi = 0;
	/**
	 * Stays RGB_565 unless init sees a 32-bit format on a device below SDK 17.
	 */
	public Bitmap.Config config = Bitmap.Config.RGB_565;
	/**
	 * Set on the first init, so later calls, even with another activity, keep the first
	 * measurements.
	 */
	private boolean isInit = false;

	public static ScreenWrapper getInstance() {
		if (instance == null)
			instance = new ScreenWrapper();
			
		return instance;
	}

	private ScreenWrapper() {
	}

	private void setBytesPerPixel(int bpp) {
		bytesPerPixel = bpp;
	}

	public int getBytesPerPixel() {
		return bytesPerPixel;
	}

	private void setDensity(float f) {
		density = f;
	}

	public float getDensity() {
		return density;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public int getDisplayWidth() {
		return displayWidth;
	}

	public void setDisplayWidth(int displayWidth) {
		this.displayWidth = displayWidth;
	}

	public int getDisplayHeight() {
		return displayHeight;
	}

	public void setDisplayHeight(int displayHeight) {
		this.displayHeight = displayHeight;
	}

	public int getStatusBarHeight() {
		return statusBarHeight;
	}

	public void setStatusBarHeight(int statusBarHeight) {
		this.statusBarHeight = statusBarHeight;
	}
	
	/**
	 * Resolves the platform dimen "navigation_bar_height" by name. getIdentifier gives 0 when no
	 * such resource exists, and then 0 is returned. KaKaActivity.getAppActivity() must return a
	 * live activity here.
	 */
	public int getNavitionBarHeight() {
		Activity activity = KaKaActivity.getAppActivity();
		Resources resources = activity.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return resources.getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	public int getDensityDpi() {
		return densityDpi;
	}

	/**
	 * Any reflection failure is printed and leaves screenWidth/screenHeight as they were, which is
	 * 0 on a first init.
	 */
	private void setScreenSize(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();

		try {
			Class<?> c = Class.forName("android.view.Display");
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, dm);
			instance.setScreenWidth(dm.widthPixels);
			instance.setScreenHeight(dm.heightPixels);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the int constant status_bar_height from com.android.internal.R$dimen by reflection,
	 * parses it as a resource id and converts it to pixels with the activity's resources. On any
	 * failure it logs the problem and keeps the old height.
	 */
	public void setStatusBarHeight(Activity activity) {
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0;
		int sbar = 0;
		try {
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			sbar = activity.getResources().getDimensionPixelSize(x);
			instance.setStatusBarHeight(sbar);
		} catch (Exception e1) {
			LOG.e("", "get status bar height fail");
			e1.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "ScreenWrapper: width=" + screenWidth + ";height="
				+ screenHeight + ";density=" + density + ";bytespp="
				+ bytesPerPixel + ";bitspp=" + bitsPerPixel + ";densityDpi="
				+ densityDpi;
	}

	@SuppressLint("NewApi")
	public void init(Activity activity) {
        LOG.d(TAG, "init");
		if (!isInit) {
			// The flag is set before any measuring, so an exception thrown later still blocks a
			// retry.
			isInit = true;
			WindowManager wm = activity.getWindowManager();
			Display display = wm.getDefaultDisplay();

			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);

			instance.densityDpi = metrics.densityDpi;
			instance.setDensity(metrics.density);
			instance.setDisplayHeight(metrics.heightPixels);
			instance.setDisplayWidth(metrics.widthPixels);
			setScreenSize(activity);
			setStatusBarHeight(activity);

			// Example: a 32-bit RGBA format gives bytesPerPixel 4 and bitsPerPixel 32.
			int pixelformat = display.getPixelFormat();
			PixelFormat pixelFormatInfo = new PixelFormat();
			PixelFormat.getPixelFormatInfo(pixelformat, pixelFormatInfo);
			instance.setBytesPerPixel(pixelFormatInfo.bytesPerPixel);
			instance.bitsPerPixel = pixelFormatInfo.bitsPerPixel;

			LOG.d(TAG, "getScreen: " + instance.toString());
			// 16 bits maps to RGB_565 and 32 bits to ARGB_8888. Any other depth, say 24, keeps the
			// current config.
			switch (instance.bitsPerPixel) {
			case 16:
				instance.config = Bitmap.Config.RGB_565;
				break;
			case 32:
				instance.config = Bitmap.Config.ARGB_8888;
				break;
			default:
				break;
			}

			// On SDK 17 and above use RGB_565 instead of ARGB_8888
			if ((Build.VERSION.SDK_INT >= 17) && (instance.bitsPerPixel == 32))
				instance.config = Bitmap.Config.RGB_565;

			// Emulator reports model "SDK": use a fixed 480x800 screen size
			if (Build.MODEL.equalsIgnoreCase("SDK")) {
				// Runs last, so it overrides the real-metrics size; display size and density keep
				// their measured values.
				instance.screenWidth = 480;
				instance.screenHeight = 800;
			}
		}
	}
}
