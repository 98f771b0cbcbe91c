package com.bramerel.animation.video.editor.effects.util;

import Jni.FFmpegCmd;

import a.e_2;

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
		void onProgress(float f);
		void onError();
	}

	public FfmpegExecutor(Activity a) {
		this.activity = a;
	}

	public final void runCommand(String[] cmd, long videoDuration, final ProgressListener progressListener) {
		// listener is a field read when each event runs. A later runCommand replaces the listener
		// for a command still running, and a null listener drops events.
		this.listener = progressListener;
		FFmpegCmd.exec(cmd, videoDuration, new e_2() {
			@Override
			public final void a() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public final void run() {
						if (listener != null) {
							listener.onFinish();
						}
					}
				});
			}

			@Override
			public final void a(final float f) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public final void run() {
						if (listener != null) {
							listener.onProgress(f);
						}
					}
				});
			}

			@Override
			public final void b() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public final void run() {
						if (listener != null) {
							listener.onError();
						}
					}
				});
			}
		});
	}
}
