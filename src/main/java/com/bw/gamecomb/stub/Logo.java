/*
 * Describes one start logo: bitmap starts null and can be set later by whoever loads the image.
 */
package com.bw.gamecomb.stub;

import android.graphics.Bitmap;

/**
 * A start logo of the game: an image in assets shown for a number of seconds.
 */
public class Logo {
	public final String assetsName;
	public final int visibleSeconds;
	public Bitmap bitmap;

	public Logo(String assetsName, int visibleSeconds) {
		this.assetsName = assetsName;
		this.visibleSeconds = visibleSeconds;
	}
}
