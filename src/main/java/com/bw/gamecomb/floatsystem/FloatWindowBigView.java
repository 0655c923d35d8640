/*
 * Builds the expanded floating-menu window: a square overlay, sized from the static viewSize, that
 * holds four action buttons and four translucent backdrop images, one per screen edge.
 * initialButton stacks all four buttons on the point that matches the small floating window's edge
 * and precomputes the fan-out offsets. showButton then animates the buttons outward into an arc
 * (isClick false) or back to that point (isClick true). When each 200 ms TranslateAnimation ends,
 * animTranslate's listener moves the button's real margins to the end point, shows the edge
 * backdrop after an expand, and sets the static allowClick flag that gates every button click. An
 * enabled click calls a GcPayment method with MyWindowManager's activity, pulls the small window
 * back and removes this window; setViewSize must run before construction, and setParams must run
 * before updateViewPosition.
 */
package com.bw.gamecomb.floatsystem;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bw.gamecomb.activity.BwR;
import com.bw.gamecomb.payment.GcPayment;
import com.bw.gamecomb.ui.GameComb;
import com.bw.gamecomb.util.LogUtil;

public class FloatWindowBigView extends LinearLayout {
	private Context mCon;

	/**
	 * 记录大悬浮窗的宽度
	 */
	public static int viewWidth = 0;

	/**
	 * 记录大悬浮窗的高度
	 */
	public static int viewHeight = 0;

	/**
	 * 记录按钮中心与小悬浮窗中心位移的值	
	 */
	private float moveHight1;
	private float moveHight2;
	/**
	 * initialButton fills these offsets, which showButton passes to TranslateAnimation as deltas
	 * in pixels. For the two outer buttons, the sides pair gives a short move along the edge axis
	 * and a long move across it; for the two inner buttons, the hight pair gives the reverse. With
	 * btnRadius 35 and a small view radius of 40: moveSides1 = 17, moveSides2 = 40 + 175/4 = 83,
	 * moveHight1 = 75, moveHight2 = 43. The integer divisions happen before the values are widened
	 * to float.
	 */
	private float moveSides1;
	private float moveSides2;
	/**
	 * 是否点击了大悬浮窗，true点击了小悬浮窗
	 */
	private boolean isClick;

	/** 
	 * 按钮所显示的矩形四个边的位置
	 */
	private ImageView imageCircleLeft;
	private ImageView imageCircleRight;
	private ImageView imageCircleTop;
	private ImageView imageCircleBottom;

	/**
	 * 点击按钮时调用动画
	 */
	private Animation animationScale;
	private Animation animationTranslate;

	/**
	 * 控制动画结束前不能点击屏幕
	 */
	public static boolean allowClick = true;

	/**
	 * 记录大悬浮窗的外部布局
	 */
	private static int viewSize;

	/**
	 * 小悬浮窗直径的一半（由外部赋入）
	 */
	public static int btnRadius = 35;

	/**
	 * 放置在LinearLayout中的画布 
	 */
	private View view;

	/**
	 * Set through setParams and written by updateViewPosition, so it must be non-null before any
	 * position update.
	 */
	private WindowManager.LayoutParams mParams;

	private WindowManager windowManager;
	/**
	 * initialButton assigns this one object to all four buttons, so they start stacked on the same
	 * spot. Each animation end replaces the field with a fresh object, which gives every button
	 * its own margins from then on.
	 */
	private RelativeLayout.LayoutParams paramsbuttons = new RelativeLayout.LayoutParams(
			0, 0);

	/**
	 * 初始四个子小悬浮窗的位置
	 */
	private int buttonLocation;

	/**
	 * 记录四个子小悬浮窗
	 */
	private Button buttonchongzhi;
	private Button buttongdyx;
	private Button buttonyhzx;
	private Button buttonluntan;

	/**
	 * Returns twice the stored radius, so an odd diameter passed to setSmallBtnDiameter comes back
	 * one smaller.
	 */
	public static int getSmallBtnDiameter() {
		return btnRadius * 2;
	}

