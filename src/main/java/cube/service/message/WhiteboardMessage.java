/*
 * Extends the file message with whiteboard slide data: a slide name, the list of slide page URLs,
 * the current page, a first path and a whiteboard name, plus an optional thumbnail file and URL.
 * There are three protected constructors: one takes only a type and timestamp, one takes a file
 * with receiver and sender, and one takes a slide set with no file. Subclasses supply decode and
 * encode. toJSON starts from the parent's JSON and writes the slide data into that JSON's nested
 * "file" object.
 */
package cube.service.message;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * File message carrying whiteboard slide data.
 */
public abstract class WhiteboardMessage extends FileMessage implements Cloneable {

    private static final long serialVersionUID = -733045948501192660L;

    /**
     * Thumb file.
     */
    private File thumb = null;
    private String thumbUrl = null;

    /**
     * Is thumb image?
     */
    private boolean isThumb = false;

    private List<String> slideUrls;
    private String slideName;
    private int currentPage;
    private String firstPath;
    private String whiteboard;

    protected WhiteboardMessage(MessageType type, long timestamp) {
        // File, receiver and sender are all passed as null, so slide fields keep their defaults
        // until setters run.
        super(type, null, null, null, timestamp);
    }

    protected WhiteboardMessage(MessageType type, File file, Receiver receiver, Sender sender, long timestamp) {
        super(type, file, receiver, sender, timestamp);
    }

    protected WhiteboardMessage(MessageType type, String whiteboard, String name, List<String> urls, int current, String firstPath, long timestamp) {
        super(type, null, null, null, timestamp);
        // The caller's list reference is stored as is, so later changes to that list show up here
        // and in toJSON.
        this.slideUrls = urls;
        this.slideName = name;
        this.currentPage = current;
        this.firstPath = firstPath;
        this.whiteboard = whiteboard;
    }

    /**
     * Decode message data.
     */
    protected abstract WhiteboardMessage decode();

    /**
     * Encode message data.
     */
    protected abstract WhiteboardMessage encode();

    public int getCurrentPage() {
        return this.currentPage;
    }

    public String getFirstPath() {
        return firstPath;
    }

    public String getSlideName() {
        return this.slideName;
    }

    public List<String> getSlideUrls() {
        return this.slideUrls;
    }

    /**
     * Get thumb file.
     */
    public File getThumbFile() {
        return this.thumb;
    }

    /**
     * Marks this message as the thumb image.
     *
     * @return This message.
     */
    public WhiteboardMessage getThumbImage() {
        // Sets the flag on this same object and returns it, rather than building a separate
        // thumbnail message.
        this.isThumb = true;
        return this;
    }

    /**
     * Get thumb file URL.
     */
    public String getThumbUrl() {
        return this.thumbUrl;
    }

    public String getWhiteboard() {
        return this.whiteboard;
    }

    public void setCurrentPage(int page) {
        this.currentPage = page;
    }

    public void setFirstPath(String firstPath) {
        this.firstPath = firstPath;
    }

    public void setSlideName(String name) {
        this.slideName = name;
    }

    public void setSlideUrls(List<String> urls) {
        this.slideUrls = urls;
    }

    /**
     * Set thumb file.
     */
    public void setThumbFile(File file) {
        this.thumb = file;
    }

    /**
     * Set thumb file URL.
     */
    public void setThumbUrl(String url) {
        this.thumbUrl = url;
    }

    public void setWhiteboard(String whiteboard) {
        this.whiteboard = whiteboard;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        try {
            // getJSONObject throws JSONException when the parent's JSON has no "file" key; the
            // catch below then returns the JSON with no slide data or path added.
            JSONObject fileJson = json.getJSONObject("file");
            // The "slide" object is written only when there is at least one URL; with a null or
            // empty list it is left out.
            if (null != slideUrls && slideUrls.size() > 0) {
                JSONObject slide = new JSONObject();
                JSONArray urls = new JSONArray();
                // Each URL is wrapped in its own object, so URLs a and b become
                // [{"url":a},{"url":b}] under "urls".
                for (int i = 0; i < slideUrls.size(); i++) {
                    JSONObject tmp = new JSONObject();
                    tmp.put("url", slideUrls.get(i));
                    urls.put(tmp);
                }
                slide.put("name", slideName);
                slide.put("page", currentPage);
                slide.put("urls", urls);
                fileJson.put("slide", slide);
            }
            fileJson.put("path", firstPath);
        } catch (JSONException e) {
            // The error is only printed; whatever was already put into the JSON is still returned.
            e.printStackTrace();
        }
        return json;
    }
}
