/*
 * Connects the base SDK's login, payment, exit and floating-view calls to GcPayment and
 * MyWindowManager, and turns the numbered messages that come back through mHand into callback
 * results. Each start call stores its callback and a pending flag: isLogin false for a login,
 * isCharge true for a payment. The handler reports each outcome with a code (0 success, 1 cancel,
 * 16, 9 or 32 for failures) and clears the matching flag. Message 99999 therefore reports a cancel
 * only for an operation still open. doInit hands mHand to GcPayment and chooses which exit popup
 * openExitPopup shows.
 */
package com.bw.gamecomb.gc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bw.gamecomb.floatsystem.MyWindowManager;
import com.bw.gamecomb.payment.GcPayment;
import com.bw.gamecomb.stub.impl.GameCombSDKBase;
import com.bw.gamecomb.ui.GcWebViewExitDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCombSDK extends GameCombSDKBase{
	
	/**
	 * Replaced by each login start call; the handler's login cases and 99999 report to whichever
	 * callback was stored last.
	 */
	private com.bw.gamecomb.stub.Callback loginCallback;
	private com.bw.gamecomb.stub.Callback chargeCallback;
	/**
	 * Null until setAccountSwitchCallback is called; only case 10029 reports to it.
	 */
	private com.bw.gamecomb.stub.Callback accountSwitchCallback = null;
	/**
	 * False from a login start until the handler reports that login's outcome; 99999 reports a
	 * cancel only while it is false.
	 */
	private boolean isLogin = false;
	/**
	 * True from doStartPayment until a payment case or 99999 reports the outcome.
	 */
	private boolean isCharge = false;
	/**
	 * Overwritten from the config in doInit, so this true holds only before doInit runs.
	 */
	private boolean isGcExit = true;
	
	/**
	 * Passed to GcPayment.init in place of the region argument that doInit receives.
	 */
	static int REGION_MAINLAND = 0;
	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that creates this object.
	 */
	private Handler mHand = new Handler(){
		 public void handleMessage(Message msg) {
		        switch (msg.what) {
		        case 10023:
		            Log.i("GameCombSDK_Demo", "login success");
		            Bundle bundle = msg.getData();
		            // The JSON's userName is the bundle's userId, which is also stored as
		            // channelUserId and channelUserName; its userId is the bundle's userNumId. So
		            // userId "abc" and userNumId "42" report userName "abc" and userId "42".
		            channelUserId = bundle.getString("userId");
		            channelUserName = bundle.getString("userId");
		            gcUserName = channelUserId;
		            gcUserId = bundle.getString("userNumId");
		            JSONObject userStr = new JSONObject();
					try {
						isLogin  = true;
						userStr.put("userName", gcUserName);
						userStr.put("userId", gcUserId);
						userStr.put("sign", bundle.getString("sign"));
						notifyFinished(loginCallback, 0, null, userStr.toString());
		            } catch (JSONException e) {
						e.printStackTrace();
					}
		            break;
		        case 10029:
		        	// Same field updates as a login success, but the result goes to
		        	// accountSwitchCallback and loginCallback is not called.
		        	Log.i("GameCombSDK_Demo", "switch login success");
		            Bundle switchBundle = msg.getData();
		            channelUserId = switchBundle.getString("userId");
		            channelUserName = switchBundle.getString("userId");
		            gcUserName = channelUserId;
		            gcUserId = switchBundle.getString("userNumId");
		            JSONObject switchuserStr = new JSONObject();
					try {
						isLogin  = true;
						switchuserStr.put("userName", gcUserName);
						switchuserStr.put("userId", gcUserId);
						switchuserStr.put("sign", switchBundle.getString("sign"));
						notifyFinished(accountSwitchCallback, 0, "账号切换成功", switchuserStr.toString());
		            } catch (JSONException e) {
						e.printStackTrace();
					}
		            break;
		        // Login failures all report code 16 and set isLogin, so a later 99999 does not
		        // report a further cancel for the same login.
		        case 10022:
		        	isLogin = true;
		        	notifyFinished(loginCallback, 16, "密码错误", null);
		            break;
		        case 10021:
		        	isLogin = true;
		        	notifyFinished(loginCallback, 16, "账号不存在", null);
		            break;
		        case 10024:
		        	isLogin = true;
		        	notifyFinished(loginCallback, 16, "设备被封禁", null);
		            break;
		        case 20:
		        	// If the bundle has no bwOrderId, the message reads bwOrderId=null and put
		        	// with a null value stores nothing, so the data string is {}.
		        	String bwOrderId = msg.getData().getString("bwOrderId");
		            String message = "下单成功，bwOrderId=" + bwOrderId;
		            JSONObject orderSuccessStr = new JSONObject();
					try {
						orderSuccessStr.put("bwOrderId", bwOrderId);
					} catch (JSONException e) {
						System.out.println("GC_CONSUME_SUCCESS bwOrderId = null");
					}
		            // isCharge is cleared before notifying, so a later 99999 does not also report
		            // a cancel for this order.
		            isCharge = false;
					notifyFinished(chargeCallback, 0, message, orderSuccessStr.toString());
		        	break;
		        case 21:
		        	String error = msg.getData().getString("error");
		        	// Failure code 9 carries the returned error text in the message and any
		        	// bwOrderId in the data.
		        	String errorMessage = "下单失败(" + error + ")";
		        	isCharge = false;
		        	String errorbwOrderId = msg.getData().getString("bwOrderId");
		        	 JSONObject orderErrorStr = new JSONObject();
						try {
							orderErrorStr.put("bwOrderId", errorbwOrderId);
						} catch (JSONException e) {
							System.out.println("GC_CONSUME_SUCCESS bwOrderId = null");
						}
		        	notifyFinished(chargeCallback, 9, errorMessage, orderErrorStr.toString());
		            break;
		        case 29:
		        	// A cancel from the payment screen uses code 1, the same code 99999 uses for a
		        	// payment still open.
		        	isCharge = false;
		        	notifyFinished(chargeCallback, 1, "下单失败(用户取消)", null);
		            break;
		        // Consumption results follow the order pattern: code 0 with bwOrderId on success,
		        // 32 on failure, and both clear isCharge.
		        case 10052:
		        	String consumebwOrderId = msg.getData().getString("bwOrderId");
		            JSONObject consumeSuccessStr = new JSONObject();
					try {
						consumeSuccessStr.put("bwOrderId", consumebwOrderId);
					} catch (JSONException e) {
						System.out.println("GC_CONSUME_SUCCESS bwOrderId = null");
					}
		            isCharge = false;
					notifyFinished(chargeCallback, 0, "消费划分成功", consumeSuccessStr.toString());
					break;
		        case 10051:
		        	String consumeerrorbwOrderId = msg.getData().getString("bwOrderId");
		            JSONObject consumeErrorStr = new JSONObject();
					try {
						consumeErrorStr.put("bwOrderId", consumeerrorbwOrderId);
					} catch (JSONException e) {
						System.out.println("GC_CONSUME_SUCCESS bwOrderId = null");
					}
		            isCharge = false;
					notifyFinished(chargeCallback, 32, "消费划分失败", consumeErrorStr.toString());
					break;
		        // Device activation (10011 done, 10012 failed) and game server login (10013 done,
		        // 10014 failed) report their codes to the callback of the start call.
		        case 10011:
		        case 10012:
		        	notifyFinished(activationCallback, msg.what, msg.getData().getString("msg"), null);
		        	break;
		        case 10013:
		        case 10014:
		        	notifyFinished(gameServerLoginCallback, msg.what, msg.getData().getString("msg"), null);
		        	break;
		        case 99999:
		        	// SDK 界面关闭：未完成的登录或支付视为取消
		        	if (!isLogin) {
		        		notifyFinished(loginCallback,1, "登录取消", null);
		        		isLogin = true;
		        	}
		        	if (isCharge) {
		        		notifyFinished(chargeCallback, 1, "支付取消", null);
		        		isCharge = false;
		        	}
					break;

		        }

		    }
	};
	
	
	@Override
	protected void doInit(Activity context, String appId, String channel,
			int region, int offset, String appVersion, boolean isDebuggable,
			Map<String, String> config, com.bw.gamecomb.stub.Callback initCallback) {
		// Boolean.parseBoolean is true only for "true" in any letter case, so a missing or other
		// value selects the plain AlertDialog in openExitPopup.
		isGcExit = Boolean.parseBoolean(config.get("isGcExit"));
		GcPayment.getInstance().init(context, mHand, appId, channel, REGION_MAINLAND, isDebuggable);
		// Success is reported as soon as GcPayment.init returns; no handler message confirms it.
		notifyFinished(initCallback, 0, null, null);
	}

	@Override
	protected void doLogout(Activity context, com.bw.gamecomb.stub.Callback callback) {
		// GcPayment logs out before the base class handles the callback.
		GcPayment.getInstance().doLogout(context);
		super.doLogout(context, callback);
	}

	/**
	 * Like the three start* methods below, this resets isLogin: the login's result is still to come.
	 */
	@Override
	protected void doStartLogin(Activity context, com.bw.gamecomb.stub.Callback loginCallback) {
		this.loginCallback = loginCallback;
		isLogin = false;
		GcPayment.getInstance().startLogin(context);
		
	}

	@Override
	protected void doStartPayment(Activity context, int payType, String orderInfo,
			String gameServer, String extraInfo, com.bw.gamecomb.stub.Callback paymentCallback) {
		// Set before the payment starts, so a 99999 that arrives before any payment result reports
		// code 1.
		this.chargeCallback = paymentCallback;
		isCharge = true;
		// payType is sent to GcPayment as the amount, in decimal string form: 600 becomes "600".
		int payMoney =payType;
		((GcPayment)GcPayment.getInstance()).startPayment(context, ""+payMoney, orderInfo, extraInfo, gameServer);
	}

	@Override
	public void hideFloatingView(Activity context) {
		MyWindowManager.hideTheFloatView(context);
	}

	@Override
	public void onDestroy(Activity context) {
		// The float windows are removed and the service closed before the base class tears down.
		MyWindowManager.hideTheFloatView(context);
		super.onDestroy(context);
	}

	@Override
	public void openExitPopup(final Activity context, final com.bw.gamecomb.stub.Callback exitCallback) {
		// With isGcExit, code 90000 removes the float windows and reports 0, 90001 reports 1, and
		// any other code reports nothing.
		if (isGcExit) {
		 ((GcPayment)GcPayment.getInstance()).doExitPopup(context, new GcWebViewExitDialog.ExitCallback() {
				
				@Override
				public void onFinished(int code) {
					switch (code) {
					case 90000:
						MyWindowManager.hideTheFloatView(context);
						exitCallback.onFinished(0, "退出游戏", null);
						break;
					case 90001:
						exitCallback.onFinished(1, "取消退出", null);
						break;

					default:
						break;
					}
				}
			});
		}else {
			// The dialog cannot be cancelled, so only a button press reports a result; unlike the
			// other path, choosing to exit leaves the float windows in place.
			new AlertDialog.Builder(context) //
			.setCancelable(false) //
			.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								exitCallback.onFinished(0, "退出游戏", null);
								}
							})//
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							exitCallback.onFinished(1, "继续游戏", null);
						}
					}) //
					.show();
		}

	}

	@Override
	public void openForum(Activity context, com.bw.gamecomb.stub.Callback closeCallback) {
		super.openForum(context, closeCallback);
	}

	@Override
	public void openMemberCenter(Activity context, com.bw.gamecomb.stub.Callback closeCallback) {
		// closeCallback is not passed on, so it is not called from here.
		GcPayment.getInstance().startMemberCenter(context);
	}

	@Override
	public void setAccountSwitchCallback(
			com.bw.gamecomb.stub.Callback callback) {
		accountSwitchCallback = callback; 
	}

	@Override
	public void showFloatingView(Activity context) {
		// Docks the small view on the right: createSmallWindow places it at x = windowsWidth, y =
		// 300.
		MyWindowManager.showTheFloatView(context,GcPayment.GC_FLOAT_RIGHT,300);
	}

	public void startAutoLogin(Activity context, com.bw.gamecomb.stub.Callback loginCallback) {
		this.loginCallback = loginCallback;
		isLogin = false;
		// loginCallback is only called from mHand's login cases and from 99999.
		GcPayment.getInstance().startAutoLogin(context);
	}
	
	public void startGameLogin(Activity context, String userName, String passWord, com.bw.gamecomb.stub.Callback loginCallback) {
		this.loginCallback = loginCallback;
		isLogin = false;
		GcPayment.getInstance().startGameLogin(context,userName,passWord);
	}
	
	public void startQuickRegister(Activity context, com.bw.gamecomb.stub.Callback loginCallback) {
		this.loginCallback = loginCallback;
		isLogin = false;
		GcPayment.getInstance().startQuickRegister(context);
	}

	
	
}
