/*
 * Defines the abstract SDK facade a game calls for init, lifecycle forwarding, login, logout,
 * payment, exit and splash logos, and provides the single implementation instance. getInstance
 * reads a class name from the first line of a classpath resource and instantiates it reflectively,
 * falling back to TestImpl when the name cannot be read. Most operations are abstract and left to
 * that implementation; the optional ones (extra payments, forum, member center, extended data)
 * have defaults that do nothing or immediately answer the callback. Logo images are decoded from
 * assets on demand and center-cropped, then scaled, to fill the current display.
 */
package com.bw.gamecomb.stub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

/**
 * 游格SDK
 * 
 */
public abstract class GameCombSDK {
	protected static final String TAG = "GCSDK";
	/**
	 * 国区——大陆
	 */
	public static final int SERVER_MAINLAND = 0;
	/**
	 * 国区——大洋
	 */
	public static final int SERVER_AUSTRALIA = 1;
	/**
	 * 国区——北美
	 */
	public static final int SERVER_NORTH_AMERICA = 2;
	/**
	 * 语言——简体中文
	 */
	public static final String LANGUAGE_CHINESE_SIMPLIFIED = "zh-cn";
	/**
	 * 语言——英语(美)
	 */
	public static final String LANGUAGE_ENGLISH_AMERICA = "en-us";

	/**
	 * 方向：方向/自动切换
	 */
	public static final int ORIENTATION_AUTO = 0;
	/**
	 * 方向：竖屏
	 */
	public static final int ORIENTATION_PORTRAIT = 1;
	/**
	 * 方向：横屏
	 */
	public static final int ORIENTATION_LANDSCAPE = 2;

	/**
	 * Cached implementation; it stays null when loading fails, so every later getInstance call
	 * tries the load again.
	 */
	private static GameCombSDK INST = null;

	/**
	 * Synchronized so that concurrent first calls create only one instance; callers must handle a
	 * null return when both the named class and the fallback fail to load.
	 */
	public static final synchronized GameCombSDK getInstance() {
		if (INST == null) {
			String className = null;
			try {
				// If the resource is absent the stream is null, the reader construction throws,
				// and the empty catch leaves className null so TestImpl is used.
				InputStream is = GameCombSDK.class.getResourceAsStream("/com/bw/gamecomb/stub/impl/impl");
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				className = reader.readLine();
				reader.close();
			} catch (Exception e) {
			}
			try {
				if (className != null) {
					Log.i(TAG, "Will load " + className);
					// The named class needs a public no-argument constructor and must extend
					// GameCombSDK; otherwise the exception is only logged and INST stays null.
					INST = (GameCombSDK) Class.forName(className).newInstance();
				} else {
					Log.i(TAG, "Will load TestImpl");
					INST = (GameCombSDK) Class.forName("com.bw.gamecomb.stub.TestImpl").newInstance();
				}
			} catch (Exception e) {
				Log.i(TAG, "load class error");
				e.printStackTrace();
			}
		}

		return INST;
	}

	/**
	 * 初始化
	 * 
	 * @param ctx
	 * @param callback
	 */
	public abstract void init(Activity ctx, String publishName, int orientation, int server, String language,
			Callback callback);

	public abstract void onCreate(Activity act);

	public abstract void onStart(Activity act);

	public abstract void onResume(Activity act);

	public abstract void onStop(Activity act);

	public abstract void onPause(Activity act);

	public abstract void onDestroy(Activity act);

	public abstract void onNewIntent(Activity act, Intent intent);

	public abstract void onActivityResult(Activity act, int requestCode, int resultCode, Intent data);

	public abstract int getOrientation();

	/**
	 * 显示“启动”接口
	 * 
	 * @param ctx
	 * @param callback
	 *            cancel: 用户取消登录
	 *
	 */
	public abstract void startActivation(Context ctx, Callback callback);

	/**
	 * 显示“登陆”/“切换账号”界面
	 * 
	 * @param act
	 * @param callback
	 *            success: 账号存储器“入驻”账号
	 *            cancel: 用户取消登录
	 */
	public abstract void startLogin(Activity act, Callback callback);

	/**
	 * 显示“登出”接口
	 * 
	 * @param act
	 * @param callback
	 * 
	 *            success: 账号存储器“入驻”账号
	 *            cancel: 用户取消登录
	 */
	public abstract void startLogout(Activity act, Callback callback);

	/**
	 * 设置登出回调事件，以便在游戏运行过程中SDK自动登出时做相应处理，比如返回登录界面<br>
	 * 可能会在游戏运行过程中由于账号异常等问题自动调用startLogout()，如果成功登出，则Callback相应处理
	 * 
	 * @param callback
	 * 
	 */
	public abstract void setLogoutCallback(Callback callback);

	/**
	 * 设置切换账号事件，以便在游戏运行过程中SDK自动调用startLogin()时做相应处理，比如返回登录界面<br>
	 * 可能会在游戏运行过程中由于账号异常等问题自动调用startLogout()，如果成功登出，则Callback相应处理
	 * 
	 * @param callback
	 * 
	 */
	public abstract void setAccountSwitchCallback(Callback callback);

	/**
	 * 显示“退出”界面(游戏)
	 * 
	 * @param ctx
	 * @param callback
	 *            onFinished: 用户退出游戏（进入游戏时成功登录过，用户手动退出游戏）
	 *            cancel: 显示结束，用户并没有退出游戏
	 * 
	 */
	public abstract void openExitPopup(Activity ctx, Callback callback);

	/**
	 * 显示“支付”界面
	 * @param act
	 * @param payMoney 支付金额
	 * @param productName 产品名称
	 * @param server	服务器
	 * @param productExtraInfo 透传信息
	 * @param callback
	 * success: 交易完成
	 * cancel: 交易取消
	 * fail  : 交易失败
	 */
	public abstract void startPayment(final Activity act, int payMoney, String productName, String server,
			String productExtraInfo, Callback callback);
	
