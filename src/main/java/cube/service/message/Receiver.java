/*
 * A message recipient: a Peer identified by Cube ID with an optional display name. toJSON writes
 * the Cube ID under "name" and adds "displayName" only when one is set.
 */
package cube.service.message;

import cube.core.Logger;
import cube.service.call.Peer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息接收者。
 */
public class Receiver extends Peer {

    private static final long serialVersionUID = 2117016670654658923L;

    private String displayName;

    public Receiver(String cubeId) {
        super(cubeId);
    }


    public Receiver(String cubeId, String displayName) {
        super(cubeId);
        this.displayName = displayName;
    }

    /**
     * Returns the object from clone(). If clone() throws CloneNotSupportedException, it prints the
     * stack trace and returns null.
     */
    public Receiver getClone() {
        Receiver clone = null;
        try {
            clone = (Receiver) this.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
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
            json.put("name", this.getCubeId());

            if(displayName != null){
                json.put("displayName", this.displayName);
            }

        } catch (JSONException e) {
            Logger.error(Receiver.class, e.getMessage());
        }
        return json;
    }
}
