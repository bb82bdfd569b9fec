/*
 * Callbacks for a byte-array request: start, progress, success with the body, or failure.
 */
package unnamed;

public interface ByteResponseHandler {
	abstract public void onStart();
	abstract public void onSuccess(int statusCode, byte[] responseBody);
	abstract public void onFailure(int statusCode, String message);
	abstract public void onProgress(long total, long current);
}
