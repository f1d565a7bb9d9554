/*
 * Callback that receives an integer code and a JSONObject payload.
 */
package cube.core;

import org.json.JSONObject;

public interface ResultListener {

    void onResult(int code, JSONObject data);
}
