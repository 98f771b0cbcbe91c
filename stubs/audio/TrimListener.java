// Stand-in for the FFmpeg wrapper's trim listener (audio.TrimListener), which is not served by any
// reachable registry. Only the members the project implements.
package audio;

public interface TrimListener {
	void onSuccess();

	void onProgress(float progress);

	void onFailure();
}
