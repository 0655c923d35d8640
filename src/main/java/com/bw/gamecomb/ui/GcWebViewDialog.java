/*
 * Hosts SDK pages in a full-screen WebView dialog with the "android" bridge. Every navigation is
 * routed here: result addresses are parsed and reported without loading, SDK server pages load in
 * the view with the language header, and any other link goes to an outside app. Every way out (a
 * result, the bridge's close, back with no history, a load error) passes through closeDialog,
 * which reports 99999 and cancels. isStartLogin is shared with GameCombInterface and decides
 * whether a page login counts as a fresh login or a switch.
 */
package com.bw.gamecomb.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.bw.gamecomb.account.GcAccount;
import com.bw.gamecomb.activity.BwR;
import com.bw.gamecomb.lite.GcSdkLite;
import com.bw.gamecomb.lite.util.SDKHelper;
import com.bw.gamecomb.util.LogUtil;
import com.bw.gamecomb.util.Util;

import java.util.HashMap;

/**
 * The SDK's web dialog (login, member center, forum, more games, recharge, records). The page
 * uses the "android" JavaScript bridge and ends with a gcsdk: or close address; its result rides
 * in the query, e.g. gcsdk://result?code=10023&userId=..&userNumId=..&sign=.. or
 * gcsdk://result?code=20&bwOrderId=..: the code and the other parameters go to GcAccount's
 * handler, then the dialog closes with 99999.
 */
public class GcWebViewDialog extends Dialog {
	/** 1 once a user has logged in. */
	public static int login_success = 0;
	/** A login started by the game is open: a page's login success is 10023, else 10029 (switch). */
	public static boolean isStartLogin = false;

	/**
	 * Created in onCreate, so loadUrl only works once the dialog has been shown; openSdkDialog
	 * calls it only on a showing dialog.
	 */
	protected WebView webView;
	protected String url;
	protected Activity mActivity;

	public GcWebViewDialog(Activity activity, String url) {
		super(activity, BwR.style.Dialog_Fullscreen);
		mActivity = activity;
		this.url = url;
	}

	/**
	 * Every method here is callable from page script as window.android.*. get and set reach any
	 * Util property key, the same store that holds the login keys.
	 */
	class AndroidBridge {
		@JavascriptInterface
		public String get(String key) {
			return Util.getProperty(getContext(), key, "");
		}

		@JavascriptInterface
		public void set(String key, String value) {
			Util.setProperty(getContext(), key, value);
		}

		@JavascriptInterface
		public String uuid() {
			return SDKHelper.getUUID();
		}

		@JavascriptInterface
		public String udid() {
			return SDKHelper.getUDID();
		}

		@JavascriptInterface
		public String aid() {
			return SDKHelper.getAndroidId();
		}

		@JavascriptInterface
		public String cid() {
			return GcAccount.getInstance().getCid();
		}

		@JavascriptInterface
		public String gid() {
			return GcAccount.getInstance().getGid();
		}

		@JavascriptInterface
		public String token() {
			return GameCombInterface.getLoginToken(getContext());
		}

		@JavascriptInterface
		public String uid() {
			return GameCombInterface.getLoginUserId(getContext());
		}

		@JavascriptInterface
		public String un() {
			return GameCombInterface.getLoginUserName(getContext());
		}

		@JavascriptInterface
		public void close() {
			closeDialog();
		}
	}

	/**
	 * The hook the WebView uses for its bridge; GcDialog returns its payment bridge here.
	 */
	protected AndroidBridge createBridge() {
		return new AndroidBridge();
	}

	static boolean isSdkUrl(String url) {
		return url.startsWith("gcsdk:") || url.startsWith("http://bwsdkwebviewclose.cn");
	}

	/** A page of the SDK server: only these load in a view with the bridge, other links open outside. */
	static boolean isSdkPage(String url) {
		// The "/" makes a page match only under the server's root: getSdkServerUrl() + "/UC.htm"
		// matches, while the server address followed directly by other characters does not.
		return url.startsWith(GameCombInterface.getSdkServerUrl() + "/");
	}

	static void openOutside(Activity activity, String url) {
		try {
			// With no app able to view the link, it is only logged and the dialog stays as it is.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			LogUtil.d("no activity for " + url);
		}
	}

	void doGcSdkCallback(String url) {
		int query = url.indexOf('?');
		Uri uri = Uri.parse("gcsdk://result" + (query < 0 ? "" : url.substring(query)));
		String code = uri.getQueryParameter("code");
		if (code != null) {
			Bundle result = new Bundle();
			// Every query parameter, code included, goes into the result Bundle.
			for (String key : uri.getQueryParameterNames()) {
				result.putString(key, uri.getQueryParameter(key));
			}
			// A code that is not a number throws NumberFormatException here, before the dialog is
			// closed.
			int what = Integer.parseInt(code);
			if (what == 10023 || what == 10029) {
				// Either login code is replaced by the current flag: 10029 during a game-started
				// login becomes 10023, and 10023 outside one becomes 10029. The result is then
				// stored as the logged-in user.
				what = isStartLogin ? 10023 : 10029;
				GameCombInterface.recordLogin(getContext(), result);
			}
			GcAccount.getInstance().notifyOperationResult(what, result);
		}
		// Reached with or without a code, so every result address ends the dialog, after the
		// result has been reported.
		closeDialog();
	}

	void closeDialog() {
		isStartLogin = false; // a login page closed without signing in ends the login
		// Sent on every close, including right after a result, so the handler sees the result
		// first and then 99999, with a null Bundle.
		GcAccount.getInstance().notifyOperationResult(99999, null);
		cancel();
	}

	public void loadUrl(String s) {
		LogUtil.i("loadUrl-->" + s);
		// Result addresses are handled in Java and never reach the WebView.
		if (isSdkUrl(s)) {
			doGcSdkCallback(s);
			return;
		}
		String lang = GcSdkLite.getInstance().getLanguage();
		// The Accept-Language header is sent only when the SDK has a non-empty language.
		if (lang != null && lang.length() > 0) {
			HashMap<String, String> extraHeaders = new HashMap<String, String>();
			extraHeaders.put("Accept-Language", lang);
			webView.loadUrl(s, extraHeaders);
		} else {
			webView.loadUrl(s);
		}
	}

	@Override
	public void onBackPressed() {
		// Back moves through the page history first and closes the dialog only when there is none.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			closeDialog();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature can no longer be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		webView = new WebView(getContext());
		setContentView(webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// The bridge is added before the first page is loaded, so that page's scripts can already
		// use it.
		webView.addJavascriptInterface(createBridge(), "android");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isSdkUrl(url) || isSdkPage(url)) {
					loadUrl(url);
				} else {
					openOutside(mActivity, url);
				}
				// Always true, so the WebView never follows a link by itself. SDK pages are loaded
				// again through loadUrl, which adds the language header.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Catches result addresses that start loading in the WebView without passing
				// shouldOverrideUrlLoading.
				if (isSdkUrl(url)) {
					view.stopLoading();
					doGcSdkCallback(url);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				LogUtil.d("onReceivedError: " + errorCode + " " + description + " " + failingUrl);
				// Any load error shows the SDK's message and closes, which the handler sees as
				// 99999.
				Toast.makeText(mActivity, GcAccount.getInstance().getText(GcAccount.LITETEXT[3]), Toast.LENGTH_LONG).show();
				closeDialog();
			}
		});
		// The first page is loaded only after the settings, the bridge and the client are in
		// place.
		loadUrl(url);
	}
}
