/*
 * A file message for video clips that also carries duration, pixel width and height, a thumbnail
 * file or URL, and a thumbnail flag. computeWidthHeight reads the dimensions from the video file
 * through MediaMetadataRetriever and falls back to 320x240 on failure. toJSON adds duration, width
 * and height to the "file" object that FileMessage builds. toString also adds the thumbnail URL.
 * getThumbImage returns a copy flagged as a thumbnail.
 */
package cube.service.message;

import android.media.MediaMetadataRetriever;

import cube.core.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoClipMessage extends FileMessage implements Cloneable {

    private static final long serialVersionUID = -2878111896910307862L;

    /** 录制时长。 */
    private int duration = 0;

    /**
     * Width and height stay 0 until computeWidthHeight or a setter fills them.
     */
    private int width = 0;

    private int height = 0;

    private File thumb = null;

    private String thumbUrl = null;

    private boolean isThumb = false;


    public VideoClipMessage() {
        super(MessageType.VideoClip, null, null, null, 0L);
    }

    public VideoClipMessage(File file) {
        super(MessageType.VideoClip, file, null, null, 0L);
    }

    public VideoClipMessage(File file, Receiver receiver, Sender sender, long serialNumber) {
        super(MessageType.VideoClip, file, receiver, sender, serialNumber);
    }

    public VideoClipMessage(File file, String receiver, String sender) {
        super(MessageType.VideoClip, file, new Receiver(receiver), new Sender(sender), 0L);
    }

    public void computeWidthHeight(){
        // With no file, or a file that does not exist, it returns early and the current dimensions
        // stay unchanged.
        if(this.getFile() == null){return;}
        if(!this.getFile().exists()){return;}

        MediaMetadataRetriever mr = new MediaMetadataRetriever();
        try {
            // Try-with-resources closes the stream as soon as setDataSource returns, before the
            // metadata is read.
            try (FileInputStream inputStream = new FileInputStream(this.getFile().getAbsolutePath())) {
                mr.setDataSource(inputStream.getFD());
            }
            // If a key is missing, extractMetadata gives null and Integer.valueOf throws
            // NumberFormatException, which the catch below turns into the fallback size.
            this.width = Integer.valueOf(mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            this.height = Integer.valueOf(mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (Exception e) {
            // 无法读取时使用默认尺寸
            Logger.error("TAG", "mr exception "+e);
            // The fallback overwrites both values, even when the width was parsed before the
            // height failed.
            width = 320;
            height = 240;
        } finally {
            try {
                mr.release();
            } catch (IOException e) {
                Logger.error("TAG", "mr release " + e);
            }
        }
    }

    /**
     * 获取时长。
     *
     * @return 返回录制文件的时长。
     */
    public int getDuration() {
        return this.duration;
    }

    public int getHeight() {
        return height;
    }

    public File getThumbFile() {
        return this.thumb;
    }

    /**
     * Sets isThumb before calling clone(), so the returned object carries true. It then resets
     * this message's own flag to false. The result is null if cloning is not supported.
     */
    public VideoClipMessage getThumbImage(){
        isThumb = true;
        VideoClipMessage thumb = null;
        try {
            thumb = (VideoClipMessage) this.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        isThumb = false;
        return thumb;
    }

    public String getThumbUrl() {
        return this.thumbUrl;
    }

    public int getWidth() {
        return width;
    }

    public boolean isThumb() {
        return this.isThumb;
    }

    /**
     * 设置视频剪辑的时长。
     *
     * @param duration 时长。
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Sets the thumbnail flag that getThumbImage toggles.
     */
    public void setThumb(boolean isMedia) {
        this.isThumb = isMedia;
    }

    public void setThumbFile(File file) {
        this.thumb = file;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }


    public void setWidth(int width) {
        this.width = width;
    }


    /**
     * Needs the "file" object from FileMessage.toJSON. If that object is missing, the
     * JSONException is logged and the JSON is returned without the video fields.
     */
    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        try {
            JSONObject fileJson = json.getJSONObject("file");
            fileJson.put("duration", this.duration);
            fileJson.put("width", this.width);
            fileJson.put("height", this.height);
        } catch (JSONException e) {
            Logger.error(this.getClass(), e.getMessage());
        }
        return json;
    }

    /**
     * Starts from FileMessage.toString, whose "file" object already holds the video fields from
     * this toJSON, and adds the thumb URL when set. Returns null if the JSON cannot be built.
     */
    @Override
    public String toString() {
        String json = null;
        try {
            JSONObject fileMessageJSON = new JSONObject(super.toString());
            JSONObject fileJSON = fileMessageJSON.getJSONObject("file");

            // "thumb" is added only when a thumbnail URL has been set.
            if (null != this.thumbUrl) {
                fileJSON.put("thumb", this.thumbUrl);
            }

            fileMessageJSON.put("file", fileJSON);
            json = fileMessageJSON.toString();
        } catch (JSONException e) {
            Logger.error(MessageEntity.class, e.getMessage());
        }

        return json;
    }
}
