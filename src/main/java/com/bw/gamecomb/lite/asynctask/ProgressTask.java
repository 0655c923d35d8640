/*
 * Base for the SDK's background tasks. Subclasses supply performTask(), which doInBackground runs
 * on the worker thread, and may override onResult(), which onPostExecute calls on the UI thread
 * with the string result. When showProgress is set and the context is a live Activity, a
 * non-cancelable spinner is created here. It is shown with SdkConfig's loading message, updated by
 * publishProgress, and dismissed on completion or cancel. Each UI step catches and logs its own
 * exceptions.
 */
package com.bw.gamecomb.lite.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.bw.gamecomb.lite.SdkConfig;
import com.bw.gamecomb.lite.util.Logger;

public abstract class ProgressTask extends AsyncTask<String, String, String> {
	protected Context context;

	/**
	 * 进度框
	 */
	protected ProgressDialog progressDialog;

	protected boolean showProgress = false;

	public ProgressTask(Context context, boolean showProgress) {
		this.context = context;
		this.showProgress = showProgress;

		try {
			// The dialog stays null when progress is off or the context is not a running Activity,
			// and every later use repeats this check before touching it.
			if (this.showProgress && isActivityRunning()) {
				progressDialog = new ProgressDialog(context);
				progressDialog
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(false);
			}
		} catch (Exception e) {
			Logger.debug("new ProgressDialog error");
		}
	}

	private boolean isActivityRunning() {
		try {
			// A context that is not an Activity fails the cast and counts as not running.
			if (((Activity) context).isFinishing()) {
				return false;
			}
			return true;
		} catch (Exception e) {
			Logger.error("mContext is not a Activity");
			return false;
		}
	}

	protected abstract String performTask(String... params);

	protected void onResult(String result) {

	}

	@Override
	protected String doInBackground(String... params) {
		String ret = null;

		try {
			ret = performTask(params);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from performTask becomes "-1", so subclasses that parse the result as
			// an int still get a number.
			ret = String.valueOf(-1);
		}

		return ret;
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		try {
			if (showProgress && isActivityRunning()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			Logger.debug("onPostExecute mProgressDialog.dismiss() error");
		}

		try {
			// Runs after the dialog is dismissed; an exception from a subclass callback is printed
			// and dropped.
			onResult(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);

		try {
			if (showProgress && values != null && values.length > 0
					&& isActivityRunning()) {
				progressDialog.setMessage(values[0]);
			}
		} catch (Exception e) {
			Logger.debug("mProgressDialog.setMessage(values[0]) error");
		}
	}

	protected void onCancelled() {
		super.onCancelled();

		try {
			if (showProgress && isActivityRunning()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			Logger.debug("onCancelled mProgressDialog.dismiss() error");
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		try {
			if (showProgress && isActivityRunning()) {
				progressDialog.setMessage(SdkConfig.getInstance()
						.getLoadingMessage());
				progressDialog.show();
			}
		} catch (Exception e) {
			Logger.debug("mProgressDialog.setMessage error");
		}
	}

}
