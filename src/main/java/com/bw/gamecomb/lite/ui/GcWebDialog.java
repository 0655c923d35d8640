package com.bw.gamecomb.lite.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bw.gamecomb.activity.BwR;
import com.bw.gamecomb.lite.task.BwConsumeAndPayTask;
import com.bw.gamecomb.util.LogUtil;

/**
 * Web based dialog of the GameComb SDK that shows the consume and pay pages.
 */
public class GcWebDialog extends Dialog {
	public static final String CONSUME_URL = "file:///android_asset/ui/consume.html";
	public static final String PAY1_URL = "file:///android_asset/ui/pay1.html";
	public static final String PAY2_URL = "file:///android_asset/ui/pay2.html";

	public static final String KEY_NICKNAME_S = "nickName";
	public static final String KEY_USERNAME_S = "userName";
	public static final String KEY_PRODUCT_S = "productName";

	public static final String KEY_CURRENCY_NAME_S = "currencyName";// Tips text
																	// for
																	// currency
	public static final String KEY_CURRENCY_RATE_I = "currencyRate";// rate for
																	// currency
																	// produce.
	public static final String KEY_BALANCE_I = "balance";// Balance for user
															// currency.
	public static final String KEY_CONSUME_AMOUNT_I = "consumeAmount";// Amount
																		// for
																		// consume.
	public static final String KEY_PAY_AMOUNT_I = "payAmount";// Amount for
																// pay.
	public static final String KEY_PAY_VALUES_IA = "payValues";// Values for pay.

	/**
	 * web view client with error handler;
	 */
	private class GcWebViewClient extends WebViewClient {
		/**
		 * Holds the URL last passed to shouldOverrideUrlLoading, so the posted Runnable reads it
		 * when it runs.
		 */
		String urlover = "";
		private ProgressDialog progressDialog;

