/*
 * Adapts ProgressTask for the SDK tasks. Subclasses put their work in performTask, and onResult
 * forwards its string result to onTaskFinished.
 */
package com.bw.gamecomb.lite.task;

import android.content.Context;

import com.bw.gamecomb.lite.asynctask.ProgressTask;

/**
 * Background task of the SDK: performTask runs off the UI thread, onTaskFinished gets its result on it.
 */
public abstract class BwGcBaseTask extends ProgressTask {
	/**
	 * Kept for subclasses; BwPayTask casts it to an Activity.
	 */
	protected Context mContext;

	public BwGcBaseTask(Context context, boolean showProgress) {
		super(context, showProgress);
		mContext = context;
	}

	protected abstract void onTaskFinished(String result);

	@Override
	protected void onResult(String result) {
		onTaskFinished(result);
	}
}
