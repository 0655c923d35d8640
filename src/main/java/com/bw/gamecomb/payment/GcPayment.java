package com.bw.gamecomb.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.bw.gamecomb.account.GcAccount;
import com.bw.gamecomb.activity.BwR;
import com.bw.gamecomb.activity.BwRHelper;
import com.bw.gamecomb.floatsystem.MyWindowManager;
import com.bw.gamecomb.ui.GameComb;
import com.bw.gamecomb.ui.GcWebViewExitDialog;
import com.bw.gamecomb.util.LogUtil;
import com.bw.gamecomb.util.Util;

import java.math.BigDecimal;
import java.util.Map;

/**
 * This class provides the payment service. Call
 * {@link #init(Context, Handler, String, String, int, boolean)} to set up the
 * payment context before using
 * {@link #startPayment(Activity, String, String, String, String)} or any other
 * operation.
 */
public final class GcPayment extends GcAccount {

	/**浮点显示在正上方**/
	public static final int GC_FLOAT_TOP = 10001;
	/**浮点显示在正下方**/
	public static final int GC_FLOAT_BOTTOM = 10002;
	/**浮点显示在正左方**/
	public static final int GC_FLOAT_LEFT = 10003;
	/**浮点显示在正右方**/
	public static final int GC_FLOAT_RIGHT = 10004;
	
	/**
	 * Protected; callers obtain the shared object through getInstance.
	 */
	protected GcPayment() {

	}

	/**
	 * Get the instance for GcPayment
	 */
	public static GcAccount getInstance() {
		// The shared instance comes from GcAccount. If it holds anything other than a GcPayment,
		// it is replaced by a new GcPayment, so this class is always what is returned.
		if (instance == null || !(instance instanceof GcPayment)) {
			instance = new GcPayment();
		}
		return instance;
	}

	/** you can close the payment dialog by this function**/
	public void closePayDialog(Activity activity) {
		((GameComb) gamecombInterface).closePayDialog(activity);
	}
	
	/** pop up the exit dialog of the game **/
	public void doExitPopup(Activity activity, GcWebViewExitDialog.ExitCallback exitCallback)
	{
		((GameComb) gamecombInterface).doExitPopup(activity, exitCallback);
	}

	/**
	 * Show the more game webview dialog.
	 * 
	 * @param activity
	 */
	public void doMoreGames(Activity activity) {
		((GameComb) gamecombInterface).doMoreGames(activity);
	}

	/**
	 * Show the payment webview dialog.
	 * 
	 * @param activity
	 */
	public void doPopUpPayment(Activity activity) {
		((GameComb) gamecombInterface).doPopUpPayment(activity);
	}

	/**
	 * hide the float view for some windows like exit dialog that need to cover
	 * the game;
	 */
	public void hideTheFloatView(Activity activity) {
		MyWindowManager.hideTheFloatView(activity);
	}