	/**
	 * 显示“支付”界面（指定支付类型）
	 * @param payName	支付类型名称
	 * @param context
	 * @param payMoney 支付金额
	 * @param productName 产品名称
	 * @param gameServer	服务器
	 * @param extraData 透传信息
	 * @param callback
	 * 默认实现直接回调失败
	 */
	public void startPayment(String payName, final Activity context, int payMoney, String productName,
			String gameServer, String extraData, Callback callback) {
		// Default for implementations without named payment types: reports code 1 at once, which
		// the javadoc describes as failure, and does nothing when callback is null.
		if(callback != null){
			callback.onFinished(1, null, null);
		}
	}

	public abstract String getGcUserId();

	public abstract String getGcUserName();

	public abstract String getChannelUserId();

	public abstract String getChannelUserName();

	public abstract String getChannelId();

	public abstract String getGameId();

	/**
	 * 登录游戏服务器
	 */
	public abstract void startGameServerLogin(Context ctx, String server, final Callback callback);

	/**
	 * 弹出更新弹框
	 */
	public abstract void startUpdate(Activity ctx, String downPath, final Callback callback);

	/**
	 * 推送扩展属性
	 * 
	 * @param type
	 * @param data
	 */
	public void submitExtendData(String type, String data) {

	}

	/**
	 * 打开论坛
	 */
	public void openForum(Activity act, Callback closeCallback) {
		// Nothing is opened here, so the close callback fires at once with code 0.
		if (closeCallback != null) {
			closeCallback.onFinished(0, null, null);
		}
	}

	/**
	 * 打开会员中心
	 */
	public void openMemberCenter(Activity act, Callback closeCallback) {
		if (closeCallback != null) {
			closeCallback.onFinished(0, null, null);
		}
	}
	
	/**
	 * 初始化各种支付方式
	 * @param payName 支付方式名称
	 * @param act
	 * @param callback
	 *            默认实现直接回调失败
	 */
	public void initExtraPayment(String payName,Activity act, Callback callback){
		// Same immediate code 1 answer as the named startPayment default, so a caller can chain
		// init and pay without special cases.
		if(callback != null){
			callback.onFinished(1, null, null);
		}
	}

	/**
	 * 显示悬浮窗
	 */
	public abstract void showFloatingView(Activity act);

	/**
	 * 隐藏悬浮窗
	 */
	public abstract void hideFloatingView(Activity act);

	/**
	 * Lazily wraps the implementation's logo list: each next() decodes that logo's bitmap, scaled
	 * to the screen, into a fresh Logo so entries in the source list are left untouched; on
	 * IOException the source Logo is returned as is.
	 */
	private Iterator<Logo> getLogos(final Context context) {
		return new Iterator<Logo>() {

			private final Iterator<Logo> logos = getLogos().iterator();

			@Override
			public boolean hasNext() {
				return logos.hasNext();
			}

			@Override
			public Logo next() {
				Logo logo = logos.next();
				try {
					Logo newLogo = new Logo(logo.assetsName, logo.visibleSeconds);
					newLogo.bitmap = readLogo(context, logo.assetsName);
					logo = newLogo;
				} catch (IOException e) {
					e.printStackTrace();
				}

				return logo;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException("This logo list is readonly.");
			}
		};
	}

	/**
	 * Supplies asset names and display durations; the private iterator above attaches the bitmaps.
	 */
	public abstract List<Logo> getLogos();

	/**
	 * Decodes an asset, trims the longer side so its aspect matches the display, then scales it to
	 * exactly the display's pixel size. Example with a 1080x1920 screen (ratio 0.5625) and a
	 * 1000x1000 image (ratio 1.0): cutWidth = 1000 - 1080*1000/1920 = 437.5, so a 562x1000 strip
	 * starting at x=218 is kept and then scaled to 1080x1920.
	 */
	Bitmap readLogo(Context context, String assetsName) throws IOException {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);

		float windowWidth = dm.widthPixels;
		float windowHeight = dm.heightPixels;
		float windowRatio = windowWidth / windowHeight;

		InputStream in = context.getAssets().open(assetsName);
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		in.close();
		float bitmapWidth = bitmap.getWidth();
		float bitmapHeight = bitmap.getHeight();
		float bitmapRatio = bitmapWidth / bitmapHeight;
		float cutWidth = 0;
		float cutHeight = 0;
		// Only one dimension is ever trimmed; when the ratios are equal both cuts stay 0 and the
		// whole bitmap is kept.
		if (bitmapRatio > windowRatio) {
			cutWidth = bitmapWidth - (windowWidth * bitmapHeight / windowHeight);
		} else if (bitmapRatio < windowRatio) {
			cutHeight = bitmapHeight - (windowHeight * bitmapWidth / windowWidth);
		}

		// Shifting right by one halves the cut, so equal margins are dropped from both sides and
		// the crop stays centered.
		Bitmap cutBitmap = Bitmap.createBitmap(bitmap, ((int) cutWidth) >> 1, ((int) cutHeight) >> 1,
				(int) (bitmapWidth - cutWidth), (int) (bitmapHeight - cutHeight));
		if (cutBitmap != bitmap) bitmap.recycle(); // uncut, createBitmap gives back the same bitmap

		Bitmap scaledCutBitmap = Bitmap.createScaledBitmap(cutBitmap, (int) windowWidth, (int) windowHeight, true);
		// Recycled only when scaling produced a new bitmap, for the same reason as the crop above.
		if (scaledCutBitmap != cutBitmap) cutBitmap.recycle();

		return scaledCutBitmap;
	}
}
