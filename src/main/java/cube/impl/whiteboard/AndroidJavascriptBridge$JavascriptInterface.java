/*
 * Exposes three methods to page JavaScript through the WebView JavascriptInterface annotation. The
 * page drains the bridge's queued commands with getCommands and calls registered Java functions by
 * name with require. It reports a command's outcome with setResult, which takes the command out of
 * the bridge's commandMap by serial, runs its callback and releases it.
 */
package cube.impl.whiteboard;

import android.webkit.JavascriptInterface;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class AndroidJavascriptBridge$JavascriptInterface {

    final AndroidJavascriptBridge bridge;

    AndroidJavascriptBridge$JavascriptInterface(AndroidJavascriptBridge bridge) {
        super();
        this.bridge = bridge;
    }

    @JavascriptInterface
    public String getCommands() {
        ArrayList queue = this.bridge.commandQueue;
        // A fresh list is installed before serializing, so commands queued meanwhile go to the new
        // list instead of being cleared.
        this.bridge.commandQueue = new ArrayList();
        String commands = queue.toString();
        queue.clear();

        return commands;
    }

    @JavascriptInterface
    public Object require(String name, String params) {
        Object result = null;
        AndroidJavascriptBridge$Function function = (AndroidJavascriptBridge$Function) this.bridge.javaMethodMap.get(name);
        if(function != null) {
            try {
                result = function.execute(new JSONObject(params));
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @JavascriptInterface
    public void setResult(long serial, String result) {
        AndroidJavascriptBridge$Command command = (AndroidJavascriptBridge$Command) this.bridge.commandMap.remove(Long.valueOf(serial));
        if(command != null) {
            // The callback runs only for a non-empty result. If parsing fails, it receives a null
            // JSONObject; the command is released either way.
            if((command.callback != null) && (result != null) && (!result.isEmpty())) {
                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                } catch(JSONException e) {
                    e.printStackTrace();
                }

                command.callback.onComplate(json, command.cmd, command.params);
            }

            command.release();
        }
    }
}
