/*
 * Draws a draggable floating button over the screen and moves its window through the
 * WindowManager.LayoutParams passed to setParams. A touch listener on the button records the press
 * point and drags the window once the finger strays more than 5 px. On release, a tap opens or
 * closes the big window through MyWindowManager, and a drag snaps the button to a screen edge with
 * a five-step slide. Public static fields and getters hold the dock side, diameter, background and
 * open flag. Three Timers post work back through one Handler: one fades the button after 5 s, one
 * animates the slide, and one removes the big window.
 */
package com.bw.gamecomb.floatsystem;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bw.gamecomb.activity.BwR;
import com.bw.gamecomb.payment.GcPayment;
import com.bw.gamecomb.util.LogUtil;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowSmallView extends LinearLayout {
	/**
	 * Dock sides stored in buttonLocation; resetLocation maps the GcPayment side values onto
	 * these.
	 */
	public static final int GC_LEFT=0;
	public static final int GC_RIGHT=1;
	public static final int GC_TOP=2;
	public static final int GC_BOTTOM=3;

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
	 * 用于更新小悬浮窗的位置
	 */
	private WindowManager windowManager;
	
	/**
	 * 循环刷新
	 */
	private static int runRound;
	
	/**
	 * 小悬浮窗的参数
	 */
	private WindowManager.LayoutParams mParams;
	
	/**
	 * Context passed to MyWindowManager to create and remove the big window.
	 */
	private Context mCon;
	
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
	 * 用于点击退回全屏透明效果
	 */
	private Timer timer;
	
	/**
	 * 用于停靠左右有动画效果
	 */
	private Timer slideTimer;
	
	/**
	 * 用于退出大隐藏窗口
	 */
	private Timer hideBigTimer;

	/**
	 * 记录当前是否点击了主按钮
	 */
	public static boolean isClick = false;
	
	/**
	 * 记录当前是否在有系统状态条
	 */
	private static boolean haveMenu = false;
	
	/**
	 * 记录符当前的窗口位置（默认在游戏的右边）
	 */
	private static int buttonLocation = GC_RIGHT;
	
	/**
	 * 大部分的小窗口的直径（默认）
	 */
	public static int btnDiameter = 100;
	
	/**
	 * 左右停靠动画残余框显示
	 */
	private View view ;
	
	/**
	 * 小窗口的背景ID
	 */
	public static int btnBackgroundId = BwR.drawable.bw_btn_gcmain_tm; 
	
	
	/**
	 * Bound to the looper of the thread that constructs the view; every Timer task posts through
	 * it, so view and window updates run there instead of on the Timer threads.
	 */
	private Handler handler = new Handler();
	/**
	 * Screen size used by toTheSide; copied from MyWindowManager at construction and replaceable
	 * through setScreenSize.
	 */
	private int height;
	private Button mainView;
	private int width;
	
	public FloatWindowSmallView(Context context) {
		super(context);
		this.mCon = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(BwR.layout.bw_float_window_userinfo, this);
		view = findViewById(BwR.id.userinfo_window_layout);
		// These are the layout's declared sizes, not measured ones, and since the fields are
		// static each new instance overwrites them.
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		// haveMenu has to be set through setHaveMenu before construction; with it false the offset
		// is 0 and screen y values are written to mParams unchanged.
		if(haveMenu){			
			statusBarHeight = getStatusBarHeight();
		}else{
			statusBarHeight = 0;
		}
		Log.i("FloatWindowSmallView", "viewHeight = "+viewHeight + "\n"+"viewWidth = "+viewWidth);
		height = MyWindowManager.windowsHeight;
		width = MyWindowManager.windowsWidth;
		Log.i("FloatWindowSmallView", "height = "+height +" width = "+width);

		mainView = (Button) findViewById(BwR.id.usermain);
		mainView.setBackgroundResource(btnBackgroundId);
		// The translucent background is drawn at alpha 100 of 255; any other background is fully
		// opaque.
		if(btnBackgroundId== BwR.drawable.bw_btn_gcmain_tm){
			mainView.getBackground().setAlpha(100);
		}else{
			mainView.getBackground().setAlpha(255);
		}
		mainView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Touches are dropped while the slide (slideTimer) or the big window's removal
				// (hideBigTimer) is pending. Returning false always lets the event continue to other
				// handlers.
				if(slideTimer == null && hideBigTimer == null && FloatWindowBigView.getAllowClick()){
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Log.i("FloatWindowSmallView", "Viewx = "+FloatWindowSmallView.this.view.getWidth()+" Viewy = "+FloatWindowSmallView.this.view.getHeight());
					// 手指按下时记录必要数据
					xInView = event.getX();
					yInView = event.getY();
					xDownInScreen = event.getRawX();
					yDownInScreen = event.getRawY();
					xInScreen = event.getRawX();
					yInScreen = event.getRawY();
					break;
				// A drag starts only once the finger is more than 5 px from the down point on
				// either axis; a move from (100,100) to (104,103) leaves the window where it is.
				case MotionEvent.ACTION_MOVE:
					xInScreen = event.getRawX();
					yInScreen = event.getRawY();
					// 手指移动的时候更新小悬浮窗的位置
					if (xDownInScreen - xInScreen > 5||xDownInScreen - xInScreen < -5
							||yDownInScreen - yInScreen > 5 ||yDownInScreen - yInScreen < -5) {//防止误碰大窗口闪烁
						Log.i("smallView", "begin to move xInScreen = "+xInScreen + " yInScreen = "+yInScreen);
						updateViewPosition();
					}
					break;
				case MotionEvent.ACTION_UP:
					Log.i("smallView", "inup");
					// This is the inverse of the move test and uses the position from the last
					// DOWN or MOVE, so a release within 5 px on both axes counts as a tap even
					// after small moves.
					if (xDownInScreen - xInScreen < 5 && xDownInScreen - xInScreen > -5
							&&yDownInScreen - yInScreen < 5 && yDownInScreen - yInScreen >-5) {
						// 是为点击的时候，开启另外一个窗口
						openOtherWindow();
					}else{						
						// While the big window is open, a drag ends without docking or starting a
						// fade.
						if(!isClick){
						toTheSide();
						}
					}
					break;
				default:
					break;
				}
				}
				return false;
			}
		});
	}
	/**
	 * Inflates nothing and sets no fields, so mainView, view and windowManager stay null for this
	 * instance.
	 */
	public FloatWindowSmallView(Context context, String button) {
		super(context);
	}

	/** 
	 * 获取大部分的小悬浮窗的直径
	 */
	public static int getBigBtnDiameter() {
		return btnDiameter;
	}
	
	/**
	 * 获取小悬浮窗当前位置
	 */
	public static int getButtonLocation() {
		return buttonLocation;
	}
	/**
	 * 获取状态栏的高度
	 * 
	 * @return 返回状态栏的高度
	 */
	private int getStatusBarHeight() {
		// A nonzero cached value skips the lookup. The dimension id is read by reflection from the
		// platform's internal dimen class. On any exception the stack trace is printed and the
		// cached value, still 0, is returned.
		if (statusBarHeight == 0) {
			try {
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
	 * 点击小悬浮窗开启另外一个窗口，同时保持在主V面上
	 */
	private void openOtherWindow() {
		Log.i("FloatWindowSmallView", "isClick = "+isClick);
		// Works as a toggle: a tap while the big window is open hides it instead.
		if(isClick){
			hideBigView();
		}else{
					if(timer != null){ // the pending fade would dim the button while the big window shows
						timer.cancel();
						timer = null;
					}
					btnBackgroundId = BwR.drawable.bw_btn_gcmain;
					mainView.setBackgroundResource(BwR.drawable.bw_btn_gcmain);
					mainView.getBackground().setAlpha(255);
					MyWindowManager.createBigWindow(mCon);
					MyWindowManager.showBigViewButton(isClick,buttonLocation);
					int[] position = new int[2];
					view.getLocationOnScreen(position);
					Log.i("smallView", "openOtherWindow move x = "+position[0] +" y = "+(position[1]-60)+" h = "+view.getHeight());
					// Centres the big window on the button across the docked edge. For a left or
					// right dock with mParams.y 400, a 100 px tall button and a 300 px tall big
					// window, y becomes 400 + 50 - 150 = 300.
					if(buttonLocation == GC_LEFT || buttonLocation == GC_RIGHT){
						MyWindowManager.moveBigViewButton(mParams.x, mParams.y+view.getHeight()/2-FloatWindowBigView.viewHeight/2);
					}else{					
						MyWindowManager.moveBigViewButton(mParams.x+view.getWidth()/2-FloatWindowBigView.viewWidth/2, mParams.y);
					}
					isClick = true;
		}
	}

	/**
	 * 设置小悬浮窗当前位置
	 */
	public static void resetLocation(float side){
		// Side values are floats compared with ==; a value matching none of the four keeps the
		// previous location.
		if(side==GcPayment.GC_FLOAT_RIGHT){
			buttonLocation = GC_RIGHT;
		}else if(side == GcPayment.GC_FLOAT_LEFT){
			buttonLocation = GC_LEFT;
		}else if(side == GcPayment.GC_FLOAT_TOP){
			buttonLocation = GC_TOP;
		}else if(side == GcPayment.GC_FLOAT_BOTTOM){
			buttonLocation = GC_BOTTOM;
		}
	}
	
	/** 
	 * 设置大部分的小悬浮窗的直径
	 */
	public static void setBigBtnDiameter(int newBtnDiameter) {
		btnDiameter = newBtnDiameter;
	}

	/**
	 * 设置当前是否在有系统状态条
	 */
	public static void setHaveMenu(boolean isOpen) {
		haveMenu = isOpen;
	}

	/**
	 * 让小悬浮窗停靠在屏幕旁边
	 */
	private void toTheSide(){
		Log.i("FloatWindowSmallView", "xInScreen = "+xInScreen+"\nwidth = "+width+"\nisClick = "+isClick);
		int radius;
			int bigBtnSide;
			// Falls back to 300 px while the big window reports no height.
			if(FloatWindowBigView.viewHeight<=0){
				bigBtnSide = 300;
			}else{
				bigBtnSide = FloatWindowBigView.viewHeight;
			}
			int[] position = new int[2];
			view.getLocationOnScreen(position);
			radius = getViewRadius();
			//小窗在屏幕右边
			if (xInScreen > width/2&&position[1]>=bigBtnSide/2&&position[1]<height-bigBtnSide/2-radius) {
				xInScreen = width-btnDiameter;
				yInScreen = position[1];
				buttonLocation = GC_RIGHT;
			}else if(xInScreen <= width/2&&position[1]>=bigBtnSide/2&&position[1]<height-bigBtnSide/2-radius){
				xInScreen = 0;
				yInScreen = position[1];
				buttonLocation = GC_LEFT;
			}else{
				// In the top band's left corner, the closer edge wins: the left gap position[0] is
				// compared with the distance below the status bar.
				if(position[1]<bigBtnSide/2){
					if(position[0]<bigBtnSide/2+FloatWindowBigView.getSmallBtnDiameter()/4){
						LogUtil.i("position[0] < side/2");
						if(position[0]>=position[1]-statusBarHeight){
							
						xInScreen = bigBtnSide/2+FloatWindowBigView.getSmallBtnDiameter()/4-radius;
						yInScreen =statusBarHeight;
						buttonLocation = GC_TOP;
						}else{							
							xInScreen = 0;
							yInScreen = bigBtnSide/2+FloatWindowBigView.getSmallBtnDiameter()/4-radius+statusBarHeight;
							buttonLocation = GC_LEFT;
						}
					}else if(position[0]>width - bigBtnSide/2 - getViewRadius()-FloatWindowBigView.getSmallBtnDiameter()/4){
						LogUtil.i("position[0] > width - side/2 - getViewRadius()");
						if(width - position[0]-radius>=position[1]+radius-statusBarHeight){
							xInScreen = width - bigBtnSide/2-getViewRadius()-FloatWindowBigView.getSmallBtnDiameter()/4 ;
							yInScreen = statusBarHeight;
							buttonLocation = GC_TOP;
						}else{							
							xInScreen = width - btnDiameter;
							yInScreen = bigBtnSide/2 + FloatWindowBigView.getSmallBtnDiameter()/4 -radius + statusBarHeight;
							buttonLocation = GC_RIGHT;
						}
					}else{
						// Outside both corners the button keeps its x and rises to the status bar.
						LogUtil.i("xInScreen = position[0] = "+xInScreen);
						xInScreen = position[0] ;
						yInScreen = statusBarHeight;
						buttonLocation = GC_TOP;
					}
				}else if(position[1]>=height-bigBtnSide/2-radius){					
					if(position[0]<bigBtnSide/2+FloatWindowBigView.getSmallBtnDiameter()/4){
						if(position[0]+radius>=height-position[1]-radius){
								xInScreen = bigBtnSide/2+FloatWindowBigView.getSmallBtnDiameter()/4-radius;
								yInScreen = height - radius*2;
								buttonLocation = GC_BOTTOM;
						}else{
							
							xInScreen = 0;
							yInScreen = height-bigBtnSide/2-FloatWindowBigView.getSmallBtnDiameter()/4-radius;
							buttonLocation = GC_LEFT;
						}
					}else if(position[0]>width - bigBtnSide/2 - getViewRadius()-FloatWindowBigView.getSmallBtnDiameter()/4){
							if(width - position[0]-radius>=height-position[1]-radius){
								xInScreen = width - bigBtnSide/2-getViewRadius()-FloatWindowBigView.getSmallBtnDiameter()/4;
								yInScreen = height - radius*2;
								buttonLocation = GC_BOTTOM;
							}else{							
								xInScreen = width - btnDiameter;
								yInScreen = height-bigBtnSide/2-FloatWindowBigView.getSmallBtnDiameter()/4-radius;
								buttonLocation = GC_RIGHT;
							}
					}else{
						xInScreen = position[0] ;
						yInScreen = height - radius * 2;
						buttonLocation = GC_BOTTOM;
					}
				}
			}
			// Starts the 5 s fade back to the translucent look; the posted task cancels the timer
			// and clears the field itself.
			timer = new Timer(true);
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
						handler.post(new Runnable() {
								@Override
								public void run() {
									
									//五秒后恢复半透明
									mainView.setBackgroundResource(BwR.drawable.bw_btn_gcmain_tm);
									mainView.getBackground().setAlpha(100);
									if(timer != null){ // on the UI thread, like the other uses of timer
										timer.cancel();
										timer = null;
									}
								}

							});
				}
			};

			timer.schedule(task, 5000);
			// The target y is a screen coordinate that includes the status bar; updateTheSide
			// subtracts statusBarHeight when writing mParams.y.
			updateTheSide((int)xInScreen,(int)yInScreen);
			Log.i("smallView", "to the side isClick = "+isClick);
	}
	

	/**
	 * 靠边时刷新小悬浮窗的位置
	 */
	private void updateTheSide(int nowX,int nowY){
		LogUtil.i("updateTheSide x = "+nowX+" y = "+nowY);
		int[] position = new int[2];
		view.getLocationOnScreen(position);
		// The slide starts from the on-screen position, not from the values held in mParams.
		final int xOld = position[0];
		final int yOld = position[1];
		
		// Float steps, so after five steps the window has moved the whole distance: a 103 px
		// distance gives 20.6 px per step and ends 103 px away.
		final float xMove = (position[0]-nowX)/5f;
		final float yMove = (position[1]-nowY)/5f;
		// runRound is static, so all instances share one step counter.
		runRound = 1;
			 slideTimer = new Timer(true);
			 TimerTask task = new TimerTask() {

					@Override
					public void run() {
						handler.post(new Runnable() {
							public void run() {
								// Five steps, 30 ms apart, start 30 ms after scheduling. The sixth
								// tick cancels slideTimer and sets it to null, which lets the touch
								// listener take events again.
								if(runRound<=5){
									// Example: old x 500 and target 980 give xMove = -96, so x
									// runs 596, 692, 788, 884, 980.
									mParams.x = xOld - (int)(xMove*runRound);
									// Subtracting statusBarHeight turns the screen y back into the
									// same offset that updateViewPosition writes.
									mParams.y = yOld -statusBarHeight - (int)(yMove*runRound);
									windowManager.updateViewLayout(FloatWindowSmallView.this, mParams);
									runRound++;
								}else{
									if(slideTimer != null){
										slideTimer.cancel();
										slideTimer = null;
									}
								}

								LogUtil.i("int the updateside run");
							}

						});
					}



				};

			slideTimer.schedule(task,30, 30);

	}
	/**
	 * 用于更新小悬浮窗的位置
	 */
	private void updateViewPosition() {
		// 更新浮动窗口位置参数
		if(!isClick){
			// Reached only while isClick is false, so dragging moves nothing while the big window
			// is open. A pending fade is cancelled so the button stays opaque while it is held.
			if(timer != null){
				timer.cancel();
				timer = null;
			}
		mainView.setBackgroundResource(BwR.drawable.bw_btn_gcmain);
		mainView.getBackground().setAlpha(255);
		// Subtracting the press offset inside the view keeps the same point of the button under
		// the finger: a raw x of 600 pressed 30 px into the view gives x 570.
		mParams.x = (int) (xInScreen - xInView);
		mParams.y = (int) (yInScreen - yInView-statusBarHeight);
		windowManager.updateViewLayout(this, mParams);
		}
	}
	
	/**
	 *　smallview回到退出全屏时的样式
	 */
	public void backToDim() {
		// Resets the shared open flag and the static background, so instances created later also
		// start translucent.
		isClick = false;
		btnBackgroundId = BwR.drawable.bw_btn_gcmain_tm;
		mainView.setBackgroundResource(BwR.drawable.bw_btn_gcmain_tm);
		mainView.getBackground().setAlpha(100);
	}

	/**
	 * 获取view的半径
	 * @return
	 */
	public int getViewRadius() {
		// Half the measured height, which is 0 before the view has been laid out.
		return view.getHeight()/2;
	}
	
	/**
	 * 离开大悬浮窗口
	 */
	public void hideBigView() {
			// Cancels any earlier fade or pending removal, so only the newest schedule runs.
			if(timer != null){
				timer.cancel();
				timer = null;
			}
			if(hideBigTimer != null){
				hideBigTimer.cancel();
				hideBigTimer = null;
			}
			timer = new Timer(true);
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
						handler.post(new Runnable() {
								@Override
								public void run() {
									btnBackgroundId = BwR.drawable.bw_btn_gcmain_tm;
									mainView.setBackgroundResource(BwR.drawable.bw_btn_gcmain_tm);
									mainView.getBackground().setAlpha(100);
									if(timer != null){ // on the UI thread, like the other uses of timer
										timer.cancel();
										timer = null;
									}
								}
							});
				}
			};

			timer.schedule(task, 5000);
			// When reached from a tap, isClick is still true here, so MyWindowManager receives the
			// open state. The flag is cleared only after both timers are scheduled.
			MyWindowManager.showBigViewButton(isClick,buttonLocation);
			hideBigTimer = new Timer(true);
			TimerTask hideBigTask = new TimerTask() {
				
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							MyWindowManager.removeBigWindow(mCon);
							if(hideBigTimer != null){ // on the UI thread, like the other uses of hideBigTimer
								hideBigTimer.cancel();
								hideBigTimer = null;
							}
						}
					});
				}
			};
			// The big window is removed 500 ms later. Until then hideBigTimer is non-null and touches
			// are ignored.
			hideBigTimer.schedule(hideBigTask, 500);
			isClick = false;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch that reaches the layout itself; no branch of the switch does
		// anything.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 回到悬浮按钮的显示状态
	 */
	public void recycle() {
		// Clears only the open flag; the background and timers stay as they are.
		isClick = false;
	}
	/**
	 * 设置小悬浮窗的参数
	 * 
	 * @param params
	 *            小悬浮窗的参数
	 */
	public void setParams(WindowManager.LayoutParams params) {
		// Every drag, slide and centring step reads or writes this object, so it has to be set
		// before the first touch; otherwise those steps throw a NullPointerException.
		mParams = params;
	}

	/**
	 * 设置屏幕的宽和高
	 * 
	 * @param width
	 * @param height
	 */
	public void setScreenSize(int width,int height){
		// Replaces the size copied from MyWindowManager at construction; toTheSide reads the new
		// values on its next call.
		this.width = width;
		this.height = height;
	}
}
