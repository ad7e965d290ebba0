/*
 * Records microphone audio to AMR-NB files in the voice directory and reports a smoothed input
 * level. start prepares and starts a recorder; stop releases it and returns the file path, which
 * stays null if start failed. getAmplitude and getAmplitudeEMA read the live recorder and return 0
 * when there is none.
 */
package net.eltatra.doctor.utils;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

import net.eltatra.doctor.manager.DirectoryManager;

/**
 * 
 * 录音设备
 * 
 */
public class SoundMeter {
	private CommonsLog logger = CommonsLog.getLog(getClass());

	private MediaRecorder mRecorder = null;
	private double mEMA = 0.0;
	static private final double EMA_FILTER = 0.6;
	private String finalpath = null;
	/**
	 * Changed only through setRecording; start and stop leave it alone.
	 */
	private boolean isRecording = false;

	public boolean isRecording() {
		return isRecording;
	}

	public void setRecording(boolean isRecording) {
		this.isRecording = isRecording;
	}

	public void start(String name) {
		// Reset first, so a failed prepare or start makes stop return null.
		finalpath = null;
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
		}
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		String file = DirectoryManager.getDirectory(DirectoryManager.DIR.VOICE) + File.separator + name;
		mRecorder.setOutputFile(file);

		try {
			mRecorder.prepare();
			mRecorder.start();
			// Smoothing restarts from zero for each recording.
			mEMA = 0.0;
			logger.info("录音成功:" + file);
			finalpath = file;
		} catch (IllegalStateException e) {
			logger.error("录音状态错误", e);
		} catch (IOException e) {
			logger.error("录音输入输出错误", e);
		}
	}

	public String stop() {
		if (mRecorder != null) {
			try {
				// stop() can throw if nothing was captured. The recorder is released and dropped
				// either way, so the next start creates a new one.
				mRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mRecorder.release();
			}
			mRecorder = null;
		}
		return finalpath;
	}

	public double getAmplitude() {
		if (mRecorder != null) {
			// The highest amplitude since the previous call, scaled down by 2700; for example,
			// 13500 gives 5.0.
			return (mRecorder.getMaxAmplitude() / 2700.0);
		}
		return 0;
	}

	public double getAmplitudeEMA() {
		double amp = getAmplitude();
		// Weights the new reading by 0.6 and the previous average by 0.4. Starting from 0, two
		// readings of 5 give 3.0 and then 4.2.
		mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
		return mEMA;
	}

}
