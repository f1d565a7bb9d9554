/*
 * A message sender: a Peer with an optional display name. toJSON writes the Cube ID under "name"
 * and adds "displayName" when one is set.
 */
package cube.service.message;

import cube.core.Logger;
import cube.service.call.Peer;

import org.json.JSONException;
import org.json.JSONObject;

public class Sender extends Peer {

    private static final long serialVersionUID = -9061254626600082309L;

    private String displayName;

    public Sender(String cubeId) {
        super(cubeId);
    }

    public Sender(String cubeId, String displayName) {
        super(cubeId);
        this.displayName = displayName;
    }

    public String getDisplayName(){
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public JSONObject toJSON(){
        JSONObject json = new JSONObject();
        try {
            // A null Cube ID leaves "name" out, since org.json drops a key put with a null value.
            json.put("name", this.getCubeId());

            if(displayName != null){
                json.put("displayName", this.displayName);
            }

        } catch (JSONException e) {
            Logger.error(Sender.class, e.getMessage());
        }
        return json;
    }
}
