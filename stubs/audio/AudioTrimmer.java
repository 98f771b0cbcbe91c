// Stand-in for the FFmpeg wrapper's audio trimmer (audio.AudioTrimmer), whose native libraries are
// not served. It cuts through Debian's `ffmpeg` run by the Jni.FFmpegCmd stand-in, on a background
// thread, and reports progress (0..1), success or failure to the listener from that thread.
package audio;

import Jni.FFmpegCmd;
import VideoHandle.OnEditorListener;

import java.util.ArrayList;
import java.util.List;

public class AudioTrimmer {

	public static class Output {
		public String path;

		public Output(String path) {
			this.path = path;
		}
	}

	/**
	 * Copies request.path to output.path without re-encoding; with request.trim set, only
	 * request.duration seconds from request.startTime.
	 */
	public static void trim(TrimRequest request, Output output, final TrimListener listener) {
		final List<String> cmd = new ArrayList<>();
		cmd.add("ffmpeg");
		cmd.add("-y");
		if (request.trim) {
			cmd.add("-ss");
			cmd.add(String.valueOf(request.startTime));
			cmd.add("-t");
			cmd.add(String.valueOf(request.duration));
			cmd.add("-accurate_seek");
		}
		cmd.add("-i");
		cmd.add(request.path);
		cmd.add("-vn");
		cmd.add("-acodec");
		cmd.add("copy");
		cmd.add(output.path);
		final long durationUs = request.trim ? (long) (request.duration * 1000000L) : 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				FFmpegCmd.exec(cmd.toArray(new String[0]), durationUs, new OnEditorListener() {
					@Override
					public void onSuccess() {
						listener.onSuccess();
					}

					@Override
					public void onFailure() {
						listener.onFailure();
					}

					@Override
					public void onProgress(float progress) {
						listener.onProgress(progress);
					}
				});
			}
		}, "AudioTrimmer").start();
	}
}
