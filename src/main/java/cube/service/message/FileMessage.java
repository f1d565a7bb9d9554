/*
 * A message about a file that reports name, size and modified time from a local File when one is
 * held, and from preset fields otherwise. It also tracks a download URL, a flag for URL-only
 * files, a progress value and a transfer status that also moves the message status. toJSON writes
 * the file metadata; toString adds the status code, the URL string and the progress.
 */
package cube.service.message;

import cube.core.Logger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FileMessage extends MessageEntity {

    private static final long serialVersionUID = 6809051717209957707L;

    /**
     * A non-final instance field, so subclasses may change it; getThumbName appends it.
     */
    protected String THUMB_SUFFIX = ".thumb.jpg";

    private File file = null;

    private String fileName = null;
    private long fileSize = 0L;
    private long lastModified = 0L;

    /**
     * The URL text; toString writes it as "url" only when it is non-null.
     */
    private String url;

    /**
     * Set only through the setUrl(boolean) overload; toJSON writes "url": true only when it is
     * set.
     */
    private boolean isUrl = false;

    /**
     * -1 means no progress reported yet; toString always writes it.
     */
    private long processed = -1L;

    /**
     * If true, this file message is a thumbnail.
     */
    private boolean isThumb = false;

    /**
     * Changed only through setFileStatus, which also moves the message status.
     */
    private FileMessageStatus fileStatus = FileMessageStatus.None;

    public FileMessage() {
        super(MessageType.File, 0L);
    }

    protected FileMessage(MessageType type, File file, Receiver receiver, Sender sender, long timestamp) {
        super(type, receiver, sender, timestamp);
        this.file = file;
    }

    public FileMessage(File file) {
        super(MessageType.File, 0L);
        this.file = file;
    }

    public FileMessage(File file, Receiver receiver, Sender sender, long timestamp) {
        super(MessageType.File, receiver, sender, timestamp);
        this.file = file;
    }

    public FileMessage(File file, String receiverId, String senderId) {
        super(MessageType.File, new Receiver(receiverId), new Sender(senderId), 0L);
        this.file = file;
    }

    public File getFile() {
        return this.file;
    }

    /**
     * A held File wins over the preset fields; for a file that does not exist, File.lastModified
     * and length return 0.
     */
    public long getFileLastModified() {
        if (null != this.file) {
            return this.file.lastModified();
        } else {
            return this.lastModified;
        }
    }

    public String getFileName() {
        if (null != this.file) {
            return this.file.getName();
        } else {
            return this.fileName;
        }
    }

    public long getFileSize() {
        if (null != this.file) {
            return this.file.length();
        } else {
            return this.fileSize;
        }
    }

    public FileMessageStatus getFileStatus() {
        return this.fileStatus;
    }

    public long getProcessed() {
        return this.processed;
    }

    /**
     * Built from the stored fileName, which setFile, presetInfo or setFileName fill, not from the
     * File's own name; with fileName still null the result is "null.thumb.jpg".
     */
    public String getThumbName() {
        return this.fileName + THUMB_SUFFIX;
    }

    public String getUrl() {
        return this.url;
    }

    public boolean isUrl() {
        return this.isUrl;
    }

    /**
     * Supplies the metadata for a message that has no local File, such as one known only by name
     * and size.
     */
    public void presetInfo(String fileName, long fileSize, long lastModified) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.lastModified = lastModified;
    }

    /**
     * A null argument is ignored, so the current File stays. For a File that is not on disk, the
     * reference is stored but the cached metadata is left as it was.
     */
    public void setFile(File file) {
        if (null != file) {
            this.file = file;
            if (file.exists()) {
                this.fileName = file.getName();
                this.fileSize = file.length();
                this.lastModified = file.lastModified();
            }
        }
    }

    public void setFileName(String filename) {
        this.fileName = filename;
    }

    /**
     * Downloading maps to Receiving, Uploading to Sending, and Succeed and Failed to the
     * same-named states; None leaves the message status as it was.
     */
    public void setFileStatus(FileMessageStatus fileStatus) {
        if (fileStatus == FileMessageStatus.Downloading) {
            this.setStatus(MessageStatus.Receiving);
        } else if (fileStatus == FileMessageStatus.Uploading) {
            this.setStatus(MessageStatus.Sending);
        } else if (fileStatus == FileMessageStatus.Succeed) {
            this.setStatus(MessageStatus.Succeed);
        } else if (fileStatus == FileMessageStatus.Failed) {
            this.setStatus(MessageStatus.Failed);
        }

        this.fileStatus = fileStatus;
    }

    public void setProcessed(final long processed) {
        this.processed = processed;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * An overload of the String setter that sets only the URL flag; setUrl(null) picks the String
     * version, since null cannot be a boolean.
     */
    public void setUrl(boolean isUrl) {
        this.isUrl = isUrl;
    }

    @Override
    public JSONObject toJSON() {
        // With a File, the live metadata plus its absolute path are written; without one, the
        // preset fields are written and there is no "filePath".
        JSONObject result = super.toJSON();
        try {
            JSONObject file = new JSONObject();
            if (null != this.file) {
                file.put("name", this.file.getName());
                file.put("size", this.file.length());
                file.put("modified", this.file.lastModified());
                file.put("filePath", this.file.getAbsolutePath());
            } else {
                file.put("name", this.fileName);
                file.put("size", this.fileSize);
                file.put("modified", this.lastModified);
            }

            if (this.isUrl) {
                file.put("url", true);
            }

            result.put("file", file);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String toString() {
        String result = null;
        try {
            JSONObject json = new JSONObject(super.toString());
            // Reuses toJSON for the file object, so a subclass override such as ImageMessage's
            // also shapes this output.
            JSONObject file = this.toJSON().getJSONObject("file");

            // 状态
            file.put("fileStatus", this.fileStatus.getStatusCode());
            // Replaces the boolean "url" from toJSON with the URL string whenever one is set.
            if (null != this.url) {
                file.put("url", this.url);
            }
            file.put("processed", this.processed);

            json.put("file", file);

            result = json.toString();
        } catch (JSONException e) {
            Logger.error(MessageEntity.class, e.getMessage());
        }
        return result;
    }
}
