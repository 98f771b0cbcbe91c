// Stand-in for the listener of the FFmpeg wrapper (EpMedia's VideoHandle.OnEditorListener), which is not
// served by any reachable registry. Only the members the project calls.
package VideoHandle;

public interface OnEditorListener {
	void onSuccess();

	void onFailure();

	void onProgress(float progress);
}
