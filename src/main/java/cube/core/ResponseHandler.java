package cube.core;

import org.json.JSONObject;

/**
 * Receives the HTTP status and the parsed body. The body is null unless the status is 200 and it
 * parses as JSON. The status is -1 when no response was read.
 */
public interface ResponseHandler {

	public void onResponse(int code, JSONObject response);
}
