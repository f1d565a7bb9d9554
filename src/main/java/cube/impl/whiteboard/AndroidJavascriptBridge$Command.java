/*
 * Holds one command sent to JavaScript. It carries a serial taken from the bridge, a command name,
 * a Bundle of parameters and an optional callback. toString turns the command into JSON text for
 * the page, and release clears every field.
 */
package cube.impl.whiteboard;

import android.os.Bundle;

import cube.utils.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

class AndroidJavascriptBridge$Command {

    final AndroidJavascriptBridge bridge;
    long serial;
    String cmd;
    Bundle params;
    AndroidJavascriptBridge$Callback callback;

    public AndroidJavascriptBridge$Command(AndroidJavascriptBridge bridge) {
        super();
        this.bridge = bridge;
        this.serial = AndroidJavascriptBridge.getSerial();
    }

    public AndroidJavascriptBridge$Command(AndroidJavascriptBridge bridge, String cmd, Bundle params, AndroidJavascriptBridge$Callback callback) {
        this(bridge);
        this.cmd = cmd;
        this.params = params;
        this.callback = callback;
    }

    public void release() {
        this.serial = 0;
        this.cmd = null;
        this.params = null;
        this.callback = null;
    }

    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", this.cmd);
            json.put("serial", this.serial);
            // If a put throws, the stack trace is printed and the JSON built so far is returned,
            // which may lack params.
            json.put("params", JSONUtil.bundleToJSON(this.params));
        } catch(JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }
}
