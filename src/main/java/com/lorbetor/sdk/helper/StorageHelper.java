/*
 * Finds a writable external storage path and caches it in a static field. getSdCardPath computes
 * it on first use. The standard external storage directory is preferred when mounted. Otherwise
 * the code scans the mount points listed in /etc/vold.fstab and keeps one where a test directory
 * can be created.
 */
package com.lorbetor.sdk.helper;

import android.os.Environment;

import com.lorbetor.sdk.utils.LOG;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class StorageHelper {

	private static final String TAG = "StorageHelper";

	private static String sdcardPath;

	public static String getSdCardPath() {
		// A null result is not cached, so each call after a failed search searches again.
		if (null == sdcardPath) {
			sdcardPath = getExternalSdCardPath();
			LOG.d(TAG, "getSdCardPath   sdcardPath = " + sdcardPath);
		}
		return sdcardPath;
	}

	private static String getExternalSdCardPath() {
		// This branch returns the path without a trailing separator; only the fallback below adds
		// one.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File sdCardDir = Environment.getExternalStorageDirectory();
			sdcardPath = sdCardDir.getAbsolutePath();
			return sdcardPath;
		}

		String path = null;
		File sdCardFile = null;
		ArrayList<String> devMountList = getDevMountList();
		// The loop never breaks. Each candidate that passes all checks overwrites path, and one
		// that is a writable directory but fails mkdirs resets it to null. Example: [/a passes, /b
		// missing] gives /a; [/a passes, /b fails mkdirs] gives null.
		for (String devMount : devMountList) {
			File file = new File(devMount);

			if (file.exists() && file.isDirectory() && file.canWrite()) {
				path = file.getAbsolutePath();
				// The timestamp in the name keeps the probe from landing on an existing entry,
				// which would make mkdirs return false.
				File testWritable = new File(path, "test_" + System.currentTimeMillis());
				if (testWritable.mkdirs()) {
					testWritable.delete();
				} else {
					path = null;
				}
			}
		}

		if (null != path) {
			sdCardFile = new File(path);
			sdcardPath = sdCardFile.getAbsolutePath();
		}

		// Example: "/mnt/sdcard2" becomes "/mnt/sdcard2/".
		if (null != sdcardPath && !sdcardPath.endsWith(File.separator)) {
			sdcardPath = sdcardPath + File.separator;
		}
		return sdcardPath;
	}

	/**
	 * Takes the third whitespace-separated token of each "dev_mount" line; a line with fewer
	 * tokens is skipped. A missing file gives an empty list.
	 */
	private static ArrayList<String> getDevMountList() {
		String[] toSearch = null;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader("/etc/vold.fstab"));
		} catch (FileNotFoundException e) {
			LOG.e(TAG, e.getMessage());
		}
		ArrayList<String> out = new ArrayList<String>();
		if (br == null) {
			return out;
		}
		try {
			String line = null;
			while ((line = br.readLine()) != null) {
				if (line.startsWith("dev_mount")) {
					// Example: "dev_mount sdcard /mnt/sdcard auto" splits into four tokens, and
					// index 2 is "/mnt/sdcard".
					toSearch = line.split("\\s+");
					if (toSearch.length > 2) {
						out.add(toSearch[2]);
					}
				}
			}
		} catch (IOException e) {
			LOG.e(TAG, e.getMessage());
		} finally {
			try {
				br.close();
			} catch (IOException e) {
				LOG.e(TAG, e.getMessage());
			}
		}
		return out;
	}
}
