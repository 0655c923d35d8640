/*
 * Always reports external storage as mounted, whatever the actual state.
 */
package com.lorbetor.sdk.helper;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Stand-in for the device's SD card: Robolectric reports external storage as removed, a phone
 * that records has it mounted (StorageHelper then gives the export folder a real path).
 */
@Implements(Environment.class)
public class ShadowMountedStorage extends ShadowEnvironment {

	@Implementation
	protected static String getExternalStorageState() {
		return Environment.MEDIA_MOUNTED;
	}
}