	public static boolean getAllowClick() {
		return allowClick;
	}

	/**
	 * 设置小按钮的大小
	 * @param diameter 所要设定的小小悬浮窗矩形直径
	 */
	public static void setSmallBtnDiameter(int diameter) {
		// Integer division: a diameter of 71 stores 35, and getSmallBtnDiameter then reports 70.
		btnRadius = diameter / 2;
	}

	/**
	 * setViewSize must already have been called, because the square size is read from the static
	 * viewSize here. With showWelcome true the buttons and backdrops are never looked up, so
	 * showButton must not be called on such an instance.
	 */
	public FloatWindowBigView(Context context, boolean showWelcome) {
		super(context);

		mCon = context;
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Passing this as root attaches the inflated children directly to this LinearLayout, which
		// is what makes the findViewById calls below work.
		LayoutInflater.from(context).inflate(BwR.layout.bw_float_window_big,
				this);

		/**
		 * 让外部LinerLayout布局显示出来，内部的资源可以显示也可以跟随大小
		 */
		view = findViewById(BwR.id.big_window_layout);
		// Forces the inner layout to a viewSize by viewSize square; a viewSize of 0 gives an empty
		// window.
		view.setLayoutParams(new LinearLayout.LayoutParams(viewSize, viewSize));

		// Taken from layout params, not from a measured size, so both statics equal viewSize right
		// away in the constructor. Because they are static, the last instance built sets them for
		// every instance.
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;

		LogUtil.i("viewWidth = " + viewWidth + " viewHeight = " + viewHeight);

		// The welcome variant shows only the bare layout, with no buttons, listeners or offsets.
		if (!showWelcome) {
			// 初始化四个按钮
			initialButton();
		}
	}

	/**
	 * 初始化大悬浮窗口的四个按钮
	 */
	private void initialButton() {
		// Blocks clicks from the start. Only an animation-end callback in animTranslate sets this
		// back to true, so clicks stay blocked until showButton has run an animation.
		allowClick = false;

		/**
		 * 设置四个按钮大小
		 */
		paramsbuttons.height = btnRadius * 2;
		paramsbuttons.width = btnRadius * 2;

		/**
		 * 获得大悬浮窗中四个按钮出现的位置，依次对四个按钮定位 
		 */
		switch (FloatWindowSmallView.getButtonLocation()) {
		// All four buttons start centred on the centre of the small view's edge. For GC_LEFT with
		// a big diameter of 80 and btnRadius 35, the left margin is 40 - 35 = 5 and the top margin
		// is viewHeight/2 - 35.
		case FloatWindowSmallView.GC_LEFT:
			// 左按钮
			paramsbuttons.setMargins(
					FloatWindowSmallView.getBigBtnDiameter() / 2 - btnRadius,
					viewHeight / 2 - btnRadius, 0, 0);
			break;
		case FloatWindowSmallView.GC_RIGHT:
			// 右按钮	
			paramsbuttons.setMargins(
					viewWidth - FloatWindowSmallView.getBigBtnDiameter() / 2
							- btnRadius, viewHeight / 2 - btnRadius, 0, 0);
			break;
		case FloatWindowSmallView.GC_TOP:
			// 上按钮
			paramsbuttons.setMargins(
					viewWidth / 2 - btnRadius,
					FloatWindowSmallView.getBigBtnDiameter() / 2 - btnRadius, 0,
					0);
			break;
		default:
			// 下按钮
			paramsbuttons.setMargins(viewWidth / 2 - btnRadius, viewHeight
					- FloatWindowSmallView.getBigBtnDiameter() / 2 - btnRadius,
					0, 0);
			break;
		}

		// 左侧半透明矩形背景
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0,
				0);
		// Each backdrop is a band whose long side is twice the small radius plus 3 btnRadius, and
		// whose short side keeps the 105:243 proportion. It sits just inside the small view, on
		// the matching edge.
		imageCircleLeft = (ImageView) findViewById(BwR.id.image_zhuanpan_left);
		// 设置它的显示位置和形状
		params.height = MyWindowManager.getSmallViewRadius() * 2
				+ btnRadius * 3;
		// Integer arithmetic: with radius 40 and btnRadius 35, the long side is 80 + 105 = 185 and
		// the short side is 185*105/243 = 19425/243 = 79.
		params.width = (MyWindowManager.getSmallViewRadius() * 2 + btnRadius * 3)
				* 105 / 243;
		// Starts half a btnRadius past the small view's radius from the left edge and is centred
		// vertically, so with the example numbers the margins are 57 and viewHeight/2 - 92.
		params.setMargins(MyWindowManager.getSmallViewRadius() + btnRadius / 2,
				viewHeight / 2 - params.height / 2, 0, 0);
		imageCircleLeft.setLayoutParams(params);
		// An alpha of 100 out of 255 makes the backdrop translucent.
		imageCircleLeft.getBackground().setAlpha(100);
		// Kept hidden until an expand animation ends for this edge.
		imageCircleLeft.setVisibility(View.INVISIBLE);

