/*
 * Carries commands both ways between Java and JavaScript in a WebView through one injected
 * interface object. Java queues a command with enqueueCommand, which gives it a process-wide
 * serial; JavaScript pulls the whole queue as text with getCommands and later reports each outcome
 * with setResult. setResult looks the serial up in pendingCalls and fires the stored callback.
 * JavaScript calls into Java with require, which dispatches to a handler added by registerHandler
 * and returns its value synchronously. Both pending collections are read and replaced under the
 * bridge's own lock.
 */
package cube.core;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge between Java and JavaScript running in a WebView.
 */
class JsBridge {

    /**
     * JavaScript must reach the bridge through this global name, because the constructor registers
     * the interface under it.
     */
    private static final String BRIDGE_NAME = "__AndroidJavascriptBridge__";

    /**
     * Shared by every bridge instance; nextSerial increments it under the class lock, so the first
     * serial handed out is 1 and none repeats within the process.
     */
    private static long serialCounter = 0;

    public static interface JsRequestHandler {

        Object handle(JSONObject params);
    }

    ;

    public interface JsResultCallback {

        void onResult(JSONObject result, String command, Bundle params);
    }

    ;

    /**
     * One Java-to-JavaScript command; the same object sits in both pending collections until
     * JavaScript fetches it and later reports its result.
     */
    class PendingCommand {

        long serial;
        String command;
        Bundle params;
        JsResultCallback callback;

        public PendingCommand() {
            this.serial = nextSerial();
        }

        public PendingCommand(String command, Bundle params, JsResultCallback callback) {
            this();
            this.command = command;
            this.params = params;
            this.callback = callback;
        }

        /**
         * Called once the result has been handled, so the finished entry no longer holds the
         * params or the callback.
         */
        public void reset() {
            this.serial = 0;
            this.command = null;
            this.params = null;
            this.callback = null;
        }

        /**
         * Serializes as a JSON object with cmd, serial and params keys; since ArrayList.toString
         * wraps elements in brackets separated by commas, a fetched list of these reads as a JSON
         * array. A JSONException is only printed, leaving whatever keys were already added.
         */
        @Override
        public String toString() {
            JSONObject o = new JSONObject();
            try {
                o.put("cmd", this.command);
                o.put("serial", this.serial);
                o.put("params", BundleJson.bundleToJson(this.params));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return o.toString();
        }
    }

    ;

    /**
     * commands from java to javascript
     */
    private HashMap<Long, PendingCommand> pendingCalls = new HashMap<>();
    /**
     * Commands not yet fetched by JavaScript; pendingCalls above holds the same objects keyed by
     * serial until setResult removes them.
     */
    private ArrayList<PendingCommand> pendingCommands = new ArrayList<>();
    /**
     * commands from javascript to java
     */
    private HashMap<String, JsRequestHandler> handlers = new HashMap<>();


    public JsBridge(WebView webview) {
        webview.addJavascriptInterface(new JsInterface(), BRIDGE_NAME);
    }

    private static long nextSerial() {
        synchronized (JsBridge.class) {
            return ++serialCounter;
        }
    }

    /**
     * Adds to both collections in one locked step, so getCommands can never hand out a command
     * whose serial is not yet awaiting a result.
     */
    public void enqueueCommand(String command, Bundle params, JsResultCallback callback) {
        PendingCommand pc = new PendingCommand(command, params, callback);
        synchronized (this) {
            pendingCalls.put(pc.serial, pc);
            pendingCommands.add(pc);
        }
    }

    public void registerHandler(String command, JsRequestHandler handler) {
        this.handlers.put(command, handler);
    }

    class JsInterface {

        @JavascriptInterface
        public String getCommands() {
            ArrayList<PendingCommand> list;
            // Swaps in a fresh list under the lock, so commands enqueued while the old list is
            // being serialized land in the next fetch instead of being lost.
            synchronized (JsBridge.this) {
                list = pendingCommands;
                pendingCommands = new ArrayList<>();
            }
            String s = list.toString();
            list.clear();
            return s;
        }

        /**
         * Returns the handler's value unchanged, or null when no handler matches the command or
         * params is not valid JSON; the handler runs on the thread that calls into the interface.
         */
        @JavascriptInterface
        public Object require(String command, String params) {
            JsRequestHandler h = handlers.get(command);
            if (h != null) {
                JSONObject json;
                try {
                    json = new JSONObject(params);
                    return h.handle(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * The serial is removed first, so a duplicate or unknown serial is ignored. The callback
         * runs only when result is non-empty, and receives null if that text is not valid JSON.
         * Example: setResult(7, "") drops command 7 without calling back.
         */
        @JavascriptInterface
        public void setResult(long serial, String result) {
            PendingCommand pc;
            synchronized (JsBridge.this) {
                pc = pendingCalls.remove(serial);
            }
            if (pc != null) {
                if (pc.callback != null) {
                    JSONObject res = null;
                    if (result != null && !result.isEmpty()) {
                        try {
                            res = new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        pc.callback.onResult(res, pc.command, pc.params);
                    }
                }
                pc.reset();
            }
        }
    }

    ;
}