		public GcWebViewClient() {
			// One progress dialog per client, shown on every page start and dismissed on every
			// page finish, so it covers each navigation.
			progressDialog = new ProgressDialog(getContext());
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(mContext.getResources().getString(
					BwR.string.gc_string_loading));
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressDialog.dismiss();
			// Writes cookies from this page load to storage once the page is done.
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogUtil.i("onPageStarted?" + url);
			// A to_app URL closes the dialog as a cancel even when it arrives here rather than
			// through shouldOverrideUrlLoading.
			if (url.startsWith("gcsdk://to_app")) {
				closeDialog();
			}
			super.onPageStarted(view, url, favicon);

			progressDialog.show();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			LogUtil.i("onReceivedError?" + failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
			LogUtil.d("[description:" + description + "] [errorCode:" + errorCode + "] [failingUrl:" + failingUrl + "]");
			// Any load error closes the whole dialog as a cancel of its consume or pay.
			closeDialog();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			urlover = url;
			LogUtil.i("shouldOverrideUrlLoading?" + url);
			// Returning true below means the WebView never loads the URL by itself; each branch
			// decides what happens instead.
			if (url.startsWith("gcsdk://to_app")) {
				closeDialog();
			} else if (!isAssetPage(url)) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// NEW_TASK lets the start work when mContext is not an Activity; if no app
					// handles the URL, it is only logged and the dialog stays open.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					LogUtil.d("no activity for " + url);
				}
			} else {
				// Asset pages are loaded again through a post, so the load runs after this
				// callback has returned.
				webView.post(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl(urlover);
					}
				});
			}
			return true;
		}
	}

	private static boolean isAssetPage(String url) {
		return url != null && url.startsWith("file:///android_asset/") && !url.contains("..");
	}

	/**
	 * Exposed to page scripts as "gcui". Each call sends one handler message and then dismisses
	 * the dialog; the codes are BwConsumeAndPayTask's MSG_* constants.
	 */
	private class AndroidBridge {

		@JavascriptInterface
		public void cancelConsume() {
			Message msg = handler.obtainMessage(BwConsumeAndPayTask.MSG_CANCEL_CONSUME);
			// Only this message carries data: the balance read at construction, as a boxed
			// Integer.
			msg.obj = rawBalance;
			msg.sendToTarget();
			dismiss();
		}

		@JavascriptInterface
		public void cancelPay() {
			handler.obtainMessage(BwConsumeAndPayTask.MSG_CANCEL_PAY).sendToTarget();
			dismiss();
		}

		@JavascriptInterface
		public void doConsume() {
			handler.obtainMessage(BwConsumeAndPayTask.MSG_CONFIRM_CONSUME).sendToTarget();
			dismiss();
		}

		@JavascriptInterface
		public void doPay(int value) {
			Message msg = handler.obtainMessage(BwConsumeAndPayTask.MSG_CONFIRM_PAY);
			// A zero or negative value falls back to the Bundle's payAmount: with payAmount 600,
			// doPay(0) sends 600 and doPay(300) sends 300.
			msg.obj = value <= 0 ? rawPayValue : value;
			msg.sendToTarget();
			dismiss();
		}
	}

	/**
	 * withTitle adds the title row; handleBack makes Back with history run the page's script
	 * instead of a plain goBack.
	 */
	final boolean withTitle;
	final boolean handleBack;
	boolean inited = false;
	/**
	 * Selects the cancel message closeDialog sends: 1 sends the consume cancel, 2 the pay cancel,
	 * and any other value sends none.
	 */
	final int type;
	final Handler handler;
	final Bundle data;
	private String url;
	/**
	 * Read once from the Bundle when the dialog is built; a missing key gives 0.
	 */
	final int rawBalance, rawConsumeValue, rawPayValue;
	private LinearLayout mContent;
	private WebViewClient webViewClient;
	private WebView webView;
	private RelativeLayout dialogTitle;
	private TextView titleView;
	private Context mContext;

	/**
	 * create a new dialog with no title.
	 */
	public GcWebDialog(Context context, String url, Handler handler, Bundle data, int type) {
		// Short form: no title row, and Back with history goes to the page script.
		this(context, url, handler, data, type, false, true);
	}

	public GcWebDialog(Context context, String url, Handler handler, Bundle data, int type, boolean withTitle, boolean handleBack) {
		super(context);
		this.withTitle = withTitle;
		this.handleBack = handleBack;

		this.type = type;
		this.url = url;
		this.data = data;
		this.handler = handler;
		mContext = context;
		// Must follow the mContext assignment, because the client's constructor reads mContext for
		// the loading text.
		webViewClient = new GcWebViewClient();

		// data must not be null here.
		rawBalance = data.getInt(KEY_BALANCE_I, 0);
		rawConsumeValue = data.getInt(KEY_CONSUME_AMOUNT_I, 0);
		rawPayValue = data.getInt(KEY_PAY_AMOUNT_I, 0);
	}

	/** set up the title of the dialog **/
	private void setUpTitle() {

		dialogTitle = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The close button is pinned to the right and the title is centred; the button only
		// dismisses, so it sends no message to the handler.
		linearParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RelativeLayout.LayoutParams linearParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		linearParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleView = new TextView(getContext());
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.getPaint().setFakeBoldText(true);
		titleView.setLayoutParams(linearParams2);
		TextView closeButton = new TextView(getContext());
		closeButton.setText("  ×  ");
		closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		closeButton.setLayoutParams(linearParams);
		closeButton.setClickable(true);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}

		});

		dialogTitle.addView(titleView);
		dialogTitle.addView(closeButton);
		dialogTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialogTitle.setPadding(0, 3, 8, 3);
		mContent.addView(dialogTitle);
	}

	/** set up the web view **/
	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView() {
		webView = new WebView(getContext());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		webView.setVisibility(View.VISIBLE);
		webView.setWebChromeClient(new WebChromeClient() {
			/**
			 * Show JavaScript alerts in a native dialog.
			 */
			@Override
			public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
				// The alert is shown natively and the result is confirmed at once, so the page
				// script goes on without waiting for OK.
				new AlertDialog.Builder(getContext()).setTitle(mContext.getResources().getString(BwR.string.gc_string_notify)).setMessage(message)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
				result.confirm();
				return true;
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// titleView exists only when withTitle built the title row, so without it page
				// titles are ignored.
				if (titleView != null) {
					titleView.setText(title);
				}
			}
		});
		webView.setWebViewClient(webViewClient);
		webView.requestFocus();
		// Page scripts reach AndroidBridge under this name, for example gcui.doPay(0).
		webView.addJavascriptInterface(new AndroidBridge(), "gcui");

		WebSettings webSettings = webView.getSettings();
		webSettings.setSavePassword(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(appCachePath);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setAllowFileAccess(true);
		// The load is posted to the view's queue, not run during setup.
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
		LogUtil.i("loadUrl==>" + url);
		mContent.addView(webView);
	}

	void closeDialog() {
		if (type == 1) {
			// Reuses the bridge, so closing also dismisses before cancel() runs; a consume cancel
			// carries rawBalance.
			new AndroidBridge().cancelConsume();
		} else if (type == 2) {
			new AndroidBridge().cancelPay();
		}
		cancel();
	}

	/**
	 * if can not go back by the web component, close this dialog.
	 */
	@Override
	public void onBackPressed() {
		// With no history, Back counts as a cancel; otherwise handleBack chooses the page's own
		// onBackPressed, or history.go(-1) when the page defines none, over a native goBack.
		if (!webView.canGoBack()) {
			closeDialog();
		} else {
			if (handleBack) {
				webView.post(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("javascript:if(typeof onBackPressed=='function') onBackPressed();else history.go(-1);");
					}
				});
			} else {
				webView.goBack();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before addContentView at the end of this method, since window features cannot
		// be requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		getContext().setTheme(android.R.style.Theme_Black_NoTitleBar);

		mContent = new LinearLayout(getContext());
		mContent.setOrientation(LinearLayout.VERTICAL);
		// The title row is added first, so in the vertical layout it sits above the WebView.
		if (withTitle) {
			setUpTitle();
		}

		setUpWebView();
		addContentView(mContent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

	}
}
