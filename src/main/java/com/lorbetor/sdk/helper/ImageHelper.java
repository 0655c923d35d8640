/*
 * Grabs one frame of a video file and turns it into a thumbnail of a given size, returning null
 * when the file can't be read.
 */
package com.lorbetor.sdk.helper;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

import com.lorbetor.sdk.utils.LOG;

public class ImageHelper {
	private static final String TAG = "ImageHelper";

	/**
	 * A representative frame of the video, cropped and scaled to width x height. Null when the
	 * video cannot be read.
	 */
	public static Bitmap getVideoThumbnail(String videoPath, int width, int height) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(videoPath);
			// Any RuntimeException from setting the source or reading the frame is logged and
			// leaves bitmap null.
			bitmap = retriever.getFrameAtTime();
		} catch (RuntimeException e) {
			LOG.e(TAG, "getVideoThumbnail: " + e.toString());
		} finally {
			try {
				// Released in finally, so the retriever is freed even when reading failed.
				retriever.release();
			} catch (Exception e) {
				LOG.e(TAG, "getVideoThumbnail: " + e.toString());
			}
		}
		if (bitmap == null) {
			return null;
		}
		// OPTIONS_RECYCLE_INPUT recycles the full frame, so only the returned thumbnail stays
		// usable.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
}
