/*
 * A static facade that drives screen recording: it keeps the host Activity, the output file paths
 * and one KaKaDialog, and routes float-view and dialog work through a Handler created in init.
 * init must run before any other method, because the other methods dereference mHandler or
 * mKaKaDialog without creating them. Recording is started and stopped through the audio and timed
 * video helpers, with isRunning as the guard. Once the encoding view is shown, a task on the
 * single-thread pool polls for finalVideoPath, saves a thumbnail and posts the share dialog.
 * isRunning and isCancel are shared by that pool thread and the caller's thread, and the task
 * checks both.
 */
package com.lorbetor.sdk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorbetor.sdk.floatsystem.KaKaFloatWindowService;
import com.lorbetor.sdk.helper.ApplicationWrapper;
import com.lorbetor.sdk.helper.AudioRecordHelper;
import com.lorbetor.sdk.helper.FileHelper;
import com.lorbetor.sdk.helper.ImageHelper;
import com.lorbetor.sdk.helper.KaKaRHelper;
import com.lorbetor.sdk.helper.ScreenWrapper;
import com.lorbetor.sdk.helper.TimerVideoRecordHelper;
import com.lorbetor.sdk.utils.LOG;
import com.lorbetor.sdk.utils.StatisticsLog;
import com.lorbetor.sdk.utils.Utils;
import com.lorbetor.sdk.view.KaKaDialog;

import java.io.File;

public class KaKaActivity {
	private static final String TAG = "KaKaActivity";

	public static final String SDK_VERSION = "sdk_version";

	private static final int MSG_FLOATVIEW_OPEN = 1;
	private static final int MSG_FLOATVIEW_CLOSE = 2;
	private static final int MSG_DIALOG_SHOW_ENCODING = 3;
	private static final int MSG_DIALOG_SHOW_SHARE = 4;
	private static final int MSG_DIALOG_SHOW_VIDEOPLAYER = 5;
	private static final int MSG_DIALOG_DISMISS = 6;

	public static final int SDK_MODE_FULL = 0;
	public static final int SDK_MODE_LITE = 1;

	/**
	 * isRunning is true between audioRecordStart and audioRecordStop or cancelAllTask. isCancel
	 * tells a polling wait task to give up.
	 */
	public static boolean isRunning = false;
	public static boolean isCancel = false;
	public static int sdkMode = SDK_MODE_FULL;

	/**
	 * The no-argument Handler binds to the Looper of the thread that calls init, so that thread
	 * must have a Looper. Every dialog and float-view change then runs on it.
	 */
	private static Handler mHandler;
	public static String audioPath;
	public static String videoPath;
	public static String shareVideoPath;
	public static String finalVideoPath;
	public static String tailVideoPath;
	/** 上传文件 */
	public static String uploadVideoPath;
	private static Activity appActivity;
	private static KaKaDialog mKaKaDialog;

	public static native String recordStart(String path);

	public static native String recordStop();

	public static native void addDL();

	public static native String readBuffer();

	public static native String recordPath(String path);

	public static native void recordCommMsg(int jnlog);

	private static String latestFilePath;

