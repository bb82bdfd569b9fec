/*
 * Delivers the response text on success, or a status and message.
 */
package unnamed;

public interface StringResponseHandler {
	abstract public void onSuccess(int statusCode, String response);
	abstract public void onFailure(int statusCode, String message);
}
