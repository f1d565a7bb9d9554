/* Small replacement of the cellcloud talk library, written for this project: the content of one line on a talk connection. A line is one JSON object: an ActionDialect
 * is {"cellet":..., "action":..., "params":{...}}, a ChunkDialect {"cellet":..., "chunk":{...}}.
 * TalkService adds and reads "cellet"; the rest is made and read here. */
package net.cellcloud.talk.dialect;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Dialect {

    public abstract JSONObject toJSON() throws JSONException;

    public static Dialect fromJSON(JSONObject json) throws JSONException {
        if (json.has("chunk")) {
            return ChunkDialect.fromChunkJSON(json.getJSONObject("chunk"));
        }
        ActionDialect dialect = new ActionDialect();
        dialect.setAction(json.getString("action"));
        JSONObject params = json.optJSONObject("params");
        if (null != params) {
            dialect.params = params;
        }
        return dialect;
    }
}
