package com.bramerel.animation.video.editor.effects.util;

import Jni.FFmpegCmd;

import android.app.Activity;

/**
 * Runs an FFmpeg command and relays finish, progress and error to the listener on the activity's
 * UI thread.
 */
public final	class FfmpegExecutor {

	public Activity activity;
	public ProgressListener listener;

	public interface ProgressListener {
		void onFinish();
		void onProgress(float progress);
		void onError();
	}

	public FfmpegExecutor(Activity activity) {
		this.activity = activity;
	}

	public final void runCommand(final String[] cmd, final long videoDuration, final ProgressListener progressListener) {
		// listener is a field read when each event runs. A later runCommand replaces the listener
		// for a command still running, and a null listener drops events.
		this.listener = progressListener;
		// FFmpegCmd.exec blocks until the command ends, so it runs on a worker thread; the callback
		// relays each event to the UI thread.
		new Thread(new Runnable() {
			@Override
			public final void run() {
				FFmpegCmd.exec(cmd, videoDuration, new FfmpegCallback(FfmpegExecutor.this));
			}
		}).start();
	}
}
