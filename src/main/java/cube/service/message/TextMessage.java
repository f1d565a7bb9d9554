/*
 * Carries plain text as a MessageEntity of type Text and adds that text to the JSON the parent
 * produces. toJSON puts it into the parent's JSONObject, while toString parses the parent's
 * toString output as JSON and adds it there, so both forms carry the same field.
 */
package cube.service.message;

import cube.core.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文本消息。The text goes under "content".
 */
public class TextMessage extends MessageEntity {

    private static final long serialVersionUID = -2262407046231390457L;

    private String content;

    public TextMessage() {
        super(MessageType.Text, 0L);
    }

    public TextMessage(String content) {
        super(MessageType.Text, 0L);
        this.content = content;
    }

    public TextMessage(String content, Receiver receiver, Sender sender, long serialNumber) {
        super(MessageType.Text, receiver, sender, serialNumber);
        this.content = content;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject result = super.toJSON();
        try {
            result.put("content", this.content);
        } catch (JSONException e) {
            // A JSONException is only logged, and the parent's object is then returned without the
            // text.
            Logger.error(this.getClass(), e.getMessage());
        }
        return result;
    }

    @Override
    public String toString() {
        String result = null;
        try {
            // This relies on the parent's toString producing valid JSON. Otherwise the error is
            // logged and toString returns null.
            JSONObject json = new JSONObject(super.toString());
            json.put("content", this.content);
            result = json.toString();
        } catch (JSONException e) {
            Logger.error(MessageEntity.class, e.getMessage());
        }
        return result;
    }
}
