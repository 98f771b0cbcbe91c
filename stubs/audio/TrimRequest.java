// Stand-in for the FFmpeg wrapper's trim request (audio.TrimRequest), which is not served by any
// reachable registry. Only the members the project uses: the source path, and, when trim is set,
// the start and length of the cut in seconds.
package audio;

public class TrimRequest {

	public String path;
	public boolean trim;
	public float startTime;
	public float duration;

	public TrimRequest(String path) {
		this.path = path;
	}
}
