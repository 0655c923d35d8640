/*
 * Draggable floating button that starts or stops screen recording on a tap, slides to a screen
 * edge after a drag, and switches to a transparent image after 3 seconds without a touch. The
 * touch listener handles the flow: on down it stores finger positions, shows the pressed image and
 * cancels the fade; on move past 5 px it moves the window; on up it treats a move under 5 px as a
 * tap and toggles recording through KaKaActivity, otherwise it calls toTheSide, and then restarts
 * the fade. Window moves write into the LayoutParams given by setParams, so setParams must run
 * before any drag. The recording flag and status bar height are static and outlive any one view.
 */
package com.lorbetor.sdk.floatsystem;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lorbetor.sdk.activity.KaKaActivity;
import com.lorbetor.sdk.activity.KaKaR;
import com.lorbetor.sdk.helper.FileHelper;
import com.lorbetor.sdk.utils.LOG;
import com.lorbetor.sdk.utils.StatisticsLog;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class KaKaFloatWindowView extends LinearLayout {
	/**
	 * 记录小悬浮窗的宽度
	 */
	public static int viewWidth;
	/**
	 * 记录小悬浮窗的高度
	 */
	public static int viewHeight;
	/**
	 * 记录系统状态栏的高度
	 */
	private static int statusBarHeight;
	/**
	 * 记录当前手指位置在屏幕上的横坐标值
	 */
	private float xInScreen;
	/**
	 * 记录当前手指位置在屏幕上的纵坐标值
	 */
	private float yInScreen;
	/**
	 * 记录手指按下时在屏幕上的横坐标的值
	 */
	private float xDownInScreen;
	/**
	 * 记录手指按下时在屏幕上的纵坐标的值
	 */
	private float yDownInScreen;
	/**
	 * 记录手指按下时在小悬浮窗的View上的横坐标的值
	 */
	private float xInView;

	/**
	 * 记录手指按下时在小悬浮窗的View上的纵坐标的值
	 */
	private float yInView;

	/**
	 * 小悬浮窗的参数
	 */
	private WindowManager.LayoutParams mParams;
	/**
	 * 用于更新小悬浮窗的位置
	 */
	private WindowManager windowManager;
	/**
	 * 小悬浮窗View的实例
	 */

	private ImageButton view;
	
	/**
	 * Screen size, copied from KaKaWindowManager at construction and replaceable by setScreenSize;
	 * toTheSide uses it to pick the target edge.
	 */
	private int width ,height;

	private static final String TAG = "KaKaFloatWindowView";
	
	/**
	 * Static, so the start/stop state survives the view being recreated.
	 */
	private static boolean recording = false;
	
	private Handler handler = new Handler();
	
	/**
	 * Step counter for the slide animation, reset to 1 by each updateTheSide and run from 1 to 5.
	 */
	private static int runRound;
	
	/**
	 * Current fade countdown; null when none is pending or running.
	 */
	private TransparentFloatViewTask traFloatViewTask;
	
	public static final int GC_LEFT = 0;
	public static final int GC_RIGHT = 1;
	public static final int GC_TOP = 2;
	public static final int GC_BOTTOM = 3;
	
	/**
	 * Drives the slide animation; at most one runs at a time.
	 */
	private Timer moveToSideTimer;

	/**
	 * 小悬浮窗View的构造函数
	 */
	@SuppressWarnings("deprecation")
	public KaKaFloatWindowView(Context context) {
		super(context);
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		view = new ImageButton(context);
		this.addView(view);
		viewWidth = view.getWidth();
		viewHeight = view.getHeight();
		statusBarHeight = getStatusBarHeight();
		Log.i("FloatWindowSmallView", "viewHeight = " + viewHeight + "\n" + "viewWidth = " + viewWidth);
		// Read from KaKaWindowManager, so showFloatView(float, float) must have filled the size
		// before this view is built.
		height = KaKaWindowManager.windowsHeight;
		width = KaKaWindowManager.windowsWidth;
		Log.i("FloatWindowSmallView", "height = "+height + " width = "+width);
		transparentFloatView();
		view.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Stops the fade so the button stays opaque while it is being touched.
					cancelTransparentFloatView();
					if (recording) {
						KaKaFloatWindowView.this.view.setBackgroundResource(KaKaR.drawable.kaka_btn_floatview_stop_pressed);
					}else {
						KaKaFloatWindowView.this.view.setBackgroundResource(KaKaR.drawable.kaka_btn_floatview_start_pressed);
					}
					Log.i("FloatWindowSmallView", "Viewx = "+KaKaFloatWindowView.this.view.getWidth() +" Viewy = " +KaKaFloatWindowView.this.view.getHeight());
					// 手指按下时记录必要数据
					xInView = event.getX();
					yInView = event.getY();
					xDownInScreen = event.getRawX();
					yDownInScreen = event.getRawY();
					xInScreen = event.getRawX();
					yInScreen = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:

					// 手指移动的时候更新小悬浮窗的位置
					xInScreen = event.getRawX();
					yInScreen = event.getRawY();
					
					// Movement is ignored until it passes 5 px on either axis: a press at (100,
					// 200) moved to (104, 203) leaves the window in place.
					if (Math.abs(xDownInScreen - xInScreen) > 5 || Math.abs(yDownInScreen - yInScreen) > 5) {
						updateViewPosition();
					}
					break;
				case MotionEvent.ACTION_UP:
					Log.i("smallView", "inup");
					// Tap test: both offsets strictly within 5 px of the press point.
					if (xDownInScreen - xInScreen < 5 && xDownInScreen - xInScreen > -5 && yDownInScreen - yInScreen < 5 && yDownInScreen - yInScreen > -5) {
						if (recording) {
							KaKaFloatWindowView.this.view.setBackgroundResource(KaKaR.drawable.kaka_btn_floatview_start_normal);
							KaKaActivity.recordStop();
							// Recording is stopped before the encoding dialog is shown.
							KaKaActivity.showEncodingDialog(0);
							recording = false;
						}else {
							StatisticsLog.getInstance().add("sdk_sr_start");
							recording = true;
							// A new output path is built from the export folder and a generated
							// name, then stored and passed to recordStart.
							String latestFilePath = FileHelper.EXPORT_FOLDER + FileHelper.createFileNameWithoutExt();
							LOG.d(TAG, "latestFilePath = " + latestFilePath);
							KaKaActivity.setLatestFilePath(latestFilePath);
							KaKaActivity.recordStart(latestFilePath);
							KaKaFloatWindowView.this.view.setBackgroundResource(KaKaR.drawable.kaka_btn_floatview_stop_normal);
						}
						
					}else {
						toTheSide();
					}

					// Each release restarts the 3-second fade.
					transparentFloatView();
					break;
				}
				// Returns false, so the event is not consumed here and the button's own touch
				// handling still runs.
				return false;
			}
		});
	}
	
	/**
	 * Builds only the empty layout: no button is added and no touch listener is set.
	 */
	public KaKaFloatWindowView(Context context, String text) {
		super(context);
	}

	/**
	 * 将小悬浮窗的参数传入，用于更新小悬浮窗的位置。
	 * 
	 * @param params
	 *            小悬浮窗的参数
	 */
	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}

	/**
	 * 更新小悬浮窗在屏幕中的位置。
	 */
	private void updateViewPosition() {
		// The window's top-left is the finger's screen position minus the finger's offset inside
		// the button; y also drops the status bar, e.g. rawY 500, yInView 40, status bar 60 gives
		// y 400.
		mParams.x = (int) (xInScreen - xInView);
		mParams.y = (int) (yInScreen - yInView - statusBarHeight);
		windowManager.updateViewLayout(KaKaFloatWindowView.this, mParams);
	}

	/**
	 * 用于获取状态栏的高度。
	 * 
	 * @return 返回状态栏高度的像素值。
	 */
	private int getStatusBarHeight() {
		// Cached in the static field; while it is 0 the lookup is retried, and a failed lookup
		// leaves 0.
		if (statusBarHeight == 0) {
			try {
				// Reads the framework's status bar height resource id by reflection, then resolves
				// it to pixels.
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = (Integer) field.get(o);
				statusBarHeight = getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}
	
	/**
	 * Chooses a target edge from the button's screen position with a 150 px band at top and
	 * bottom. In the middle band it snaps to the left or right edge by which half the finger is
	 * in; near the top or bottom it snaps to that edge, or near a corner it compares the two
	 * distances and picks the nearer edge. E.g. width 1080, finger x 700, button top 800 of 1920
	 * gives target (1080, 800).
	 */
	private void toTheSide() {
		int[] position = new int[2];
		view.getLocationOnScreen(position);
		if (xInScreen > width/2 && position[1] >= 150 && position[1] < height-150-getViewRadius()) {
			xInScreen = width;
			yInScreen = position[1];
		}else if (xInScreen <= width/2 && position[1] >= 150 && position[1] < height-150-getViewRadius()) {
			xInScreen = 0;
			yInScreen = position[1];
		}else if (position[1] < 150) {
			if (position[0] < 150) {
				// In the top-left corner, compares distance from the left edge with distance below
				// the status bar to choose between top and left edges.
				if (position[0] >= position[1]-statusBarHeight) {
					xInScreen = 150-getViewRadius();
					yInScreen = statusBarHeight;
				}else {
					xInScreen = 0;
					yInScreen = 150-getViewRadius()+statusBarHeight;
				}
			}else if (position[0] > width-150-getViewRadius()) {
				if (width - position[0] - getViewRadius() >= position[1] + getViewRadius() - statusBarHeight) {
					xInScreen = width-150-getViewRadius();
					yInScreen = statusBarHeight;
				}else {
					xInScreen = width ;
					yInScreen = 150-getViewRadius()+statusBarHeight;
				}
			}else {
				xInScreen = position[0];
				yInScreen = statusBarHeight;
			}
		}else if (position[1] >= height-150-getViewRadius()) {
			if (position[0] < 150) {
				if (position[0] + getViewRadius() >= height - position[1] - getViewRadius()) {
					xInScreen = 150-getViewRadius();
					yInScreen = height - getViewRadius()*2;
				}else {
					xInScreen = 0;
					yInScreen = height-150-getViewRadius();
				}
			}else if (position[0] > width-150-getViewRadius()) {
				if (width - position[0] - getViewRadius() >= height - position[1] - getViewRadius()) {
					xInScreen = width-150-getViewRadius();
					yInScreen = height - getViewRadius()*2;
				}else {
					xInScreen = width;
					yInScreen = height-150-getViewRadius();
				}
			}else {
				xInScreen = position[0];
				yInScreen = height - getViewRadius()*2;
			}
		}
		// xInScreen and yInScreen now hold the target in screen coordinates.
		updateTheSide((int)xInScreen,(int)yInScreen);
	}
	
	/**
	 * Slides the window to (x, y) in five equal steps, one every 30 ms, on the main thread.
	 */
	private void updateTheSide(int x,int y) {
		int[] position = new int[2];
		view.getLocationOnScreen(position);
		final int xOld = position[0];
		final int yOld = position[1];
		// Integer division before the float conversion: from 700 to 1080, (700 - 1080) / 5 = -76,
		// and step 5 gives 700 + 380 = 1080; any remainder is dropped.
		final float xMove = (position[0] - x) / 5;
		final float yMove = (position[1] - y) / 5;
		runRound  = 1;
		// Stops an earlier slide so two animations do not write the params at once.
		if (moveToSideTimer != null) {
			moveToSideTimer.cancel();
		}
		// A daemon timer, so it does not keep the process alive.
		moveToSideTimer = new Timer(true);
		TimerTask timerTask = new TimerTask() {
			
			@Override
			public void run() {
				// Layout updates are posted to the main thread because the timer runs on its own
				// thread.
				handler.post(new Runnable() {
					public void run() {
						if (runRound <= 5) {
							mParams.x = xOld - (int)(xMove * runRound);
							// Subtracts the status bar as updateViewPosition does, turning a
							// screen position into the params y.
							mParams.y = yOld - statusBarHeight - (int)(yMove * runRound);
							windowManager.updateViewLayout(KaKaFloatWindowView.this, mParams);
							runRound++;
						}else {
							if (moveToSideTimer != null) {
								moveToSideTimer.cancel();
								moveToSideTimer = null;
							}
						}
					}
				});
			}
		};
		// First tick after 30 ms, then every 30 ms.
		moveToSideTimer.schedule(timerTask, 30, 30);
	}
	
	/**
	 * 小悬浮窗View的半径，也就是小悬浮按钮的半径
	 */
	public int getViewRadius() {
		// Half the button's height; 0 before the button is laid out.
		return view.getHeight() / 2;
	}
	
	public void setScreenSize(int width ,int height) {
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Shows the opaque image for the current state and starts a fresh 3-second countdown; only a
	 * PENDING task is executed, so a countdown already running keeps its deadline.
	 */
	public void transparentFloatView() {
		if (recording) {
			view.setBackgroundResource(KaKaR.drawable.kaka_btn_floatview_stop_normal);
		}else {
			view.setBackgroundResource(KaKaR.drawable.kaka_btn_floatview_start_normal);
		}
		if (traFloatViewTask == null) {
			traFloatViewTask = new TransparentFloatViewTask();
		}
		if (traFloatViewTask.getStatus() == AsyncTask.Status.PENDING) {
			traFloatViewTask.execute();
		}
	}
	
	/**
	 * cancel(true) interrupts the sleep; the field is cleared because an AsyncTask can be executed
	 * only once, so the next transparentFloatView builds a new one.
	 */
	public void cancelTransparentFloatView() {
		if (traFloatViewTask != null && traFloatViewTask.getStatus() != AsyncTask.Status.FINISHED) {
			traFloatViewTask.cancel(true);
		}
		traFloatViewTask = null;
	}
	
	class TransparentFloatViewTask extends AsyncTask<Void,Void,Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A cancel interrupts this sleep; a cancelled task skips onPostExecute and goes to
				// onCancelled.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onCancelled(Void result) {
			// Clears the field only if it still points here, since cancelTransparentFloatView may
			// have already replaced it.
			if (traFloatViewTask == this) {
				traFloatViewTask = null;
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (traFloatViewTask == this) {
				traFloatViewTask = null;
			}
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (view == null) {
				traFloatViewTask = null;
				return;
			}
			// Switches to the transparent image that matches the recording state.
			if (recording) {
				view.setBackgroundResource(KaKaR.drawable.kaka_btn_floatview_stop_tran);
			}else {
				view.setBackgroundResource(KaKaR.drawable.kaka_btn_floatview_start_tran);
			}
			traFloatViewTask = null;
		}
		
	}

}
