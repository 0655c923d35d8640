package com.bw.gamecomb.ui;

import android.app.Activity;

/**
 * GameComb's web dialog.
 */
public class GcDialog extends GcWebViewDialog {
	public GcDialog(Activity activity, String url) {
		super(activity, url);
	}
}
