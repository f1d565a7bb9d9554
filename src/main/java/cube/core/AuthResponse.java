/*
 * Takes a JSONObject in its constructor and stores nothing from it.
 */
package cube.core;

import org.json.JSONObject;

public final class AuthResponse {

    public AuthResponse(JSONObject response) {

    }
}
