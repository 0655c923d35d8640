/*
 * Builds the query parameters for the SDK's web screens (exit confirmation, more games, recharge,
 * forum, and consume and payment records) and opens each URL in a web-view dialog through methods
 * inherited from GameCombInterface. Each request starts from the shared gid and cid plus the login
 * name, id and token read for the activity. Payment and forum requests refuse to run without a
 * full login. The inherited nonavi flag is used up by whichever of doMoreGames, doPopUpPayment or
 * openForumDialog runs first after it is set. A static helper shows a result dialog after a
 * payment or order, and its OK button closes the payment dialog.
 */
package com.bw.gamecomb.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.bw.gamecomb.activity.BwR;
import com.bw.gamecomb.lite.util.SDKHelper;
import com.bw.gamecomb.payment.GcPayment;
import com.bw.gamecomb.util.LogUtil;
import com.bw.gamecomb.util.Util;

import java.util.Map;

public class GameComb extends GameCombInterface
{
	/**
	 * Values for the type argument of showCloseDialog; any other value leaves the layout's
	 * background unchanged.
	 */
	public static final int ORDER_SUCC_OR_FAIL = 2; //下单
	public static final int CHARGE_SUCC_OR_FAIL = 1; //支付

	/**
	 * While it is showing, this dialog is reused, so a second exit request reloads it instead of
	 * stacking another; once it has been dismissed, it is replaced.
	 */
	GcWebViewExitDialog mExitDialog;

	public GameComb(String _gid,String _cid)
	{
		super(_gid,_cid);
	}
	
