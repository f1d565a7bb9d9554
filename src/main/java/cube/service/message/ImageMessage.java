/*
 * An image file message that adds pixel width and height, an optional thumbnail file and URL, and
 * a thumbnail flag. computeWidthHeight reads the size from the image header, toJSON adds width and
 * height to the parent's "file" object, and getThumbImage returns a clone marked as a thumbnail.
 */
package cube.service.message;

import android.graphics.BitmapFactory;

import cube.core.Logger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageMessage extends FileMessage implements Cloneable {

    private static final long serialVersionUID = -1183331806331792647L;

    private int width = 0;
    private int height = 0;

    /**
     * Set only through setThumbFile and not written by toJSON or toString.
     */
    private File thumb = null;

    private String thumbUrl = null;

    /**
     * FileMessage's field of the same name is private, so this is a separate field, and it is the
     * one isThumb and setThumb use.
     */
    private boolean isThumb = false;

    public ImageMessage() {
        // Null File, receiver and sender with timestamp 0, so the metadata comes from presetInfo
        // or setFile.
        super(MessageType.Image, null, null, null, 0);
    }

    public ImageMessage(File file) {
        super(MessageType.Image, file, null, null, 0);
    }

    public ImageMessage(File file, Receiver receiver, Sender sender, long timestamp) {
        super(MessageType.Image, file, receiver, sender, timestamp);
    }

    public ImageMessage(File file, String to, String from) {
        super(MessageType.Image, file, new Receiver(to), new Sender(from), 0);
    }

    /**
     * inJustDecodeBounds makes BitmapFactory read only the image header, filling outWidth and
     * outHeight without building a bitmap. When the File is null or missing, width and height keep
     * their old values.
     */
    public void computeWidthHeight() {
        if (null != this.getFile() && this.getFile().exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(this.getFile().getAbsolutePath(), options);

            this.width = options.outWidth;
            this.height = options.outHeight;
        }
    }

    public int getHeight() {
        return this.height;
    }

    public File getThumbFile() {
        return this.thumb;
    }

    /**
     * The flag is raised only while Object.clone copies the fields, so the clone has isThumb true
     * and this message has it false again afterwards. The clone is shallow, sharing the File and
     * the attribute map; if cloning throws, null is returned.
     */
    public ImageMessage getThumbImage() {
        this.isThumb = true;
        ImageMessage msg = null;
        try {
            msg = (ImageMessage) this.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        this.isThumb = false;
        return msg;
    }

    public String getThumbUrl() {
        return this.thumbUrl;
    }

    public int getWidth() {
        return this.width;
    }

    public boolean isThumb() {
        return this.isThumb;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setThumb(boolean thumb) {
        this.isThumb = thumb;
    }

    public void setThumbFile(File thumb) {
        this.thumb = thumb;
    }

    public void setThumbUrl(String url) {
        this.thumbUrl = url;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public JSONObject toJSON() {
        // Changes the "file" object that FileMessage.toJSON built, adding width and height even
        // when they are still 0.
        JSONObject result = super.toJSON();
        try {
            JSONObject file = result.getJSONObject("file");
            file.put("width", this.width);
            file.put("height", this.height);
        } catch (JSONException e) {
            Logger.error(this.getClass(), e.getMessage());
        }
        return result;
    }

    /**
     * FileMessage.toString already holds width and height from this toJSON. "thumb" is added only
     * when a thumbnail URL is set.
     */
    @Override
    public String toString() {
        String result = null;
        try {
            JSONObject json = new JSONObject(super.toString());
            JSONObject file = json.getJSONObject("file");

            if (null != this.thumbUrl) {
                file.put("thumb", this.thumbUrl);
            }

            json.put("file", file);

            result = json.toString();
        } catch (JSONException e) {
            Logger.error(MessageEntity.class, e.getMessage());
        }
        return result;
    }
}