	public static void init(Activity activity) {
		LOG.d(TAG, "init()");
		if (!Utils.getInstance().canRecord()) {
			// This reports to the native side only when the device cannot record, and init carries
			// on either way.
			recordCommMsg(0);
		}
		appActivity = activity;
		KaKaRHelper.init(appActivity, KaKaR.class);
		ScreenWrapper.getInstance().init(appActivity);
		ApplicationWrapper.getInstance().init(appActivity);
		// initPATH fills the static paths and copies the tail clip before any recording method
		// uses them.
		initPATH();
		recordPath(FileHelper.EXPORT_FOLDER);

		// The dialog is built after KaKaRHelper.init has been handed the KaKaR class.
		mKaKaDialog = new KaKaDialog(appActivity);
		
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_FLOATVIEW_OPEN:
					LOG.d(TAG, "MSG_FLOATVIEW_OPEN");
					KaKaFloatWindowService.startFloatViewService();
					break;
				case MSG_FLOATVIEW_CLOSE:
					LOG.d(TAG, "MSG_FLOATVIEW_CLOSE");
					KaKaFloatWindowService.stopFloatViewService();
					break;
				case MSG_DIALOG_SHOW_ENCODING:
					LOG.d(TAG, "MSG_DIALOG_SHOW_ENCODING");
					if (mKaKaDialog != null) {
						mKaKaDialog.showEncodingView(msg.arg1);
						// The wait task is queued only after the encoding view has been asked to
						// show, and only when a dialog exists.
						wait4EncodingComplete();
					}
					break;
				 case MSG_DIALOG_SHOW_SHARE:
					LOG.d(TAG, "MSG_DIALOG_SHOW_SHARE");
					if (mKaKaDialog != null) {
						mKaKaDialog.setFilePath(msg.getData().getString("filePath"));
						mKaKaDialog.showSaveView();
					}
					break;
				case MSG_DIALOG_SHOW_VIDEOPLAYER:
					LOG.d(TAG, "MSG_DIALOG_SHOW_VIDEOPLAYER");
					mKaKaDialog.showVideoPlayer(msg.getData().getString("videoPath"));
					break;
				case MSG_DIALOG_DISMISS:
					LOG.d(TAG, "MSG_DIALOG_DISMISS");
					if (mKaKaDialog != null) {
						mKaKaDialog.dismiss();
					}
					break;
				}
			}

		};
	}

	private static void initPATH() {
		LOG.d(TAG, "initPATH");
		// Every path is a fixed name, so each recording overwrites the previous one unless
		// deleteTempFiles has renamed it away.
		videoPath = FileHelper.EXPORT_FOLDER + "kaka_record_video.mp4";
		audioPath = FileHelper.EXPORT_FOLDER + "kaka_record_audio.3gp";
		finalVideoPath = FileHelper.EXPORT_FOLDER + "kaka_record.mp4";
		shareVideoPath = FileHelper.EXPORT_FOLDER + "kaka_record_share.mp4";
		tailVideoPath = FileHelper.EXPORT_FOLDER_TMP + "kaka_record_tail.mp4";
		uploadVideoPath = FileHelper.EXPORT_FOLDER + "kaka_record_upload.mp4";
		// 创建tmp文件夹
		File dir = new File(FileHelper.EXPORT_FOLDER_TMP);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// 拷贝录屏尾视频到tmp文件夹
		File tailFile = new File(tailVideoPath);
		// The bundled tail clip is copied only when it is missing, so it survives between runs.
		if (!tailFile.exists()) {
			FileHelper.copyResFromSrc("/com/lorbetor/sdk/resource/kaka_record_tail.mp4", tailVideoPath);
		}
	}

	public static void openFloatView() {
		LOG.d(TAG, "showFloatView()");
		if (!Utils.getInstance().canRecord()) {
			LOG.d(TAG, "硬件过低，不能录屏。");
			return;
		}
		mHandler.sendEmptyMessage(MSG_FLOATVIEW_OPEN);
	}

	public static void closeFloatView() {
		LOG.d(TAG, "closeFloatView()");
		mHandler.sendEmptyMessage(MSG_FLOATVIEW_CLOSE);
	}

	public static void showShareDialog(String filePath) {
		LOG.d(TAG, "showSaveDialog(String filePath)  filePath = " + filePath);
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_DIALOG_SHOW_SHARE;
		Bundle data = new Bundle();
		data.putString("filePath", filePath);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	public static void showEncodingDialog(int recordType) {
		LOG.d(TAG, "showEncodingDialog()");
		// isCancel is cleared before the message is posted, so the wait task started by that
		// message does not quit because of an earlier cancel.
		isCancel = false;
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_DIALOG_SHOW_ENCODING;
		msg.arg1 = recordType;
		mHandler.sendMessage(msg);
	}

	public static void dismissDialog() {
		LOG.d(TAG, "dismissDialog()");
		cancelAllTask();
		mHandler.sendEmptyMessage(MSG_DIALOG_DISMISS);
	}

	public static void audioRecordStart(int fps) {
		// A second start while running does nothing. Leftover files from the last take are removed
		// before audio and timed video capture begin.
		if (!isRunning) {
			isRunning = true;
			isCancel = false;
			StatisticsLog.getInstance().add("sdk_sr_start");
			mKaKaDialog.reset();
			deleteTempFiles();
			AudioRecordHelper.getInstance().audiorecordStart();
			TimerVideoRecordHelper.getInstance().start(fps);
		}
	}

	public static void audioRecordStop() {
		if (isRunning) {
			// The video timer stops before audio recording stops, and isRunning drops only after
			// both.
			TimerVideoRecordHelper.getInstance().stop();
			AudioRecordHelper.getInstance().audiorecordStop();
			isRunning = false;
		}
	}

	public static void cancelAllTask() {
		LOG.d(TAG, "cancelAllTask");
		// Stays set, so a wait task still polling sees the cancel; showEncodingDialog and
		// audioRecordStart clear it for the next encoding wait.
		isCancel = true;
		isRunning = false;
		TimerVideoRecordHelper.getInstance().stop();
		AudioRecordHelper.getInstance().audiorecordStop();
		mKaKaDialog.cancelAllUploadTask();
		// shutdownNow interrupts the running wait task; its sleeps return on the interrupt.
		Utils.getInstance().getSingleThreadPool().shutdownNow();
		// deleteTempFiles runs before reset, so its isSaveFile check sees the dialog's state
		// before the reset.
		deleteTempFiles();
		mKaKaDialog.reset();
	}

	public static Activity getAppActivity() {
		return appActivity;
	}

	public static boolean isDialogShowing() {
		if (mKaKaDialog == null) {
			LOG.d(TAG, "null == mKaKaDialog");
			return false;
		}
		return mKaKaDialog.isShowing();
	}

	private static void wait4EncodingComplete() {
		LOG.d(TAG, "wait4EncodingComplete()");
		Utils.getInstance().getSingleThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The first check waits one second. After that, the task polls once a second
					// with no overall limit, leaving only on cancel, on a new recording
					// (isRunning), or on interrupt.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					LOG.e(TAG, e.getMessage());
					return;
				}
				File file = new File(finalVideoPath);
				while (!file.exists()) {
					if (isCancel || isRunning) {
						return;
					}
					LOG.d(TAG, "file NOT exists");
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						LOG.e(TAG, e.getMessage());
						return;
					}
				}
				// latestFilePath becomes EXPORT_FOLDER plus a new name from createFileName.
				// deleteTempFiles later renames the outputs to this path.
				setLatestFilePath(FileHelper.EXPORT_FOLDER + FileHelper.createFileName());
				// Old jpg files in the export folder are removed before the 360x240 thumbnail is
				// saved as a JPEG at quality 100.
				FileHelper.deleteLocalFileWithExt(FileHelper.EXPORT_FOLDER, "jpg");
				Bitmap bm = ImageHelper.getVideoThumbnail(finalVideoPath, 360, 240);
				Utils.getInstance().saveBitmap(bm, FileHelper.getThumbFilePath(finalVideoPath), false, Bitmap.CompressFormat.JPEG, 100);
				// The flags are checked again because making the thumbnail takes time, and a
				// cancel or a new recording may have happened meanwhile.
				if (!isCancel && !isRunning) {
					showShareDialog(finalVideoPath);
				}
			}
		});
	}

	/**
	 * 返回录屏文件存放路径
	 */
	public static String readSavePath() {
		return FileHelper.EXPORT_FOLDER;
	}

	/**
	 * 显示视频
	 */
	public static void showVideoPlayer(String videoPath) {
		LOG.d(TAG, "showVideoPlayer");
		Message msg = new Message();
		msg.what = MSG_DIALOG_SHOW_VIDEOPLAYER;
		Bundle data = new Bundle();
		data.putString("videoPath", videoPath);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	/**
	 * 埋点统计
	 */
	public static void statKaKaPoint(String key, int value) {
		LOG.d(TAG, "statPoint"
				+ ": k=" + key + " v=" + value);
		StatisticsLog.getInstance().add(key, value);
	}

	/**
	 * 删除临时文件
	 */
	public static void deleteTempFiles() {
		LOG.d(TAG, "deleteTempFiles");
		// When the dialog reports saving, all three outputs are renamed to the same
		// latestFilePath, and the media scan then registers that one path.
		if (mKaKaDialog.isSaveFile()) {
			FileHelper.renameFile(finalVideoPath, latestFilePath);
			FileHelper.renameFile(shareVideoPath, latestFilePath);
			FileHelper.renameFile(uploadVideoPath, latestFilePath);
			FileHelper.mediaScan(appActivity, latestFilePath);
		}
		// The deletes always run, so any output that was not renamed away is removed.
		FileHelper.deleteLocalFile(audioPath);
		FileHelper.deleteLocalFile(videoPath);
		FileHelper.deleteLocalFile(finalVideoPath);
		FileHelper.deleteLocalFile(shareVideoPath);
		FileHelper.deleteLocalFile(uploadVideoPath);
	}

	public static String getLatestFilePath() {
		// This stays null until a wait task has seen the final video.
		return latestFilePath;
	}

	public static void setLatestFilePath(String latestFilePath) {
		KaKaActivity.latestFilePath = latestFilePath;
	}

}
