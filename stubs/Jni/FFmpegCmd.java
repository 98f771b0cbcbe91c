// Stand-in for the FFmpeg wrapper's Jni.FFmpegCmd (EpMedia), whose native libraries are not served.
// It runs Debian's `ffmpeg` as a process on the arguments given, on the calling thread as the real
// call does, and reports progress from ffmpeg's "time=" output against the duration (microseconds).
package Jni;

import VideoHandle.OnEditorListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegCmd {

	private static final Pattern TIME = Pattern.compile("time=\\s*(-?)(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

	/**
	 * Runs ffmpeg with cmds as its arguments (a leading "ffmpeg" is the program name) and blocks until
	 * it exits. Exit code 0 reports onSuccess, anything else (or no ffmpeg at all) onFailure.
	 */
	public static void exec(String[] cmds, long duration, OnEditorListener listener) {
		List<String> args = new ArrayList<>();
		args.add("ffmpeg");
		for (int i = 0; i < cmds.length; i++) {
			if (i == 0 && "ffmpeg".equals(cmds[i])) continue;
			args.add(cmds[i]);
		}
		int exit;
		try {
			ProcessBuilder pb = new ProcessBuilder(args);
			pb.redirectErrorStream(true);
			pb.redirectInput(ProcessBuilder.Redirect.from(new java.io.File("/dev/null")));
			Process process = pb.start();
			readProgress(process.getInputStream(), duration, listener);
			exit = process.waitFor();
		} catch (IOException e) {
			exit = -1;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			exit = -1;
		}
		if (listener == null) return;
		if (exit == 0) {
			listener.onProgress(1f);
			listener.onSuccess();
		} else {
			listener.onFailure();
		}
	}

	private static void readProgress(InputStream in, long duration, OnEditorListener listener) throws IOException {
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\r' || c == '\n') {
				report(line, duration, listener);
				line.setLength(0);
			} else {
				line.append((char) c);
			}
		}
		report(line, duration, listener);
	}

	private static void report(CharSequence line, long duration, OnEditorListener listener) {
		if (listener == null || duration <= 0) return;
		Matcher m = TIME.matcher(line);
		if (!m.find() || !m.group(1).isEmpty()) return;
		double seconds = Integer.parseInt(m.group(2)) * 3600 + Integer.parseInt(m.group(3)) * 60
				+ Double.parseDouble(m.group(4));
		listener.onProgress((float) Math.min(1.0, seconds / (duration / 1000000.0)));
	}
}
