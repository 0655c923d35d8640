package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.lorbetor.sdk.activity.KaKaActivity;

/**
 * 游戏启动Activity。cocos2d-x引擎的游戏画面不在这里重建，先放一个空白视图。
 */
public class GCActivity extends Activity {
	private static GCActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(new FrameLayout(this));
		KaKaActivity.init(this);
	}

	/**
	 * 游戏调用：添加一条本地通知
	 * @param message 通知内容
	 * @param mark 到达时间(秒)
	 */
	public static void pushMessage(String message, long mark) {
		Intent intent = new Intent(instance, NotifitionService.class);
		intent.putExtra(NotifitionService.SER_KEY, new NotificationMessage(message, mark));
		instance.startService(intent);
	}
}
