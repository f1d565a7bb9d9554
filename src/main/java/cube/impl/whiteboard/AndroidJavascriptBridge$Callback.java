/*
 * Receives a command's parsed JSON result along with its name and parameters.
 */
package cube.impl.whiteboard;

import android.os.Bundle;

import org.json.JSONObject;

public interface AndroidJavascriptBridge$Callback {

    void onComplate(JSONObject result, String cmd, Bundle params);
}
