package com.bramerel.animation.video.editor.effects.util;

import VideoHandle.OnEditorListener;

/**
 * The relay runCommand hands to FFmpegCmd. It reads the executor's activity and
 * listener when each event arrives, so listener changes apply to pending events.
 */
public final	class FfmpegCallback implements OnEditorListener {
	final FfmpegExecutor executor;

	public FfmpegCallback(FfmpegExecutor ffmpegExecutor) {
		this.executor = ffmpegExecutor;
	}

	@Override
	public final void onSuccess() {
		executor.activity.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				if (executor.listener != null) {
					executor.listener.onFinish();
				}
			}
		});
	}

	@Override
	public final void onProgress(final float progress) {
		executor.activity.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				if (executor.listener != null) {
					executor.listener.onProgress(progress);
				}
			}
		});
	}

	@Override
	public final void onFailure() {
		executor.activity.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				if (executor.listener != null) {
					executor.listener.onError();
				}
			}
		});
	}
}
