/*
 * Runs a background service that queues timed messages and posts each one as a system notification
 * once its time has passed. onStart takes a message from the intent extra and drops it if a
 * message with the same text was already shown; otherwise it adds it to a static queue. A daemon
 * timer started in onCreate polls every 100 ms. When checkPushStatue finds the head message due,
 * it moves the message to the shown list and stores its text, and showNotification then posts that
 * text. onDestroy stops the timer, empties both lists and clears any posted notifications.
 */
package org.cocos2dx.cpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.game.FarmGame2.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NotifitionService extends Service {		
	/**
	 * Static, so every instance of the service shares this queue. Only index 0 is ever checked, so
	 * messages fire in arrival order and a late head holds back the ones behind it.
	 */
	public static List<NotificationMessage> mMessageList =new ArrayList<NotificationMessage>();
	public static NotificationManager manager=null;
	/**
	 * Messages already shown by this instance, used by onStart to reject repeats.
	 */
	public List<NotificationMessage> closeMssageList=new ArrayList<NotificationMessage>();
	public static final String SER_KEY = "game_message";
	public int num=0;
	/**
	 * Text handed from checkPushStatue to showNotification on the timer thread.
	 */
	String mmessage="";
	/**
	 * Set only after a post, which guarantees manager is assigned when onDestroy cancels.
	 */
	public static Boolean pushNotifaction=false;
	private Timer timer;
	


	
	
	public NotifitionService(Context context){
	}
	
	
	public NotifitionService() {
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	
	public void onCreate() {
		super.onCreate();
		
		// Poll every 100 ms for a message that is due
		timer = new Timer(true);  
		timer.schedule(new TimerTask() {  
			public void run() {   
				// Runs on the timer thread. onStart and checkPushStatue both synchronize on this,
				// so the queue is not changed mid-check.
				if (checkPushStatue()){
					showNotification();
				} 
			}   
		}, 0,100);
	}
	@Override  
	@Deprecated  
	public synchronized void onStart(Intent intent, int startId) { 
		if (intent!=null){
			NotificationMessage msg=(NotificationMessage)intent.getSerializableExtra(SER_KEY);
			for (int i=0;i<closeMssageList.size();i++){
				System.out.println("closeMssageList:"+closeMssageList.get(i).getMessage());
				// Matches on text alone, so a resend with the same text but a new time is dropped.
				if (closeMssageList.get(i).getMessage().equals(msg.getMessage())){
					System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\u03e2\ufffd\ufffd\u04aapush  "+msg.getMessage());
					return;
				}
			}
			mMessageList.add(msg);
		} 
	} 
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The default onStartCommand forwards to onStart, which does the queueing.
		super.onStartCommand(intent, flags, startId);
		// Asks the system to restart the service and redeliver the last intent if the process is
		// killed.
		return Service.START_REDELIVER_INTENT;
	
		
	}  
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
		mMessageList.clear();
		closeMssageList.clear();
		if (pushNotifaction){
			manager.cancelAll();
		}
		
		System.out.println("\ufffd\ufffd\ufffd\u0331\ufffd\u0363\u05b9\ufffd\ufffd len:"+mMessageList.size());
	}
	
	/**
	 * 判断消息是否到达
	 * @return
	 */
	public synchronized boolean checkPushStatue(){
		// Marks are in epoch seconds, and the test is strict. A mark of 1000 fires once now
		// reaches 1001.
		long currentTime=System.currentTimeMillis()/1000L;
		if (mMessageList.size()>0){
			// Only the first queued message is checked
			int i=0;
			if (mMessageList.get(i).getMark()<currentTime){
				mmessage=mMessageList.get(i).getMessage();
				closeMssageList.add(mMessageList.get(i));
				
				System.out.println("\u052d\u02bc\ufffd\ufffd\ufffd\ufffd::"+mMessageList.size());
				mMessageList.remove(i);
				
				System.out.println("checkPushStatue checkPushStatue"+ currentTime+" "+mmessage+"  size():"+mMessageList.size());
				return true;
			}
		}
		return false;
	}
	public void showNotification(){
		System.out.println("showNotification	showNotification	showNotification	"+mmessage);
		manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		//创建一个通知
		Notification notification = new Notification();
		notification.icon =R.drawable.icon;
		notification.tickerText=mmessage;
		
		//通知内容及其他设置项目
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_SOUND|Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_VIBRATE;  
		
		//通知震动方式
		long[] vibrate={0,100,200, 300};
		notification.vibrate = vibrate;
		notification.audioStreamType=Notification.STREAM_DEFAULT;

		//点击后设置再次启动程序
		Intent notificationIntent =new Intent(Intent.ACTION_MAIN); 
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setClassName(this, "org.cocos2dx.cpp.GCActivity");
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_NEW_TASK);  
		PendingIntent pendingItent = PendingIntent.getActivity(this, 0, notificationIntent,0);  
	
		notification.setLatestEventInfo(this, "\ufffd\ufffd\ufffd\ufffd", mmessage, pendingItent);
		
		// Incremented before notify, so ids start at 1 and no post replaces an earlier one.
		num++;
		System.out.println("showNotification11111"+"	"+num);
		manager.notify(num, notification);
		pushNotifaction=true;
	} 
}
