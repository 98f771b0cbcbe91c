package com.bramerel.animation.video.editor.effects.util;

import a.e_2;

/**
 * Same relay as the anonymous callback in runCommand. It reads the executor's activity and
 * listener when each event arrives, so listener changes apply to pending events.
 */
public final	class FfmpegCallback implements e_2 {
	final FfmpegExecutor executor;

	public FfmpegCallback(FfmpegExecutor ffmpegExecutor) {
		this.executor = ffmpegExecutor;
	}

	@Override
	public final void a() {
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
	public final void a(final float f) {
		executor.activity.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				if (executor.listener != null) {
					executor.listener.onProgress(f);
				}
			}
		});
	}

	@Override
	public final void b() {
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
