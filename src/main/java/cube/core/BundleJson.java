/*
 * Converts an Android Bundle into a JSON object or its string form, keeping only entries whose
 * values are String, Boolean, Integer, Long or Double.
 */
package cube.core;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class BundleJson {

    public static String bundleToJsonString(Bundle data) throws JSONException {
        JSONObject object = bundleToJson(data);

        return object.toString();
    }

    public static JSONObject bundleToJson(Bundle data) throws JSONException{
        JSONObject json = new JSONObject();
        // A null or empty bundle yields an empty object, which bundleToJsonString turns into "{}".
        if (null == data || data.isEmpty()) {
            return json;
        }

        for (String key : data.keySet()) {
            Object value = data.get(key);

            // Values of any other type, and null values, are skipped without error.
            if (value instanceof String ||
                    value instanceof Boolean ||
                    value instanceof Integer ||
                    value instanceof Long ||
                    value instanceof Double) {
                json.put(key, value);
            }
        }

        return json;
    }
}
