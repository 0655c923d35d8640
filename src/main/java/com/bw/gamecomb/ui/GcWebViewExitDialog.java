/*
 * Shows the given page in a WebView inside a dialog and reports how the dialog ended through
 * ExitCallback. The constructor only stores settings and builds the WebViewClient; onCreate
 * inflates the layout, calls setUpWebView to configure and load the page, then sizes the window
 * from the shorter screen side. Page scripts reach the app through AndroidBridge, registered as
 * "android", which can read and write properties, start partner login and close the dialog.
 * Navigating to a gcsdk: URL or the close-marker host goes through doGcSdkCallback, while load
 * errors and Back with no history go through closeDialog.
 */
package com.bw.gamecomb.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.gamecomb.account.GcAccount;
import com.bw.gamecomb.activity.BwR;
import com.bw.gamecomb.lite.GcSdkLite;
import com.bw.gamecomb.lite.util.SDKHelper;
import com.bw.gamecomb.login.ExternalLogin;
import com.bw.gamecomb.model.JSEncoding;
import com.bw.gamecomb.util.LogUtil;
import com.bw.gamecomb.util.Util;

import java.util.HashMap;

import org.json.JSONObject;

/**
 *通过网页展示退出界面的对话框
 */
public class GcWebViewExitDialog extends Dialog 
	{
	
	protected WebView webView;			//主体
	protected String url;
	protected Activity mActivity;
	protected TextView titleView;
	protected RelativeLayout dialogTitle;
	protected WebViewClient webViewClient;
	
	final boolean withTitle;
	/**
	 * Read by onBackPressed: when true, Back is handed to the page's script; when false, the
	 * WebView simply goes back in history.
	 */
	final boolean handleBack;
	/**
	 * When true, closeDialog reports 99999 to GcAccount before cancelling.
	 */
	final boolean levelTop;
	/**
	 * Set to null after its first onFinished call, so close() and doGcSdkCallback together report
	 * at most once.
	 */
	private ExitCallback exitCallback = null;
	
	public interface ExitCallback {
		public void onFinished(int result);
	}
	
	/**
	 * Convenience form: no title, Back handled by the page's script, and levelTop set.
	 */
	public GcWebViewExitDialog(Activity activity, String url, ExitCallback callback) {
        this(activity, url, false, true, true,callback);
    }
	
	public GcWebViewExitDialog(Activity activity, String url, boolean bTitle, boolean bHandleBack, boolean bLevelTop , ExitCallback callback) {
		super(activity, BwR.style.Dialog_Fullscreen);
		withTitle = bTitle;
		handleBack = bHandleBack;
		levelTop = bLevelTop;
		exitCallback = callback;
		
		mActivity=activity;
		this.url = url;
		// Built here, before onCreate, because its ProgressDialog field needs the dialog's
		// context; setUpWebView attaches it later.
		webViewClient = new GcWebViewClient();
	}
	
	
	
	/**
	 * Methods marked JavascriptInterface are callable from page JavaScript as android.<name>;
	 * WebView calls them off the UI thread, which is why startPartnerLogin posts its work to the
	 * activity.
	 */
	class AndroidBridge {
		AndroidBridge() {}
		@JavascriptInterface
		public void showHTML(String url, String html) {
			LogUtil.i("URL-->" + url);
			LogUtil.i("HTML-->" + html);
		}

		@JavascriptInterface
		public String get(String key) {
			// Returns "" when the key has no stored value, as passed to Util.getProperty.
			return Util.getProperty(getContext(), key, "");
		}

		@JavascriptInterface
		public void set(String key, String value) {
			Util.setProperty(getContext(), key, value);
		}

		@JavascriptInterface
		public void downloadAndInstall(String title, String url) {
			LogUtil.i("downloadAndInstall: " + url + "-->" + title);
			
			// Hands the URL to whatever app handles ACTION_VIEW; nothing is downloaded here.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			
			getContext().startActivity(intent);
		}

		@JavascriptInterface
		public void notifyLoginResult(int code, String platform, String openId,
				String openKey,
				String openSign,
				String payToken
				) {
			LogUtil.i("notifyLoginResult: " + openId + "-->" + code + ":" + platform + ":" + openKey + ":" + openSign + ":" + payToken);
		}
		@JavascriptInterface
		public String[] getPartnerSupported() {
			return ExternalLogin.getPartnerSupported();
			
		}
		
		@JavascriptInterface
		public void startPartnerLogin(String pId,  String presetInfo) {
			// presetInfo arrives encoded and must be decoded with JSEncoding before it can be
			// parsed as JSON.
			presetInfo = JSEncoding.decode( presetInfo);
			final String pid = pId;
			final JSONObject jsonObj;
			final ExternalLogin externalLogin ;
			
			if (pid != null) {
				LogUtil.i("startPartnerLogin: " + pid + "-->" + presetInfo);
				JSONObject tmpObj = null;
				// A parse failure is swallowed, leaving tmpObj null, so login still proceeds with
				// a null jsonObj.
				try { tmpObj = new JSONObject(presetInfo);  } catch (Exception ne) { } 
				
				try {
					LogUtil.i("jsonObj = "+tmpObj);
					externalLogin = new ExternalLogin();
					// Copied into a final local so the anonymous Runnable below can capture it.
					jsonObj = tmpObj;
					if(externalLogin!=null)
					{
						mActivity.runOnUiThread(new Runnable() {
							public void run() {
								try{
									externalLogin.doLoginOnUiThread(mActivity, jsonObj , pid, new ExternalLogin.LoginResultNotifier() {
										public void notifyResult(String pid, int result, String msg) {
											LogUtil.i("notifyResult"+" pid = "+pid+" result = "+result+" msg = "+msg);
											// Result mapping: 0 sends 10023, 91 sends 10010, 92
											// sends -2; any other result sends nothing.
											switch(result)
											{
											case 0:
												notifyOperationResult(10023, null);
												break;
												
											case 91:
												notifyOperationResult(10010, null);
												break;
												
											case 92:
												notifyOperationResult(-2, null);
												break;
											}
										}
									});
								}catch(Exception e){
									LogUtil.i("startPartnerLogin"+" runOnUiThread"+" try"+" catch");	
									e.printStackTrace();
								}
							}
						});
					}
					
				} catch (Exception ex) {
					if (LogUtil.LOG_ENABLE) {
						ex.printStackTrace();
					}
					LogUtil.i("startPartnerLogin"+" try"+" catch");
					
					// Only failures while preparing the login reach here, and they report 10010
					// through notifyOperationFails.
					notifyOperationFails(10010, null);
					return;
				}
				
			}
				
		}
		
		void notifyOperationResult(int retCode, Bundle extra) {
			
			GcAccount.getInstance().notifyOperationResult(retCode, extra);
		}

		void notifyOperationFails(int retCode,String message) {
			
			GcAccount.getInstance().notifyOperationFails(retCode, message);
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

		/**
		 * Reports 90000 before cancelling; the null check keeps a second call from reporting
		 * again.
		 */
		@JavascriptInterface
		public void close() {
			if(exitCallback != null){
				exitCallback.onFinished(90000);
				exitCallback = null;
			}
			cancel();
		}
	}
	
	private void doGcSdkCallback(String url) {
		if(exitCallback != null){
			// Reports 90001, then closeDialog may also report 99999 to GcAccount when levelTop is
			// set.
			exitCallback.onFinished(90001);
			exitCallback = null;
		}
		closeDialog();
	}
	
	private void setUpWebView()
	{
		// Depends on setContentView having inflated bw_dialog_exit first; otherwise webView is
		// null and the calls below throw.
		webView = (WebView) findViewById(BwR.id.bw_exit_dialog_webview);
		LogUtil.i("webView = "+webView);
		
		 //Set vertical scrollbar to be invisible
        webView.setVerticalScrollBarEnabled(false);
        //Set horizontal scrollbar to be invisible
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVisibility(View.VISIBLE);
        webView.setWebChromeClient(new WebChromeClient(){
        	  @Override
             public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            		  new AlertDialog.Builder(getContext())
            		  .setTitle(GcAccount.getInstance().getText(GcAccount.LITETEXT[2]))
            		  .setMessage(message)
            		  .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            		  public void onClick(DialogInterface dialog, int which) {
            		  dialog.dismiss();
            		  }
            		  })
            		  .show();
            		  result.confirm();
            		  return true;
             }
        	@Override
 	        public void onReceivedTitle(WebView view, String title) {
 	        	// The title is shown only when titleView has been assigned.
 	        	if(titleView!=null)
 	        	{
 	        	titleView.setText(title);
 	        	}
 	        	
 	        }
        });
        webView.setWebViewClient(webViewClient);
        webView.requestFocus();
        webView.addJavascriptInterface(createAndroidBridge(), "android");
        webView.setInitialScale(100);
        // Together with LOAD_NO_CACHE below, this makes every page load fetch from the network.
        webView.clearCache(true);
        webView.destroyDrawingCache();
        
        // File downloads are not handled in the WebView; the URL is passed to the activity as an
        // ACTION_VIEW intent.
        webView.setDownloadListener(new DownloadListener() {  
            public void onDownloadStart(String url,String userAgent,String contentDisposition,String mimetype,long contentLength) {  
            	LogUtil.i("url="+url);  
            	LogUtil.i("userAgent="+userAgent);  
            	LogUtil.i("contentDisposition="+contentDisposition);  
            	LogUtil.i("mimetype="+mimetype);  
            	LogUtil.i("contentLength="+contentLength);  
            	Uri uri = Uri.parse(url);  
            	Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
            	mActivity.startActivity(intent); 
            } 
        });
        final WebSettings settings = webView.getSettings();
        settings.setSavePassword(true);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        
        settings.setDomStorageEnabled(true);
                // App cache limit of 1024*1024*8 = 8,388,608 bytes, stored under the app's private
                // "cache" directory.
                settings.setAppCacheMaxSize(1024*1024*8);
                String appCachePath = getContext().getDir("cache", Context.MODE_PRIVATE).getPath();
                settings.setAppCachePath(appCachePath);
                settings.setAllowFileAccess(true);
                settings.setAppCacheEnabled(true);

        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // The Accept-Language header is added only for a non-empty language; the same choice is
        // repeated in shouldOverrideUrlLoading and loadUrl so every SDK page gets it.
        String lang = GcSdkLite.getInstance().getLanguage();
        if ( lang != null && lang.length() > 0) {
        	HashMap<String, String> extraHeaders = new HashMap<String, String>();
        	extraHeaders.put("Accept-Language", lang);
        	LogUtil.i("loadUrl with Accept-Language-->" + url + " lang = " + lang);
        	webView.loadUrl(url, extraHeaders);
        }
        else
        	webView.loadUrl(url);
        
       
       
		LogUtil.i("loadUrl"+"-->"+url);
	}

	
	private class GcWebViewClient extends WebViewClient
	{
		/**
		 * Initialized while the dialog's constructor runs, using the dialog's context.
		 */
		private ProgressDialog progressDialog = new ProgressDialog(GcWebViewExitDialog.this.getContext());
		
		public GcWebViewClient()
		{
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		
		/**
    	 * 加载网页失败，关闭对话框
    	 */
    	@Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
    	{
			String st = "[errorCode:"+errorCode+"]";
			st += "[description:"+description+"]";
			st += "[failingUrl:"+failingUrl+"]";
	        LogUtil.d("onReceivedError: "+st);
	        // Error URLs starting with gcsdk: get no toast, but every error, including those,
	        // closes the dialog; failingUrl must be non-null here.
	        if (!failingUrl.startsWith("gcsdk:")) {
	        	Toast.makeText(mActivity, GcAccount.getInstance().getText(GcAccount.LITETEXT[3]), Toast.LENGTH_LONG).show();
	        }
	        closeDialog();
	    }

      
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) { 
        	LogUtil.i("shouldOverrideUrlLoading?"+url);
    		// Always returns true, so WebView never navigates by itself: close URLs end the
    		// dialog, non-SDK pages open outside, and SDK pages are reloaded explicitly to carry
    		// the language header.
    		if (url.startsWith("gcsdk:") || url.startsWith("http://bwsdkwebviewclose.cn")) {
    			doGcSdkCallback(url);
    		} else if (!GcWebViewDialog.isSdkPage(url)) {
    			GcWebViewDialog.openOutside(mActivity, url);
    		} else {
    			String lang = GcSdkLite.getInstance().getLanguage();
    			
    			if ( lang != null && lang.length() > 0) {
    				HashMap<String, String> extraHeaders = new HashMap<String, String>();
    				extraHeaders.put("Accept-Language", lang);
    				LogUtil.i("loadUrl with Accept-Language-->" + url);
    				webView.loadUrl(url, extraHeaders);
    			} else
    				webView.loadUrl(url);
            }
            return true;
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) 
        {
        	LogUtil.i("onPageStarted: "+url);
			// Also checked here because the first loadUrl and some redirects do not pass through
			// shouldOverrideUrlLoading; stopLoading keeps the close URL from being fetched.
			if (url.startsWith("gcsdk:") || url.startsWith("http://bwsdkwebviewclose.cn")) {
				view.stopLoading();
				doGcSdkCallback(url);
			}else
			{
				// Shown on every page start and dismissed in onPageFinished.
				progressDialog.show();
			}
        }
        
        @Override
        public void onPageFinished(WebView view, String url)
        {
        	LogUtil.i("onPageFinished: "+url);
			progressDialog.dismiss();
			// Flushes the session's cookies to persistent storage after each page.
			CookieSyncManager.getInstance().sync();
        }
        
        
    }
	
	void closeDialog() {
		if (levelTop) GcAccount.getInstance().notifyOperationResult(99999, null);
		cancel();
	}
	
	/**
	 * Package-private factory, so a subclass can expose a different bridge object under the same
	 * "android" name.
	 */
	Object createAndroidBridge() {
		return new AndroidBridge();
	}
	
	/**
	 * Requires onCreate to have run, because webView is only assigned in setUpWebView.
	 */
	public void loadUrl(String s) {
		
		String lang = GcSdkLite.getInstance().getLanguage();
        if ( lang != null && lang.length() > 0) {
        	HashMap<String, String> extraHeaders = new HashMap<String, String>();
        	extraHeaders.put("Accept-Language", lang);
        	LogUtil.i("loadUrl with Accept-Language-->" + s + " lang = " + lang);
        	webView.loadUrl(s, extraHeaders);
        } else
        	webView.loadUrl(s);
	}
	
	@Override
	public void onBackPressed() {
		// With no history, Back closes the dialog; otherwise the page's onBackPressed function
		// runs if defined, falling back to history.go(-1).
		if (!webView.canGoBack()) {
			closeDialog();
			return;
		} else
			if (handleBack) webView.loadUrl("javascript:if(typeof onBackPressed=='function') onBackPressed();else history.go(-1);");
			else webView.goBack();
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(BwR.layout.bw_dialog_exit);
        
        Window w = getWindow();
		
		int windowsWidth = 0;
		int windowsHeight = 0;
		
        WindowManager.LayoutParams wl = null;
		
        w.setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        
        
        
        
        // Must follow setContentView, since setUpWebView looks the WebView up in the inflated
        // layout.
        setUpWebView();
        
        Display display = mActivity.getWindowManager().getDefaultDisplay();
		 windowsHeight = display.getHeight(); //display.getHeight() method is deprecated.
		 windowsWidth = display.getWidth(); //display.getWidth() method is deprecated.
		 
	
		LogUtil.i("windowsHeight = "+windowsHeight +" windowsWidth = "+windowsWidth);
	
		 // Uses the shorter screen side as the width, and the height is width*212/320; for a
		 // 1080x1920 display, width is 1080 and height is 228960/320 = 715 after integer division.
		 windowsWidth = windowsHeight<=windowsWidth? windowsHeight:windowsWidth;
		 wl = w.getAttributes();
	        
		 // x and y of 0 keep the window at the default gravity position without any offset.
		 wl.x=0;
		 wl.y=0;
		 wl.width=windowsWidth;
		 
		wl.height = windowsWidth*212/320;
		
		wl.alpha=1.0f;		
		w.setAttributes(wl);
		
		LogUtil.i("x = "+wl.x+" y = "+wl.y+" width = "+wl.width);
		
		// Forwards the new attributes to the dialog's own handler before they are applied to the
		// window again.
		this.onWindowAttributesChanged(wl);
		w.setAttributes(wl);


    }
	
}
