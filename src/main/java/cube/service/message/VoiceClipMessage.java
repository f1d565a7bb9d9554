/*
 * A file message for voice clips with a recording duration. toJSON adds that duration to the
 * "file" object that FileMessage produces.
 */
package cube.service.message;

import cube.core.Logger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceClipMessage extends FileMessage {

    private static final long serialVersionUID = 6256672920403489980L;

    /** 录制时长。 */
    private int duration;

    /**
     * Starts with no file, receiver or sender, and passes serial number 0L to FileMessage.
     */
    public VoiceClipMessage() {
        super(MessageType.VoiceClip, null, null, null, 0L);
    }

    public VoiceClipMessage(File file) {
        super(MessageType.VoiceClip, file, null, null, 0L);
    }

    public VoiceClipMessage(File file, Receiver receiver, Sender sender, long serialNumber) {
        super(MessageType.VoiceClip, file, receiver, sender, serialNumber);
    }

    public VoiceClipMessage(File file, String receiver, String sender) {
        super(MessageType.VoiceClip, file, new Receiver(receiver), new Sender(sender), 0L);
    }

    /**
     * 获取时长。
     *
     * @return 返回录制文件的时长。
     */
    public int getDuration() {
        return this.duration;
    }

    /**
     * 设置录音剪辑的时长。
     *
     * @param duration 时长。
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        try {
            // If the "file" object is missing, getJSONObject throws JSONException, which is
            // logged, and the JSON is returned without "duration".
            JSONObject fileJson = json.getJSONObject("file");
            fileJson.put("duration", this.duration);
        } catch (JSONException e) {
            Logger.error(this.getClass(), e.getMessage());
        }
        return json;
    }
}