		// 右侧半透明矩形背景
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				0, 0);
		imageCircleRight = (ImageView) findViewById(BwR.id.image_zhuanpan_right);
		// 设置它的显示位置和形状
		params1.height = MyWindowManager.getSmallViewRadius() * 2
				+ btnRadius * 3;
		params1.width = (MyWindowManager.getSmallViewRadius() * 2 + btnRadius * 3)
				* 105 / 243;
		// Mirror of the left band: measured back from viewWidth by the radius, the band width and
		// half a btnRadius.
		params1.setMargins(viewWidth - MyWindowManager.getSmallViewRadius()
				- params1.width - btnRadius / 2,
				viewHeight / 2 - params1.height / 2, 0, 0);
		imageCircleRight.setLayoutParams(params1);
		imageCircleRight.getBackground().setAlpha(100);
		imageCircleRight.setVisibility(View.INVISIBLE);

		// 上方半透明矩形背景
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(0,
				0);
		imageCircleTop = (ImageView) findViewById(BwR.id.image_zhuanpan_top);
		// 设置它的显示位置和形状
		params2.width = MyWindowManager.getSmallViewRadius() * 2
				+ btnRadius * 3;
		params2.height = (MyWindowManager.getSmallViewRadius() * 2 + btnRadius * 3)
				* 105 / 243;
		// Same band rotated: centred horizontally, pushed down from the top edge by the radius
		// plus half a btnRadius.
		params2.setMargins(viewWidth / 2 - params2.width / 2,
				MyWindowManager.getSmallViewRadius() + btnRadius / 2, 0, 0);
		imageCircleTop.setLayoutParams(params2);
		imageCircleTop.getBackground().setAlpha(100);
		imageCircleTop.setVisibility(View.INVISIBLE);

		// 下方半透明矩形背景
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(0,
				0);
		imageCircleBottom = (ImageView) findViewById(BwR.id.image_zhuanpan_bottom);
		// 设置它的显示位置和形状
		params3.width = MyWindowManager.getSmallViewRadius() * 2
				+ btnRadius * 3;
		params3.height = (MyWindowManager.getSmallViewRadius() * 2 + btnRadius * 3)
				* 105 / 243;
		// Mirror of the top band, measured up from viewHeight.
		params3.setMargins(viewWidth / 2 - params3.width / 2, viewHeight
				- MyWindowManager.getSmallViewRadius() - params3.height
				- btnRadius / 2, 0, 0);
		imageCircleBottom.setLayoutParams(params3);
		imageCircleBottom.getBackground().setAlpha(100);
		imageCircleBottom.setVisibility(View.INVISIBLE);

		buttonluntan = (Button) findViewById(BwR.id.button_luntan);
		// Each button receives the shared paramsbuttons object, so all four overlap until their
		// animations end.
		buttonluntan.setLayoutParams(paramsbuttons);
		// 初始化一个更多游戏的按钮
		buttongdyx = (Button) findViewById(BwR.id.button_gengduoyouxi);
		buttongdyx.setLayoutParams(paramsbuttons);
		buttonyhzx = (Button) findViewById(BwR.id.button_yonghuzhongxin);
		buttonyhzx.setLayoutParams(paramsbuttons);
		buttonchongzhi = (Button) findViewById(BwR.id.button_chongzhi);
		buttonchongzhi.setLayoutParams(paramsbuttons);

		// Each click listener follows the same steps, and only when allowClick is true: set the
		// no-navigation flag, open the payment screen via GcPayment, pull the small view back,
		// then remove this big window.
		buttonchongzhi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (allowClick) {
					GameComb.setNonavi(true);
					((GcPayment) GcPayment.getInstance()).doPopUpPayment(
							MyWindowManager.getActivity());
					// 如果弹出提示框，把小悬浮窗移动到屏幕内部
					MyWindowManager.smallViewBackToDim();
					MyWindowManager.removeBigWindow(mCon);
				}
			}
		});

		buttonyhzx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (allowClick) {
					GameComb.setNonavi(true);
					((GcPayment) GcPayment.getInstance()).startMemberCenterByFloat(
							MyWindowManager.getActivity());
					// 如果弹出提示框，把小悬浮窗移动到屏幕内部
					MyWindowManager.smallViewBackToDim();
					MyWindowManager.removeBigWindow(mCon);
				}
			}
		});
		buttongdyx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (allowClick) {

					GameComb.setNonavi(true);
					((GcPayment) GcPayment.getInstance()).doMoreGames(
							MyWindowManager.getActivity());
					// 如果弹出提示框，把小悬浮窗移动到屏幕内部
					MyWindowManager.smallViewBackToDim();
					MyWindowManager.removeBigWindow(mCon);
				}
			}
		});
		buttonluntan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The credentials are read on every click, even when clicks are blocked. The forum
				// opens only if the name, id and token are all non-empty; otherwise the click does
				// nothing and the big window stays open.
				String userName = GameComb.getLoginUserName(mCon);
				String userId = GameComb.getLoginUserId(mCon);
				String token = GameComb.getLoginToken(mCon);
				LogUtil.i("userName = " + userName + " userId = " + userId);
				if (allowClick) {
					// 如果后台没有用户登录，不执行操作
					if (userName.length() != 0 && userId.length() != 0
							&& token.length() != 0) {
						GameComb.setNonavi(true);
						((GcPayment) GcPayment.getInstance()).openForum(
								MyWindowManager.getActivity());
						// 如果弹出提示框，把小悬浮窗移动到屏幕内部
						MyWindowManager.smallViewBackToDim();
						MyWindowManager.removeBigWindow(mCon);
					}

				}
			}
		});

		/**
		 * 分别对当前矩形外部的两个侧面和两个正面的子小浮窗最终所需坐标进行定位 
		 */
		// 最终水平移动距离(左右两侧)
		moveSides1 = btnRadius / 2;
		// 最终竖直移动距离 
		/**
		 * 需要根据小悬浮窗实际情况进行调整
		 */
		moveSides2 = MyWindowManager.getSmallViewRadius() + btnRadius * 5 / 4;
		// 最终水平移动距离（上下两侧）
		moveHight1 = MyWindowManager.getSmallViewRadius() + btnRadius;
		// 最终竖直移动距离 (上下两侧)
		moveHight2 = btnRadius * 5 / 4;

	}

	/**
	 * 大布局尺寸
	 * @param size
	 */
	public static void setViewSize(int size) {
		// Must be called before a FloatWindowBigView is constructed; it is read only in the
		// constructor.
		viewSize = size;
	}

	/**
	 * 主要处理按钮的动画产生及消失事件
	 * @param x1 偏移后位置的横坐标
	 * @param y1 偏移后位置的纵坐标
	 * @param lastX 偏移结束后按钮所在的横坐标
	 * @param lastY 偏移结束后按钮所在的纵坐标
	 * @param bt 所选择的按钮
	 * @param time 动画时间
	 * @return
	 */
	protected Animation animTranslate(float x1, float y1,
			final int lastX, final int lastY, final Button bt, long time) {
		// The deltas are relative to the button's current layout position. A view animation only
		// moves the drawing, not the layout, which is why the end listener rewrites the margins to
		// lastX and lastY.
		animationTranslate = new TranslateAnimation(0, x1, 0, y1);

		animationTranslate.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				/**
				 * 初始化结束时动画按钮的位置
				 */
				paramsbuttons = new RelativeLayout.LayoutParams(0, 0);
				// A new params object is created for each end callback. Changing the shared object
				// instead would also move every button that still used it.
				paramsbuttons.height = btnRadius * 2;
				paramsbuttons.width = btnRadius * 2;
				// Only the left and top margins place the button, measured from the big window's
				// top-left corner.
				paramsbuttons.setMargins(lastX, lastY, 0, 0);

				bt.setLayoutParams(paramsbuttons);
				// Detaches the finished animation from the button now that its layout margins hold
				// the end point.
				bt.clearAnimation();

				// 更改背景透明度为完全不透明
				if (!isClick)
					bt.getBackground().setAlpha(255);

				// 根据之前获得的小悬浮窗位置值设立转盘位置
				switch (buttonLocation) {
				// The background image shows only after an expand animation and only for the four
				// locations. Any other value shows none.
				case FloatWindowSmallView.GC_LEFT:// 左侧
					if (!isClick) {
						imageCircleLeft.setVisibility(View.VISIBLE);
					}

					break;

				case FloatWindowSmallView.GC_RIGHT:// 右侧
					if (!isClick) {
						imageCircleRight.setVisibility(View.VISIBLE);
					}

					break;
				case FloatWindowSmallView.GC_TOP:// 上侧
					if (!isClick) {
						imageCircleTop.setVisibility(View.VISIBLE);
					}
					break;
				case FloatWindowSmallView.GC_BOTTOM:// 下侧
					if (!isClick) {
						imageCircleBottom.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
				}

				// 防止快速点击，动画结束后允许点击
				allowClick = true;

			}
		});

		// Every call in showButton passes 200, so all four animations finish together, and the
		// first end callback to run re-enables clicks.
		animationTranslate.setDuration(time);
		return animationTranslate;
	}

	protected Animation setAnimScale(float x1, float y1) {
		// The scale grows from full size to x1 by y1, pivoting at the horizontal centre and 45%
		// down the view. Because fill-after is false, the view returns to normal size after the
		// 500 ms run.
		animationScale = new ScaleAnimation(1.0f, x1, 1.0f, y1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.45f);
		animationScale.setInterpolator(mCon,
				android.R.anim.accelerate_decelerate_interpolator);

		// 设置播放动画的时间
		animationScale.setDuration(500);
		// 动画是否达到结束位置点时停止
		animationScale.setFillAfter(false);

		return animationScale;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Android delivers ACTION_OUTSIDE only when the window's params include
		// FLAG_WATCH_OUTSIDE_TOUCH; here it hands closing the big window to MyWindowManager.
		switch (event.getAction()) {
		case MotionEvent.ACTION_OUTSIDE:
			MyWindowManager.outsideRemoveBig();
			break;
		}

		// Always passes the event on, so the default LinearLayout touch handling still runs.
		return super.onTouchEvent(event);
	}

	/**
	 * 布局对应的WindowManager.LayoutParams
	 * @param params
	 */
	public void setParams(WindowManager.LayoutParams params) {
		// Stores the window params that updateViewPosition later changes and resubmits.
		mParams = params;
	}

	/**
	 * 设置按钮出现的方向
	 * @param isClick
	 * @param buttonLocation
	 *            0 1 2 3 左右上下顺时针旋转排序
	 */
	public void showButton(boolean isClick, int buttonLocation) {

		allowClick = false; // 动画未结束前不允许用户点击，防止出现动画同时点击

		// Both values are stored for animTranslate's end listener, which uses them to decide on
		// opacity and which backdrop to show.
		this.buttonLocation = buttonLocation;
		this.isClick = isClick;

		if (!isClick) {

			Log.i("FloatWindowBigView", "isClick == false");

			// 否则开启动画
			buttonchongzhi.setVisibility(View.VISIBLE);
			buttonyhzx.setVisibility(View.VISIBLE);
			buttongdyx.setVisibility(View.VISIBLE);
			buttonluntan.setVisibility(View.VISIBLE);

			// The buttons stay translucent while moving; the end listener raises them to 255 only
			// after an expand.
			buttonchongzhi.getBackground().setAlpha(100);
			buttonyhzx.getBackground().setAlpha(100);
			buttongdyx.getBackground().setAlpha(100);
			buttonluntan.getBackground().setAlpha(100);

			/**
			 * moveHight1代表水平移动距离，moveHight2代表竖直移动距离，moveHight1和moveSides1是一对 
			 */
			if (buttonLocation == FloatWindowSmallView.GC_LEFT) {
				// 左
				// 第一个按钮
				buttonchongzhi.startAnimation(animTranslate(moveSides1,
						-moveSides2, MyWindowManager.getSmallViewRadius()
								- btnRadius / 2, viewHeight / 2
								- MyWindowManager.getSmallViewRadius() - btnRadius*9/4 ,
						buttonchongzhi, 200));

				// 第二个按钮

				buttonyhzx.startAnimation(animTranslate(moveHight1, -moveHight2,
						MyWindowManager.getSmallViewRadius() * 2, viewHeight/2-btnRadius*9/4 , buttonyhzx, 200));

				// 第三个按钮

				buttongdyx.startAnimation(animTranslate(moveHight1, moveHight2,
						MyWindowManager.getSmallViewRadius() * 2, viewHeight / 2+btnRadius/4,
						buttongdyx, 200));

				// 第四个按钮
				buttonluntan.startAnimation(animTranslate(moveSides1,
						moveSides2, MyWindowManager.getSmallViewRadius()
								- btnRadius / 2, viewHeight / 2
								+ MyWindowManager.getSmallViewRadius()+btnRadius/4, buttonluntan,
						200));

			} else if (buttonLocation == FloatWindowSmallView.GC_RIGHT) {
				// 右
				buttonchongzhi.startAnimation(animTranslate(-moveSides1,
						-moveSides2,
						viewWidth - MyWindowManager.getSmallViewRadius()-btnRadius*3/2, viewHeight / 2
								- MyWindowManager.getSmallViewRadius() - btnRadius*9/4 ,
								buttonchongzhi, 200));

				// Right mirrors left: the deltas are negated on x, and end positions are measured
				// from viewWidth. Example with viewWidth W, radius 40, big diameter 80 and
				// btnRadius 35: the start x is W - 75, minus 75 gives W - 150, which matches the
				// end x W - 80 - 70. The start y viewHeight/2 - 35, minus 43, equals viewHeight/2
				// - 78.
				buttonyhzx.startAnimation(animTranslate(-moveHight1, -moveHight2,
						viewWidth
								- MyWindowManager.getSmallViewRadius() * 2 -btnRadius * 2  , viewHeight / 2-btnRadius*9/4,
						buttonyhzx, 200));

				buttongdyx.startAnimation(animTranslate(-moveHight1, moveHight2,
						viewWidth - MyWindowManager.getSmallViewRadius() * 2
								- btnRadius * 2 , viewHeight / 2
								+ btnRadius / 4, buttongdyx, 200));

				buttonluntan.startAnimation(animTranslate(-moveSides1,
						moveSides2, viewWidth
								- MyWindowManager.getSmallViewRadius()-btnRadius*3/2 , viewHeight
								/ 2 + MyWindowManager.getSmallViewRadius() + btnRadius / 4,
						buttonluntan, 200));

			} else if (buttonLocation == FloatWindowSmallView.GC_TOP) { 
				// 上
				buttonchongzhi.startAnimation(animTranslate(-moveSides2,
						moveSides1, viewWidth / 2
								- MyWindowManager.getSmallViewRadius() - btnRadius*9/4, MyWindowManager
								.getSmallViewRadius() - btnRadius / 2,
								buttonchongzhi, 200));

				// Top swaps the axes of the left case: the long component now runs horizontally
				// along the edge, and the short one runs downward.
				buttonyhzx.startAnimation(animTranslate(-moveHight2,
						moveHight1, viewWidth / 2-btnRadius*9/4, MyWindowManager
								.getSmallViewRadius() * 2, buttonyhzx, 200));

				buttongdyx.startAnimation(animTranslate(moveHight2, moveHight1,
						viewWidth / 2 + btnRadius / 4, MyWindowManager
								.getSmallViewRadius() * 2, buttongdyx, 200));

				buttonluntan.startAnimation(animTranslate(moveSides2,
						moveSides1,
						viewWidth / 2 + MyWindowManager.getSmallViewRadius()+btnRadius/4, MyWindowManager
								.getSmallViewRadius() - btnRadius / 2,
						buttonluntan, 200));

			} else if (buttonLocation == FloatWindowSmallView.GC_BOTTOM) {
				// 下
				buttonchongzhi.startAnimation(animTranslate(-moveSides2,
						-moveSides1,
						viewWidth / 2 - MyWindowManager.getSmallViewRadius() - btnRadius*9/4 ,
						viewHeight
								- MyWindowManager.getSmallViewRadius() -btnRadius * 3 /2 ,
								buttonchongzhi, 200));

				// Bottom mirrors top, moving upward, with end y positions measured back from
				// viewHeight.
				buttonyhzx.startAnimation(animTranslate(-moveHight2,
						-moveHight1, viewWidth / 2 - btnRadius*9/4 , viewHeight
								- MyWindowManager.getSmallViewRadius() * 2 -btnRadius * 2
								, buttonyhzx, 200));

				buttongdyx.startAnimation(animTranslate(moveHight2,
						-moveHight1, viewWidth / 2 + btnRadius / 4, viewHeight
								- MyWindowManager.getSmallViewRadius() * 2 -btnRadius * 2
								, buttongdyx, 200));

				buttonluntan.startAnimation(animTranslate(moveSides2,
						-moveSides1, viewWidth / 2
								+ MyWindowManager.getSmallViewRadius() + btnRadius/4, viewHeight
								- MyWindowManager.getSmallViewRadius() - btnRadius * 3 /2 ,
								buttonluntan, 200));

			}

			// Runs right after the animations are started, while they are still playing, not when
			// they end.
			MyWindowManager.removeSmallWindow(mCon);
			// 显示小悬浮窗
			MyWindowManager.createSmallWindow(mCon);
		} else {// 否则，隐藏四个按钮
			// Same start point as initialButton, so a collapse returns every button to the stacked
			// spot it expanded from.
			int moveToX = 0;
			int moveToY = 0;

			switch (buttonLocation) {
			case FloatWindowSmallView.GC_LEFT:// 中心到左侧
				moveToX = FloatWindowSmallView.getBigBtnDiameter() / 2
						- btnRadius;
				moveToY = viewHeight / 2 - btnRadius;

				break;

			case FloatWindowSmallView.GC_RIGHT:// 右
				moveToX = viewWidth - FloatWindowSmallView.getBigBtnDiameter()
						/ 2 - btnRadius;
				moveToY = viewHeight / 2 - btnRadius;

				break;
			case FloatWindowSmallView.GC_TOP:// 上
				moveToX = viewWidth / 2 - btnRadius;
				moveToY = FloatWindowSmallView.getBigBtnDiameter() / 2
						- btnRadius;

				break;
			default:// 下
				moveToX = viewWidth / 2 - btnRadius;
				moveToY = viewHeight - FloatWindowSmallView.getBigBtnDiameter()
						/ 2 - btnRadius;

				break;
			}

			// 设置四个按钮背景颜色
			buttonchongzhi.getBackground().setAlpha(100);
			buttonyhzx.getBackground().setAlpha(100);
			buttongdyx.getBackground().setAlpha(100);
			buttonluntan.getBackground().setAlpha(100);

			// 隐藏转盘
			imageCircleTop.setVisibility(View.INVISIBLE);
			imageCircleLeft.setVisibility(View.INVISIBLE);
			imageCircleRight.setVisibility(View.INVISIBLE);
			imageCircleBottom.setVisibility(View.INVISIBLE);

			Log.i("FloatWindowbigView", "isClick == true");

			// Each delta is the negation of the matching expand delta. The end listener snaps to
			// moveToX and moveToY in any case, and because isClick is true it neither restores
			// opacity nor shows a backdrop.
			if (buttonLocation == FloatWindowSmallView.GC_LEFT) {
				// 左
				buttonchongzhi.startAnimation(animTranslate(-moveSides1,
						moveSides2, moveToX, moveToY, buttonchongzhi, 200));

				buttonyhzx.startAnimation(animTranslate(-moveHight1,
						moveHight2, moveToX, moveToY, buttonyhzx, 200));

				buttongdyx.startAnimation(animTranslate(-moveHight1,
						-moveHight2, moveToX, moveToY, buttongdyx, 200));

				buttonluntan.startAnimation(animTranslate(-moveSides1,
						-moveSides2, moveToX, moveToY, buttonluntan, 200));

			} else if (buttonLocation == FloatWindowSmallView.GC_RIGHT) {
				// 右
				buttonchongzhi.startAnimation(animTranslate(moveSides1,
						moveSides2, moveToX, moveToY, buttonchongzhi, 200));

				buttonyhzx.startAnimation(animTranslate(moveHight1,
						moveHight2, moveToX, moveToY, buttonyhzx, 200));

				buttongdyx.startAnimation(animTranslate(moveHight1,
						-moveHight2, moveToX, moveToY, buttongdyx, 200));

				buttonluntan.startAnimation(animTranslate(moveSides1,
						-moveSides2, moveToX, moveToY, buttonluntan, 200));

			} else if (buttonLocation == FloatWindowSmallView.GC_TOP) {
				// 上
				buttonchongzhi.startAnimation(animTranslate(moveSides2,
						-moveSides1, moveToX, moveToY, buttonchongzhi, 200));

				buttonyhzx.startAnimation(animTranslate(moveHight2,
						-moveHight1, moveToX, moveToY, buttonyhzx, 200));

				buttongdyx.startAnimation(animTranslate(-moveHight2,
						-moveHight1, moveToX, moveToY, buttongdyx, 200));

				buttonluntan.startAnimation(animTranslate(-moveSides2,
						-moveSides1, moveToX, moveToY, buttonluntan, 200));

			} else if (buttonLocation == FloatWindowSmallView.GC_BOTTOM) {
				// 下
				buttonchongzhi.startAnimation(animTranslate(moveSides2,
						moveSides1, moveToX, moveToY, buttonchongzhi, 200));

				buttonyhzx.startAnimation(animTranslate(moveHight2,
						moveHight1, moveToX, moveToY, buttonyhzx, 200));

				buttongdyx.startAnimation(animTranslate(-moveHight2,
						moveHight1, moveToX, moveToY, buttongdyx, 200));

				buttonluntan.startAnimation(animTranslate(-moveSides2,
						moveSides1, moveToX, moveToY, buttonluntan, 200));

			}

			// Hidden at once: ViewGroup still draws a child that has an animation attached, so the
			// collapse still plays, and the buttons stay hidden once it finishes.
			buttonchongzhi.setVisibility(View.INVISIBLE);
			buttonyhzx.setVisibility(View.INVISIBLE);
			buttongdyx.setVisibility(View.INVISIBLE);
			buttonluntan.setVisibility(View.INVISIBLE);

		}
	}

	/**
	 * 更新大悬浮窗在屏幕上的位置
	 * @param x
	 * @param y
	 */
	public void updateViewPosition(int x, int y) {

		Log.i("bigView", "updateViewPosition x = " + x + " y = " + y);

		// Needs setParams to have run first; x and y are the window offsets that WindowManager
		// applies.
		mParams.x = x;
		mParams.y = y;
		// Moves this window on screen without removing it and adding it again.
		windowManager.updateViewLayout(this, mParams);
	}

}
