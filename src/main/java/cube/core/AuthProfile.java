/*
 * Holds no state; its constructor takes a JSON object and reads nothing from it.
 */
package cube.core;

import org.json.JSONObject;

public final class AuthProfile {

	public AuthProfile(JSONObject json) {

	}
}