	/**
	 * Init the payment context,must call this method before any operate..
	 * 
	 * @param context
	 *            game's main activity context
	 * @param handler
	 *            a handler to receive message from SDK
	 * @param gid
	 *            game's id
	 * @param cid
	 *            channel's id
	 * @param region
	 *            region of the game
	 * @param isTest
	 *            true to run in test mode
	 */
	@Override
	public void init(Context context, Handler handler, String gid, String cid, int region, boolean isTest) {
		// super.init runs first so handler is set before the checks in the other methods. A
		// failure in BwRHelper.init is only printed and does not stop init.
		super.init(context, handler, gid, cid,region, isTest);
		try{
			BwRHelper.init(context,BwR.class);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		// Each init call replaces gamecombInterface with one built from the new gid and cid.
		gamecombInterface = new GameComb(gid, cid);
	}

	/**
	 * Open the forumdialog.
	 * 
	 * @param activity
	 *            the running activity which the forum will attach to.
	 */
	public void openForum(Activity activity) {
		((GameComb) gamecombInterface).openForumDialog(activity);
	}

	/**
	 * Reset the float button to the default place and the default dock.
	 */
	public void resetFloatView(Activity activity) {
		MyWindowManager.resetFloatView(activity);
	}

	/**
	 * Show the float button.
	 * 
	 * @param activity
	 *            the running activity which the float button will attach to.
	 * @param xProportion
	 *            modify the x-proportion orientation to the screen, in the
	 *            range of 0.0 to 1.0;
	 * @param yProportion
	 *            modify the y-proportion orientation to the screen, in the
	 *            range of 0.0 to 1.0;
	 */
	public void showTheFloatView(Activity activity, float xProportion, float yProportion) {
		MyWindowManager.showTheFloatView(activity, xProportion, yProportion);
	}

	/** Open the member center dialog. **/
	public void startMemberCenterByFloat(Activity activity) {
		// aHandler is still null until init has been called.
		if (aHandler == null) {
			throw new IllegalStateException("call init() before any operation.");
		}
		try {
			gamecombInterface.openMemberCenterDialog(activity);
		} catch (Exception ex) {
			if (LogUtil.LOG_ENABLE) {
				ex.printStackTrace();
			}
			Util.alert(activity, "用户中心打开失败");
			// Failures are reported through notifyOperationFails with -1 after an alert, not
			// thrown to the caller.
			notifyOperationFails(-1, null);
		}
	}

	/**
	 * Begin to charge.
	 * 
	 * @param activity
	 *            the running activity which the charge dialog panel will attach
	 *            to.
	 * @param amount
	 *            charge amount in RMB.
	 * @param product
	 *            the product's title.
	 * @param matrix
	 *            you can use it to mark your product in payment success
	 *            notification message.
	 * @param userData
	 *            some user personal info,such as player nikename,register time
	 *            at game.
	 */
	public void startPayment(Activity activity, String amount, String product, String matrix, String userData) {
		// Same as the full overload with no predefined pay configuration.
		startPayment(activity, amount, product, matrix, userData, null);
	}

	/**
	 * Begin to charge.
	 * 
	 * @param activity
	 *            the running activity which the charge dialog panel will attach
	 *            to.
	 * @param amount
	 *            charge amount in RMB.
	 * @param product
	 *            the product's title.
	 * @param matrix
	 *            you can use it to mark your product in payment success
	 *            notification message.
	 * @param userData
	 *            some user personal info,such as player nikename,register time
	 *            at game.
	 * @param payConfig
	 *            payment predefined information on client.
	 */
	public void startPayment(Activity activity, String amount, String product, String matrix, String userData, Map<String, String> payConfig) {
		if (aHandler == null) {
			throw new IllegalStateException("call init() before any operation.");
		}
		// Empty strings are rejected as well as nulls; matrix, userData and payConfig may be null.
		if (activity == null || amount == null || product == null || amount.length() == 0 || product.length() == 0) {
			throw new IllegalArgumentException("context,amount,product must not be null.");
		}
		float money = 0;
		try {
			money = Float.valueOf(amount);
		} catch (Exception ex) {
			// Any parse failure of amount is rethrown as IllegalArgumentException.
			throw new IllegalArgumentException("amount must be number.");
		}
		// Amounts under one cent (zero, negative, 0.001) are rejected.
		if (money < 0.01f) {
			throw new IllegalArgumentException("amount must greater than zero.");
		}
		// The amount is passed on in hundredths, counted from its decimal digits, with the fraction
		// truncated: "6" becomes "600", "1.5" "150" and "0.53" "53".
		try {
			((GameComb) gamecombInterface).openPaymentDialog(activity, String.valueOf(new BigDecimal(String.valueOf(money)).movePointRight(2).intValue()), product, matrix, userData, payConfig);
		} catch (Exception ex) {
			if (LogUtil.LOG_ENABLE) {
				ex.printStackTrace();
			}
			Util.alert(activity, "开始充值操作失败");
			notifyOperationFails(-1, null);
		}
	}
}
