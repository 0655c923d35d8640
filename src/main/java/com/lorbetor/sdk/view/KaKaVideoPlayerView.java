/*
 * Plays a video path in a SurfaceView under an overlay of title bar, play/pause button, seek bar
 * and elapsed and total time labels. The surface drives the player's life: surfaceCreated builds
 * and prepares a MediaPlayer for the path given by setVideoPath. Playback starts once both
 * onPrepared and a non-zero onVideoSizeChanged have arrived, in either order. A main-thread
 * Handler runs a timeline refresh loop and submits or cancels a task that hides the overlay after
 * three seconds. The readiness and touch flags are shared by the player callbacks, touch handlers
 * and that task, and doCleanUp clears the readiness flags whenever the player is released.
 */
package com.lorbetor.sdk.view;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.lorbetor.sdk.activity.KaKaActivity;
import com.lorbetor.sdk.activity.KaKaR;
import com.lorbetor.sdk.utils.LOG;
import com.lorbetor.sdk.utils.Utils;

import java.io.IOException;
import java.util.concurrent.Future;

class KaKaVideoPlayerView extends LinearLayout implements
OnCompletionListener, 
SurfaceHolder.Callback, 
OnPreparedListener, 
OnVideoSizeChangedListener, 
OnClickListener,
OnSeekBarChangeListener,
OnErrorListener,
OnSeekCompleteListener, OnTouchListener{
	
	private static final String TAG = "VideoPlayerActivity";

	/**
	 * Duration in milliseconds, read once the video size is known; it is also the seek bar's
	 * maximum, so progress values are milliseconds.
	 */
	private int videoDuration = 0;
	private static final int MSG_UPDATE_TIMELINE  = 0;
	private static final int MSG_HIDE_CONTROL = 2;
	private static final int MSG_HIDE_CONTROL_CANCEL = 3;

	private boolean touchOnTimeline = false;
	/**
	 * Position in milliseconds that onCompletion seeks back to when non-zero; it is cleared after
	 * use.
	 */
	private int errorPoint = 0;
	private boolean touchOnScreen = false;
	
	private Activity mActivity;

	/**
	 * Hide requests go to the Utils pool rather than a delayed message, so a pending one can be
	 * interrupted through its Future.
	 */
	private Handler mHandler = new Handler() {
		
		// Only the most recent hide task is kept; a new MSG_HIDE_CONTROL replaces the reference.
		Future<?> hideTask;
		
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_HIDE_CONTROL:
				hideTask = Utils.getInstance().getSingleThreadPool().submit(getHideRunnable());
				break;
			case MSG_HIDE_CONTROL_CANCEL:
				// cancel(true) interrupts the task's three-second sleep, which then ends in its
				// InterruptedException handler without touching the views.
				if (hideTask != null && hideTask.cancel(true)) {
					
					LOG.d(TAG, "hideTask.cancel Success");
					hideTask = null;
				} else {
					
					LOG.d(TAG, "hideTask.cancel Failed");
				}
				break;
			case MSG_UPDATE_TIMELINE:
			{
				// Reschedules itself for the next whole second of play position: at 2350 ms the
				// delay is 1000 - 350 = 650 ms. When unprepared, setOverlayProgress returns 0 and
				// the delay is a full second. The loop stops once a timeline drag sets
				// touchOnTimeline.
				if (!touchOnTimeline) {
					sendMessageDelayed(obtainMessage(MSG_UPDATE_TIMELINE), (1000 - (setOverlayProgress() % 1000)));
				}
				break;
			}
			default:
				break;
			
			}
		}
	};

	private String videoPath;
	private MediaPlayer mMediaPlayer;

	private SurfaceHolder holder;
	private SurfaceView surfaceView;
	private SeekBar timeline4ali;
	private TextView timeLast4ali;
	private TextView timeTotal4ali;
	private LinearLayout titleLayout4ali;
	private RelativeLayout controlLayout4ali;
	private ImageButton backBtn4ali;
	private ImageButton controlBtn4ali;
	private View videoPlayerView4ali;
	
	/**
	 * to indicate whether mediaplayer is ready to be played.
	 */
	private boolean mIsVideoReadyToBePlayed;
	/**
	 * to indicate whether video's width & height is ready.
	 */
	private boolean mIsVideoSizeKnown;

	/**
	 * Needs an Activity because the hide task posts back through runOnUiThread.
	 */
	protected KaKaVideoPlayerView(Activity context) {
		super(context);
		this.mActivity = context;
		
		this.setBackgroundResource(KaKaR.drawable.kaka_ali_translucent);
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.setGravity(Gravity.CENTER);
		
		initVideoPlayerView4ali();
	}
	
	private void initVideoPlayerView4ali() {
		
		videoPlayerView4ali = inflate(mActivity, KaKaR.layout.kaka_ali_videoplayer, null);
		
		titleLayout4ali = (LinearLayout) videoPlayerView4ali.findViewById(KaKaR.id.kaka_ali_player_title_layout);
		controlLayout4ali = (RelativeLayout) videoPlayerView4ali.findViewById(KaKaR.id.kaka_ali_player_control_layout);
		
		backBtn4ali = (ImageButton) videoPlayerView4ali.findViewById(KaKaR.id.kaka_ali_btn_back);
		controlBtn4ali = (ImageButton) videoPlayerView4ali.findViewById(KaKaR.id.kaka_ali_btn_player_control);
		
		timeline4ali = (SeekBar) videoPlayerView4ali.findViewById(KaKaR.id.kaka_ali_player_control_timeline);
		timeLast4ali = (TextView) videoPlayerView4ali.findViewById(KaKaR.id.kaka_ali_player_time_last);
		timeTotal4ali = (TextView) videoPlayerView4ali.findViewById(KaKaR.id.kaka_ali_player_time_total);
		
		surfaceView = (SurfaceView) videoPlayerView4ali.findViewById(KaKaR.id.kaka_ali_player_surfaceview);
		
		backBtn4ali.setOnTouchListener(this);
		backBtn4ali.setOnClickListener(this);
		
		controlBtn4ali.setOnTouchListener(this);
		controlBtn4ali.setOnClickListener(this);
		
		timeline4ali.setOnSeekBarChangeListener(this);
		
		// The surface is drawn above the window's media layer with a translucent format, and the
		// screen stays on while it exists.
		surfaceView.setZOrderMediaOverlay(true);
		holder = surfaceView.getHolder();
		holder.setFormat(PixelFormat.TRANSLUCENT);
		holder.setKeepScreenOn(true);
		// Registering this callback is what leads to playback, since the player is built only in
		// surfaceCreated.
		holder.addCallback(this);
	}
	
	/**
	 * add the videoPlayerView4ali to the VideoPlayer layout
	 */
	protected void showVideoPlayer4ali() {
		
		// Clearing first keeps a repeated call from adding the same inflated view twice, which
		// would fail because it already has a parent.
		this.removeAllViews();
		
		this.addView(videoPlayerView4ali);
	}
	
	/**
	 * videoPlayerView4ali dismiss
	 */
	protected void dismiss() {
		
		LOG.d(TAG, "onDestroy called");
		
		// Afterwards mMediaPlayer is null and both readiness flags are false.
		releaseMediaPlayer();
		
		doCleanUp();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		LOG.d(TAG, "onTouchEvent");
		// ACTION_DOWN shows the overlay and cancels any pending hide; ACTION_UP schedules a new
		// one. Returning true consumes the DOWN, so the matching UP is delivered here.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			touchOnScreen = true;
			mHandler.sendEmptyMessage(MSG_HIDE_CONTROL_CANCEL);
			showContralView();
			break;

		case MotionEvent.ACTION_UP:
			
			touchOnScreen = false;
			mHandler.sendEmptyMessage(MSG_HIDE_CONTROL);
			break;
		}
		
		return true;
	}

	private void initMediaPlayer(){
		
		LOG.d(TAG, "initMediaPlayer");
		
		// A player kept after onError's reset is reused; only a missing one is created.
		if(mMediaPlayer == null)
			mMediaPlayer = new MediaPlayer();
		
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnVideoSizeChangedListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnSeekCompleteListener(this);

		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// The display needs the surface, so this runs from surfaceCreated, and videoPath must be
		// set before then.
		mMediaPlayer.setDisplay(holder);

		try {
			mMediaPlayer.setDataSource(videoPath);
			
			// Any failure is only logged. The player then stays unprepared, so playback never
			// starts and the play button does nothing.
			mMediaPlayer.prepare();

		} catch (IllegalArgumentException e) {
			
			LOG.e(TAG, e.getMessage());
		} catch (SecurityException e) {
			
			LOG.e(TAG, e.getMessage());
		} catch (IllegalStateException e) {
			
			LOG.e(TAG, e.getMessage());
		} catch (IOException e) {

			LOG.e(TAG, e.getMessage());
		}
	}
	
	

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		
		LOG.d(TAG, "surfaceDestroyed");

		// Order matters: the pending hide is cancelled and the controls shown before the player is
		// released. Only a prepared player is stopped. After release mMediaPlayer is null, so
		// surfaceCreated builds a new one.
		mHandler.sendEmptyMessage(MSG_HIDE_CONTROL_CANCEL);
		if (mIsVideoReadyToBePlayed)
			mMediaPlayer.stop();
		showContralView();

		releaseMediaPlayer();

		doCleanUp();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		
		LOG.d(TAG, "surfaceCreated");
		initMediaPlayer();
	}

	public void onCompletion(MediaPlayer mp) {
		
		LOG.d(TAG, "onCompletion");
		// A recorded error position is restored and cleared, and the overlay is left showing with
		// the play icon.
		if(errorPoint != 0){

			mMediaPlayer.seekTo(errorPoint);
			errorPoint = 0;
		}

		controlBtn4ali.setImageResource(KaKaR.drawable.kaka_ali_btn_player_play);
	
		showContralView();
	}

	public void onPrepared(MediaPlayer mp) {
		
		LOG.d(TAG, "onPrepared");
		mIsVideoReadyToBePlayed = true;
		// Whichever of this and onVideoSizeChanged arrives second starts playback.
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		
		LOG.d(TAG, "onVideoSizeChanged");

		// Zero dimensions, as reported when there is no video track, leave the size unknown and so
		// keep playback from starting.
		if (width == 0 || height == 0) {
			
			LOG.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
			return;
		}
		mIsVideoSizeKnown = true;
		videoDuration = mMediaPlayer.getDuration();

		timeline4ali.setMax(videoDuration);
		// Total time is shown in whole seconds with a floor of one second: 125000 ms shows 02:05,
		// and 400 ms shows 00:01 rather than 00:00.
		timeTotal4ali.setText(DateUtils.formatElapsedTime((videoDuration > 1000 ? videoDuration : 1000) / 1000));
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		
		LOG.d(TAG, "onError");

		// The errored player is reset to idle so it can be prepared again. Returning false lets
		// MediaPlayer go on to call onCompletion for this error.
		mMediaPlayer.reset();
		mIsVideoReadyToBePlayed = false;
		initMediaPlayer();
		return false;
	}

	public void onSeekComplete(MediaPlayer mp) {

	}

	public void onClick(View v) {

		int id = v.getId();

		if (id == KaKaR.id.kaka_ali_btn_back) {
			//点击返回
			KaKaActivity.showShareDialog(videoPath);
			
		} else if (id == KaKaR.id.kaka_ali_btn_player_control) {
			//切换播放和暂停
			if (mMediaPlayer != null && mIsVideoReadyToBePlayed) {
				
				// Pausing leaves the overlay up, sends the timeline message so the shown position
				// is refreshed at once, and schedules no hide. Resuming goes through
				// startVideoPlayback.
				if (mMediaPlayer.isPlaying()) {
					
					mMediaPlayer.pause();
					controlBtn4ali.setImageResource(KaKaR.drawable.kaka_ali_btn_player_play);
					showContralView();
					mHandler.sendEmptyMessage(MSG_UPDATE_TIMELINE);
				}else{
					
					startVideoPlayback();
				}
			}
		}
	}

	private void releaseMediaPlayer() {
		
		LOG.d(TAG, "releaseMediaPlayer");

		if (mMediaPlayer != null) {
			
			mMediaPlayer.release();
			// Nulling the field lets initMediaPlayer create a fresh player and makes the null
			// checks elsewhere skip it.
			mMediaPlayer = null;
		}
	}

	private void doCleanUp() {
		
		LOG.d(TAG, "doCleanUp");

		mHandler.sendEmptyMessage(MSG_HIDE_CONTROL_CANCEL);
		// The next player must report both prepared and sized again before it starts.
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}

	private void startVideoPlayback() {
		
		LOG.d(TAG, "startVideoPlayback");
		
		// Cancelling the old hide first and scheduling a new one after start gives the overlay a
		// full three seconds from each start.
		mHandler.sendEmptyMessage(MSG_HIDE_CONTROL_CANCEL);
		mHandler.sendEmptyMessage(MSG_UPDATE_TIMELINE);

		mMediaPlayer.start();
		controlBtn4ali.setImageResource(KaKaR.drawable.kaka_ali_btn_player_pause);

		mHandler.sendEmptyMessage(MSG_HIDE_CONTROL);
	}

	private void showContralView() {

		titleLayout4ali.setVisibility(View.VISIBLE);
		controlLayout4ali.setVisibility(View.VISIBLE);
	}

	private void hideContralView() {

		titleLayout4ali.setVisibility(View.INVISIBLE);
		controlLayout4ali.setVisibility(View.INVISIBLE);
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		
		LOG.d(TAG, "onStartTrackingTouch");
		
		// Setting the flag stops the timeline loop at its next tick, so it does not move the thumb
		// during the drag. The seek is guarded because the player may be null or unprepared here.
		touchOnTimeline = true;
		mHandler.sendEmptyMessage(MSG_HIDE_CONTROL_CANCEL);
		try{
			mMediaPlayer.seekTo(timeline4ali.getProgress());
		}catch(Exception e){

		}
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// Only user drags move a prepared player. setProgress calls from the update loop arrive
		// with fromUser false.
		if(touchOnTimeline && fromUser && mIsVideoReadyToBePlayed){

			mMediaPlayer.seekTo(progress);
			timeLast4ali.setText(DateUtils.formatElapsedTime(progress/1000));
		}
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		
		LOG.d(TAG, "onStopTrackingTouch");
		
		// Clearing the flag before sending restarts the timeline loop, which stopped during the
		// drag. The overlay is then scheduled to hide.
		touchOnTimeline = false;
		
		mHandler.sendEmptyMessage(MSG_UPDATE_TIMELINE);
		mHandler.sendEmptyMessage(MSG_HIDE_CONTROL);
	}
		
	/**
	 * Moves the seek bar and elapsed label to the player's position and returns it in
	 * milliseconds. Without a prepared player it returns 0 and leaves the views unchanged.
	 */
	private int setOverlayProgress() {
		int time = 0;
		if (mMediaPlayer != null && mIsVideoReadyToBePlayed) {
			
			time = mMediaPlayer.getCurrentPosition();
			timeline4ali.setProgress(time);
			timeLast4ali.setText(DateUtils.formatElapsedTime(time/1000));
		}

		return time;
	}
	
	private boolean isPlaying(){
		boolean isPlaying = false;
		try{
			// Any exception, such as from a null or released player, counts as not playing, so a
			// hide task that outlives the player leaves the overlay alone.
			isPlaying = mMediaPlayer.isPlaying();
		}catch(Exception e){
		}
		return isPlaying;
	}

	protected void setVideoPath(String path) {
		this.videoPath = path;
	}
	
	private Runnable getHideRunnable() {
		return new Runnable(){
			public void run() {
				try {
					// Sleeps on the pool thread; only the view change is posted back to the UI
					// thread.
					Thread.sleep(3000);
					mActivity.runOnUiThread(new Runnable(){

						public void run() {
							
							// Hides only while playing, and not when the screen and the timeline
							// are both being touched.
							if(isPlaying() && ((!touchOnScreen) || (!touchOnTimeline))) {
								hideContralView();
							}
						}

					});
				} catch (InterruptedException e) {
					e.printStackTrace();
					LOG.d(TAG, "HideRunnable InterruptedException : " + e.getMessage());
				}
			}
		};
	}

	public boolean onTouch(View v, MotionEvent event) {
		Utils.getInstance().onTouch(v, event);
		// Calls LinearLayout's handler, not this class's override, so button touches neither show
		// the overlay nor schedule a hide.
		return super.onTouchEvent(event);
	}

	/**
	 * clear the video path and duration
	 */
	protected void reset() {
		// The player and its flags are left as they are; the path is read again only when
		// initMediaPlayer next runs.
		videoPath = null;
		videoDuration = 0;
	}
}
