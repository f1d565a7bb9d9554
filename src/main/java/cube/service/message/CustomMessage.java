/*
 * A message whose body and free-form string headers share one attribute map, with the body under a
 * reserved key and an int expiry kept apart. toJSON and toString both start from the parent's
 * output and add a "header" object, an optional "body" and "expires". Every attribute value is
 * treated as a String, so headers and body must be strings.
 */
package cube.service.message;

import cube.core.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomMessage extends MessageEntity {

    private static final long serialVersionUID = 4532962384850467011L;

    /**
     * Reserved attribute key for the body, so setHeader("_body_", x) also replaces the body.
     */
    private final static String BODY = "_body_";

    /**
     * Kept in a field rather than in the attributes, so it never leaks into "header"; it defaults
     * to 0.
     */
    private int expires;

    /**
     * Timestamp 0 and no receiver or sender at this level; the String-id constructor below fills
     * both.
     */
    public CustomMessage() {
        super(MessageType.Custom, 0L);
    }

    public CustomMessage(Receiver receiver, Sender sender, long timestamp) {
        super(MessageType.Custom, receiver, sender, timestamp);
    }

    public CustomMessage(String receiverId, String senderId) {
        super(MessageType.Custom, new Receiver(receiverId), new Sender(senderId), 0L);
    }

    public CustomMessage(String body) {
        super(MessageType.Custom, 0L);
        this.addAttribute(BODY, body);
    }

    /**
     * Adds all of src's attributes to this message, overwriting keys it already has; each value is
     * cast to String, so a non-string value throws ClassCastException.
     */
    protected void copy(CustomMessage src) {
        for (Map.Entry<String, Object> entry : src.getAttributes().entrySet()) {
            String key = entry.getKey();
            String value = (String) entry.getValue();
            if (key.equals(BODY)) {
                this.addAttribute(BODY, value);
            } else {
                this.addAttribute(key, value);
            }
        }
    }

    public String getBody() {
        return this.getAttributeAsString(BODY);
    }

    public int getExpires() {
        return this.expires;
    }

    /**
     * Reads any attribute, so getHeader with the body key returns the body.
     */
    public String getHeader(String key) {
        return this.getAttributeAsString(key);
    }

    public boolean hasBody() {
        return this.hasAttribute(BODY);
    }

    public void setBody(String body) {
        this.addAttribute(BODY, body);
    }

    public void setExpires(int expires) {
        this.expires = expires;
    }

    public void setHeader(String key, String value) {
        this.addAttribute(key, value);
    }

    @Override
    public JSONObject toJSON() {
        // Example: attributes {_body_:"hi", k:"v"} with expires 0 give {..., "header":{"k":"v"},
        // "body":"hi", "expires":0}.
        JSONObject result = super.toJSON();
        try {
            JSONObject header = new JSONObject();
            for (Map.Entry<String, Object> entry : this.getAttributes().entrySet()) {
                String key = entry.getKey();
                if (key.equals(BODY)) {
                    continue;
                }
                String value = (String) entry.getValue();
                header.put(key, value);
            }
            // "header" is always written, as {} when the only attribute is the body or there are
            // none.
            result.put("header", header);

            if (this.hasAttribute(BODY)) {
                result.put("body", this.getAttributeAsString(BODY));
            }

            // Written even when it was never set, as 0.
            result.put("expires", expires);
        } catch (JSONException e) {
            Logger.error(this.getClass(), e.getMessage());
        }
        return result;
    }

    @Override
    public String toString() {
        // Stays null if any JSON step fails, so callers can receive null instead of text.
        String result = null;
        try {
            // Starts from the parent's toString text, not from this class's toJSON, then adds the
            // same three parts.
            JSONObject json = new JSONObject(super.toString());
            JSONObject header = new JSONObject();
            for (Map.Entry<String, Object> entry : this.getAttributes().entrySet()) {
                String key = entry.getKey();
                if (key.equals(BODY)) {
                    continue;
                }
                String value = (String) entry.getValue();
                header.put(key, value);
            }
            json.put("header", header);

            if (this.hasAttribute(BODY)) {
                json.put("body", this.getAttributeAsString(BODY));
            }

            json.put("expires", expires);

            result = json.toString();
        } catch (JSONException e) {
            Logger.error(MessageEntity.class, e.getMessage());
        }
        return result;
    }
}
