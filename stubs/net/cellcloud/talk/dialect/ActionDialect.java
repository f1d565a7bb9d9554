/* Small replacement of the cellcloud talk library, written for this project: an action with named parameters (strings, numbers or JSON objects). */
package net.cellcloud.talk.dialect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionDialect extends Dialect {

    private String action = null;
    JSONObject params = new JSONObject();

    public ActionDialect() {
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return this.action;
    }

    public void appendParam(String name, String value) {
        this.put(name, value);
    }

    public void appendParam(String name, JSONObject value) {
        this.put(name, value);
    }

    public void appendParam(String name, long value) {
        this.put(name, value);
    }

    private void put(String name, Object value) {
        try {
            this.params.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Null when the parameter is absent; a JSON object or number is given as its JSON text. */
    public String getParamAsString(String name) {
        return this.params.isNull(name) ? null : this.params.opt(name).toString();
    }

    /** A parameter sent as JSON text is parsed; an absent one throws. */
    public JSONObject getParamAsJSON(String name) throws JSONException {
        Object value = this.params.get(name);
        return value instanceof JSONObject ? (JSONObject) value : new JSONObject(value.toString());
    }

    public List<String> getParamNames() {
        List<String> names = new ArrayList<String>();
        Iterator<String> it = this.params.keys();
        while (it.hasNext()) {
            names.add(it.next());
        }
        return names;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("action", this.action);
        json.put("params", this.params);
        return json;
    }
}
