/*
 * A Java function that JavaScript can call by name, given JSON parameters.
 */
package cube.impl.whiteboard;

import org.json.JSONObject;

public interface AndroidJavascriptBridge$Function {
    Object execute(JSONObject params);
}
