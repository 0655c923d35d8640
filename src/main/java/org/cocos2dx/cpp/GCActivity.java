/*
 * Launch activity that sets up the KaKa and GameComb SDKs in onCreate, then passes every lifecycle
 * callback, new intents and activity results on to GameCombSDK. The running instance is kept
 * statically, so the game can call pushMessage without a context to hand the NotifitionService a
 * message to notify later.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.bw.gamecomb.stub.Callback;
import com.bw.gamecomb.stub.GameCombSDK;
import com.lorbetor.sdk.activity.KaKaActivity;

/**
 * 游戏启动Activity。cocos2d-x引擎的游戏画面不在这里重建，先放一个空白视图。
 */
public class GCActivity extends Activity {
	/**
	 * Set in onCreate and read by pushMessage, so pushMessage needs onCreate to have run first.
	 */
	private static GCActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(new FrameLayout(this));
		KaKaActivity.init(this);
		// The init result is only logged; nothing waits for it before onCreate is forwarded below.
		GameCombSDK.getInstance().init(this, "FarmGame2", GameCombSDK.ORIENTATION_AUTO, GameCombSDK.SERVER_MAINLAND,
				GameCombSDK.LANGUAGE_CHINESE_SIMPLIFIED, new Callback() {
					@Override
					public void onFinished(int code, String msg, String data) {
						Log.i("GCActivity", "GameComb init " + code);
					}
				});
		// Forwarded after init, so GameCombSDK gets its onCreate only once init has been called.
		GameCombSDK.getInstance().onCreate(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GameCombSDK.getInstance().onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GameCombSDK.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		GameCombSDK.getInstance().onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GameCombSDK.getInstance().onStop(this);
	}

	@Override
	protected void onDestroy() {
		// Forwarded before super.onDestroy, while the other callbacks are forwarded after their
		// super call.
		GameCombSDK.getInstance().onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		GameCombSDK.getInstance().onNewIntent(this, intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GameCombSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}

	/**
	 * 游戏调用：添加一条本地通知
	 * @param message 通知内容
	 * @param mark 到达时间(秒)
	 */
	public static void pushMessage(String message, long mark) {
		Intent intent = new Intent(instance, NotifitionService.class);
		// The message travels as a Serializable extra under SER_KEY, which the service uses to
		// read it.
		intent.putExtra(NotifitionService.SER_KEY, new NotificationMessage(message, mark));
		instance.startService(intent);
	}
}
