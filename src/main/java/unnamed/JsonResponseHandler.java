/*
 * Delivers a parsed JSON object on success, or a status and message.
 */
package unnamed;

import org.json.JSONObject;

public interface JsonResponseHandler
{
	abstract public void onSuccess(int statusCode, JSONObject response);
	abstract public void onFailure(int statusCode, String message);
}