	/**
	 * 显示确认退出弹出框
	 * @param act
	 * @param url
	 * @param parameters
	 * @param callback
	 */
	private void openExitDialog(Activity act, String url, Bundle parameters,
			GcWebViewExitDialog.ExitCallback callback) {

		// Parameters are appended as a query string. For example, the exit URL already holds
		// ?action=exitGames, so the encoded parameters are joined with & instead of ?.
		if (null != parameters && parameters.size() > 0) {
			if (url.contains("?")) {
				url += "&" + encodeUrl(parameters);
			} else {
				url += "?" + encodeUrl(parameters);
			}
		}
		// Throws IllegalStateException before any dialog is created if the app lacks INTERNET
		// permission.
		if (act.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
			throw new IllegalStateException(
					"Application requires permission 'android.permission.INTERNET'.");
		}

		if(mExitDialog == null ){
			mExitDialog = new GcWebViewExitDialog(act, url, callback);
		}else{
			// Only the URL changes here; the callback passed to this call is ignored, and the
			// dialog keeps the one it was created with.
			if(mExitDialog.isShowing()){  //已经在显示 更新当前地址
				mExitDialog.loadUrl(url);
			}else{ //重新创建实例
				mExitDialog = new GcWebViewExitDialog(act, url, callback);
			}
		}

		mExitDialog.show();
	}
	
	
	/**
	 * 显示支付结束弹出框
	 * @param success-支付结果
	 * @param type-支付还是下单
	 * @return void
	 */
	public static void showCloseDialog(final Context context, final boolean success, int type){
		LogUtil.d("showCloseDialog");
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		// The dialog is shown first so that its window exists when the custom layout replaces the
		// window content below.
		dlg.show();
		Window window = dlg.getWindow();
		// 使用window.setContentView,替换整个对话框窗口的布局
		window.setContentView(BwR.layout.bw_dialog_charge_end);

		LinearLayout layout = (LinearLayout) window.findViewById(BwR.id.bw_dialog_charge_end);
		if(type == GameComb.CHARGE_SUCC_OR_FAIL){
			if(success){
				layout.setBackgroundResource(BwR.drawable.bw_chargedialog_bg_succ);
			}else{
				layout.setBackgroundResource(BwR.drawable.bw_chargedialog_bg_fail);
			} 
		}else if(type == GameComb.ORDER_SUCC_OR_FAIL){
			layout.setBackgroundResource(BwR.drawable.bw_chargedialog_bg_order);
		}
		
		
		
		ImageButton btnOk = (ImageButton) window.findViewById(BwR.id.bw_btn_dialog_charge_end_ok);
		// 监听按钮事件
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((GcPayment)GcPayment.getInstance()).closePayDialog((Activity)context);
				dlg.dismiss();
			}
		});
		
	}
	
	/**
	 * 隐藏充值框，该方法必须在UI线程中调用
	 * 
	 * @return void
	 */
	public void closePayDialog(Activity activity) {
		// Opens the same fixed URL that the payment requests send as backUrl, with no parameters.
		openSdkDialog(activity, "http://bwsdkwebviewclose.cn", null);
	}
	
	@Override
	protected GcWebViewDialog createWebViewDialog(Activity act, String url) {
		// Any dialog the base class builds through this hook is a GcDialog.
		return new GcDialog(act, url);
	}

	public void doExitPopup(Activity activity, GcWebViewExitDialog.ExitCallback callback) {
		// Sends loginId but no uid or token. It opens through openExitDialog rather than
		// openSdkDialog, so the dialog is built with the given ExitCallback.
		Bundle params = new Bundle();
		params.putString("gid", gid);
		params.putString("cid", cid);
		params.putString("loginId", getLoginUserName(activity));
		params.putString("os", SDKHelper.getOsAndVersion());

		// ver2 is sent here even when Util.VERSION2 is null, unlike the
		// payment and forum calls.
		params.putString("ver1", Util.VERSION1);
		params.putString("ver2", Util.VERSION2);
		openExitDialog(activity, getSdkServerUrl() + "/UC.htm?action=exitGames", params, callback);
	}
	
	
	public void doMoreGames(Activity activity){
		// There is no login check here, unlike payment and forum; empty name, id or token values
		// are sent as they are.
		String userName = getLoginUserName(activity);
		String userId  = getLoginUserId(activity);
		String token = getLoginToken(activity);
		 
		Bundle param = new Bundle(); 
		param.putString("gid", gid);
		param.putString("cid", cid);
		param.putString("os", SDKHelper.getOsAndVersion());
		param.putString("un", userName);
		param.putString("uid", userId);
		param.putString("token", token);
		param.putString("udid", SDKHelper.getUDID());
		param.putString("uuid", SDKHelper.getUUID());
		// One-shot flag: nonavi=0 goes into this request only. The flag is then cleared, so later
		// dialogs leave it out unless it is set again.
		if(nonavi){
			param.putString("nonavi", "0");
			nonavi = false;
		}
		param.putString("loginId", getLoginUserName(activity));
		param.putString("ver1", Util.VERSION1);
		param.putString("ver2", Util.VERSION2);
		openSdkDialog(activity, getSdkServerUrl() + "/UC.htm?action=moreGames", param);
		
	}
	
	
	
	/**
	 * 调用快速充值方法
	 * @param activity
	 * @return void
	 */
	public void doPopUpPayment(Activity activity){
		// There is no login check here either; openPaymentDialog is the variant that rejects a
		// missing login.
		String userName = getLoginUserName(activity);
		String userId  = getLoginUserId(activity);
		String token = getLoginToken(activity);
		
		Bundle params = new Bundle();
		params.putString("gid", gid);
		params.putString("cid", cid);
		params.putString("os", SDKHelper.getOsAndVersion());
		params.putString("un", userName);
		params.putString("uid", userId);
		params.putString("token", token);

		if(nonavi){
			params.putString("nonavi", "0");
			nonavi = false;
		}
		// The payment singleton's current region is sent as text next to a fixed backUrl.
		params.putString("region", GcPayment.getInstance().getRegion().toString());
		params.putString("backUrl", "http://bwsdkwebviewclose.cn");

		params.putString("ver1", Util.VERSION1);
		if(Util.VERSION2 != null){
			params.putString("ver2", Util.VERSION2);
		}
		
		openSdkDialog(activity, this.getSdkServerUrl() + "/pay.htm?action=recharge", params);
	}
	
	
	/**
	 * 打开社区论坛，直接加载到论坛板块页面
	 * @param activity
	 */
	public void openForumDialog(Activity activity){
		String userName = getLoginUserName(activity);
		String userId  = getLoginUserId(activity);
		String token = getLoginToken(activity);
		// If any one of name, id or token is empty, the user is treated as not logged in and an
		// exception is thrown before a URL is built.
		if(userName.length() == 0 || userId.length() == 0 || token.length() == 0){
			throw new IllegalStateException("login before MemberCenter.");
		}
		
		Bundle params = new Bundle();
		params.putString("gid", gid);
		params.putString("cid", cid);
		params.putString("os", SDKHelper.getOsAndVersion());
		params.putString("un", userName);
		params.putString("uid", userId);
		params.putString("udid", SDKHelper.getUDID());
		params.putString("uuid", SDKHelper.getUUID());
		if(nonavi){
			params.putString("nonavi", "0");
			nonavi = false;
		}
		params.putString("token", token);
		params.putString("ver1", Util.VERSION1);
		if(Util.VERSION2 != null){
			params.putString("ver2", Util.VERSION2);
		}

		openSdkDialog(activity, this.getSdkServerUrl() + "/UC.htm?action=forum", params);
		
	}

	/**
	 * @param activity 
	 * @param amount 支付数量
	 * @param product 支付产品名
	 * @param callbackInfo 回调信息
	 * @param zone
	 * @param payInfo 支付渠道择优（在已经接入该种支付方式的情况下，客户端传入该支付方式指定特定渠道），或者准接入某种支付方式进行测试（客户端指定支付渠道，服务端将单独下单，sdk后台将查看服务端是否下单成功）
	 */
	public void openPaymentDialog(Activity activity, String amount, String product,
			String callbackInfo, String zone, Map<String, String> payInfo) {
		// This goes to the same recharge endpoint as doPopUpPayment but adds amount, product,
		// extra and zone, and it never reads or clears the nonavi flag.
		String userName = getLoginUserName(activity);
		String userId  = getLoginUserId(activity);
		String token = getLoginToken(activity);
		if(userName.length() == 0 || userId.length() == 0 || token.length() == 0){
			throw new IllegalStateException("login before payment.");
		}

		Bundle params = new Bundle();
		params.putString("gid", gid);
		params.putString("cid", cid);
		params.putString("os", SDKHelper.getOsAndVersion());
		params.putString("un", userName);
		params.putString("uid", userId);
		params.putString("token", token);
		params.putString("amount", amount);
		params.putString("product", product);
		params.putString("extra", callbackInfo);
		params.putString("zone", zone);
		// payInfo is sent as one JSON string and is left out entirely when it is null or empty.
		if (null != payInfo && !payInfo.isEmpty()) {
			params.putString("payInfo",  Util.mapToJson(payInfo));
		}
		params.putString("region", GcPayment.getInstance().getRegion().toString());
		params.putString("backUrl", "http://bwsdkwebviewclose.cn");
		params.putString("ver1", Util.VERSION1);
		if (Util.VERSION2 != null) {
			params.putString("ver2", Util.VERSION2);

		}

		openSdkDialog(activity, getSdkServerUrl() + "/pay.htm?action=recharge",
				params);
		
	}
	
	public void openConsumeLogDialog(Activity activity){
		String userName = getLoginUserName(activity);
		// Only the login name is needed; a null or empty name throws.
		if(userName==null||userName.length()==0){
			throw new IllegalStateException("login before query.");
		}
		Bundle params = new Bundle(); 
		params.putString("gid", gid);
		params.putString("cid", cid);
		params.putString("loginId", userName);
		// nonavi=1 is fixed in the URL here, separate from the nonavi flag, which this method
		// neither reads nor clears.
		openSdkDialog(activity, getSdkServerUrl() + "/UC.htm?action=consumeRecord&nonavi=1", params);
	}
	
	public void openPaymentLogDialog(Activity activity){
		String userName = getLoginUserName(activity);
		if(userName==null||userName.length()==0){
			throw new IllegalStateException("login before query.");
		}
		Bundle params = new Bundle(); 
		params.putString("gid", gid);
		params.putString("cid", cid);
		params.putString("loginId", userName);
		// Same parameters and login rule as openConsumeLogDialog; only the action differs.
		openSdkDialog(activity, getSdkServerUrl() + "/UC.htm?action=payRecord&nonavi=1", params);
	}




	
}
