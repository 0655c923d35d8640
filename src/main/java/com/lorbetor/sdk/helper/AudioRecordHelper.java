/*
 * Records microphone audio to KaKaActivity.audioPath as mono AMR-NB in a 3GPP file, sampled at
 * 8000 Hz. All callers share one static MediaRecorder and the isRunning flag. audiorecordStart
 * does nothing while a recording is flagged as running. audiorecordStop releases the recorder,
 * clears the flag, and returns false when nothing was running.
 */
package com.lorbetor.sdk.helper;

import android.media.MediaRecorder;

import com.lorbetor.sdk.activity.KaKaActivity;
import com.lorbetor.sdk.utils.LOG;
import com.lorbetor.sdk.utils.Utils;

public class AudioRecordHelper {
	private static final String TAG = "AudioRecordHelper";

	private static AudioRecordHelper instance;
	private static MediaRecorder mMediaRecorder;
	private static boolean isRunning = false;

	public static AudioRecordHelper getInstance() {
		if (instance == null) {
			instance = new AudioRecordHelper();
		}
		return instance;
	}

	public void audiorecordStart() {
		
		if (isRunning) {
			return;
		} else {
			// The flag is set before setup, so if setup throws it stays set and later starts are
			// ignored until audiorecordStop runs.
			isRunning = true;
		}
			
		LOG.d(TAG, "audiorecordStart");

		try {
			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); // 设置录音的音频编码为amr
			mMediaRecorder.setAudioEncodingBitRate(12800);
			mMediaRecorder.setAudioSamplingRate(8000);
			mMediaRecorder.setAudioChannels(1);

			mMediaRecorder.setOutputFile(KaKaActivity.audioPath);
			LOG.d(TAG, "AudioRecord prepare Start   " + Utils.getCurTime());
			// prepare has to come after every setter and before start, because MediaRecorder
			// rejects the setters once it is prepared.
			mMediaRecorder.prepare();
			LOG.d(TAG, "AudioRecord prepare End   " + Utils.getCurTime());
			mMediaRecorder.start();
			LOG.d(TAG, "AudioRecord start End   " + Utils.getCurTime());

		} catch (Exception e) {
			LOG.e(TAG, "audiorecord: " + e.toString());
		}
	}

	public boolean audiorecordStop() {
		boolean bRet = false;
		LOG.d(TAG, "audiorecordStop()");
		
		if (isRunning) {
			isRunning = false;
		} else {
			return bRet;
		}

		try {
			// stop throws when no valid audio was captured, and catching that here lets reset and
			// release still run.
			try {
				mMediaRecorder.stop();
			} catch (Exception e) {
				LOG.d(TAG, "error when stop MediaRecorder");
			}
			
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
			
			bRet = true;
		} catch (IllegalStateException e) {
			LOG.e(TAG, "stop: " + e.toString());
			mMediaRecorder = null;
		}
		
		return bRet;
	}

}
