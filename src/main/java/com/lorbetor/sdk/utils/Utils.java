/*
 * A lazily created, process-wide helper for screen recording and media work. It checks the CPU
 * count, keeps one background executor, and writes bitmaps to files. It also has helpers for
 * installed packages, the clipboard, touch feedback on image buttons, dp to pixel conversion,
 * media-store URIs and time stamps. Only getSingleThreadPool keeps state, the executor, and it is
 * synchronized together with getInstance.
 */
package com.lorbetor.sdk.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lorbetor.sdk.activity.KaKaActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Utils {
	private static final String TAG = "Utils";
	/** 录屏时游戏和编码同时运行，至少需要两个CPU核 */
	private static final int MIN_CPU_CORES = 2;

	private static Utils instance;
	private ExecutorService singleThreadPool;

	public static synchronized Utils getInstance() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}

	public boolean canRecord() {
		// Counts the processors the VM can use; on a one-core device this returns false.
		return Runtime.getRuntime().availableProcessors() >= MIN_CPU_CORES;
	}

	/**
	 * One worker thread. A pool shut down by cancelAllTask is replaced, so later work still runs.
	 */
	public synchronized ExecutorService getSingleThreadPool() {
		if (singleThreadPool == null || singleThreadPool.isShutdown()) {
			singleThreadPool = Executors.newSingleThreadExecutor();
		}
		return singleThreadPool;
	}

	/**
	 * Returns Bitmap.compress's result, or false for a null bitmap or an IOException, a missing
	 * directory included. quality has no effect on lossless formats such as PNG.
	 */
	public boolean saveBitmap(Bitmap bitmap, String path, boolean recycle, Bitmap.CompressFormat format, int quality) {
		if (bitmap == null) {
			LOG.e(TAG, "saveBitmap: bitmap is null");
			return false;
		}
		boolean bSuc = false;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(path));
			bSuc = bitmap.compress(format, quality, out);
		} catch (IOException e) {
			LOG.e(TAG, "saveBitmap: " + e.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LOG.e(TAG, "saveBitmap: " + e.toString());
				}
			}
			if (recycle) {
				// Runs in finally, so with recycle true the bitmap can't be used afterwards even
				// when the save failed.
				bitmap.recycle();
			}
		}
		return bSuc;
	}

	public boolean checkInstallation(Context context, String packageName) {
		try {
			// Flags 0 only checks that the package exists; an unknown name gives
			// NameNotFoundException and false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void copyText2Clipboard(String text) {
		ClipboardManager clipboard = (ClipboardManager) KaKaActivity.getAppActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		// Needs KaKaActivity.getAppActivity() to return an activity; the clip's label is "kaka"
		// and its text is the argument.
		clipboard.setPrimaryClip(ClipData.newPlainText("kaka", text));
	}

	/**
	 * 图片按钮按下时变暗，抬起或取消时恢复
	 */
	public void onTouch(View v, MotionEvent event) {
		// Views other than ImageView are left as they are; nothing is consumed, since the method
		// returns nothing.
		if (!(v instanceof ImageView)) {
			return;
		}
		// On press, a black ARGB colour with alpha 0x66 (102 of 255) is drawn over the image with
		// SRC_ATOP, so only the image's opaque pixels darken; up or cancel removes it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			((ImageView) v).setColorFilter(0x66000000, PorterDuff.Mode.SRC_ATOP);
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			((ImageView) v).clearColorFilter();
		}
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive results to the nearest pixel: 10 dp at density 2.75 gives
		// 27.5 + 0.5 = 28.0, so 28.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * The media store's content uri of an image file. When the store does not list it (yet), the
	 * plain path as a uri, which ImageView.setImageURI reads from the file.
	 */
	public Uri getImageContentUri(Context context, String path) {
		// Looks for the row whose DATA column equals the path; the first match's _ID is appended
		// to the images content URI.
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=?",
				new String[] { path }, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getLong(0)));
				}
			} finally {
				// Closed in finally, so the cursor is also released on the early return.
				cursor.close();
			}
		}
		return Uri.parse(path);
	}

	public static String getCurTime() {
		// A new formatter on each call, because SimpleDateFormat must not be shared between
		// threads; Locale.US keeps the digits ASCII, for example "13:05:09.042".
		return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
	}
}
